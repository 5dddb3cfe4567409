/*
 * Builds a main menu from DialogScreen dialogs, whose entries depend on AppContext state: a home
 * page, a last-opened address, and how many pages the page stack holds. commandAction picks a
 * branch by comparing the text of the menu's item 0 with the same localized strings show used. The
 * branches open a page, manage favorites, ask for an address, set or clear a parental PIN, or show
 * text panels. The favorites and PIN branches loop, building a new dialog on each pass and
 * carrying a one-shot Alert into the next showAlertAndWait, so the result of one step appears on
 * the following screen. show must run before commandAction, because commandAction reads the menu
 * field that show sets.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import calrarel.CalraRel;

public class HomeMenu implements CommandListener
{
	
	/**
	 * Set by show and read by commandAction for its commands and item text; it stays open until a
	 * branch that opens a page or exits hides it.
	 */
	private DialogScreen menu;
	
	static
	{
		// Reports the class load to CalraRel with the tag as written; staticClinitSuperClone
		// repeats the same call.
		CalraRel.classLoaded("be");
	}
	
	public void show()
	{
		// With a single page on the stack the primary label becomes string 9, the same text as the
		// exit entry, instead of string 39.
		String cmdLabel = AppContext.getString( 39 );
		if ( AppContext.pageStack.getPageCount() == 1 )
			cmdLabel = AppContext.getString( 9 );
		
		menu = new DialogScreen( this );
		
		menu.createScreen( DialogScreen.TYPE_LIST, AppContext.getString( 2 ), null, cmdLabel, 0 );
		
		if ( AppContext.homePage != null )
			menu.appendItem( AppContext.homeTitle, null );
		if ( AppContext.lastOpened.length() > 0 )
			menu.appendItem( AppContext.getString( 73 ), null );
		if ( AppContext.pageStack.getPageCount() > 1 )
		{
			String link = AppContext.pageStack.getTopPage().getAttribute("link");
			// The add-current-page entry is dropped when the top page's link attribute starts with
			// "f" in any letter case; a missing attribute keeps the entry.
			if ( link == null || !link.toLowerCase().startsWith("f") )
				menu.appendItem( AppContext.getString( 3 ), null );
		}
		menu.appendItem( AppContext.getString( 4 ), null );
		menu.appendItem( AppContext.getString( 5 ), null );
		menu.appendItem( AppContext.getString( 6 ), null );
		menu.appendItem( AppContext.getString( 7 ), null );
		menu.appendItem( AppContext.getString( 8 ), null );
		// The exit entry appears only when more than one page is open, because with a single page
		// the back command already exits.
		if ( AppContext.pageStack.getPageCount() > 1 )
			menu.appendItem( AppContext.getString( 9 ), null );
		
		// The call does not wait for input; the choice arrives later through commandAction.
		menu.showAlertAsync(null);
	}

	public void commandAction(Command cmd, Displayable dp)
	{
		// CalraRel gets the command first, and a true result means it was handled, so nothing
		// below runs.
		if( CalraRel.previewCommandAction( this, cmd, dp ) ) return;
		
		if ( cmd == menu.backCommand )
		{
			menu.hide();
			if ( AppContext.pageStack.getPageCount() == 1 )
				AppContext.exit();
			return;
		}
		
		// Branches are tested in order, so if homeTitle equals one of the later strings, the home
		// branch wins.
		if ( menu.getItemText(0).equals(AppContext.homeTitle) )
		{
			AppContext.pageStack.openPage( AppContext.homePage,
				PageStack.TYPE_NORMAL);
			menu.hide();
		}
		else if ( menu.getItemText(0).equals(AppContext.getString( 73 )) )
		{
			AppContext.pageStack.openPage( AppContext.lastOpened, PageStack.TYPE_NORMAL);
			menu.hide();
		}
		else if ( menu.getItemText(0).equals(AppContext.getString( 3 )) )
		{
			promptForPage(
				AppContext.pageStack.getTopPage().currentUrl,
				AppContext.pageStack.getTopPage().getAttribute("title") );
		}
		else if ( menu.getItemText(0).equals(AppContext.getString( 4 )) )
		{
			boolean back = false;
			Alert errorAlert = null;
			
			while ( !back )
			{
				// The favorites are reloaded on every pass, so additions and deletions from the
				// previous pass show up at once.
				Vector favs = AppContext.recordStore.listRecords( RecordStoreHelper.FAVORITES_KEY);
				DialogScreen pages = new DialogScreen( this);
				// With no favorites the screen offers only the primary and back commands; the
				// primary command adds a page, and the alert that promptForPage returns is shown
				// on the next pass.
				if ( favs.size() == 0 )
				{
					pages.createScreen( DialogScreen.TYPE_LIST,
						AppContext.getString( 4 ),
						AppContext.getString( 44 ),
						AppContext.getString( 39 ), 0 );
					cmd = pages.showAlertAndWait( errorAlert);
					errorAlert = null;
					pages.hide();
					if ( cmd == pages.primaryCommand )
						errorAlert = promptForPage( null, null);
					else if ( cmd == pages.backCommand )
						back = true;
					continue;
				}
				
				pages.createScreen( DialogScreen.TYPE_LIST,
					AppContext.getString( 4 ),
					AppContext.getString( 22 ),
					AppContext.getString( 39 ), 0 );
				for ( int i = 0 ; i < favs.size() ; ++i )
					pages.appendItem( favs.elementAt(i).toString(), "2");
				Command delete = new Command(
					AppContext.getString( 23 ), Command.SCREEN, 1);
				Command add = new Command(
					AppContext.getString( 53 ), Command.SCREEN, 1);
				pages.addCommand(delete);
				pages.addCommand(add);
				
				cmd = pages.showAlertAndWait( errorAlert);
				errorAlert = null;
				// The selected text is read before hide, and it is the key used to look up, delete
				// or open the favorite.
				String selected = pages.getItemText(0);
				pages.hide();
				
				// Choosing an entry opens the address stored under its name as TYPE_ALERT, then
				// ends the loop and closes the menu.
				if ( cmd == pages.primaryCommand || cmd == List.SELECT_COMMAND )
				{
					AppContext.pageStack.openPage(
						AppContext.recordStore.readValue(RecordStoreHelper.FAVORITES_KEY, selected),
						PageStack.TYPE_ALERT);
					back = true;
					menu.hide();
				}
				else if ( cmd == delete )
				{
					// The favorite is removed only after confirmation, and a 2-second notice is
					// queued; declining just redraws the list.
					if ( confirm(
						AppContext.getString( 12 ) + "\n\"" + selected + "\"",
						AppContext.getString( 23 ),
						AppContext.getString( 28 ) )  )
					{
						AppContext.recordStore.removeRecord( RecordStoreHelper.FAVORITES_KEY, selected);
						errorAlert = new Alert( "",
							AppContext.getString( 19 ), null,
							AlertType.CONFIRMATION);
						errorAlert.setTimeout(2000);
						continue;
					}
				}
				else if ( cmd == add )
					errorAlert = promptForPage( null, null);
				else if ( cmd == pages.backCommand )
					back = true;
			}
		}
		else if ( menu.getItemText(0).equals(AppContext.getString( 5 )) )
		{
			DialogScreen settings = new DialogScreen( this);
			
			settings.createScreen( DialogScreen.TYPE_TEXT,
				AppContext.getString( 14 ),
				AppContext.getString( 22 ),
				AppContext.getString( 28 ), 0 );
			settings.setTextLimits( 128, TextField.URL);
			
			String initText = AppContext.recordStore.
				readValue( RecordStoreHelper.SETTINGS_KEY, RecordStoreHelper.LAST_OPEN_KEY);
			if ( initText == null )
				initText = "http://";
			settings.appendItem( initText, null);
			
			cmd = settings.showAlertAndWait( null);
			if ( cmd == settings.primaryCommand )
			{
				String addr = settings.getItemText(0);
				if ( !addr.toLowerCase().startsWith("http://") && !addr.toLowerCase().startsWith("https://") )
					addr = "http://" + addr;
				AppContext.recordStore.writeRecord( RecordStoreHelper.SETTINGS_KEY,
					RecordStoreHelper.LAST_OPEN_KEY, addr);
				AppContext.pageStack.openPage( addr, PageStack.TYPE_BARRIER);
				settings.hide();
				menu.hide();
			}
			else
			{
				settings.hide();
			}
		}
		else if ( menu.getItemText(0).equals(AppContext.getString( 6 )) )
		{
			boolean back = false;
			Alert errorAlert = null;
			while ( !back )
			{
				DialogScreen pin = new DialogScreen( this);
				
				String pinPwd = AppContext.recordStore.
					readValue( RecordStoreHelper.SETTINGS_KEY, RecordStoreHelper.PARENTAL_PIN_KEY);
				String pinLabel = AppContext.getString( 20 );
				String prompt = AppContext.getString( 31 );
				// The stored PIN decides the wording: with none stored, strings 21 and 30 are used
				// instead of 20 and 31.
				if ( pinPwd == null )
				{
					pinLabel = AppContext.getString( 21 );
					prompt = AppContext.getString( 30 );
				}
				
				pin.createScreen( DialogScreen.TYPE_FORM,
					AppContext.getString( 6 ),
					prompt,
					AppContext.getString( 39 ), 0 );
				pin.appendItem( pinLabel, null);
				
				cmd = pin.showAlertAndWait( errorAlert);
				errorAlert = null;
				pin.hide();
				
				if ( cmd == pin.backCommand )
				{
					back = true;
					continue;
				}
				else if ( cmd != pin.primaryCommand )
					continue;
				
				// A PIN is already set: verifying it removes it
				if ( pinPwd != null )
				{
					String pwd = promptText( this, errorAlert, false);
					errorAlert = null;
					if ( pwd != null )
					{
						// A matching entry deletes the stored PIN; a wrong one queues an error. A
						// cancelled entry returns null and simply redraws the screen.
						if ( pwd.equals(pinPwd) )
						{
							AppContext.recordStore.removeRecord(
								RecordStoreHelper.SETTINGS_KEY, RecordStoreHelper.PARENTAL_PIN_KEY);
							errorAlert = new Alert( "",
								AppContext.getString( 21 ),
								null, AlertType.CONFIRMATION);
							errorAlert.setTimeout(2000);
						}
						else
						{
							errorAlert = new Alert( "",
								AppContext.getString( 32 ), null,
								AlertType.ERROR);
							errorAlert.setTimeout(2000);
						}
					}
					continue;
				}
				
				String firstPwd = promptText( this, errorAlert, false);
				errorAlert = null;
				if ( firstPwd == null )
					continue;
				// parseInt only checks that the text is numeric; the parsed value is discarded.
				try { Integer.parseInt(firstPwd); }
				catch ( NumberFormatException e )
				{
					errorAlert = new Alert( "",
						AppContext.getString( 32 ), null, AlertType.ERROR);
					errorAlert.setTimeout(2000);
					continue;
				}
				
				// The PIN must have at least 4 characters, so "123" is rejected and "1234" passes;
				// the upper limit of 8 comes from promptText.
				if ( firstPwd.length() < 4 )
				{
					errorAlert = new Alert( "",
						AppContext.getString( 33 ), null,
						AlertType.ERROR);
					errorAlert.setTimeout(2000);
					continue;
				}
				
				// The confirmation prompt passes true to get the other title; cancelling it
				// restarts without any message.
				String secondPwd = promptText( this, null, true);
				if ( secondPwd == null )
					continue;
				
				// When both entries match, the PIN is stored and AppContext.pinRequired is
				// cleared; a mismatch queues an error and the loop asks again.
				if ( firstPwd.equals(secondPwd) )
				{
					AppContext.recordStore.writeRecord( RecordStoreHelper.SETTINGS_KEY,
						RecordStoreHelper.PARENTAL_PIN_KEY, firstPwd);
					errorAlert = new Alert( "",
						AppContext.getString( 20 ),
						null, AlertType.CONFIRMATION);
					errorAlert.setTimeout(2000);
					AppContext.pinRequired = false;
					continue;
				}
				else
				{
					errorAlert = new Alert( "",
						AppContext.getString( 34 ),
						null, AlertType.ERROR);
					errorAlert.setTimeout(2000);
				}
			}
		}
		else if ( menu.getItemText(0).equals(AppContext.getString( 7 )) )
		{
			DialogScreen terms = new DialogScreen( this);
			terms.createScreen( DialogScreen.TYPE_FORM,
				AppContext.getString( 7 ),
				null, AppContext.getString( 39 ), 0 );
			
			
			// dynamic home name
			String text = AppContext.getString( 36 );
			
			String prefix = "QTN_DYNAMIC_HOME_NAME";
			// Only the first occurrence is replaced: with the text "Welcome to
			// QTN_DYNAMIC_HOME_NAME." and homeTitle "News", the result is "Welcome to News.".
			int ix = text.indexOf(prefix);
			if( ix != -1 )
				text = text.substring(0,ix) + 
						AppContext.homeTitle +
						text.substring(ix+prefix.length());
			
			terms.appendItem( text, null);
			terms.showAlertAndWait( null);
			terms.hide();
		}
		else if ( menu.getItemText(0).equals(AppContext.getString( 8 )) )
		{
			DialogScreen about = new DialogScreen( this);
			about.createScreen( DialogScreen.TYPE_FORM,
				AppContext.getString( 8 ),
				null, AppContext.getString( 39 ), 0 );
			// The text is built as name, then string 1 with the version and " (MIDP 2.0)", then
			// info, a blank line and string 37.
			String text = AppContext.appName + "\n";
			text += AppContext.getString( 1 ) + " " +
				AppContext.appVersion + " (MIDP 2.0)" + "\n";
			text += AppContext.appInfo + "\n\n";
			text += AppContext.getString( 37 );
			about.appendItem( text, null);
			
			about.showAlertAndWait( null);
			about.hide();
		}
		else if ( menu.getItemText(0).equals(AppContext.getString( 9 )) )
		{
			menu.hide();
			AppContext.exit();
		}
		
	}
	
	/**
	 * Returns an Alert that describes the outcome, or null when the user cancels. Any alert it
	 * builds is shown here through AppContext.showMessage and is also returned to the caller,
	 * which passes it to its next dialog.
	 */
	private Alert promptForPage( String addr, String defPageName)
	{
		Alert errorAlert = null;
		
		// The favorites list is capped: at 10 or more entries nothing is asked and an error is
		// returned at once.
		if ( AppContext.recordStore.listRecords( RecordStoreHelper.FAVORITES_KEY).size() >= 10 )
		{
			errorAlert = new Alert( "",AppContext.getString( 54 ),
				null, AlertType.ERROR);
			errorAlert.setTimeout(2000);
			AppContext.showMessage("", errorAlert.getString(), errorAlert.getType(), errorAlert.getTimeout());
			return errorAlert;
		}
		
		if ( addr == null )
		{
			DialogScreen addrDialog = new DialogScreen( this);
			addrDialog.createScreen( DialogScreen.TYPE_TEXT,
				AppContext.getString( 14 ),
				AppContext.getString( 29 ),
				AppContext.getString( 28 ), 0 );
			addrDialog.setTextLimits( 256, TextField.URL);
			addrDialog.appendItem( "http://", null);
			Command addrCmd = addrDialog.showAlertAndWait( null);
			addr = addrDialog.getItemText(0);
			addrDialog.hide();
			if ( addrCmd == addrDialog.backCommand )
				return null;
		}
		
		String pageName = defPageName;
		boolean stop = false;
		while ( !stop )
		{
			DialogScreen pageNameDialog = new DialogScreen( this);
			pageNameDialog.createScreen( DialogScreen.TYPE_TEXT,
				AppContext.getString( 13 ),
				AppContext.getString( 27 ),
				AppContext.getString( 28 ), 0 );
			// Names are limited to 32 characters, and constraint 0 is TextField.ANY.
			pageNameDialog.setTextLimits( 32, 0);
			pageNameDialog.appendItem( pageName, null);
			
			// A given default name is accepted without showing the dialog the first time; the
			// shortcut is dropped after that pass, so later passes show the dialog.
			Command cmd;
			if ( defPageName != null && pageName == defPageName )
				cmd = pageNameDialog.primaryCommand;
			else
				cmd = pageNameDialog.showAlertAndWait( errorAlert);
			errorAlert = null;
			defPageName = null;
			// The name is read even when the dialog was skipped, in which case it holds the
			// appended default.
			pageName = pageNameDialog.getItemText(0);
			if ( cmd == pageNameDialog.primaryCommand )
			{
				// An existing name needs confirmation before it is overwritten; declining loops
				// back to the name dialog with the typed name still filled in.
				boolean write = ( AppContext.recordStore.
					readValue( RecordStoreHelper.FAVORITES_KEY, pageName) == null);
				if ( !write )
				{
					write = confirm( AppContext.getString( 17 ),
						AppContext.getString( 29 ),
						AppContext.getString( 28 ) );
				}
				if ( write )
				{
					// writeRecord's boolean chooses between the confirmation and the error alert;
					// either one ends the loop.
					if ( AppContext.recordStore.writeRecord( RecordStoreHelper.FAVORITES_KEY,
						pageName, addr) )
					{
						errorAlert = new Alert( "", AppContext.getString(
							18 ), null, AlertType.CONFIRMATION);
					}
					else
					{
						errorAlert = new Alert( "", AppContext.getString(
							35 ), null, AlertType.ERROR);
					}
					errorAlert.setTimeout(2000);
					stop = true;
				}
			}
			else
				stop = true;
			
			pageNameDialog.hide();
			if ( errorAlert != null )
				AppContext.showMessage("", errorAlert.getString(), errorAlert.getType(), errorAlert.getTimeout());
		}
		return errorAlert;
	}
	
	
	/**
	 * Returns true only for the primary command. The title argument fills createScreen's third
	 * slot, while string 11 is the screen title.
	 */
	private boolean confirm( String msg, String title, String posLabel)
	{
		DialogScreen confirm = new DialogScreen( this);
		
		confirm.createScreen( DialogScreen.TYPE_FORM,
			AppContext.getString( 11 ),
			title, posLabel, 0 );
		
		confirm.appendItem( msg, null);
		Command returnCmd = confirm.showAlertAndWait( null);
		confirm.hide();
		return returnCmd == confirm.primaryCommand;
	}
	
	/**
	 * Shared PIN entry: the field takes at most 8 characters, masked and numeric. It returns the
	 * text only for the primary command and null for anything else; confirm selects string 16 as
	 * the title instead of 15.
	 */
	public static String promptText( CommandListener listener, Alert errorAlert, boolean confirm)
	{
		DialogScreen pinDialog = new DialogScreen( listener);
		
		String title = AppContext.getString( 15 );
		if ( confirm )
			title = AppContext.getString( 16 );
		
		pinDialog.createScreen( DialogScreen.TYPE_TEXT,
			title,
			AppContext.getString( 29 ),
			AppContext.getString( 28 ), 0 );
		pinDialog.setTextLimits( 8, TextField.PASSWORD | TextField.NUMERIC);
		
		Command returnCmd = pinDialog.showAlertAndWait( errorAlert);
		String text = pinDialog.getItemText(0);
		pinDialog.hide();
		
		if ( returnCmd == pinDialog.primaryCommand )
			return text;
		return null;
	}
    
    public static void staticClinitSuperClone ()
    {
        calrarel.CalraRel.classLoaded("be")
        ;
    }
    
    
    
    /**
     * Its body is empty.
     */
    public static void staticSuperCleaningRoutine ()
    {
    }
    
    
}
