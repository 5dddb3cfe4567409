package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Download thread. Downloads using an HTTP connection to a URL, a message.
 *
 */
public final class HttpDownloader implements Runnable {

  /**
   * Downloaded data and progress are static, so a second download overwrites the first. canvas and
   * app must be set before startDownload.
   */
  public String url = null;
  public String error = null;
  public int mode = -1;

  public static byte[] downloadedData;
  public static int bytesReceived;
  public static int expectedLength;
  
  // for updating the display with progress
  public ImageViewCanvas canvas = null;
  // for calling handleResponse(false) on exception/error or true if successful
  public App app = null;
  public static Thread worker;

  static {calrarel.CalraRel.classLoaded("v");downloadedData =null;}
  
  /**
   * Shows the canvas and starts a worker thread to download the data.
   */

  public final void startDownload(String url, int mode) {

    // use a worker thread so we can interleave reading and showing progress
    this.url = url;
    this.mode = mode;
    expectedLength = 0;
    error = null;
    worker = new Thread(this);

    // set text
    String s = App.getText(30);
    // mode 1 picks a different status text.
    if (mode == 1) s = App.getText(33);
    ImageViewCanvas.message = s;
    canvas.setMode(1);
    app.display.setCurrent(canvas);
    // started once the canvas is current, so a quick answer is not covered by it
    worker.start();
  }

  /**
   * Downloader worker thread
   */

  public final void run() {
    
    bytesReceived = 0;
    expectedLength = 0;
    downloadedData = null;
        DataInputStream in = null;
        HttpConnection h = null;
        boolean ok = false;
        
        try {
          h = (HttpConnection)calrarel.io.FakeConnector.open(url, Connector.READ_WRITE, true);
          // A non-200 status is turned into an IOException so the single catch handles it.
          int result = h.getResponseCode();

          // if server returned 404 the response code will be != HTTP_OK, but no IOException is raised
        if (HttpConnection.HTTP_OK != result) {
          if (HttpConnection.HTTP_NOT_FOUND == result) {
            throw new IOException("404 server not found");
          }
          throw new IOException(result + " IOException");
        }

        //open the input stream
        in = h.openDataInputStream();
      // getLength returns -1 when the server sends no length.
      expectedLength = (int)h.getLength();

        // read until non available
        byte[] b = new byte[2048];
        // b is reused for every read, so each chunk is copied out at its actual length.
        java.util.Vector chunks = new java.util.Vector();
      // initial value to force reading once only
        for (int len=0; -1!=len;) {
          // read in a chunk
          len = in.read(b);
          if (-1 != len) {
            // copy to an array of that size and add to vector
            byte[] copy =  new byte[len];
            System.arraycopy(b, 0, copy, 0, len);
            chunks.addElement(copy);
            bytesReceived += len;
            // update the display
			canvas.repaint();
            // Yielding gives other threads a chance to run between chunks.
            Thread.yield();
          }
        } // for

        // reassemble all data into a single array
        downloadedData = new byte[bytesReceived];
        // Chunks are joined in order. For example, 2048 + 2048 + 500 bytes give a 4596-byte array.
        int c = 0;
      // for each data chunk, copy into downloadedData
        for (int i=0; i<chunks.size(); ++i) {
          byte[] src = (byte[])chunks.elementAt(i);
          int srcLen = src.length;
          System.arraycopy(src, 0, downloadedData, c, srcLen);
          c += srcLen;
        } // for
        // ok is true only after the whole body is read.
        ok = true;
      } catch (Exception e) {
        // occurs if network available, but server error e.g. 404 or transmission error, or when
        // the connection can't be opened at all, e.g. network permission denied
        error = e.toString();
      }

      // finished downloading so clean up if needed
    if (null != in) {try {in.close();} catch (Exception e) {}}
    // handleResponse runs on this worker thread, after both streams are closed.
    if (null != h) {try {h.close();} catch (Exception e) {}}
      app.handleResponse(ok);
  }

  public static void staticClinitSuperClone() {
    calrarel.CalraRel.classLoaded("v");
    downloadedData = null;
  }

  public static void staticSuperCleaningRoutine() {
    downloadedData = null;
    bytesReceived = 0;
    expectedLength = 0;
    worker = null;
  }
}
