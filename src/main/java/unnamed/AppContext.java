package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import calrarel.CalraRel;
import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;

/**
 * The video portal app: its texts, its page stack and the one display list of its screens. A screen
 * is shown at a level (1 dialogs and video, 2 the wait screen, 3 the timed wait); the current
 * screen is the highest level shown, the newest among equals. An alert shown over a screen stays
 * until it times out or is dismissed, then the current screen follows it.
 */
public class AppContext extends FakeMIDlet implements CommandListener {
    static {
        CalraRel.classLoaded("OJV");
    }

    private static AppContext instance;
    private static FakeDisplay screens;
    private static String[] strings;
    private static Vector shown = new Vector();
    private static Vector levels = new Vector();
    private static Alert message;

    public static PageStack pageStack;
    public static PageStack waitingPageStack;
    public static RecordStoreHelper recordStore;
    public static PageFetcher browser;
    public static PlaybackSession playback;
    public static PlaybackState playbackState;
    public static String homePage;
    public static String homeTitle;
    public static String appName;
    public static String appVersion;
    public static String appInfo;
    public static String lastOpened;
    public static String pendingUrl;
    public static boolean parentalChecked;
    public static boolean pinRequired;

    public void startApp() {
        if (instance != null) {
            playbackState.appPaused = false;
            return;
        }
        instance = this;
        screens = FakeDisplay.getDisplay(this);
        strings = loadStrings("/portal.ini");
        homePage = getAppProperty("Portal-Home-URL");
        homeTitle = getAppProperty("Portal-Home-Title");
        appName = getAppProperty("MIDlet-Name");
        appVersion = getAppProperty("MIDlet-Version");
        appInfo = getAppProperty("MIDlet-Info-URL");
        recordStore = new RecordStoreHelper();
        lastOpened = recordStore.readValue(RecordStoreHelper.SETTINGS_KEY, RecordStoreHelper.LAST_OPEN_KEY);
        if (lastOpened == null) {
            lastOpened = "";
        }
        browser = new PageFetcher();
        playback = new PlaybackSession();
        playbackState = new PlaybackState();
        pageStack = new PageStack();
        waitingPageStack = pageStack;
        pageStack.pushPage(null, "");
    }

    public void pauseApp() {
        playbackState.appPaused = true;
    }

    public void destroyApp(boolean unconditional) {
    }

    /** Reads "N=text" lines with Utils.readLine, as App reads its texts. */
    private static String[] loadStrings(String path) {
        String[] values = new String[100];
        try {
            DataInputStream in = new DataInputStream(CalraRel.getResourceAsStream(AppContext.class, path, "OJV"));
            for (String text = Utils.readLine(in); text != null; text = Utils.readLine(in)) {
                int eq = text.indexOf('=');
                if (eq > 0 && !text.startsWith("#")) {
                    values[Integer.parseInt(text.substring(0, eq))] = text.substring(eq + 1);
                }
            }
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return values;
    }

    public static String getString(int index) {
        return strings[index];
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
        }
    }

    public static void exit() {
        instance.notifyDestroyed();
    }

    /** A message alert over the current screen. */
    public static void showMessage(String title, String text, AlertType type, int timeout) {
        Alert alert = new Alert(title, text, null, type);
        alert.setTimeout(timeout);
        synchronized (shown) {
            if (top() != null) {
                showTop(alert);
            } else {
                screens.setCurrent(alert, screens.getCurrent());
            }
        }
    }

    /** Takes a screen away; the screen beneath shows again. */
    public static void hideScreen(ScreenSource source) {
        synchronized (shown) {
            int i = shown.indexOf(source);
            if (i >= 0) {
                shown.removeElementAt(i);
                levels.removeElementAt(i);
                showTop(null);
            }
        }
    }

    /** Shows a screen at a level, with an alert in front when given. */
    public static void showScreen(ScreenSource source, Alert alert, int level) {
        synchronized (shown) {
            int i = shown.indexOf(source);
            if (i >= 0) {
                shown.removeElementAt(i);
                levels.removeElementAt(i);
            }
            shown.addElement(source);
            levels.addElement(new Integer(level));
            showTop(top() == source ? alert : null);
        }
    }

    private static ScreenSource top() {
        int best = -1;
        for (int i = 0; i < shown.size(); i++) {
            if (best < 0 || ((Integer) levels.elementAt(i)).intValue() >= ((Integer) levels.elementAt(best)).intValue()) {
                best = i;
            }
        }
        return best < 0 ? null : (ScreenSource) shown.elementAt(best);
    }

    private static void showTop(Alert alert) {
        ScreenSource top = top();
        if (top == null) {
            return;
        }
        Displayable screen = top.getScreen();
        if (alert != null) {
            message = alert;
            alert.setCommandListener(instance);
            dismissAfterTimeout(alert);
            screens.setCurrent(alert, screen);
        } else if (message == null && screens.getCurrent() != screen) {
            screens.setCurrent(screen);
        }
    }

    /**
     * The host's timer of an alert dismisses whichever timed alert is shown when it ends, so the
     * alert goes to the host without a timeout and its own timer dismisses only it.
     */
    private static void dismissAfterTimeout(final Alert alert) {
        final int timeout = alert.getTimeout();
        if (timeout == Alert.FOREVER) {
            return;
        }
        alert.setTimeout(Alert.FOREVER);
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(timeout);
                } catch (InterruptedException ex) {
                }
                AppContext app = instance;
                if (app != null) {
                    app.commandAction(Alert.DISMISS_COMMAND, alert);
                }
            }
        }).start();
    }

    /** The shown alert is dismissed or timed out: the current screen shows. */
    public void commandAction(Command c, Displayable d) {
        if (CalraRel.previewCommandAction(this, c, d)) {
            return;
        }
        synchronized (shown) {
            if (d == message) {
                message = null;
                showTop(null);
            }
        }
    }

    /** Splits a text of the given pixel width into at most two lines that fit the screen. */
    public static String[] wrapLines(String text, int textWidth, int screenWidth) {
        String[] lines = new String[2];
        if (textWidth <= screenWidth) {
            lines[0] = text;
            return lines;
        }
        int fits = text.length() * screenWidth / textWidth;
        int cut = text.lastIndexOf(' ', fits);
        if (cut <= 0) {
            cut = fits;
        }
        lines[0] = text.substring(0, cut).trim();
        String rest = text.substring(cut).trim();
        lines[1] = rest.length() > fits ? rest.substring(0, fits) : rest;
        return lines;
    }

    /** The shown video takes away the wait screen that opened it. */
    public static void clearLoading() {
        pageStack.cancelHide();
    }

    /** Nothing more is shown for a state change than the wait screen already shows. */
    public static void notifyStateChanged() {
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("OJV");
        shown = new Vector();
        levels = new Vector();
    }

    public static void staticSuperCleaningRoutine() {
        instance = null;
        screens = null;
        strings = null;
        shown = null;
        levels = null;
        message = null;
        pageStack = null;
        waitingPageStack = null;
        recordStore = null;
        browser = null;
        playback = null;
        playbackState = null;
        homePage = null;
        homeTitle = null;
        appName = null;
        appVersion = null;
        appInfo = null;
        lastOpened = null;
        pendingUrl = null;
        parentalChecked = false;
        pinRequired = false;
    }
}
