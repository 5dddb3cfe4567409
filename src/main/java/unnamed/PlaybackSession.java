package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;

import calrarel.CalraRel;

/**
 * The playback session: reads a stream of length-prefixed packets (a 4-byte big-endian length
 * before each) and hands every packet, in order and on the reading thread, to a VideoScreen. The
 * packets are kept, so the stream can be played again from its first packet.
 */
public class PlaybackSession implements Runnable {
    static {
        CalraRel.classLoaded("bi");
    }

    /** True once the stream has been read to its end. */
    public boolean ready;
    private Vector packets = new Vector();
    private VideoScreen screen;
    private boolean closed;

    public void play(InputStream in, String url) throws IOException {
        ready = false;
        closed = false;
        packets = new Vector();
        screen = new VideoScreen();
        DataInputStream data = new DataInputStream(in);
        while (!closed) {
            int length;
            try {
                length = data.readInt();
            } catch (EOFException ex) {
                ready = true;
                break;
            }
            byte[] packet = new byte[length];
            data.readFully(packet);
            packets.addElement(packet);
            screen.onPacket(packet);
        }
    }

    public void showPicture(byte[] data, String url) {
        ready = false;
        closed = false;
        packets = new Vector();
        screen = new VideoScreen();
        screen.setImageData(data);
    }

    /** The stream being delivered goes on: only one plays at a time, so there is nothing to start or stop. */
    public void start() {
    }

    public void stop() {
    }

    /** Plays the received stream again from its first packet, on a thread of its own. */
    public void reset() {
        closed = false;
        new Thread(this).start();
    }

    public void run() {
        for (int i = 0; i < packets.size() && !closed; i++) {
            screen.onPacket((byte[]) packets.elementAt(i));
        }
    }

    /** true: replay; false: leave the video, the page shows again. */
    public void close(boolean replay) {
        if (replay) {
            reset();
        } else {
            closed = true;
            AppContext.hideScreen(screen);
        }
    }

    public void showError(String message) {
        closed = true;
        AppContext.hideScreen(screen);
        AppContext.clearLoading();
        AppContext.showMessage(AppContext.getString(55), message, AlertType.ERROR, 3000);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bi");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
