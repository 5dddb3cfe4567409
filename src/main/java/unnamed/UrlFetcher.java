package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.HttpConnection;

import calrarel.CalraRel;
import calrarel.io.FakeConnector;

/**
 * Worker thread that sends one GET per trigger() and prints the response body; CameraCanvas uses
 * it for move requests.
 */
public class UrlFetcher
  extends Thread {

  /**
   * Shared by all instances. trigger() sets it, and it is cleared after each fetch and by abort()
   * and terminate(); callers check it to drop requests while one is running.
   */
  public static boolean busy;

  private boolean running = true;
  private boolean cancelled;

  private String url;

  private HttpConnection connection;
  private DataInputStream input;

  static {
    CalraRel.classLoaded("bt");
  }

  public UrlFetcher() {
    busy = false;

    cancelled = false;
  }

  public void abort() {
    try {
      busy = false;
      cancelled = true;

      if (input != null) {
        input.close();
        input = null;
      }

      if (connection != null) {
        connection.close();
        connection = null;
      }
    }
    catch (IOException fe) {
    }
  }

  /**
   * The notify wakes run() only if it is already waiting; a trigger before the thread first
   * reaches wait() starts no fetch.
   */
  public synchronized void trigger() {
    busy = true;
    this.notify();
  }

  /**
   * Read exactly len bytes from the stream, growing the buffer as the
   * data arrives rather than reserving the whole length up front.
   */
  private static byte[] readBytes(DataInputStream in, int len)
    throws IOException {
    final ByteArrayOutputStream out =
      new ByteArrayOutputStream(Math.min(len, 1024));
    final byte[] data = new byte[1024];
    int remaining = len;

    while (remaining > 0) {
      final int chunk =
        in.read(data, 0, Math.min(data.length, remaining));
      if (chunk == -1) {
        throw new EOFException();
      }
      out.write(data, 0, chunk);
      remaining -= chunk;
    }

    return out.toByteArray();
  }

  /**
   * Fetch the content at url and print it. Any opened content is
   * closed properly and exceptions killed.
   */
  private void fetch() {
    if (url == null) {
      return;
    }

    int len;
    boolean catchUp = false;

    try {

      connection =
        (HttpConnection)FakeConnector.open(this.url);

      int responseCode =
        connection.getResponseCode();

      if (responseCode == HttpConnection.HTTP_OK) {

        len = (int) connection.getLength();

        //
        // Open input stream.
        // ----------------
        //
        input = connection.openDataInputStream();

        if (len < 0) {
          // Just read the whole stream.

          int c;

          while ((c = input.read()) != -1) {
            CalraRel.out.print((char)c);
          }

          CalraRel.out.println("");
        }
        else {
          // Read the whole response body.
          byte[] data = readBytes(input, len);

          CalraRel.out.println(new String(data));

          data = null;
        }
      }
      else {
        // Not a valid response code.
      }
    }
    catch (IOException fe) {
      // Assume that the stream is invalid, i.e. that we
      // have been cancelled or that the server went down
      // or something.

      return;
    }
    finally {
      // Clean up.
      if (!cancelled) {
        // After abort() the streams are already closed and cleared, so cleanup is skipped.
        // cancelled is then reset for the next fetch.
        try {
          if (input != null) {
            input.close();
            input = null;
          }
          if (connection != null) {
            connection.close();
            connection = null;
          }
        }
        catch (IOException fe) {
        }
      }

      cancelled = false;
    }
  }

  /**
   * Wait for a trigger and fetch the current url, until terminated.
   */
  public synchronized void run() {
    // run() holds the monitor except inside wait(), so trigger() and terminate() block while a
    // fetch is running.
    while (running) {

      // Wait until we are woken to do some work!
      try {
        this.wait();
      }
      catch(InterruptedException ex) {
      }

      if(running) {
        // Fetch the contents of the url.
        fetch();

        busy = false;
      }
    }
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public synchronized void terminate() {
    if (busy) {
      abort();
    }
    // Setting running to false and then notifying lets run() leave its loop without fetching.
    running = false;
    busy = false;
    this.notify();
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bt");
  }

  public static void staticSuperCleaningRoutine() {
    busy = false;
  }

}
