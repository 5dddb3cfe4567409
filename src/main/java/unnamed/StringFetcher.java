package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

import calrarel.CalraRel;
import calrarel.io.FakeConnector;

/**
 * Worker thread that fetches one URL per trigger() and hands the text, or null, to
 * owner.onDataReceived together with the request's resultId.
 */
public class StringFetcher
  extends Thread {

  /**
   * Shared by all instances. run() clears it only after onDataReceived has returned.
   */
  public static boolean busy;

  private PhoneStreamFX owner;
  private SpinnerCanvas spinner;

  private HttpConnection connection;
  private InputStream input;

  private boolean running;
  private boolean cancelled;

  /**
   * Request specific fields ...
   */
  private String url;
  private int resultId;

  static {
    CalraRel.classLoaded("bu");
  }

  public StringFetcher(PhoneStreamFX owner,
                       SpinnerCanvas spinner) {

    this.owner = owner;
    this.spinner = spinner;
    running = true;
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
   * Used to trigger a download of some data. It is expected that this
   * is only called once the request has been set.
   */
  public synchronized void trigger() {
    busy = true;
    this.notify();
  }

  /**
   * Fetch the content of the given url and return it as a string.
   * Errors cause the fetch to abort.
   *
   * @return Returns a string containing the data or null if the
   *   request failed or was cancelled.
   */
  private String fetchString() {
    if (url == null) {
      return null;
    }

    int len;
    StringBuffer buf = null;
    String result = null;

    try {
      spinner.setMessage("Sending Request...");

        connection =
          (HttpConnection)FakeConnector.open(this.url);

        int responseCode = connection.getResponseCode();

        // Any other response code leaves result null.
        if (responseCode == HttpConnection.HTTP_OK) {
          buf = new StringBuffer();

          len = (int) connection.getLength();

          //
          // Open input stream.
          // ----------------
          //
          input = connection.openInputStream();

          spinner.setMessage("Reading Response...");

          // The body of the response contains our data.
          // ------------------------------------------

          if (len < 0) {
            // Just read the whole stream.

            int c;

            // Each byte becomes one char, so only single-byte text arrives unchanged.
            while ((c = input.read()) != -1) {
              // Add the new data into the buffer.
              buf.append((char)c);
            }
          }
          else {
            // With a known length, a stream that ends early returns the characters read so far
            // rather than failing.
            for(int  i = 0; i < len; i++) {
              int c = input.read();
              if (c == -1) {
                break;
              }
              buf.append((char)c);
            }
          }

          result = buf.toString();
        }
        else {
          // Not a valid response code.
        }
    }
    catch (IOException fe) {
      // Assume that the stream is invalid, i.e. that we
      // have been cancelled or that the server went down
      // or something.

      result = null;
    }
    catch(Throwable t) {
      // Something unexpected occurred.
    }
    finally {
      // Clean up.
      if (!cancelled) {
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

      if(buf != null) {
        // Help GC.
        buf = null;
      }

      cancelled = false;

      // Returning from finally means the method always returns result, which is null after any
      // error or a non-OK response.
      return result;
    }
  }

  /**
   * Wait for a trigger, fetch the requested url and pass the result to
   * the owner, until terminated.
   */
  public synchronized void run() {
    while (running) {

      // Wait until we are woken to do some work!
      try {
        CalraRel.out.println("Waiting.");
        this.wait();
      }
      catch(InterruptedException ex) {
      }

      if(running) {
        // Fetch the contents of the url.
        String data = this.fetchString();

        // Notify the observer about this new
        // data!
        owner.onDataReceived(data, resultId);

        // Cleared after the owner has handled the data, even when that data is null.
        busy = false;
      }
    }
  }

  /**
   * Call this before trigger(); the fetch reads both fields.
   */
  public void setRequest(String url, int resultId) {
    this.url = url;
    this.resultId = resultId;
  }

  public synchronized void terminate() {
    if (busy) {
      abort();
    }
    running = false;
    busy = false;
    this.notify();
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bu");
  }

  public static void staticSuperCleaningRoutine() {
    busy = false;
  }
}
