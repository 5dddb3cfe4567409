/*
 * Timer task that advances a SpinnerCanvas one step per run and asks for a repaint, wrapping angle
 * modulo the period, so with period 36 the step after 35 is 0.
 */
package unnamed;

import java.util.TimerTask;

import calrarel.CalraRel;

public class SpinnerTask extends TimerTask {
  private final SpinnerCanvas canvas;

  static {
    CalraRel.classLoaded("bn");
  }

  public SpinnerTask(SpinnerCanvas canvas) {
    this.canvas = canvas;
  }

  public void run() {
    SpinnerCanvas.setAngle(canvas, (SpinnerCanvas.getAngle(canvas) + 1) % SpinnerCanvas.getPeriod(canvas));
    canvas.repaint();
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bn");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
