/*
 * Sits between the host and one app at a time. startApp either resumes the running app or builds
 * the menu once and shows it. A menu choice goes through commandAction to launch, which
 * instantiates the class by name, and the app's notifyDestroyed comes back through appExited. The
 * static fields are shared by every app: instance lends the apps the host's Display and
 * properties, current is the running app, and loadedKeys together with cleaned ties the cleanup
 * after one app to the reinitialisation before the next.
 */
package calrarel;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import calrarel.misc.PublicKeys;

/**
 * The suite's one MIDlet and the apps' static services. It lists the apps that the suite's
 * properties name ("CalraRel-App-n: title, class"), starts the chosen one and forwards the host's
 * life cycle to it. When the app exits, every class key recorded by classLoaded is cleaned through
 * ClassManager, and the next launch reinitialises them, so each app starts as new.
 */
public class CalraRel extends MIDlet implements CommandListener {
    public static PrintStream out = System.out;
    /**
     * Set by the host's first startApp; FakeDisplay and FakeMIDlet read it, so before that call it
     * is null.
     */
    static CalraRel instance;
    /**
     * Null while the menu shows; set by launch and cleared only by appExited. While it is set,
     * menu choices are ignored and the host's life cycle calls go to it.
     */
    public static FakeMIDlet current;
    /**
     * Each key appears once, in the order first recorded; the list is never shrunk, so it covers
     * every app class loaded since the suite started.
     */
    private static Vector loadedKeys = new Vector();
    private static boolean cleaned;
    private List menu;
    private Vector appClasses = new Vector();
    private Command exitCommand = new Command("Exit", Command.EXIT, 1);

    /**
     * Called from each app class's static initializer and its staticClinitSuperClone, so a key
     * recorded again on reinitialisation is ignored.
     */
    public static void classLoaded(String key) {
        if (!loadedKeys.contains(key)) {
            loadedKeys.addElement(key);
        }
    }

    protected void startApp() {
        instance = this;
        // The host calls startApp again after a pause; with an app running, that app resumes and
        // the menu is not shown.
        if (current != null) {
            current.startApp();
            return;
        }
        // The menu is built only once, so a resume after a pause keeps the same entries and
        // selection.
        if (menu == null) {
            menu = new List(getAppProperty("MIDlet-Name"), List.IMPLICIT);
            // Entries are read from 1 upward until the first missing number, so a gap ends the
            // list. Splitting at the last comma lets a title contain commas: "Tea, hot, com.x.Tea"
            // gives title "Tea, hot" and class "com.x.Tea". An entry with no comma makes substring
            // throw.
            for (int i = 1; getAppProperty("CalraRel-App-" + i) != null; i++) {
                String entry = getAppProperty("CalraRel-App-" + i);
                int comma = entry.lastIndexOf(',');
                menu.append(entry.substring(0, comma).trim(), null);
                // Class names are kept at the same index as their menu entries, which
                // commandAction relies on.
                appClasses.addElement(entry.substring(comma + 1).trim());
            }
            menu.addCommand(exitCommand);
            menu.setCommandListener(this);
        }
        Display.getDisplay(this).setCurrent(menu);
    }

    protected void pauseApp() {
        if (current != null) {
            current.pauseApp();
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (current != null) {
            current.destroyApp(unconditional);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            notifyDestroyed();
        } else if (current == null && menu.getSelectedIndex() >= 0) {
            launch((String) appClasses.elementAt(menu.getSelectedIndex()));
        }
    }

    private void launch(String className) {
        // Runs only after a cleanup, so the first launch relies on each class's own static
        // initializer and later launches restore the state that appExited cleared.
        if (cleaned) {
            cleaned = false;
            // Iterating a copy keeps the loop bounded even if reinitialising a class records new
            // keys.
            Vector keys = copyKeys();
            for (int i = 0; i < keys.size(); i++) {
                ClassManager.reinitClass((String) keys.elementAt(i));
            }
        }
        try {
            // The class must have a public no-argument constructor and extend FakeMIDlet. A
            // failure to load, instantiate or cast is printed and leaves current null, so the menu
            // stays.
            current = (FakeMIDlet) Class.forName(className).newInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        // Called outside the try, so an exception thrown by the app's startApp is not caught here.
        current.startApp();
    }

    private static Vector copyKeys() {
        Vector keys = new Vector();
        for (int i = 0; i < loadedKeys.size(); i++) {
            keys.addElement(loadedKeys.elementAt(i));
        }
        return keys;
    }

    /** An app's notifyDestroyed: its classes are cleaned and the list shows again. */
    static void appExited(FakeMIDlet app) {
        // A call from an app that is no longer current, or a second call from the same app, is
        // ignored.
        if (app != current) {
            return;
        }
        current = null;
        Vector keys = copyKeys();
        for (int i = 0; i < keys.size(); i++) {
            ClassManager.cleanClass((String) keys.elementAt(i));
        }
        // Marks that the next launch must reinitialise every recorded class before the new app
        // runs.
        cleaned = true;
        Display.getDisplay(instance).setCurrent(instance.menu);
    }

    /** A relative name resolves against the package of the class registered under key. */
    private static String resolve(String name, String key) {
        // Example: "img/a.png" with key "x.y.Z" gives "/x/y/img/a.png". A key with no dot, such as
        // "OJV", gives "/img/a.png", and an absolute "/portal.ini" is returned unchanged.
        if (name.startsWith("/")) {
            return name;
        }
        int dot = key.lastIndexOf('.');
        return dot < 0 ? "/" + name : "/" + key.substring(0, dot + 1).replace('.', '/') + name;
    }

    public static Image createImage(String path, String key) throws IOException {
        return Image.createImage(resolve(path, key));
    }

    public static InputStream getResourceAsStream(Class owner, String name, String key) {
        return owner.getResourceAsStream(resolve(name, key));
    }

    /**
     * The key plays no part; name and create go to the host's RecordStore as given.
     */
    public static RecordStore openRecordStore(String name, boolean create, String key) throws RecordStoreException {
        return RecordStore.openRecordStore(name, create);
    }

    public static void deleteRecordStore(String name, String key) throws RecordStoreException {
        RecordStore.deleteRecordStore(name);
    }

    public static void globalKeyPressed(PublicKeys canvas, int keyCode) {
        canvas.__keyPressed(keyCode);
    }

    public static void globalKeyReleased(PublicKeys canvas, int keyCode) {
        canvas.__keyReleased(keyCode);
    }

    public static void globalKeyRepeated(PublicKeys canvas, int keyCode) {
        canvas.__keyRepeated(keyCode);
    }

    /** The runtime adds no commands of its own to the apps' screens, so it claims none. */
    public static boolean previewCommandAction(Object listener, Command command, Displayable displayable) {
        // Callers return early only on true, so with false they always go on to handle the command
        // themselves.
        return false;
    }
}
