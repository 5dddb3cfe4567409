/*
 * Runs the handset client's start-up and main menu: startApp fills the static display, settings,
 * connection and icons, probes JPEG decoding, then shows a splash screen. buildForm builds the
 * main form from the stored settings, and commandAction sends its menu commands to the login,
 * buddy, snapshot, help and About screens. The static settings table is shared by all these
 * methods and by other classes through the public keys, but it reaches the persistent store only
 * in saveAndExit. startApp must run before any static accessor, because each of them reads the
 * display, instance or settings that it sets. ensureService probes the gateway and can swap the
 * shared connection for a fallback one.
 */
package com.nc.whoosh.cam.midp;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

import unnamed.ChatScreen;
import unnamed.PersistentStringMap;
import unnamed.ServiceProxy;
import unnamed.ServiceFactory;
import unnamed.WhooshCamSplash;
import unnamed.HelpScreens;
import unnamed.SnapshotStore;
import unnamed.BuddyListScreen;
import unnamed.SnapshotListScreen;
import unnamed.LoginScreen;

/**
* WhooshCam - MIDP client application. <br />
**/
public class WhooshCam extends FakeMIDlet implements CommandListener {
    static { CalraRel.classLoaded("com.nc.whoosh.cam.midp.WhooshCam"); } 
    /**
     * Also used as the title of the main form and of error alerts.
     */
    public static String appTitle = "WhooshCam";
    /**
     * Supplies the settings table in startApp; saveAndExit saves the settings to it and then
     * closes it.
     */
    private static PersistentStringMap store;
    /**
     * Same table as store.entries; values are strings stored under the short keys below, and edits
     * persist only once saveAndExit saves them.
     */
    public static Hashtable settings;

    public static String userIdKey = "uid";
    public static String screenNameKey = "snk";
    public static String imageSizeKey = "is";
    /**
     * A non-null value means the fallback service worked earlier, so ensureService skips probing
     * the first service.
     */
    public static String fallbackKey = "pkey";
    /**
     * This value and the lastConnectionKey value are decimal strings that buildForm parses with
     * Integer.parseInt.
     */
    public static String totalKbKey = "u1";
    public static String lastConnectionKey = "u2";
    public static String snapshotIdKey = "sid";

    public static int userId;

    /**
     * Set only when the probe image decodes in startApp; when false, buildForm shows a warning and
     * forces the half-size choice.
     */
    public static boolean jpegSupported;

    private static FakeDisplay display;
    /**
     * Set on the first startApp; getCurrentForm, rebuildForm, showError and saveAndExit
     * dereference it, so calling them earlier throws NullPointerException.
     */
    private static WhooshCam instance;

    public static Command exitCommand = new Command("Exit", Command.EXIT, 0);
    private static Command connectCommand = new Command("Connect", Command.ITEM, 0);
    private static Command snapshotsCommand = new Command("Snapshots", Command.ITEM, 1);
    private static Command helpCommand = new Command("Help", Command.ITEM, 2);
    private static Command aboutCommand = new Command("About", Command.ITEM, 3);
    /**
     * Added only to the About form, so only that form sends it.
     */
    private static Command backCommand = new Command("Back", Command.ITEM, 1);

    /**
     * ensureService may replace this with the fallback service, so callers should fetch it through
     * getConnection each time.
     */
    private static ServiceProxy connection;

    private Form form;
    private ChoiceGroup sizeChoice;

    public static Image camIcon;
    public static Image snapIcon;

    /**
     * Holds the stored total in KB; buildForm loads it only while it is still 0, so rebuilding the
     * form does not reload it.
     */
    private static int totalBytes;
    private static int lastConnectionKb;

    /**
     * Set by pauseApp so the next startApp resumes instead of building everything again.
     */
    private boolean paused;

    public static final FakeDisplay getDisplay() {
        return display;
    }

    public static final ServiceProxy getConnection() {
        return connection;
    }

    /**
     * Returns the form from the latest buildForm, or null before the first build.
     */
    public static final Displayable getCurrentForm() {
        return instance.form;
    }

    public static final void rebuildForm() {
        instance.buildForm();
    }

