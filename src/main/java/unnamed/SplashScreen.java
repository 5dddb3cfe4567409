package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public class SplashScreen extends Canvas implements Runnable, PublicKeys{

	/**
	 * reference of main application midlet
	 */
	private PhoneStreamFX midlet;
	/**
	 * thread timing the splash screen
	 */
	private Thread splashThread;
	
	/**
	 * splash image
	 */
	private Image splashImage;

	private int elapsed = 0; // elapsed time in milliseconds

	// cached dimensions and image position
	private int screenWidth;
	private int screenHeight;
	private int imageX;
	private int imageY;

	static {
		CalraRel.classLoaded("bp");
	}

	// Constructor
	public SplashScreen(PhoneStreamFX parent) {
		this.midlet = parent;
		try {
			// go full screen for splash
			setFullScreenMode(true);

			// open an image from jar for the splash screen
			splashImage = CalraRel.createImage("/splash.png", "bp");
			screenWidth = getWidth();
			screenHeight = getHeight();
			// Centre point; the image is drawn around it with HCENTER|VCENTER anchors.
			imageX = screenWidth / 2;
			imageY = screenHeight / 2;
		}
		catch (Exception e) {
			// On failure the main menu is shown at once; the timer thread below still starts.
			PhoneStreamFX.showAlert("Error", e.getMessage(), AlertType.ERROR, Alert.FOREVER, this);
			parent.showMainMenu();
		}

		// start splash screen timer thread
		splashThread = new Thread(this);
		splashThread.start();
	}

	public void keyPressed(int key) {
		CalraRel.globalKeyPressed(this, key);
	}

	public void keyRepeated(int key) {
		CalraRel.globalKeyRepeated(this, key);
	}

	public void keyReleased(int key) {
		CalraRel.globalKeyReleased(this, key);
	}

	/**
	 * key repeats are ignored
	 */
	public void __keyRepeated(int key) {
	}

	/**
	 * key releases are ignored
	 */
	public void __keyReleased(int key) {
	}

	/**
	 * any key press skips the splash screen
	 */
	public void __keyPressed(int key) {
		// Above the 3000 ms limit, so run leaves its loop at the next 100 ms tick. Synchronized
		// with run's count, so the count does not overwrite it.
		synchronized (this) {
			elapsed = 3100;
		}
	}

	public void paint(Graphics gra) {
		// erase the background in white
		gra.setGrayScale(0xff);
		gra.fillRect(0, 0, screenWidth, screenHeight);

		// draw image in center
		if (splashImage != null) {
			gra.drawImage(splashImage, imageX, imageY, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	public void run() {
		// show the splash for about three seconds, then the main menu
		elapsed = 0;
		// 31 ticks of 100 ms, about 3.1 s; an interrupted sleep is still counted as a full 100 ms.
		while (elapsed <= 3 * 1000) {
			try {
				Thread.sleep(100L);
			}
			catch (java.lang.InterruptedException e) {
				// don't care
			}
			synchronized (this) {
				elapsed += 100;
			}
		}
		midlet.showMainMenu();
	}

	// Memory Management

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bp");
	}

	public static void staticSuperCleaningRoutine() {
	}

	
}
