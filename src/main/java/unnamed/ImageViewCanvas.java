/*
 * Shows one image on a full-screen canvas, with every field static, so all instances share one
 * view. In mode 1 it draws a download progress bar over the loaded image or a placeholder. In mode
 * 2 the user can pan and zoom the image; mode 0 ignores keys. loadImage decodes the bytes, sets
 * the scaled size to the image size and calls setMode(2), which swaps the command set and
 * repaints. __keyPressed maps each key with mapKeyCode and then moves the offsets or zooms. While
 * the image is scaled below its size in both dimensions, refreshBuffer samples it into
 * pixelBuffer, and paint draws that buffer instead of the image.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public final class ImageViewCanvas extends Canvas implements PublicKeys
{
	/**
	 * Drawn centred when no image is loaded; it is loaded at class load, dropped by every setMode
	 * call and reloaded by setMode(1) when no image remains.
	 */
	public static Image placeholderImage;
	
	/**
	 * setMode(1) releases it when it has at least 0x4b000 pixels.
	 */
	public static Image image;
	
	/**
	 * Holds one source row, imageWidth long, for refreshBuffer; loadImage allocates it after every
	 * decode attempt.
	 */
	public static int[] rowBuffer;
	
	/**
	 * View pixels in row-major order, viewWidth per row; the first paint allocates it.
	 */
	public static int[] pixelBuffer;
	
	/**
	 * True while refreshBuffer fills pixelBuffer, so that paint skips a half-filled buffer.
	 */
	public static boolean rendering;
	
	public static String message;
	
	public static int mode;
	
	public static int viewWidth;
	
	public static int viewHeight;
	
	public static int imageWidth;
	
	/**
	 * The size the image is shown at, equal to imageWidth until zoomIn shrinks it by 7/8 steps.
	 */
	public static int scaledWidth;
	
	public static int imageHeight;
	
	public static int scaledHeight;
	
	/**
	 * The view position of the image's left edge; key panning keeps it between viewWidth -
	 * imageWidth and 0.
	 */
	public static int offsetX;
	
	public static int offsetY;
	
	/**
	 * Values that mapKeyCode returns for the two soft keys, -6 and -7 after class load.
	 */
	public static int softKeyLeft;
	
	public static int softKeyRight;
	
	public static boolean initialized;
	
	/**
	 * setMode reads this flag both to add and to remove moreCommand, so it must keep the same
	 * value from entering mode 2 until leaving it.
	 */
	public static boolean hasExtraCommand;
	
	public ImageViewCanvas(int mode) {
		// Only sets the shared mode; commands are attached by setMode.
		ImageViewCanvas.mode = mode;
		setCommandListener(App.instance);
	}
	
	public final void setMode(int mode) {
		if (null != placeholderImage) {
			placeholderImage = null;
		}
		// Removes the commands of the old mode, and must run before mode is overwritten at the
		// end, since it reads the old value.
		if (1 == ImageViewCanvas.mode) {
			removeCommand(App.refreshCommand);
		} else if (2 == ImageViewCanvas.mode) {
			removeCommand(App.backCommand);
			removeCommand(App.loadCommand);
			removeCommand(App.selectCommand);
			removeCommand(App.sendCommand);
			removeCommand(App.checkCommand);
			removeCommand(App.settingsCommand);
			if (hasExtraCommand) {
				removeCommand(App.moreCommand);
			}
			removeCommand(App.cancelCommand);
		}
		if (1 == mode) {
			addCommand(App.refreshCommand);
			if ((null != image) && (image.getHeight() * image.getWidth() >= 0x4b000)) {
				image = null;
			}
			if (null == image) {
				placeholderImage = Utils.loadImage("i.png");
			}
		} else if (mode == 2) {
			addCommand(App.backCommand);
			addCommand(App.loadCommand);
			addCommand(App.selectCommand);
			addCommand(App.sendCommand);
			addCommand(App.checkCommand);
			addCommand(App.settingsCommand);
			if (hasExtraCommand) {
				addCommand(App.moreCommand);
			}
			addCommand(App.cancelCommand);
			offsetX = 0;
			offsetY = 0;
		}
		ImageViewCanvas.mode = mode;
		repaint();
	}
	
	/**
	 * Returns a Canvas game action, softKeyLeft or softKeyRight, matching first the lowercased
	 * platform key name and then fixed codes; any other code comes back unchanged, so KEY_NUM1,
	 * KEY_NUM3 and similar reach __keyPressed as raw codes. For example, KEY_NUM2 or -1 gives
	 * Canvas.UP.
	 */
	private int mapKeyCode(int keyCode) {
		String keyName = null;
		try {
			keyName = getKeyName(keyCode);
		}
		catch (IllegalArgumentException ex) {}
		if (null != keyName) {
			keyName = keyName.toLowerCase();
			// On the "SAGEM" platform the two soft key codes trade places, and this is checked
			// before any name so that no name match can undo it.
			if (App.platformCode.equals("SAGEM")) {
				if (keyCode == softKeyLeft) {
					return softKeyRight;
				}
				if (keyCode == softKeyRight) {
					return softKeyLeft;
				}
			}
			if ((keyName.equals("soft1")) || (keyName.equals("soft 1")) || (keyName.equals("soft_1")) || (keyName.equals("softkey 1")) || (keyName.startsWith("left soft"))) {
				return softKeyLeft;
			}
			if ((keyName.equals("soft2")) || (keyName.equals("soft 2")) || (keyName.equals("soft_2")) || (keyName.equals("softkey 4")) || (keyName.startsWith("right soft"))) {
				return softKeyRight;
			}
			if ((keyName.equals("clear")) || (keyName.equals("back"))) {
				return softKeyRight;
			}
			if ((keyName.equals("select")) || (keyName.equals("ok")) || (keyName.equals("send")) || (keyName.equals("fire")) || (keyName.equals("navi-center")) || (keyName.equals("start"))) {
				return Canvas.FIRE;
			}
			if ((keyName.equals("enter"))) {
				return Canvas.FIRE;
			}
			if ((keyName.equals("up")) || (keyName.equals("navi-up")) || (keyName.equals("up arrow"))) {
				return Canvas.UP;
			}
			if ((keyName.equals("down")) || (keyName.equals("navi-down")) || (keyName.equals("down arrow"))) {
				return Canvas.DOWN;
			}
			if ((keyName.equals("left")) || (keyName.equals("navi-left")) || (keyName.equals("left arrow")) || (keyName.equals("sideup"))) {
				return Canvas.LEFT;
			}
			if ((keyName.equals("right")) || (keyName.equals("navi-right")) || (keyName.equals("right arrow")) || (keyName.equals("sidedown"))) {
				return Canvas.RIGHT;
			}
		}
		// Keypad digits 2, 8, 4, 6 and 5 act as the arrows and fire when no name matched.
		if ((Canvas.KEY_NUM2 == keyCode) || (-1 == keyCode)) {
			return Canvas.UP;
		}
		if ((Canvas.KEY_NUM8 == keyCode) || (-2 == keyCode)) {
			return Canvas.DOWN;
		}
		if ((Canvas.KEY_NUM4 == keyCode) || (-3 == keyCode)) {
			return Canvas.LEFT;
		}
		if ((Canvas.KEY_NUM6 == keyCode) || (-4 == keyCode)) {
			return Canvas.RIGHT;
		}
		if ((Canvas.KEY_NUM5 == keyCode) || (-5 == keyCode)) {
			return Canvas.FIRE;
		}
		if ((-6 == keyCode) || (-21 == keyCode) || (21 == keyCode) || (105 == keyCode) || (-202 == keyCode) || (113 == keyCode) || (57345 == keyCode)) {
			return softKeyLeft;
		}
		if ((-7 == keyCode) || (-22 == keyCode) || (22 == keyCode) || (106 == keyCode) || (-203 == keyCode) || (112 == keyCode) || (57346 == keyCode)) {
			return softKeyRight;
		}
		if ((-10 == keyCode) || (-20 == keyCode) || (20 == keyCode) || (23 == keyCode) || (-14 == keyCode) || (-26 == keyCode) || (-200 == keyCode) || (13 == keyCode)) {
			return Canvas.FIRE;
		}
		if ((-8 == keyCode) || (-11 == keyCode) || (-16 == keyCode) || (-19 == keyCode) || (-204 == keyCode)) {
			return softKeyRight;
		}
		return keyCode;
	}
	
	public void keyPressed(int keyCode) {
		CalraRel.globalKeyPressed(this, keyCode);
	}
	
	/**
	 * Scales the size and offsets by 7/8 while the scaled image still exceeds the view on either
	 * axis; for example, 640 becomes 560 and an offset of -80 becomes -70.
	 */
	private void zoomIn() {
		if ((scaledWidth > viewWidth) || (scaledHeight > viewHeight)) {
			scaledWidth = scaledWidth * 7 >> 3;
			scaledHeight = scaledHeight * 7 >> 3;
			offsetX = offsetX * 7 >> 3;
			offsetY = offsetY * 7 >> 3;
		}
	}
	
	private void zoomOut() {
		// Divides before multiplying, so 560 becomes 640 but 100 becomes 112. Stops once either
		// size equals the image size; a step past it ends at the image size.
		if ((scaledWidth != imageWidth) && (scaledHeight != imageHeight)) {
			scaledWidth = scaledWidth / 7 << 3;
			scaledHeight = scaledHeight / 7 << 3;
			// Java division truncates toward zero, so an offset of -70 becomes -80, and -75 does
			// too.
			offsetX = offsetX / 7 << 3;
			offsetY = offsetY / 7 << 3;
			if ((scaledWidth > imageWidth) || (scaledHeight > imageHeight)) {
				scaledWidth = imageWidth;
				scaledHeight = imageHeight;
			}
		}
	}
	
	/**
	 * Does nothing until both buffers exist. The first serviceRepaints lets pending paints finish
	 * before the pixels change, and the last one shows the new frame once rendering is false.
	 */
	private void refreshBuffer() {
		if ((null != pixelBuffer) && (null != rowBuffer)) {
			serviceRepaints();
			rendering = true;
			// When the scaled image at its offset does not cover the view, the buffer is whitened
			// so pixels from an earlier frame do not show.
			if ((ImageViewCanvas.scaledWidth + offsetX < viewWidth) || (ImageViewCanvas.scaledHeight + offsetY < viewHeight)) {
				for (int i = pixelBuffer.length - 1; i >= 0; i--) {
					pixelBuffer[i] = 0xffffff;
				}
			}
			// The view rows and columns that the scaled image covers at its offset.
			int scaledHeight = ImageViewCanvas.scaledHeight + offsetY;
			if (scaledHeight > viewHeight) {
				scaledHeight = viewHeight;
			}
			int scaledWidth = ImageViewCanvas.scaledWidth + offsetX;
			if (scaledWidth > viewWidth) {
				scaledWidth = viewWidth;
			}
			for (int i = 0; i < scaledHeight; i++) {
				// Nearest-neighbour sampling of the scaled image at its offset, e.g. imageHeight 480
				// scaled to 240 at offset 0 reads every second row.
				int row = (i - offsetY) * imageHeight / ImageViewCanvas.scaledHeight;
				// Each view column j then takes source column (j - offsetX) * imageWidth /
				// scaledWidth; for example, image width 640 scaled to 320 at offsetX -40 gives
				// source column 80 for j = 0.
				image.getRGB(rowBuffer, 0, imageWidth, 0, row, imageWidth, 1);
				for (int j = 0; j < scaledWidth; j++) {
					pixelBuffer[i * viewWidth + j] = rowBuffer[(j - offsetX) * imageWidth / ImageViewCanvas.scaledWidth];
				}
			}
			rendering = false;
			serviceRepaints();
		}
	}
	
	public void keyReleased(int keyCode) {
		CalraRel.globalKeyReleased(this, keyCode);
	}
	
	public void keyRepeated(int keyCode) {
		CalraRel.globalKeyRepeated(this, keyCode);
	}
	
	/**
	 * If decoding fails, the error is shown and the previous image and sizes stay; rowBuffer is
	 * sized from whatever imageWidth then holds, and it keeps its old array if that allocation
	 * runs out of memory.
	 */
	public final void loadImage(byte[] data) {
		try {
			image = Image.createImage(data, 0, data.length);
			imageWidth = image.getWidth();
			imageHeight = image.getHeight();
			scaledWidth = imageWidth;
			scaledHeight = imageHeight;
			setMode(2);
		}
		catch (Exception ex) {
			App.showMessage(App.getText(34), ex.getMessage(), App.resultList);
		}
		try {
			rowBuffer = new int[imageWidth];
		}
		catch (OutOfMemoryError ex) {}
	}
	
	/**
	 * The first call reads the view size and allocates pixelBuffer; if that runs out of memory the
	 * buffer stays null and drawContent falls back to the unscaled image.
	 */
	public final void paint(Graphics gfx) {
		if (!rendering) {
			int defaultProgress;
			int width;
			if (!initialized) {
				initialized = true;
				viewWidth = getWidth();
				viewHeight = getHeight();
				try {
					pixelBuffer = new int[viewWidth * viewHeight];
				}
				catch (OutOfMemoryError ex) {}
			}
			gfx.setColor(0xffffff);
			gfx.fillRect(0, 0, viewWidth, viewHeight);
			drawContent(gfx);
			if (1 == mode) {
				gfx.setColor(65280);
				defaultProgress = HttpDownloader.expectedLength;
				// Forcing the divisor to 1 avoids dividing by zero before the length is known; for
				// example, view width 240 with 3000 of 12000 bytes received gives a 60-pixel bar.
				if (0 == defaultProgress) {
					defaultProgress = 1;
				}
				width = viewWidth * HttpDownloader.bytesReceived / defaultProgress;
				if (HttpDownloader.expectedLength > 0) {
					gfx.fillRect(0, viewHeight - 4, width, 3);
					gfx.setColor(34816);
					gfx.drawLine(0, viewHeight - 2, width - 1, viewHeight - 2);
				}
			}
		}
	}
	
	/**
	 * Draws from one source: pixelBuffer while zoomed on both axes, otherwise the image unscaled
	 * at its offsets, otherwise the centred placeholder. Then the message is drawn in black at
	 * four 1-pixel shifts with white on top, so it stays readable on any background.
	 */
	private static void drawContent(Graphics gfx) {
		if ((null != pixelBuffer) && (scaledWidth < imageWidth) && (scaledHeight < imageHeight)) {
			gfx.drawRGB(pixelBuffer, 0, viewWidth, 0, 0, viewWidth, viewHeight, true);
		} else if (null != image) {
			gfx.drawImage(image, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
		} else if (null != placeholderImage) {
			gfx.drawImage(placeholderImage, viewWidth - placeholderImage.getWidth() >> 1, viewHeight - placeholderImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
		}
		if ((null != message) && (mode != 2)) {
			// Subtraction binds tighter than >>, so x is (viewWidth - textWidth) / 2.
			int x = viewWidth - gfx.getFont().stringWidth(message) >> 1;
			int y = viewHeight - gfx.getFont().getHeight() - 4;
			gfx.setColor(0);
			gfx.drawString(message, x + 1, y, Graphics.TOP | Graphics.LEFT);
			gfx.drawString(message, x - 1, y, Graphics.TOP | Graphics.LEFT);
			gfx.drawString(message, x, y + 1, Graphics.TOP | Graphics.LEFT);
			gfx.drawString(message, x, y - 1, Graphics.TOP | Graphics.LEFT);
			gfx.setColor(0xffffff);
			gfx.drawString(message, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * Restores the values set by the static initializer, including the placeholder and soft key
	 * codes -6 and -7, whereas staticSuperCleaningRoutine nulls and zeroes everything, soft key
	 * codes included.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("x");
		placeholderImage = Utils.loadImage("i.png");
		image = null;
		rowBuffer = null;
		pixelBuffer = null;
		rendering = false;
		message = null;
		mode = 0;
		viewWidth = 0;
		viewHeight = 0;
		imageWidth = 0;
		scaledWidth = 0;
		imageHeight = 0;
		scaledHeight = 0;
		offsetX = 0;
		offsetY = 0;
		softKeyLeft = -6;
		softKeyRight = -7;
		initialized = false;
		hasExtraCommand = false;
	}
	
	/**
	 * Each arrow pans by an eighth of the view width on either axis; LEFT raises offsetX to reveal
	 * the image's left side. Keys 1, 3, 7 and 9 jump to the corners, '*' shrinks the scale and 0
	 * grows it.
	 */
	public void __keyPressed(int keyCode) {
		int mappedKey = mapKeyCode(keyCode);
		if (mode != 0) {
			if (null != image) {
				int step = viewWidth >> 3;
				int newX = offsetX;
				int newY = offsetY;
				if (mappedKey == Canvas.LEFT) {
					newX += step;
				}
				if (mappedKey == Canvas.RIGHT) {
					newX -= step;
				}
				if (mappedKey == Canvas.UP) {
					newY += step;
				}
				if (mappedKey == Canvas.DOWN) {
					newY -= step;
				}
				if (mappedKey == Canvas.KEY_NUM3) {
					newX = viewWidth - imageWidth;
					newY = 0;
				} else if (mappedKey == Canvas.KEY_NUM1) {
					newX = 0;
					newY = 0;
				} else if (mappedKey == Canvas.KEY_NUM9) {
					newX = viewWidth - imageWidth;
					newY = viewHeight - imageHeight;
				} else if (mappedKey == Canvas.KEY_NUM7) {
					newX = 0;
					newY = viewHeight - imageHeight;
				} else if (mappedKey == Canvas.KEY_STAR) {
					zoomIn();
				} else if (mappedKey == Canvas.KEY_NUM0) {
					zoomOut();
				}
				// A new offset is kept only if the image still covers the view on that axis; for
				// example, with view 240 and image 640, RIGHT from 0 gives -30, which is kept, and
				// LEFT from 0 gives 30, which is dropped. An image narrower than the view accepts
				// no offset.
				if ((newX + imageWidth >= viewWidth) && (newX <= 0)) {
					offsetX = newX;
				}
				if ((newY + imageHeight >= viewHeight) && (newY <= 0)) {
					offsetY = newY;
				}
				// While zoomed the buffer is what shows, so it is drawn once the zoom and the
				// offsets of this key are settled.
				if ((scaledWidth < imageWidth) && (scaledHeight < imageHeight)) {
					refreshBuffer();
				}
			}
			repaint();
		}
	}
	
	public void __keyRepeated(int keyCode) {
		// A held key repeats the press, so the image keeps panning.
		__keyPressed(keyCode);
	}
	
	public void __keyReleased(int keyCode) {
	}
	
	public static void staticSuperCleaningRoutine() {
		placeholderImage = null;
		image = null;
		rowBuffer = null;
		pixelBuffer = null;
		rendering = false;
		message = null;
		mode = 0;
		viewWidth = 0;
		viewHeight = 0;
		imageWidth = 0;
		scaledWidth = 0;
		imageHeight = 0;
		scaledHeight = 0;
		offsetX = 0;
		offsetY = 0;
		softKeyLeft = 0;
		softKeyRight = 0;
		initialized = false;
		hasExtraCommand = false;
	}
	
	static {
		CalraRel.classLoaded("x");
		placeholderImage = Utils.loadImage("i.png");
		image = null;
		rowBuffer = null;
		pixelBuffer = null;
		rendering = false;
		message = null;
		mode = 0;
		viewWidth = 0;
		viewHeight = 0;
		imageWidth = 0;
		scaledWidth = 0;
		imageHeight = 0;
		scaledHeight = 0;
		offsetX = 0;
		offsetY = 0;
		softKeyLeft = -6;
		softKeyRight = -7;
		initialized = false;
		hasExtraCommand = false;
	}
}
