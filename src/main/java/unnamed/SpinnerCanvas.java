/*
 * Shows a busy indicator: a circle outline with two opposite filled quarter wedges that turn one
 * step per timer tick, plus an optional status message at the bottom. The constructor starts a
 * Timer that runs SpinnerTask every interval milliseconds. That task advances angle through the
 * static accessors and then asks for a repaint.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

/**
 * A canvas showing a spinning progress indicator and a status message.
 */
public class SpinnerCanvas
  extends Canvas
  implements PublicKeys {

  private int angle = 0;
  /**
   * Ticks per full turn; with 36, each tick turns the wedges by 360 / 36 = 10 degrees.
   */
  private int period = 36;

  /**
   * Timer period in milliseconds, so one full turn takes 36 × 100 = 3.6 seconds.
   */
  private int interval = 100;

  private int width;
  private int height;

  private int arcX;
  private int arcY;

  private int arcSize;

  private String message;

  static {
    CalraRel.classLoaded("bv");
  }

  public SpinnerCanvas() {
    width = getWidth();
    height = getHeight();

    // arcSize is still zero here, so deltaX and deltaY are half the canvas width and height; a
    // 240×320 canvas gives 120 and 160.
    int deltaX = (width - arcSize) / 2;
    int deltaY = (height - arcSize) / 2;

    arcSize = Math.min(deltaX, deltaY);

    // Subtracting half the diameter centres the circle: with arcSize 120 this gives arcX = 60 and
    // arcY = 100.
    arcX = deltaX - arcSize / 2;
    arcY = deltaY - arcSize / 2;

    new Timer().schedule(new SpinnerTask(this),
                         0L, interval);
  }

  public void setMessage(String msg) {
    message = msg;
    this.repaint();
  }

  public void paint(Graphics g) {
    // MIDP measures arc angles counterclockwise, so the negative start turns the wedges clockwise;
    // angle 9 gives -90.
    int start = -(angle * 360 / period);

    g.setColor(255, 255, 255);
    g.fillRect(0, 0, width, height);

    g.setColor(0, 0, 0);
    g.drawArc(arcX, arcY, arcSize, arcSize, 0, 360);

    // Two 90-degree wedges 180 degrees apart form the rotating bow-tie.
    g.fillArc(arcX, arcY, arcSize, arcSize, start + 90, 90);
    g.fillArc(arcX, arcY, arcSize, arcSize, start + 270, 90);

    if(message != null) {
      g.drawString(message, width / 2, height, Graphics.HCENTER | Graphics.BOTTOM);
    }
  }

  public static int setAngle(SpinnerCanvas canvas, int value) {
    return canvas.angle = value;
  }

  public static int getAngle(SpinnerCanvas canvas) {
    return canvas.angle;
  }

  public static int getPeriod(SpinnerCanvas canvas) {
    return canvas.period;
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bv");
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
  }
}
