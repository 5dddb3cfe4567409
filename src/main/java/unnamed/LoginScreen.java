/*
 * Collects a user name and password, checks their length and content, saves a screen name derived
 * from the user name, and hands both values to a new BuddyListScreen with id -1, which registers
 * them. The constructor stores itself in the static instance, so getForm can return the form that
 * BuddyListScreen shows again after a login error. show must therefore have run before getForm is
 * called, and each call to show replaces the previous instance.
 */
package unnamed;

public final class LoginScreen implements javax.microedition.lcdui.CommandListener {
    /**
     * Set by the constructor and cleared by staticSuperCleaningRoutine; getForm reads it without a
     * null check.
     */
    private static LoginScreen instance;
    private javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(com.nc.whoosh.cam.midp.WhooshCam.appTitle);
    /**
     * Both fields hold at most 40 characters; the password field masks its input.
     */
    private javax.microedition.lcdui.TextField userNameField = new javax.microedition.lcdui.TextField("User name", "",  40, javax.microedition.lcdui.TextField.ANY);
    private javax.microedition.lcdui.TextField passwordField = new javax.microedition.lcdui.TextField("Password", "",  40, javax.microedition.lcdui.TextField.PASSWORD);
    private javax.microedition.lcdui.Command okCommand = new javax.microedition.lcdui.Command("OK", javax.microedition.lcdui.Command.OK, 1); 

    static {
        calrarel.CalraRel.classLoaded("t");
    }

    private LoginScreen() {
        super();
        this.form.append(this.userNameField);
        this.form.append(this.passwordField);
        javax.microedition.lcdui.StringItem t = new javax.microedition.lcdui.StringItem("Tip:", "If you have setup Whoosh Cam on your PC, enter the same login details. Otherwise, enter a name and password to create an account.");
        t.setLayout(javax.microedition.lcdui.Item.LAYOUT_NEWLINE_BEFORE);
        this.form.append(t);
        this.form.addCommand(com.nc.whoosh.cam.midp.WhooshCam.exitCommand);
        this.form.addCommand(this.okCommand);
        this.form.setCommandListener(this);
        instance = this;
    }

    public static final javax.microedition.lcdui.Displayable getForm() {
        return instance.form;
    }
    
    public static final void show() {
        LoginScreen screen = new LoginScreen();
        com.nc.whoosh.cam.midp.WhooshCam.getDisplay().setCurrent(screen.form);
    }

    public final void commandAction(javax.microedition.lcdui.Command c, javax.microedition.lcdui.Displayable d) {
        // let CalraRel preview the command first
        if (calrarel.CalraRel.previewCommandAction(this, c, d)) return;
        
        // Exit is handled before validation, so it works even with empty fields.
        if (c == com.nc.whoosh.cam.midp.WhooshCam.exitCommand) {com.nc.whoosh.cam.midp.WhooshCam.saveAndExit(); return;}
        // check for valid username/password
        if (this.userNameField.getString().length() < 4 || this.passwordField.getString().length() < 4 || this.userNameField.getString().indexOf(' ') != -1) {
            javax.microedition.lcdui.Alert a = new javax.microedition.lcdui.Alert("Error");
            a.setType(javax.microedition.lcdui.AlertType.ERROR);
            a.setString("User name and password must not contain spaces and must be more the 4 characters");
            // The alert stays for 5000 ms and then the form comes back.
            a.setTimeout(5000);
            com.nc.whoosh.cam.midp.WhooshCam.getDisplay().setCurrent(a, this.form);
            return;
        }
        // enter screen name details
        String screenName = this.userNameField.getString();
        // The screen name is the text before the first '@': "abcd@x" becomes "abcd", and a name
        // without '@' is kept whole.
        int at = screenName.indexOf("@");
        if (at != -1) screenName = screenName.substring(0, at);
        calrarel.CalraRel.out.println("Setting Screen name="+screenName);
        com.nc.whoosh.cam.midp.WhooshCam.settings.put(com.nc.whoosh.cam.midp.WhooshCam.screenNameKey, screenName);
        // The full user name, including any '@' part, is what goes to login.
        new BuddyListScreen(-1, this.userNameField.getString(), this.passwordField.getString());
    }

    public static void staticClinitSuperClone() {
        calrarel.CalraRel.classLoaded("t");
    }

    public static void staticSuperCleaningRoutine() {
        instance = null;
    }
}
