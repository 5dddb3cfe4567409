/*
 * Each navigate with a URL bumps generation and starts a new thread. The thread keeps the
 * generation it saw and drops its result if a later navigate or pause bumped it in the meantime,
 * so only the newest request reaches the page stack or the playback session. A video response is
 * passed on as a live stream, while other responses are read whole: an image goes to showPicture,
 * and anything else, or an error, goes to the page stack.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

import calrarel.CalraRel;
import calrarel.io.FakeConnector;

/**
 * The portal's page loader: fetches a URL on its own thread and hands a playlist page to the page
 * stack, a stream or a picture to the playback session.
 */
public class PageFetcher implements Runnable {
    static {
        CalraRel.classLoaded("bg");
    }

    private String url;
    private HttpConnection connection;
    private int generation;

    public void navigate(String url, int x, int y, boolean flag) {
        synchronized (this) {
            this.url = url;
            generation++;
        }
        new Thread(this).start();
    }

    /**
     * Pushes the given body as a page without fetching anything.
     */
    public void navigate(String url, String body) {
        AppContext.pageStack.pushPage(url, body);
    }

    public void navigate(String url) {
        if (url != null) {
            navigate(url, 0, 0, false);
        }
    }

    /** Stops the load in progress: what it fetches is dropped. */
    public void pause() {
        // Bumping the generation makes the running thread drop its result, and closing the
        // connection makes a blocked read fail.
        synchronized (this) {
            generation++;
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception ex) {
        }
    }

    public void run() {
        int mine;
        String target;
        // Read together under the lock so that the URL matches the generation it was requested
        // with.
        synchronized (this) {
            mine = generation;
            target = url;
        }
        String type = null;
        byte[] body = null;
        String error = null;
        try {
            HttpConnection http = (HttpConnection) FakeConnector.open(target);
            // Kept so that pause can close whichever connection is newest.
            connection = http;
            if (http.getResponseCode() != HttpConnection.HTTP_OK) {
                // For example "404 Not Found".
                error = http.getResponseCode() + " " + http.getResponseMessage();
            } else {
                type = http.getType();
                InputStream in = http.openInputStream();
                if (type != null && type.startsWith("video/")) {
                    // A superseded video is never played; the stream is closed once play returns.
                    if (mine == generation) {
                        AppContext.playback.play(in, target);
                    }
                    in.close();
                    http.close();
                    return;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] chunk = new byte[1024];
                // Reads in 1 KB chunks until read returns -1.
                for (int n = in.read(chunk); n >= 0; n = in.read(chunk)) {
                    bytes.write(chunk, 0, n);
                }
                body = bytes.toByteArray();
                in.close();
            }
            http.close();
        } catch (Exception ex) {
            // Falls back to toString when the exception carries no message.
            error = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }
        // A superseded load drops its error too, so no late message covers a newer page.
        if (mine != generation) {
            return;
        }
        if (error != null) {
            AppContext.pageStack.showError(error);
        } else if (type != null && type.startsWith("image/")) {
            AppContext.playback.showPicture(body, target);
        } else {
            // A null type or any non-image type ends up here; the body is decoded in the
            // platform's default encoding.
            AppContext.pageStack.pushPage(target, new String(body));
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bg");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