    /**
     * Keeps the value in both the field and settings, so a later buildForm, which rereads
     * settings, shows the same figure.
     */
    public static final void updateLastConnection() {
        //note: don't flush yet, do it when exiting
        lastConnectionKb = ChatScreen.getBytesReceived();
        settings.put(lastConnectionKey, "" + lastConnectionKb);
    }

    /**
     * Order matters: the settings are written, saved and the store closed before notifyDestroyed
     * ends the MIDlet.
     */
    public static final void saveAndExit() {
        // The stored total adds this run's image data. For example, 3000 KB before plus 200 KB
        // stores 3200; a run without a connection keeps 3000.
        settings.put(totalKbKey, "" + (totalBytes + ChatScreen.getBytesReceived()));
        // Written again so the value loaded in buildForm survives a run that never called
        // updateLastConnection.
        settings.put(lastConnectionKey, "" + lastConnectionKb);
        store.save(settings);
        store.closeStore();
        instance.notifyDestroyed();
    }

    /**
     * Empty, so a shutdown that does not go through saveAndExit stores nothing.
     */
    public final  void destroyApp(boolean unconditional) {
    }

    public final  void pauseApp() {
        // The skip flag set here is cleared again when startApp resumes.
        ChatScreen.setSkipRequest(true);
        paused = true;
    }

    public final  void startApp() {
        // On resume, the display, store and connection from the first start are kept and only the
        // splash is shown again.
        if(paused) {
            ChatScreen.setSkipRequest(false);
            //continue where we were
            showSplash();
            return;
        }
        // instance and display must be set before anything below or the splash uses them.
        instance = this;
        display = FakeDisplay.getDisplay(this);
        String host = getAppProperty("gatewayHost");
        String port = getAppProperty("gatewayPort");
        // Only the host is checked: with no host, both values get defaults, but a host without a
        // port leaves port null.
        if(host == null) {
            host = "gateway.example";
            port = "8206";
        }
        store = PersistentStringMap.getInstance();
        // Aliases the store's own table, so later puts change what store.save writes.
        settings = store.entries;
        connection = ServiceFactory.createService(host, port);
        // A failure here is printed and skips the rest of this block; for example, if cam.png
        // fails, snapIcon stays null and snapshots are not loaded, but start-up goes on.
        try {
            camIcon = CalraRel.createImage("/icons/cam.png", "com.nc.whoosh.cam.midp.WhooshCam");
            snapIcon = CalraRel.createImage("/icons/snap.png", "com.nc.whoosh.cam.midp.WhooshCam");
            SnapshotStore.loadSnapshots();
        } catch(Throwable t) {
            t.printStackTrace();
        }
        try {
            // The decoded image is thrown away; success only marks JPEG as supported.
            CalraRel.createImage("/icons/1.jpg", "com.nc.whoosh.cam.midp.WhooshCam");
            jpegSupported = true;
        } catch(Throwable ex) {
        System.err.println("handset does not support JPEG");
        }
        showSplash();
    }

    /**
     * A new splash is made for each call, with fullScreenPending set before it becomes current and
     * then started with this MIDlet and 2000 ms.
     */
    private void showSplash() {
        WhooshCamSplash splash = new WhooshCamSplash();
        splash.fullScreenPending = true;
        display.setCurrent(splash);
        splash.start(this, 2000L);
    }

