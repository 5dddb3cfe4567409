/*
 * Splash canvas that draws a fixed image centred on black. start launches a thread that waits the
 * given delay and then calls the app's buildForm. The first paint records the clip size in static
 * fields. When fullScreenPending is set, a paint switches to full-screen mode once. The image is
 * loaded when the class loads and stays null if loading throws IOException.
 */
package unnamed;

import com.nc.whoosh.cam.midp.WhooshCam;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public final class WhooshCamSplash extends Canvas implements Runnable, PublicKeys {

    public static Image splashImage;
    public static int canvasWidth;
    public static int canvasHeight;
    private WhooshCam app;
    private long delay;
    public boolean fullScreenPending;

    static {
	CalraRel.classLoaded("k");
	try {
	    splashImage = CalraRel.createImage("/icons/splash.png", "k");
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    public final void start(WhooshCam passedApp, long passedDelay) {
	this.app = passedApp;
	this.delay = passedDelay;
	(new Thread(this)).start();
    }

    public final void run() {
	try {
	    // Interruption or any other error during the wait is ignored, so buildForm still runs,
	    // only sooner.
	    Thread.sleep(this.delay);
	} catch (Throwable t) { /* ignore */; }
	app.buildForm();
    }

    public final void paint(Graphics g) {
	Font defaultFont = g.getFont();

	// first time around?
	if(canvasWidth == 0) {
	    canvasWidth = g.getClipWidth();
	    // Recorded only on the first paint, leaving room for two lines of the default font: a
	    // 240x320 clip with a 16-pixel font gives 240 by 288. Only staticSuperCleaningRoutine
	    // resets these values.
	    canvasHeight = g.getClipHeight() - (2 * defaultFont.getHeight());
	}

	// Full screen?
	if(this.fullScreenPending) {
	    // The flag is cleared first, so the repaint requested after the mode switch draws the
	    // image instead of switching again.
	    this.fullScreenPending = false;
	    
	    try {
		// If the switch throws, drawing continues in the current mode.
		super.setFullScreenMode(true);
		super.repaint();
		return;
	    } catch (Throwable t) { ; } // just keep going
	}

	// draw screen
        int screenHeight = g.getClipHeight();
        int screenWidth = g.getClipWidth();
        int x = g.getClipX();
        int y = g.getClipY();

        g.setColor(0x000000);
        g.fillRect(x, y, screenWidth, screenHeight);
        g.drawImage(splashImage, screenWidth / 2, screenHeight / 2,
		Graphics.HCENTER | Graphics.VCENTER);
    }

    public static void staticClinitSuperClone() {
	CalraRel.classLoaded("k");
	try {
	    splashImage = CalraRel.createImage("/icons/splash.png", "k");
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    public void keyPressed(int keyCode) {
	CalraRel.globalKeyPressed(this, keyCode);
    }

    public void __keyPressed(int keyCode) {
    }

    public void keyRepeated(int keyCode) {
	CalraRel.globalKeyRepeated(this, keyCode);
    }

    public void __keyRepeated(int keyCode) {
    }

    public void keyReleased(int keyCode) {
	CalraRel.globalKeyReleased(this, keyCode);
    }

    public void __keyReleased(int keyCode) {
    }

    public static void staticSuperCleaningRoutine() {
	// Zeroing canvasWidth makes the next paint measure the screen again.
	splashImage = null;
	canvasWidth = 0;
	canvasHeight = 0;
    }
}
