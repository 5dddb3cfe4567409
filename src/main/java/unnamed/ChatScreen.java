/*
 * The constructor shows the preview and starts the worker thread, which loops until running is
 * cleared, either by Back or by a failure. Each pass first posts any pending chat line. It then
 * waits while a skip is requested or more than one frame is queued; otherwise it fetches one
 * frame. The frames vector is handed to SnapshotPreview at construction, and the worker adds to it
 * under its lock.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import com.nc.whoosh.cam.Buddy;
import com.nc.whoosh.cam.CaptureFrame;
import com.nc.whoosh.cam.midp.WhooshCam;

import calrarel.CalraRel;

/**
 * A buddy's live view: a thread fetches the buddy's frames from the gateway and queues them for a
 * SnapshotPreview; each frame's name is the chat line shown in the ticker above the picture. Chat
 * opens a text box whose OK posts the line to the buddy on the same thread.
 */
public final class ChatScreen implements Runnable, CommandListener {
    static {
        CalraRel.classLoaded("b");
    }

    /**
     * Passed to each new SnapshotPreview; reset by the cleanup routine.
     */
    public static String userName;
    /**
     * Halves both requested frame dimensions, read once when a worker starts.
     */
    public static boolean halfSize;
    /**
     * Counts raw frame bytes over every chat since the last cleanup, not per buddy.
     */
    private static int bytesReceived;
    /**
     * While set, the worker polls every 200 ms and fetches nothing, but still posts chat lines.
     */
    private static boolean skipRequest;

    private Buddy buddy;
    private Vector frames = new Vector();
    private SnapshotPreview preview;
    /**
     * Captured before the preview replaces it, so Back returns to the screen that opened the chat.
     */
    private Displayable returnScreen;
    private boolean running = true;
    private Command backCommand = new Command("Back", Command.BACK, 0);
    private Command chatCommand = new Command("Chat", Command.SCREEN, 1);
    private Command okCommand = new Command("OK", Command.OK, 1);
    private TextBox chatBox;
    /**
     * Set on the UI thread by OK, then read and cleared by the worker; a second OK before the
     * worker's next pass replaces the first line.
     */
    private String message;

    private ChatScreen(Buddy buddy) {
        this.buddy = buddy;
        returnScreen = WhooshCam.getDisplay().getCurrent();
        preview = new SnapshotPreview(userName, frames);
        preview.addCommand(backCommand);
        preview.addCommand(chatCommand);
        preview.setCommandListener(this);
        WhooshCam.getDisplay().setCurrent(preview);
        // Started only after the preview and its listener are in place.
        new Thread(this).start();
    }

    public static void open(Buddy buddy) {
        new ChatScreen(buddy);
    }

    /** The image data received so far, in KB. */
    public static int getBytesReceived() {
        return bytesReceived / 1024;
    }

    public static void setSkipRequest(boolean skip) {
        skipRequest = skip;
    }

    public void run() {
        // Read once per worker, so a change of halfSize applies only to the next chat: 176 by 208
        // becomes 88 by 104.
        int width = WhooshCamSplash.canvasWidth;
        int height = WhooshCamSplash.canvasHeight;
        if (halfSize) {
            width /= 2;
            height /= 2;
        }
        String line = null;
        while (running) {
            try {
                // Checked before the skip and the queue limit, so a line goes out on the next pass
                // even while fetching is held back.
                if (message != null) {
                    String text = message;
                    message = null;
                    WhooshCam.getConnection().setName(buddy.getId(), text);
                }
                // Fetching resumes only once the queue holds at most one frame, so at most two
                // ever wait.
                if (skipRequest || frames.size() > 1) {
                    Thread.sleep(200L);
                    continue;
                }
                CaptureFrame frame = WhooshCam.getConnection().getFrame(WhooshCam.userId, buddy.getId(), width, height);
                // If Back was chosen during a blocking getFrame, the fetched frame is dropped.
                if (!running) {
                    break;
                }
                bytesReceived += frame.getData().length;
                synchronized (frames) {
                    frames.addElement(frame.getData());
                }
                // The ticker is replaced only when the name differs from the last one shown; a
                // null name leaves the current ticker.
                if (frame.getName() != null && !frame.getName().equals(line)) {
                    line = frame.getName();
                    preview.setTicker(new Ticker(line));
                }
            } catch (Throwable th) {
                th.printStackTrace();
                running = false;
                preview.stopWorker();
                WhooshCam.showError("Connection lost: " + th.getMessage(), 1);
            }
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (CalraRel.previewCommandAction(this, c, d)) {
            return;
        }
        if (c == chatCommand) {
            // A new text box on each Chat, limited to 64 characters.
            chatBox = new TextBox("Chat", null, 64, TextField.ANY);
            chatBox.addCommand(okCommand);
            chatBox.addCommand(backCommand);
            chatBox.setCommandListener(this);
            WhooshCam.getDisplay().setCurrent(chatBox);
            return;
        }
        // Both OK and Back on the text box return to the preview and leave the worker running.
        if (d == chatBox) {
            if (c == okCommand) {
                message = chatBox.getString();
            }
            WhooshCam.getDisplay().setCurrent(preview);
            return;
        }
        // Only Back on the preview reaches here; the text box's own Back was handled above.
        running = false;
        preview.stopWorker();
        WhooshCam.getDisplay().setCurrent(returnScreen);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("b");
    }

    /**
     * Resets the shared statics so the next launch starts with no user, full size, a zero count
     * and no skip.
     */
    public static void staticSuperCleaningRoutine() {
        userName = null;
        halfSize = false;
        bytesReceived = 0;
        skipRequest = false;
    }
}
