package unnamed;

import javax.microedition.lcdui.Gauge;

import calrarel.CalraRel;

public final class GaugeAnimator extends Thread {

    private Gauge gauge;
    private volatile boolean stopRequested;

    static {
	CalraRel.classLoaded("l");
    }

    // construct
    public GaugeAnimator(Gauge g) {
	gauge = g;
    }

    public final void requestStop() {
	stopRequested = true;
    } 

    public final void run() {
	// Once the value passes 75, the delay doubles on every tick: 1500, 3000, 6000 ms and so on.
	long delay = 1500L; // initial

	// max value
	int max = gauge.getMaxValue();

	// The animator stops on requestStop, on reaching the maximum, or on any error, including an
	// interrupted sleep.
	while(stopRequested == false) {
	    try {
		Thread.sleep(delay);

		// get value
		int value = gauge.getValue();

		if(value < max) {
		    // step:
		    int step = 1;

		    // slow down once past 75
		    if(value > 75) {
			delay += delay;
		    } else {
			max = gauge.getMaxValue();
			// For example, a maximum of 100 gives 100 / 50 = 2, and a maximum of 3 gives 3 / 1 =
			// 3; a maximum of 1 gives 1.
			step = max / Math.max(1, max / 2);
		    }

		    // don't step past the maximum, but end on it
		    gauge.setValue(Math.min(value + step, max));
		        
		} else {
		    // done
		    return;
		}
	    } catch (Throwable t) {
		return;
	    } // catch
	}
    }

    public static void staticClinitSuperClone() {
	CalraRel.classLoaded("l");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