    /**
     * Each call makes a new form and choice group, replacing the ones commandAction reads.
     */
    public final void buildForm() {
        form= new Form(appTitle);
        int defaultSizeIndex = 0;
        String ind = (String) settings.get(imageSizeKey);
        // Only "1" selects the half size; a missing or any other value gives index 0.
        if(ind!=null) {
            if("1".equals(ind)) {
                defaultSizeIndex = 1;
            }
        }
        // Half sizes use integer division: a 176x208 canvas gives "176x208" and "88x104", and a
        // width of 175 gives 87.
        String[] sizes = new String[]{ "" + WhooshCamSplash.canvasWidth + "x" + WhooshCamSplash.canvasHeight, "" + (WhooshCamSplash.canvasWidth/2) + "x" + (WhooshCamSplash.canvasHeight/2) };
        sizeChoice =new ChoiceGroup("Image size", Choice.EXCLUSIVE, sizes, null);
        sizeChoice.setSelectedIndex(defaultSizeIndex, true);

        // Half size is forced whatever was stored; the stored index changes only when Connect
        // saves the choice.
        if(!jpegSupported) {
            StringItem warning = new StringItem("Warning:", "Your device does not support JPG images, use the smaller image size to save on packet data");
            warning.setLayout(Item.LAYOUT_NEWLINE_AFTER);
            form.append(warning);
            sizeChoice.setSelectedIndex(1, true);

        }

        form.append(sizeChoice);

        String totalKb = (String) settings.get(totalKbKey);
        if(totalKb!=null) {
            if(totalBytes==0) {
                totalBytes = Integer.parseInt(totalKb);
            }
        }
        String lastKb = (String) settings.get(lastConnectionKey);
        if(lastKb!=null) {
            // Reread on every build, which picks up the value put by updateLastConnection.
            lastConnectionKb = Integer.parseInt(lastKb);
        }
        String key = (String) settings.get(screenNameKey);
        // The tip or the usage figures appear only when a screen name is stored.
        if(key != null) {
            StringItem keyitem = new StringItem("User name:", key);
            keyitem.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
            form.append(keyitem);
            // The tip appears when the last connection received 0 KB.
            if(lastConnectionKb==0) {
                StringItem help = new StringItem("Tip:", "Make sure your buddies with webcams have added your user name to their \"Allowed list\"");
                help.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
                form.append(help);
            } else {
                //show stats
                String buf = "" + totalBytes + " KB";
                // Integer division drops the remainder: 2500 KB shows "2 MB", while 1023 KB stays
                // "1023 KB".
                int mb = totalBytes / 1024;
                if(mb>0) {
                    buf = "" + mb + " MB";
                }
                StringItem allData = new StringItem("Total image data:", buf);
                allData.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
                form.append(allData);
                StringItem lastConn = new StringItem("Last connection:", lastConnectionKb + " KB");
                lastConn.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
                form.append(lastConn);
            }
        }
        form.addCommand(connectCommand);
        form.addCommand(snapshotsCommand);
        form.addCommand(helpCommand);
        form.addCommand(aboutCommand);
        form.addCommand(exitCommand);
        // Menu commands from this form go to commandAction.
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    public static final void showError(String message, int seconds) {
        Alert a = new Alert(appTitle);
        a.setString(message);
        a.setType(AlertType.ERROR);
        // FOREVER keeps the alert until the user dismisses it; the display then returns to the
        // main form.
        a.setTimeout(Alert.FOREVER);
        display.setCurrent(a, instance.form);
    }

    public final void commandAction(Command command, Displayable d) {
        // When CalraRel reports the command as handled, none of the branches below run.
        if(CalraRel.previewCommandAction(this,command, d)) return;
        if(command == connectCommand) {
            String key = (String) settings.get(userIdKey);
            // Index 1 is the half-size entry, as built in buildForm.
            int selectedIndex = sizeChoice.getSelectedIndex();
            if(selectedIndex == 1) {
                ChatScreen.halfSize = true;
            } else {
                ChatScreen.halfSize = false;
            }
            // The chosen index is kept as "0" or "1" under imageSizeKey for the next buildForm.
            // saveAndExit saves it with the other settings.
            settings.put(imageSizeKey,""+selectedIndex);
            //a stored user id skips the login
            if(key != null) {
                // The stored id is parsed as an int; the two other arguments are passed as empty
                // strings.
                new BuddyListScreen(Integer.parseInt(key),"","");
            } else {
                LoginScreen.show();
            }
        } else if(command == exitCommand) {
            saveAndExit();
        } else if(command == snapshotsCommand) {
            new SnapshotListScreen(form);
        } else if(command == helpCommand) {
            HelpScreens t =HelpScreens.create();
            // Help is shown from d, the screen that sent the command.
            t.showOverviewHelp(d, display);
        } else if(command == backCommand) {
            // Returns to the form built most recently.
            display.setCurrent(form);
        } else if(command == aboutCommand) {
            showAbout();
        }

    }

    /**
     * Returns true or throws; it never returns false. Without a learnt fallback, it first probes
     * the current connection and keeps it on success. In every other case, it builds a new
     * fallback service, probes that, and leaves it as the shared connection even when the probe
     * fails.
     */
    public static final boolean ensureService() throws Exception {
        //check if the current service works
        if(settings.get(fallbackKey)==null) {
            //no fallback learnt yet, try the current service first
            try {
                connection.getBuddies();
                settings.remove(fallbackKey);
                return true;
            } catch(SecurityException sex) {
                throw sex;
            } catch(Throwable t) {
                //assume the first service is not available
            }
        }
        //nope, switch to the fallback address
        connection = ServiceFactory.createService("203.0.113.31", "80/wcam/");
        try {
            connection.getBuddies();
            // Remembers the fallback so later calls skip the first probe; this persists only
            // through saveAndExit.
            settings.put(fallbackKey,"1");
        } catch(SecurityException sex) {
            throw sex;
        }catch(Throwable t2) {
            // Any failure other than a security one becomes this message, and the original cause
            // is dropped.
            throw new Exception("Service unavailable: check network connection is active");
        }
        return true;
    }

    private void showAbout() {
        // Values come from the application properties; getAppProperty returns null for a missing
        // one.
        String vendor = getAppProperty("MIDlet-Vendor");
        String appname = getAppProperty("MIDlet-Name");
        String ver = getAppProperty("MIDlet-Version");
        Form about = new Form("About");
        StringItem vitem = new StringItem("Vendor:", vendor);
        vitem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        about.append(vitem);
        StringItem aitem = new StringItem("Application:", appname);
        aitem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        about.append(aitem);
        StringItem sitem = new StringItem("Version:", ver);
        sitem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        about.append(sitem);
        StringItem yitem = new StringItem("Website:", getAppProperty("MIDlet-Info-URL"));
        yitem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        about.append(yitem);
        vitem = new StringItem("Contact:", "support@vendor.example");
        vitem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        about.append(vitem);

        // This MIDlet listens here, so Back reaches commandAction and returns to the main form.
        about.setCommandListener(this);
        about.addCommand(backCommand);
        display.setCurrent(about);
    }


		/**
		 * Restores the keys, title and commands to the values of their initializers after
		 * staticSuperCleaningRoutine; store, settings, display, instance and connection stay null
		 * until startApp runs again.
		 */
		public static void staticClinitSuperClone() {
            CalraRel.classLoaded("com.nc.whoosh.cam.midp.WhooshCam");
            appTitle = "WhooshCam";
            userIdKey = "uid";
            screenNameKey = "snk";
            imageSizeKey = "is";
            fallbackKey = "pkey";
            totalKbKey = "u1";
            lastConnectionKey = "u2";
            snapshotIdKey = "sid";
            exitCommand = new Command("Exit", Command.EXIT, 0);
            connectCommand = new Command("Connect", Command.ITEM, 0);
            snapshotsCommand = new Command("Snapshots", Command.ITEM, 1);
            helpCommand = new Command("Help", Command.ITEM, 2);
            aboutCommand = new Command("About", Command.ITEM, 3);
            backCommand = new Command("Back", Command.ITEM, 1);
        } 
	
		/**
		 * Clears every static field, so the static accessors throw NullPointerException until the
		 * statics are restored and startApp runs again; the instance fields form, sizeChoice and
		 * paused are left alone.
		 */
		public static void staticSuperCleaningRoutine() {
            appTitle = null;
            store = null;
            settings = null;
            userIdKey = null;
            screenNameKey = null;
            imageSizeKey = null;
            fallbackKey = null;
            totalKbKey = null;
            lastConnectionKey = null;
            snapshotIdKey = null;
            userId = 0;
            jpegSupported = false;
            display = null;
            instance = null;
            exitCommand = null;
            connectCommand = null;
            snapshotsCommand = null;
            helpCommand = null;
            aboutCommand = null;
            backCommand = null;
            connection = null;
            camIcon = null;
            snapIcon = null;
            totalBytes = 0;
            lastConnectionKb = 0;
        } 
	}
