/*
 * Shows a progress form, then on a background thread checks the network, registers the user when
 * no id exists yet, downloads the buddy list and shows it as an implicit List of names. The
 * constructor and Refresh both go through showProgressForm, which builds a new gauge and starts a
 * new thread running run(). One commandAction handles commands from the progress form and the
 * list. Static state is shared across instances: networkChecked skips later network checks once
 * one succeeds, and the id obtained at registration is written into the app's settings and its
 * shared user id. Errors go through the shared error display, and the finally block stops the
 * gauge animator on every exit from run().
 */
package unnamed;

/**
 * Buddy List screen
 */
public final class BuddyListScreen implements java.lang.Runnable, javax.microedition.lcdui.CommandListener {
    static {
        calrarel.CalraRel.classLoaded("r");
    }
    /**
     * Buddy objects in the same order as the List rows, so a selected row index is also the
     * element index; null until a download finishes.
     */
    private java.util.Vector buddies;
    private javax.microedition.lcdui.List buddyList;
    private javax.microedition.lcdui.Gauge progress;
    /**
     * -1 means no id yet; run() then calls login with the extra flag set to true and replaces -1
     * with the returned id.
     */
    private int serverId; // unique ID
    private String userName;
    private String password;
    private javax.microedition.lcdui.Command connectCommand = new javax.microedition.lcdui.Command("Connect", javax.microedition.lcdui.Command.ITEM, 1);   
    private javax.microedition.lcdui.Command refreshCommand = new javax.microedition.lcdui.Command("Refresh", javax.microedition.lcdui.Command.ITEM, 2);   
    /**
     * Static, unlike the other commands, so staticClinitSuperClone recreates it and
     * staticSuperCleaningRoutine clears it.
     */
    private static javax.microedition.lcdui.Command snapshotsCommand = new javax.microedition.lcdui.Command("Snapshots", javax.microedition.lcdui.Command.ITEM, 3);   
    private javax.microedition.lcdui.Command backCommand = new javax.microedition.lcdui.Command("Back", javax.microedition.lcdui.Command.BACK, 0);
    /**
     * Holds ensureService's last result; once true, later runs skip the check, while a false
     * result ends run() and leaves the flag false so the next run checks again.
     */
    private static boolean networkChecked;
    
    public BuddyListScreen(int serverId, String userName, String password) {
        super();
        this.serverId = serverId;
        this.userName = userName;
        this.password = password;
        // Creating the object is enough to start loading, because the progress form and its worker
        // thread are started right here.
        showProgressForm();
    }
    
    private void showProgressForm() {
        // use progress gauge
        this.progress = new javax.microedition.lcdui.Gauge("Initializing", false, 100, 0);
        this.progress.setLayout(javax.microedition.lcdui.Item.LAYOUT_2 | javax.microedition.lcdui.Item.LAYOUT_EXPAND | javax.microedition.lcdui.Item.LAYOUT_NEWLINE_BEFORE);

        javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(com.nc.whoosh.cam.midp.WhooshCam.appTitle);
        // The icon is optional; any failure to load it is swallowed so the form still appears.
        try {form.append(calrarel.CalraRel.createImage("/icons/download.png", "r"));} catch (Throwable th) {}
        
        form.append(this.progress);
        form.addCommand(this.backCommand);
        form.setCommandListener(this);
        com.nc.whoosh.cam.midp.WhooshCam.getDisplay().setCurrent(form);
        // The gauge field is replaced before the thread starts, so the new run() animates the
        // gauge on the form just shown.
        new Thread(this).start();
    }

