package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;
import calrarel.io.FakeConnector;
import calrarel.misc.PublicKeys;

/**
 * The CameraCanvas is a canvas which retrieves and displays a video
 * stream from a camera in an infinite loop. The loop is terminated by
 * a call to the shutdown method.
 *
 * As a simple state machine this canvas is either RUNNING or FINISHED.
 * Initially it will be RUNNING when its run() method loops to fetch
 * images or FINISHED if the method has exited.
 *
 * If the canvas is FINISHED when the shutdown method is called it
 * cleans up its internal members and exits.
 *
 * If the canvas is RUNNING when shutdown is called then there is a 10
 * second wait while the image loop in the run() method finishes.
 * When this loop does not exit after this time the method closes the
 * current connection to the server, this has the effect of generating
 * an IOException in the thread loop which sets the FINISHED state, and
 * waits up to 5 more seconds.
 *
 * When the FINISHED state is detected in the wait loop, or once the
 * waits have passed, it cleans up its resources and exits.
 */

public class CameraCanvas extends Canvas
  implements Runnable, PublicKeys {

  /**
   * Set only when params[4] is "1". The move keys use controller, which exists only in that case.
   */
  private boolean controlEnabled;

  private volatile boolean running;
  private volatile boolean finished;
  private boolean shuttingDown;
  /**
   * Milliseconds waited in the current shutdown phase, stepped by 100.
   */
  private int waitCounter;

  private int canvasWidth;
  private int canvasHeight;
  private int centerX;
  private int centerY;

  private int imageWidth;
  private int imageHeight;

  /**
   * Scrolling applies only when imageFormat is not 0 and the 4:3 image is wider than the canvas.
   * The key handlers keep scrollOffset within 0..scrollMax.
   */
  private boolean scrollable;
  private int scrollOffset;
  private int scrollMax;
  private int scrollStep;

  private int barX;
  private int barY;
  private int barWidth;
  private int barHeight;

  private Displayable returnScreen = null;

  private Thread thread;

  private UrlFetcher controller;

  private int pan;
  private int tilt;
  /**
   * Move code sent to the server: 1 with the 4/left key, 2 with 6/right, 3 with 2/up, 4 with
   * 8/down. setup() sets it to 0, and absolute mode never changes it.
   */
  private int moveDirection;
  /**
   * True when no start position was given, so moves send only a direction. Otherwise pan and tilt
   * are tracked here and sent as absolute values.
   */
  private boolean relativeMove;

  private String[] params = null;

  private String username = null;
  private String password = null;
  private String position = null;

  private HttpConnection connection;
  private DataInputStream input;
  private ByteArrayOutputStream buffer;

  private String url;

  private byte[] imageData;
  private Image image;
  private Font font;

  static {
    CalraRel.classLoaded("bs");
  }

  /**
   * Construct and initialise a CameraCanvas object.
   *
   * @param params
   *   The arguments sent for this connection, containing this
   *   information:
   *   1 - The connection address.
   *   2 - The connection type.
   *   3 - Authentication - 0 - No authentication.
   *   3 - Authentication - 1 - Basic authentication.
   *   3 - Authentication - 2 - Authentication token, in params[5].
   *   4 - "1" enables camera control.
   */
  public CameraCanvas(String[] params,
                      String username,
                      String password,
                      String position,
                      Displayable returnScreen) {

    this.params = params;
    this.username = username;
    this.password = password;
    this.position = position;
    this.returnScreen = returnScreen;

    // Start in a stopped state, setup() marks the canvas running.
    running = false;
    finished = false;
    shuttingDown = false;

    // Initialise
    try {
      // Exceptions from setup are only printed; the image thread is started regardless.
      setup();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // Start the image loop.
    thread = new Thread(this);
    thread.start();
  }

  /**
   * Setup the canvas, that is set the font, the layout and the camera
   * url from the arguments passed in (stored in params).
   */
  private void setup() {
    // The font and full-screen mode are set before layout(), which reads the font height and the
    // canvas size.
    setFullScreenMode(true);

    font = Font.getFont(Font.FACE_SYSTEM,
                        Font.STYLE_PLAIN,
                        Font.SIZE_SMALL);

    // The snapshot URL embeds imageWidth and imageHeight, so it must be built after layout().
    layout();

    // From the args and camera type construct our camera url
    // and copy it into the url object.
    url = buildSnapshotUrl();

    // Mark the canvas as running.
    running = true;

    // params[4] must be present. Enabling control starts a UrlFetcher thread that sends the move
    // requests.
    if (params[4].equals("1")) {
      controlEnabled = true;

      controller = new UrlFetcher();
      controller.start();

      // A given position seeds pan and tilt for absolute moves; without one, moves are relative.
      if (position != null) {
        parsePosition();
        moveDirection = 0;
        relativeMove = false;
      }
      else {
        moveDirection = 0;
        relativeMove = true;
      }
    }
  }

  private void layout() {
    canvasWidth = getWidth();
    canvasHeight = getHeight();
    centerX = canvasWidth / 2;
    centerY = canvasHeight / 2;

    if (PhoneStreamFX.imageFormat == 0) {

      imageWidth = canvasWidth;
      // Integer division comes first, e.g. width 240 gives 240 / 4 * 3 = 180, and width 243 also
      // gives 180.
      imageHeight = imageWidth / 4 * 3;

      scrollable = false;
    }
    else {
      final int fontHeight = font.getHeight();

      // Leaves room below the image for one text line plus 10 pixels for the bar. Example: height
      // 320 with font height 14 gives 296, then width 296 / 3 * 4 = 392.
      imageHeight = canvasHeight - (fontHeight + 10);
      imageWidth = imageHeight / 3 * 4;

      barWidth = canvasWidth;
      barHeight = 4;
      barX = 0;
      barY = imageHeight + 2;

      if (imageWidth > canvasWidth) {
        // Example: with a 240 wide canvas, scrollMax is 152 and the view starts centred at 76. A
        // step of 76 reaches either end in one key press.
        scrollMax = imageWidth - canvasWidth;
        scrollOffset = scrollMax / 2;
        scrollStep = scrollOffset;
        scrollable = true;
      }
      else {
        scrollable = false;
      }
    }

    CalraRel.out.println(
      canvasWidth + " v " + imageWidth);

    CalraRel.out.println(
      canvasHeight + " v " + imageHeight);

    CalraRel.out.println(
      scrollOffset + " v " + scrollMax);

    CalraRel.out.println(
      scrollable);
  }

  /**
   * Joins username and password as username:password; toAuthToken encodes this for the auth
   * parameter.
   */
  private String credentials() {
    StringBuffer creds = new StringBuffer();
    creds.append(username);
    creds.append(':');
    creds.append(password);

    return creds.toString();
  }

  /**
   * Build a camera snapshot url from the given arguments.
   */
  private String buildSnapshotUrl() {
    final StringBuffer buf = new StringBuffer();

    buf.append(PhoneStreamFX.camToMobileUrl);
    buf.append("camtomobile/Snapshot?");

    buf.append("address=");
    buf.append(params[1]);

    buf.append("&type=");
    buf.append(params[2]);

    buf.append("&width=");
    buf.append(imageWidth);

    buf.append("&height=");
    buf.append(imageHeight);

    // The authentication element.
    if (params[3].equals("1")) {
      buf.append("&auth=");
      buf.append(Utils.urlEncode(toAuthToken(credentials())));
    }
    if (params[3].equals("2")) {
      buf.append("&auth=");
      buf.append(params[5]);
    }

    return buf.toString();
  }

  /**
   * Uses the same address, type and auth as the snapshot URL. In absolute mode move stays 0 and
   * pan and tilt carry the target; in relative mode move carries the direction.
   */
  private final String buildMoveUrl() {
    final StringBuffer buf = new StringBuffer();

    buf.append(PhoneStreamFX.camToMobileUrl);
    buf.append("camtomobile/Move2?");

    buf.append("address=");
    buf.append(params[1]);

    buf.append("&type=");
    buf.append(params[2]);

    buf.append("&pan=");
    buf.append(pan);
    buf.append("&tilt=");
    buf.append(tilt);
    buf.append("&move=");
    buf.append(moveDirection);

    // The authentication element.
    if (params[3].equals("1")) {
      buf.append("&auth=");
      buf.append(Utils.urlEncode(toAuthToken(credentials())));
    }
    if (params[3].equals("2")) {
      buf.append("&auth=");
      buf.append(params[5]);
    }

    return buf.toString();
  }

  /**
   * Called from shutdown() on another thread to break a read that is blocked in run(). It closes
   * what the fields hold now and leaves clearing them to run()'s finally block, which may be
   * closing them at the same time.
   */
  private void closeConnections() {
    final DataInputStream input = this.input;
    final HttpConnection connection = this.connection;
    try {
      if (input != null) {
        input.close();
      }

      if (connection != null) {
        connection.close();
      }
    }
    catch (IOException ioe) {
    }
  }

  /**
   * Read exactly len bytes from the stream, growing the buffer as the
   * data arrives rather than reserving the whole length up front.
   */
  private static byte[] readBytes(DataInputStream in, int len)
    throws IOException {
    // Capacity is capped at 1024, so a large length does not allocate up front. A len of 0 returns
    // an empty array.
    final ByteArrayOutputStream out =
      new ByteArrayOutputStream(Math.min(len, 1024));
    final byte[] data = new byte[1024];
    int remaining = len;

    while (remaining > 0) {
      final int chunk =
        in.read(data, 0, Math.min(data.length, remaining));
      // The stream ended before len bytes, so fail rather than return a short image. Example: len
      // 2500 takes at least three reads, of 1024, 1024 and 452.
      if (chunk == -1) {
        throw new EOFException();
      }
      out.write(data, 0, chunk);
      remaining -= chunk;
    }

    return out.toByteArray();
  }

  private String toAuthToken(String str) {
    String result = null;

    try {
      result = Base64Util.encodeBase64String(str);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      // If encoding fails, the unencoded text is sent instead.
      result = str;
    }

    return result;
  }

  /**
   * Key events are routed through CalraRel rather than handled here.
   */
  public void keyPressed(int keyCode) {
    CalraRel.globalKeyPressed(this, keyCode);
  }

  /**
   * Override the paint method to draw canvas.
   */
  public void paint(Graphics g) {
    g.setGrayScale(255);
    g.fillRect(0, 0, canvasWidth, canvasHeight);

    // Set the font for the first line of text.
    g.setFont(font);

    // While shutting down only the message is drawn, so the last frame stays hidden during the
    // waits.
    if (shuttingDown) {
      drawShutdown(g);
    }
    else {
      // Draw normal state.
      drawImage(g);

      // Draw the scroll bar if we are scrollable.
      if (scrollable) {
        drawScrollbar(g);
      }

      drawExitHint(g);
    }
  }

  /**
   * Draws the image currently in the image field, respects scrolling
   * if enabled.
   */
  private void drawImage(Graphics g) {
    // Display a message whilst the image is loading.
    if (image != null) {
      if (scrollable) {
        // Crops a canvas-wide window starting at scrollOffset and draws it at the top-left.
        g.drawRegion(image,
                     scrollOffset,
                     0,
                     canvasWidth,
                     image.getHeight(),
                     0,
                     0,
                     0,
                     Graphics.TOP | Graphics.LEFT);
      }
      else {
        g.drawImage(image,
                    centerX,
                    centerY,
                    Graphics.HCENTER | Graphics.VCENTER);
      }
    }
    else {
      g.drawString("Loading please wait.",
                   centerX,
                   centerY,
                   Graphics.HCENTER | Graphics.BASELINE);
    }
  }

  private void drawScrollbar(Graphics g) {
    // Draw the frame...
    g.setGrayScale(0);
    g.drawRect(barX, barY, barWidth, barHeight);

    // The filled part marks the position: left-aligned at offset 0, shifted right at scrollMax,
    // and centred in between.
    if (scrollOffset == 0) {
      g.fillRect(barX, barY, barWidth - 10, barHeight);
    }
    else if (scrollOffset == scrollMax) {
      g.fillRect(barX + 10, barY, barWidth, barHeight);
    }
    else {
      g.fillRect(barX + 5, barY, barWidth - 10, barHeight);
    }
  }

  /**
   * Draws the shutting down message.
   */
  private void drawShutdown(Graphics g) {
    g.setGrayScale(0);

    g.drawString("Shutting down please wait.",
                 centerX,
                 centerY,
                 Graphics.HCENTER | Graphics.BASELINE);
  }

  /**
   * Draws the little Exit hint on the bottom right.
   */
  private void drawExitHint(Graphics g) {
    g.setGrayScale(0);

    g.drawString("Exit",
                 canvasWidth - 2,
                 canvasHeight - 2,
                 Graphics.RIGHT | Graphics.BOTTOM);
  }

  private void parsePosition() {
    // position must hold pan and tilt as its first two comma-separated fields; fewer than two
    // entries throws ArrayIndexOutOfBoundsException.
    final String[] arr = Base64Util.split(position, ",", 1);

    final String p = arr[0];
    final String t = arr[1];

    pan = Base64Util.parseIntSafe(p);
    tilt = Base64Util.parseIntSafe(t);
  }

  /**
   * Fetch camera snapshots and display them until the canvas is
   * stopped.
   */
  public void run() {

    int len;
    boolean catchUp = false;
    int waiter = 0;

    // Keep fetching images while running.
    do {
      try {

        // Each pass opens a new connection. shutdown() reaches it through this field to force the
        // loop out.
        connection =
          (HttpConnection)FakeConnector.open(this.url);

        int responseCode =
          connection.getResponseCode();

        if (responseCode == HttpConnection.HTTP_OK) {

          // getLength() is -1 when the server sends no length; that case reads to the end of the
          // stream.
          len = (int) connection.getLength();

          //
          // Open input stream.
          // -----------------
          //
          input = connection.openDataInputStream();

          // The body of the response contains our image.
          // ------------------------------------------

          if (len >= 0) {
            // Length is set.

            // Read into the image byte array the data from
            // the input stream that contains the image data.
            imageData = readBytes(input, len);
          }
          else { // len < 0
            // Fetching the content length did not work
            // i.e. the field was not present or the length
            // is unknowable.

            int chunk;
            int count;
            byte[] data;

            // buffer is set to null in the finally block, so each pass through this branch creates
            // a new one.
            if (buffer == null) {
              // Use the default size.
              final int size = 1024;
              buffer = new ByteArrayOutputStream(size);
            }

            data = new byte[1024];

            // Read chunks until the end of the stream.
            count = 0;

            while ((chunk = input.read(data)) != -1) {
              // Update the image with the new data.
              buffer.write(data, 0, chunk);
            }

            // len is taken from the bytes actually received, since createImage needs the real
            // count.
            imageData = buffer.toByteArray();

            // Determine the image length.
            len = imageData.length;

            // Reset byte array output stream.
            buffer.reset();
          }

          // Attempt to create a new Image object using the
          // image data.

          try {
            // Undecodable data throws IllegalArgumentException, which is ignored, so the previous
            // frame stays on screen.
            image =
              Image.createImage(imageData,
                                0,
                                len);

            // Request an update of the canvas.
            repaint();
          }
          catch (IllegalArgumentException ex) {
          }
        }
      }
      catch (IOException ex) {
        // An I/O error shows an alert and ends the loop; the one forced by shutdown(), which has
        // already stopped the loop, shows none.
        if (running) {
          PhoneStreamFX.showAlert("Error",
                                  ex.getMessage(),
                                  AlertType.ERROR,
                                  Alert.FOREVER,
                                  this);
        }
        running = false;
      }
      finally {
        try {
          // Clean up.
          if (buffer != null) {
            // Closes and clears each field so the next pass starts with none open.
            buffer.close();
            buffer = null;
          }
          if (input != null) {
            input.close();
            input = null;
          }
          if (connection != null) {
            connection.close();
            connection = null;
          }
          imageData = null;
        }
        catch (IOException fe) {
        }
      }
    }
    while (running);

    // Set only after the last pass; shutdown() polls this flag.
    finished = true;
  }

  /**
   * Shutdown this canvas. The shutdown will cause the main loop to
   * terminate, the method will wait for up to 10 seconds before
   * forcefully causing the close of the connection stream which will
   * fail the main image loop causing exit. The method will ensure all
   * stream are closed and all resources cleaned up. It will also
   * terminate the controller object if necessary.
   */
  public void shutdown() {
    // serviceRepaints returns only after the paint, so the shutting-down message is on screen
    // before the blocking waits below.
    shuttingDown = true;
    repaint();
    serviceRepaints();

    // Ask the image loop to stop.
    running = false;

    // Waits in 100 ms steps. Once finished is seen, the counter jumps past 10000, so the loop ends
    // after the current sleep, at most about 10.1 seconds.
    if (!finished) {
      waitCounter = 0;

      // Allow the system 10 seconds to exit.
      while (waitCounter <= 10000) {

        if (finished) {
          waitCounter = 10005;
        }

        // Wait a bit
        try {
          Thread.sleep(100);
        }
        catch (InterruptedException ie) {
        }

        waitCounter += 100;
      }
    }

    if (!finished) {
      // Closing the connection from this thread makes the blocked read in run() throw, ending the
      // pass. Then the wait is up to about 5 more seconds.
      closeConnections();
      waitCounter = 0;

      // Allow the system 5 seconds to exit.
      while (waitCounter <= 5000) {

        if (finished) {
          waitCounter = 5005;
        }

        // Wait a bit
        try {
          Thread.sleep(100);
        }
        catch (InterruptedException ie) {
        }

        waitCounter += 100;
      }
    }

    // controller exists only when control was enabled.
    if (controller != null) {
      // Cancels and terminates the camera controller.
      controller.terminate();
      controller = null;
    }

    thread = null;

    // Reset members.
    image = null;

    System.gc();
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bs");
  }

  public void keyRepeated(int keyCode) {
    CalraRel.globalKeyRepeated(this, keyCode);
  }

  public void keyReleased(int keyCode) {
    CalraRel.globalKeyReleased(this, keyCode);
  }

  /**
   * Runs the exit path on the key-handling thread: shutdown() blocks here for up to about 15
   * seconds before returnScreen is shown.
   */
  public void __keyPressed(int keyCode) {
    if(keyCode==-7) { // Exit
      if(running) {
        running=false; /* ask thread to stop */
      }
      shutdown();
      PhoneStreamFX.display.setCurrent(returnScreen);
    }
    // Move keys are ignored while UrlFetcher.busy is set, from trigger() until the fetch ends, so
    // at most one move request is outstanding.
    if (controlEnabled) {
      // When scrollable the number keys move the camera and
      // left/right scroll the image.
      if (scrollable) {
        // When scrollable, the left and right game actions scroll the image, so only the number
        // keys move the camera.
        if ((keyCode == KEY_NUM2)) {
          if (!UrlFetcher.busy) {
            if (relativeMove) {
              moveDirection = 3;
            }
            else {
              // Tilt moves in steps of 5 within -60..10, and pan in steps of 5 within -60..60.
              tilt += 5;
              if (tilt > 10) {
                tilt = 10;
              }
            }
            controller.setUrl(buildMoveUrl());
            controller.trigger();
          }
          else {
            // System is busy and we should
            // ignore the key [press].
          }
        }
        else if ((keyCode == KEY_NUM8)) {
          if (!UrlFetcher.busy) {
            if (relativeMove) {
              moveDirection = 4;
            }
            else {
              tilt -= 5;
              if (tilt < -60) {
                tilt = -60;
              }
            }
            controller.setUrl(buildMoveUrl());
            controller.trigger();
          }
          else {
            // System is busy and we should
            // ignore the key [press].
          }
        }
        else if ((keyCode == KEY_NUM4)) {
          if (!UrlFetcher.busy) {
            if (relativeMove) {
              moveDirection = 1;
            }
            else {
              pan -= 5;
              if (pan < -60) {
                pan = -60;
              }
            }
            controller.setUrl(buildMoveUrl());
            controller.trigger();
          }
          else {
            // System is busy and we should
            // ignore the key [press].
          }
        }
        else if ((keyCode == KEY_NUM6)) {
          if (!UrlFetcher.busy) {
            if (relativeMove) {
              moveDirection = 2;
            }
            else {
              pan += 5;
              if (pan > 60) {
                pan = 60;
              }
            }
            controller.setUrl(buildMoveUrl());
            controller.trigger();
          }
          else {
            // System is busy and we should
            // ignore the key [press].
          }
        }
        else if (keyCode == KEY_NUM5) {
          if (!UrlFetcher.busy) {
            if (!relativeMove) {
              pan = tilt = 0;
              controller.setUrl(buildMoveUrl());
              controller.trigger();
            }
            else {
              // Relative commands cannot return to 0
              // so we should ignore them in this case.
            }
          }
          else {
            // System is busy and we should
            // ignore the key [press].
          }
        }
        else if (this.getGameAction(keyCode) == Canvas.LEFT) {
          // Scrolling clamps to 0..scrollMax.
          this.scrollOffset -= this.scrollStep;
          if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
          }

          this.repaint();
        }
        else if (this.getGameAction(keyCode) == Canvas.RIGHT) {
          this.scrollOffset += this.scrollStep;
          if (this.scrollOffset > this.scrollMax) {
            this.scrollOffset = this.scrollMax;
          }

          this.repaint();
        }
      }
      else if ((this.getGameAction(keyCode) == Canvas.UP) ||
               (keyCode == KEY_NUM2)){
        // UP

        if (!UrlFetcher.busy) {
          if (relativeMove) {
            moveDirection = 3;
          }
          else {
            tilt += 5;
            if (tilt > 10) {
              tilt = 10;
            }
          }
          controller.setUrl(buildMoveUrl());
          controller.trigger();
        }
        else {
          // System is busy and we should
          // ignore the key [press].
        }
      }
      else if ((this.getGameAction(keyCode) == Canvas.DOWN) ||
               (keyCode == KEY_NUM8)){
        if (!UrlFetcher.busy) {
          if (relativeMove) {
            moveDirection = 4;
          }
          else {
            tilt -= 5;
            if (tilt < -60) {
              tilt = -60;
            }
          }
          controller.setUrl(buildMoveUrl());
          controller.trigger();
        }
        else {
          // System is busy and we should
          // ignore the key [press].
        }
      }
      else if ((this.getGameAction(keyCode) == Canvas.LEFT) ||
               (keyCode == KEY_NUM4)){
        if (!UrlFetcher.busy) {
          if (relativeMove) {
            moveDirection = 1;
          }
          else {
            pan -= 5;
            if (pan < -60) {
              pan = -60;
            }
          }
          controller.setUrl(buildMoveUrl());
          controller.trigger();
        }
        else {
          // System is busy and we should
          // ignore the key [press].
        }
      }
      else if ((this.getGameAction(keyCode) == Canvas.RIGHT) ||
               (keyCode == KEY_NUM6)){
        if (!UrlFetcher.busy) {
          if (relativeMove) {
            moveDirection = 2;
          }
          else {
            pan += 5;
            if (pan > 60) {
              pan = 60;
            }
          }
          controller.setUrl(buildMoveUrl());
          controller.trigger();
        }
        else {
          // System is busy and we should
          // ignore the key [press].
        }
      }
      else if ((this.getGameAction(keyCode) == Canvas.FIRE) ||
               (keyCode == KEY_NUM5)){
        if (!UrlFetcher.busy) {
          if (!relativeMove) {
            pan = tilt = 0;
            controller.setUrl(buildMoveUrl());
            controller.trigger();
          }
          else {
            // Relative commands cannot return to 0
            // so we should ignore them in this case.
          }
        }
        else {
          // System is busy and we should
          // ignore the key [press].
        }
      }
    }
    else if (scrollable) {
      // Without camera control, only scrolling is available.
      if (this.getGameAction(keyCode) == Canvas.LEFT) {
        this.scrollOffset -= this.scrollStep;
        if (this.scrollOffset < 0) {
          this.scrollOffset = 0;
        }

        this.repaint();
      }
      else if (this.getGameAction(keyCode) == Canvas.RIGHT) {
        this.scrollOffset += this.scrollStep;
        if (this.scrollOffset > this.scrollMax) {
          this.scrollOffset = this.scrollMax;
        }

        this.repaint();
      }
    }
  }

  public void __keyRepeated(int keyCode) {
  }

  public void __keyReleased(int keyCode) {
  }

  public static void staticSuperCleaningRoutine() {
  }

}
