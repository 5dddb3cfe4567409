import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import calrarel.CalraRel;

/**
 * Starts the stand-in server and the suite in MicroEmulator, in-process and headless, and drives
 * the suite through its DisplayAccess as a user's keys would. One emulator per test JVM.
 */
public abstract class SuiteHarness {
    static DisplayAccess access;
    static List launcher;

    static synchronized void startSuite(String jad) throws Exception {
        if (access != null) {
            return;
        }
        int port = freePort();
        StubServer.start(port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Thread emulator = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--propertiesjad", jad, "calrarel.CalraRel"}));
        emulator.setDaemon(true);
        emulator.start();
        waitUntil(() -> MIDletBridge.getMIDletAccess() != null && MIDletBridge.getMIDletAccess().getDisplayAccess() != null
                && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof List, "the launcher");
        access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        launcher = (List) access.getCurrent();
    }

    /** A local port that nothing listens on. */
    static int freePort() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    /** The suite's JAD the emulator starts with. */
    protected String jad() throws Exception {
        return "suite.jad";
    }

    /** Each test starts at the launcher with no stored records. */
    @Before
    public void backToLauncher() throws Exception {
        startSuite(jad());
        if (CalraRel.current != null) {
            CalraRel.current.notifyDestroyed();
        }
        waitFor(launcher);
        clearRecords();
    }

    static void clearRecords() throws Exception {
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            // a store an app left open is closed first
            for (int tries = 0; tries < 20; tries++) {
                try {
                    RecordStore.deleteRecordStore(stores[i]);
                    break;
                } catch (RecordStoreException stillOpen) {
                    RecordStore.openRecordStore(stores[i], false).closeRecordStore();
                    RecordStore.openRecordStore(stores[i], false).closeRecordStore();
                }
            }
        }
    }

    static void waitUntil(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; showing " + describe(current()));
            }
            sleep(50);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            throw new AssertionError(ex);
        }
    }

    static Displayable current() {
        return access == null ? null : access.getCurrent();
    }

    static String describe(Displayable d) {
        if (d == null) {
            return "nothing";
        }
        String text = d.getClass().getName() + " '" + d.getTitle() + "'";
        if (d instanceof Alert) {
            text += ": " + ((Alert) d).getString();
        }
        return text;
    }

    static void waitFor(Displayable screen) {
        waitUntil(() -> current() == screen, describe(screen));
    }

    static <T extends Displayable> T waitFor(Class<T> type) {
        waitUntil(() -> type.isInstance(current()), type.getName());
        return type.cast(current());
    }

    /** Waits for a screen of that type whose title or alert text contains the words. */
    static <T extends Displayable> T waitFor(Class<T> type, String words) {
        waitUntil(() -> type.isInstance(current()) && describe(current()).contains(words), type.getSimpleName() + " with " + words);
        return type.cast(current());
    }

    /** The text of a form's items, one line each. */
    static String text(Form form) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            text.append(item.getLabel() == null ? "" : item.getLabel() + " ");
            text.append(item instanceof StringItem ? ((StringItem) item).getText() : "").append('\n');
        }
        return text.toString();
    }

    static Command command(Displayable screen, String label) {
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            for (Object c : (Vector<?>) commands.invoke(screen)) {
                if (((Command) c).getLabel().equals(label)) {
                    return (Command) c;
                }
            }
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
        return null;
    }

    /**
     * The screen once the condition holds and the screen has stayed a moment, as a user sees it
     * before a key: the apps take a key only when the screen's thread waits for it.
     */
    static Displayable seen(BooleanSupplier ready, String what) {
        while (true) {
            waitUntil(ready, what);
            Displayable screen = current();
            sleep(150);
            if (current() == screen && ready.getAsBoolean()) {
                return screen;
            }
        }
    }

    /** Presses the soft key of the command with this label on the current screen. */
    static void press(String label) {
        Displayable screen = seen(() -> command(current(), label) != null, "a command " + label);
        access.commandAction(command(screen, label), screen);
    }

    /** Dismisses the alert on screen, as its Done key does. */
    static void dismiss() {
        access.commandAction(Alert.DISMISS_COMMAND, seen(() -> current() instanceof Alert, "an alert"));
    }

    /** Waits for a list with an entry that starts with the text. */
    static List listWith(String text) {
        return (List) seen(() -> current() instanceof List && index((List) current(), text) >= 0, "a list entry " + text);
    }

    /** Chooses the entry of the current list that starts with the text. */
    static void choose(String text) {
        List list = listWith(text);
        list.setSelectedIndex(index(list, text), true);
        try {
            java.lang.reflect.Field select = List.class.getDeclaredField("selCommand");
            select.setAccessible(true);
            access.commandAction((Command) select.get(list), list);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    static int index(javax.microedition.lcdui.Choice list, String text) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).startsWith(text)) {
                return i;
            }
        }
        return -1;
    }

    /** A private field of an app's object, as the screen it draws shows it. */
    static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    /** Asks the stand-in server directly, through the proxy setting, as the apps do. */
    static String fetch(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), "ISO-8859-1");
        } catch (java.io.IOException ex) {
            throw new AssertionError(ex);
        }
    }

    /** Presses and releases a key, and waits until the screen has handled both. */
    static void key(int keyCode) {
        access.keyPressed(keyCode);
        access.keyReleased(keyCode);
        java.util.concurrent.CountDownLatch handled = new java.util.concurrent.CountDownLatch(1);
        access.getDisplay().callSerially(handled::countDown);
        try {
            handled.await(20, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            throw new AssertionError(ex);
        }
    }

    static void launch(String title) {
        waitFor(launcher);
        choose(title);
    }
}