    public final void run() {
        // call webservice to get buddy list
        unnamed.ServiceProxy s = com.nc.whoosh.cam.midp.WhooshCam.getConnection();
        // The animator is created and started before the try, so the finally block can always stop
        // it.
        unnamed.GaugeAnimator rotator = new unnamed.GaugeAnimator(this.progress);
        this.progress.setValue(5);
        rotator.start();
        try {
            if (!networkChecked) {
                this.progress.setLabel("Checking network connections");
                networkChecked = com.nc.whoosh.cam.midp.WhooshCam.ensureService();
                if (!networkChecked) return;
            }
            // get or create Unique ID
            if (this.serverId == -1) {
                this.progress.setLabel("Registering");
                try {
                    // Only this path passes true as the third argument; the returned id is stored
                    // as a decimal string so later sessions can pass it to the constructor.
                    this.serverId = s.login(this.userName, this.password, true);
                    // The id is stored as a decimal string under userIdKey.
                    com.nc.whoosh.cam.midp.WhooshCam.settings.put(com.nc.whoosh.cam.midp.WhooshCam.userIdKey, ""+this.serverId);
                } catch (Throwable th) {
                    // A failed login shows its message until dismissed and then returns to the
                    // login form; this needs LoginScreen to have been shown, since getForm reads
                    // its instance.
                    javax.microedition.lcdui.Alert a = new javax.microedition.lcdui.Alert("Error");
                    a.setType(javax.microedition.lcdui.AlertType.ERROR);
                    a.setString(th.getMessage());
                    a.setTimeout(javax.microedition.lcdui.Alert.FOREVER);
                    com.nc.whoosh.cam.midp.WhooshCam.getDisplay().setCurrent(a, LoginScreen.getForm());
                    return;
                }
            }
            // Reached with an id from either the constructor or the registration above, published
            // before the download uses it.
            com.nc.whoosh.cam.midp.WhooshCam.userId = this.serverId;
            this.progress.setLabel("Downloading data");
            // The returned vector drives both the row labels here and the index lookups in
            // commandAction.
            this.buddies = s.getBuddyList(this.serverId);
            int count = this.buddies.size();
            String[] labels = new String[count];
            javax.microedition.lcdui.Image[] images = new javax.microedition.lcdui.Image[count];
            for (int i=0; i<count; ++i) {
                labels[i] = ((com.nc.whoosh.cam.Buddy)this.buddies.elementAt(i)).getName();
                images[i] = com.nc.whoosh.cam.midp.WhooshCam.camIcon;
            }
            this.buddyList = new javax.microedition.lcdui.List(new StringBuffer(String.valueOf(com.nc.whoosh.cam.midp.WhooshCam.appTitle)).append(" - online").toString(), javax.microedition.lcdui.List.IMPLICIT, labels, images);
            // add "Connect" implicit command if count != 0
            if (this.buddies.size() != 0) {
                this.buddyList.addCommand(this.connectCommand);
                this.buddyList.setSelectCommand(this.connectCommand);
            }
            this.buddyList.addCommand(this.refreshCommand);
            this.buddyList.addCommand(snapshotsCommand);
            this.buddyList.addCommand(com.nc.whoosh.cam.midp.WhooshCam.exitCommand);
            this.buddyList.addCommand(this.backCommand);
            this.buddyList.setCommandListener(this);
            // no buddies
            if (count == 0) {
                // The list is built but not shown; the help screen receives the Refresh command
                // and this listener, so Refresh there runs showProgressForm again.
                unnamed.HelpScreens.create().showOfflineHelp(com.nc.whoosh.cam.midp.WhooshCam.getCurrentForm(), com.nc.whoosh.cam.midp.WhooshCam.getDisplay(), this.refreshCommand, this);
                return;
            }

            com.nc.whoosh.cam.midp.WhooshCam.getDisplay().setCurrent(this.buddyList);
        } catch (SecurityException ex) {
            String msg = "Requested operation denied, please select Yes when granting permissions";
            com.nc.whoosh.cam.midp.WhooshCam.showError(msg, 1);
        } catch (javax.microedition.io.ConnectionNotFoundException ex) {
            String msg = "Service unavailable: check network connection is active";
            com.nc.whoosh.cam.midp.WhooshCam.showError(msg, 1);
        } catch (java.io.IOException ex) {
            String msg = "Network Error: check network connection is active";
            com.nc.whoosh.cam.midp.WhooshCam.showError(msg, 1);
        } catch (Throwable th) {
            // Any other failure, including runtime errors while building the list, ends here with
            // its message appended to the text.
            th.printStackTrace();
            String str = "Whoosh cam error."+th.getMessage();
            com.nc.whoosh.cam.midp.WhooshCam.showError(str, 1);
        } finally {
            rotator.requestStop();
        }
    }

    /**
     * Also receives commands from the help screen, which was given this listener together with the
     * Refresh command.
     */
    public final void commandAction(javax.microedition.lcdui.Command c, javax.microedition.lcdui.Displayable d) {
        // let CalraRel preview the command first
        if (calrarel.CalraRel.previewCommandAction(this, c, d)) return;
        if (c == this.connectCommand) {
            // get selected item
            int index = this.buddyList.getSelectedIndex();
            // The list row order matches the vector, so the row index selects the same Buddy.
            com.nc.whoosh.cam.Buddy b = (com.nc.whoosh.cam.Buddy)this.buddies.elementAt(index);
			// The chat name is the stored screen name, which LoginScreen saves as the user name
			// cut at the first '@', not the full account name.
			unnamed.ChatScreen.userName = (String)com.nc.whoosh.cam.midp.WhooshCam.settings.get(com.nc.whoosh.cam.midp.WhooshCam.screenNameKey);
            unnamed.ChatScreen.open(b);
        } else if (c == this.refreshCommand) {
            this.showProgressForm();
        } else if (c == this.snapshotsCommand)  {
            // The buddy list is the screen the snapshots screen returns to.
            new unnamed.SnapshotListScreen(this.buddyList);
        } else if (c == this.backCommand) {
            // Back does not return to a stored screen; it calls updateLastConnection and then
            // rebuilds the main form.
            com.nc.whoosh.cam.midp.WhooshCam.updateLastConnection();
            com.nc.whoosh.cam.midp.WhooshCam.rebuildForm();
        } else if (c == com.nc.whoosh.cam.midp.WhooshCam.exitCommand) {
            com.nc.whoosh.cam.midp.WhooshCam.saveAndExit();
        }
    }

    /**
     * Repeats the static initializer's call and recreates the Snapshots command that
     * staticSuperCleaningRoutine clears.
     */
    public static void staticClinitSuperClone() {
        calrarel.CalraRel.classLoaded("r");
        snapshotsCommand = new javax.microedition.lcdui.Command("Snapshots", javax.microedition.lcdui.Command.ITEM, 3);
    }

    public static void staticSuperCleaningRoutine() {
        // Clearing networkChecked makes the next run check the network again.
        snapshotsCommand = null;
        networkChecked = false;
    }
}
