/*
 * Builds three read-only help forms and puts each on the given display: general usage, an empty
 * camera list, and an empty snapshot list. Each show method first stores the screen to return to
 * and the display in fields, because commandAction runs later, when the user picks a command, and
 * needs to know where to go back to. The camera-list help also stores a caller's command and
 * listener, and commandAction hands that command on instead of going back. Each show call
 * overwrites the stored screen, so one instance follows the most recently shown form.
 */
package unnamed;

import com.nc.whoosh.cam.midp.WhooshCam;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import calrarel.FakeDisplay;
import calrarel.CalraRel;

public final class HelpScreens implements CommandListener {

    private Displayable returnTo;
    private FakeDisplay display;

    /**
     * One Back command is shared by all three forms; commandAction treats every command except the
     * extra one as "go back", so Back needs no check of its own.
     */
    private Command backCommand = new Command("Back", Command.BACK, 0);
    private Command extraCommand;
    private CommandListener extraListener;

    static {
	CalraRel.classLoaded("m");
    }
    
    /** 
     * Create a new help screen helper
     */
    public static final HelpScreens create() {

	return new HelpScreens();
    }

    /** shows the general help */
    public final void showOverviewHelp(Displayable returnTo, FakeDisplay display) {

	// These must be stored before the form is shown, since commandAction reads them as soon as the
	// user acts on the form.
	this.returnTo = returnTo;
	this.display = display;
       
	Form form = new Form(WhooshCam.appTitle + " - Help");
	StringItem info;
	
	info = new StringItem("Overview:", "Whoosh Cam is a mobile application that " +
			      "allows you to view and text chat with people with web cams.");
	// LAYOUT_NEWLINE_AFTER gives each titled paragraph its own row, so short items never share a
	// line.
	info.setLayout(Item.LAYOUT_NEWLINE_AFTER);
	form.append(info);

	info = new StringItem("Image size", "When you start Whoosh " +
			      "Cam on your phone there are two image size to choose from, " +
			      "Full screen and 50%. Select the size of images you want to " +
			      "view and then select OK");
	info.setLayout(Item.LAYOUT_NEWLINE_AFTER);
	form.append(info);

	info = new StringItem("Login:", "Enter a user name and password to login to the service");
	info.setLayout(Item.LAYOUT_NEWLINE_AFTER);
	form.append(info);

	info = new StringItem("Online screen:", "Having logged in, you " +
			      "will see a list of available web cams to connect to. If " +
			      "the list is empty then make sure that your user name has " + 
			      "been added  to at least one users PC application version " +
			      "of Whoosh Cam");
	info.setLayout(Item.LAYOUT_NEWLINE_AFTER);
	form.append(info);

	info = new StringItem("Chat:", "Chat messages will appear in a " +
			      "ticker above the image stream. To send a message, " +
			      "select the Chat menu option, then OK to post your message.");
	info.setLayout(Item.LAYOUT_NEWLINE_AFTER);
	form.append(info);

	info = new StringItem("Snapshots:", "When connected to a " +
			      "webcam, press the Select/fire key to store a snapshot image.");
	info.setLayout(Item.LAYOUT_NEWLINE_AFTER);
	form.append(info);
	
	// show it
	form.setCommandListener(this);
	// The form reports to this object, so Back and any extra command both arrive at commandAction.
	form.addCommand(backCommand);
	display.setCurrent(form);
    }

    /** shows the help for an empty camera list */
    public final void showOfflineHelp(Displayable returnTo, FakeDisplay display,
				      Command extraCommand, CommandListener extraListener) {

	this.returnTo = returnTo;
	this.display = display;
	// The extra command is kept so commandAction can tell it apart from Back by reference, and its
	// listener is kept to receive it.
	this.extraCommand = extraCommand;
	this.extraListener = extraListener;
       
	Form form = new Form(WhooshCam.appTitle + " - Help");
	StringItem info;
	
	info = new StringItem("No cameras online:", "There are currently " +
			      "no web cameras online, Please make sure that your user name has " +
			      "been added  to at least one user's Whoosh Cam PC application broadcaster software");
	info.setLayout(Item.LAYOUT_NEWLINE_AFTER);
	form.append(info);

	info = new StringItem("Refresh list:", "Use the refresh option to update the list of online buddies");
	info.setLayout(Item.LAYOUT_NEWLINE_AFTER);
	form.append(info);

	// show it
	form.setCommandListener(this);
	form.addCommand(backCommand);
	// The caller's command sits beside Back, so the user can act on it straight from the help
	// form.
	form.addCommand(this.extraCommand);
	display.setCurrent(form);
    }

    /** shows the help for an empty snapshot list */
    public final void showSnapshotHelp(Displayable returnTo, FakeDisplay display) {

	this.returnTo = returnTo;
	this.display = display;
       
	Form form = new Form(WhooshCam.appTitle + " - Help");
	StringItem info;

	info = new StringItem("Status:", "There are currently no snapshots saved.");
	info.setLayout(Item.LAYOUT_NEWLINE_AFTER);
	form.append(info);
	
	info = new StringItem("Snapshots:", "To take a snapshot you must " +
			      "be connected to a webcam, then press the Select/Fire key");
	info.setLayout(Item.LAYOUT_NEWLINE_AFTER);
	form.append(info);

	// show it
	form.setCommandListener(this);
	form.addCommand(backCommand);
	display.setCurrent(form);
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
     */
    public final void commandAction(Command c, Displayable s) {
       
	// Help commands are handled here only when CalraRel.previewCommandAction returns false.
	if (CalraRel.previewCommandAction(this, c, s) == false) {

	    // Compared by reference. The extra command goes to the caller's listener together with the
	    // current screen, and the help form stays up unless that listener changes the display.
	    if(c == this.extraCommand) {
	       
		this.extraListener.commandAction(this.extraCommand, s);
	    }
	    else {
	       
		// go back to the previous screen
		display.setCurrent(returnTo);
	    }
	}
    }

    /**
     * Repeats the static initializer's classLoaded call with the same tag.
     */
    public static void staticClinitSuperClone() {
	CalraRel.classLoaded("m");
    }

    /**
     * Empty because this class keeps no static fields to reset.
     */
    public static void staticSuperCleaningRoutine() {
    }
}
