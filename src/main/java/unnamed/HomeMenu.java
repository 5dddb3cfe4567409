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

/**
 * Main menu. Items are added only when they apply. commandAction then runs each submenu as a
 * blocking loop built on showAlertAndWait.
 */
public class HomeMenu implements CommandListener
{
	
	private DialogScreen menu;
	
	static
	{
		CalraRel.classLoaded("be");
	}
	
	public void show()
	{
		String cmdLabel = OJV.getString( 39 );
		// With a single page on the stack the back command is labelled with the exit string (9),
		// because pressing back there exits (see commandAction).
		if ( OJV.pageStack.getPageCount() == 1 )
			cmdLabel = OJV.getString( 9 );
		
		menu = new DialogScreen( this );
		
		menu.createScreen( DialogScreen.TYPE_LIST, OJV.getString( 2 ), null, cmdLabel, 0 );
		
		if ( OJV.homePage != null )
			menu.appendItem( OJV.homeTitle, null );
		if ( OJV.lastOpened.length() > 0 )
			menu.appendItem( OJV.getString( 73 ), null );
		if ( OJV.pageStack.getPageCount() > 1 )
		{
			String link = OJV.pageStack.getTopPage().getAttribute("link");
			// The add-favorite item is left out when the top page's link attribute starts with
			// "f", in any case. A null attribute still gets the item.
			if ( link == null || !link.toLowerCase().startsWith("f") )
				menu.appendItem( OJV.getString( 3 ), null );
		}
		menu.appendItem( OJV.getString( 4 ), null );
		menu.appendItem( OJV.getString( 5 ), null );
		menu.appendItem( OJV.getString( 6 ), null );
		menu.appendItem( OJV.getString( 7 ), null );
		menu.appendItem( OJV.getString( 8 ), null );
		// The exit item is only needed when back would not already exit.
		if ( OJV.pageStack.getPageCount() > 1 )
			menu.appendItem( OJV.getString( 9 ), null );
		
		menu.showAlertAsync(null);
	}

	public void commandAction(Command cmd, Displayable dp)
	{
		if( CalraRel.previewCommandAction( this, cmd, dp ) ) return;
		
		if ( cmd == menu.backCommand )
		{
			menu.showAlert( (Alert) null);
			if ( OJV.pageStack.getPageCount() == 1 )
				OJV.exit();
			return;
		}
		
		// Dispatch compares getItemText(0) against the same labels show() appended, so those
		// labels must stay distinct and identical to the strings used here.
		if ( menu.getItemText(0).equals(OJV.homeTitle) )
		{
			OJV.pageStack.openPage( OJV.homePage,
				PageStack.TYPE_NORMAL);
			menu.showAlert( (Alert) null);
		}
		else if ( menu.getItemText(0).equals(OJV.getString( 73 )) )
		{
			OJV.pageStack.openPage( OJV.lastOpened, PageStack.TYPE_NORMAL);
			menu.showAlert( (Alert) null);
		}
		else if ( menu.getItemText(0).equals(OJV.getString( 3 )) )
		{
			promptForPage(
				OJV.pageStack.getTopPage().url,
				OJV.pageStack.getTopPage().getAttribute("title") );
		}
		else if ( menu.getItemText(0).equals(OJV.getString( 4 )) )
		{
			boolean back = false;
			Alert errorAlert = null;
			
			while ( !back )
			{
				// Records are re-read on every pass so deletions and additions show up on the next
				// screen.
				Vector favs = OJV.recordStore.listRecords( Storage.FAVORITES_KEY);
				DialogScreen pages = new DialogScreen( this);
				if ( favs.size() == 0 )
				{
					pages.createScreen( DialogScreen.TYPE_LIST,
						OJV.getString( 4 ),
						OJV.getString( 44 ),
						OJV.getString( 39 ), 0 );
					// errorAlert carries the result of the previous pass onto this screen. It is
					// cleared once shown.
					cmd = pages.showAlertAndWait( errorAlert);
					errorAlert = null;
					pages.showAlert( (Alert) null);
					if ( cmd == pages.primaryCommand )
						errorAlert = promptForPage( null, null);
					else if ( cmd == pages.backCommand )
						back = true;
					continue;
				}
				
				pages.createScreen( DialogScreen.TYPE_LIST,
					OJV.getString( 4 ),
					OJV.getString( 22 ),
					OJV.getString( 39 ), 0 );
				for ( int i = 0 ; i < favs.size() ; ++i )
					pages.appendItem( favs.elementAt(i).toString(), "2");
				Command delete = new Command(
					OJV.getString( 23 ), Command.SCREEN, 1);
				Command add = new Command(
					OJV.getString( 53 ), Command.SCREEN, 1);
				pages.addCommand2(delete);
				pages.addCommand2(add);
				
				cmd = pages.showAlertAndWait( errorAlert);
				errorAlert = null;
				// Read before the dialog is dismissed on the next line.
				String selected = pages.getItemText(0);
				pages.showAlert( (Alert) null);
				
				if ( cmd == pages.primaryCommand || cmd == List.SELECT_COMMAND )
				{
					OJV.pageStack.openPage(
						OJV.recordStore.readValue(Storage.FAVORITES_KEY, selected),
						PageStack.TYPE_ALERT);
					back = true;
					menu.showAlert( (Alert) null);
				}
				else if ( cmd == delete )
				{
					if ( confirm(
						OJV.getString( 12 ) + "\n\"" + selected + "\"",
						OJV.getString( 23 ),
						OJV.getString( 28 ) )  )
					{
						OJV.recordStore.removeRecord( Storage.FAVORITES_KEY, selected);
						errorAlert = new Alert( "",
							OJV.getString( 19 ), null,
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
		else if ( menu.getItemText(0).equals(OJV.getString( 5 )) )
		{
			DialogScreen settings = new DialogScreen( this);
			
			settings.createScreen( DialogScreen.TYPE_TEXT,
				OJV.getString( 14 ),
				OJV.getString( 22 ),
				OJV.getString( 28 ), 0 );
			settings.setTextLimits( 128, TextField.URL);
			
			String initText = OJV.recordStore.
				readValue( Storage.SETTINGS_KEY, Storage.LAST_OPEN_KEY);
			if ( initText == null )
				initText = "http://";
			settings.appendItem( initText, null);
			
			cmd = settings.showAlertAndWait( null);
			if ( cmd == settings.primaryCommand )
			{
				String addr = settings.getItemText(0);
				if ( !addr.toLowerCase().startsWith("http://") )
					addr = "http://" + addr;
				// Saved before opening, so the next visit prefills this address at the read above.
				OJV.recordStore.writeRecord( Storage.SETTINGS_KEY,
					Storage.LAST_OPEN_KEY, addr);
				OJV.pageStack.openPage( addr, PageStack.TYPE_BARRIER);
				settings.showAlert( (Alert) null);
				menu.showAlert( (Alert) null);
			}
			else
			{
				settings.showAlert( (Alert) null);
			}
		}
		else if ( menu.getItemText(0).equals(OJV.getString( 6 )) )
		{
			boolean back = false;
			Alert errorAlert = null;
			while ( !back )
			{
				DialogScreen pin = new DialogScreen( this);
				
				String pinPwd = OJV.recordStore.
					readValue( Storage.SETTINGS_KEY, Storage.PARENTAL_PIN_KEY);
				String pinLabel = OJV.getString( 20 );
				String prompt = OJV.getString( 31 );
				if ( pinPwd == null )
				{
					pinLabel = OJV.getString( 21 );
					prompt = OJV.getString( 30 );
				}
				
				pin.createScreen( DialogScreen.TYPE_FORM,
					OJV.getString( 6 ),
					prompt,
					OJV.getString( 39 ), 0 );
				pin.appendItem( pinLabel, null);
				
				cmd = pin.showAlertAndWait( errorAlert);
				errorAlert = null;
				pin.showAlert( (Alert) null);
				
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
					// Entering the stored PIN removes it. A wrong PIN shows error 32. Cancelling
					// just shows the PIN screen again.
					String pwd = promptText( this, errorAlert, false);
					errorAlert = null;
					if ( pwd != null )
					{
						if ( pwd.equals(pinPwd) )
						{
							OJV.recordStore.removeRecord(
								Storage.SETTINGS_KEY, Storage.PARENTAL_PIN_KEY);
							errorAlert = new Alert( "",
								OJV.getString( 21 ),
								null, AlertType.CONFIRMATION);
							errorAlert.setTimeout(2000);
						}
						else
						{
							errorAlert = new Alert( "",
								OJV.getString( 32 ), null,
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
				// At most 8 characters are accepted (see promptText), and 99999999 fits in an int.
				// So this only rejects input that does not parse as a number.
				try { Integer.parseInt(firstPwd); }
				catch ( NumberFormatException e )
				{
					errorAlert = new Alert( "",
						OJV.getString( 32 ), null, AlertType.ERROR);
					errorAlert.setTimeout(2000);
					continue;
				}
				
				// The length is checked on the string, not the parsed value, so "0123" passes and
				// is stored with its leading zero.
				if ( firstPwd.length() < 4 )
				{
					errorAlert = new Alert( "",
						OJV.getString( 33 ), null,
						AlertType.ERROR);
					errorAlert.setTimeout(2000);
					continue;
				}
				
				// The second prompt uses the confirm title (16) and never shows an error alert.
				String secondPwd = promptText( this, null, true);
				if ( secondPwd == null )
					continue;
				
				if ( firstPwd.equals(secondPwd) )
				{
					OJV.recordStore.writeRecord( Storage.SETTINGS_KEY,
						Storage.PARENTAL_PIN_KEY, firstPwd);
					errorAlert = new Alert( "",
						OJV.getString( 20 ),
						null, AlertType.CONFIRMATION);
					errorAlert.setTimeout(2000);
					// Setting a PIN clears the pending requirement flag.
					OJV.pinRequired = false;
					continue;
				}
				else
				{
					errorAlert = new Alert( "",
						OJV.getString( 34 ),
						null, AlertType.ERROR);
					errorAlert.setTimeout(2000);
				}
			}
		}
		else if ( menu.getItemText(0).equals(OJV.getString( 7 )) )
		{
			DialogScreen terms = new DialogScreen( this);
			terms.createScreen( DialogScreen.TYPE_FORM,
				OJV.getString( 7 ),
				null, OJV.getString( 39 ), 0 );
			
			
			// dynamic home name
			String text = OJV.getString( 36 );
			
			// Only the first occurrence of the placeholder is replaced.
			String prefix = "QTN_DYNAMIC_HOME_NAME";
			int ix = text.indexOf(prefix);
			if( ix != -1 )
				text = text.substring(0,ix) + 
						OJV.homeTitle +
						text.substring(ix+prefix.length());
			
			terms.appendItem( text, null);
			terms.showAlertAndWait( null);
			terms.showAlert( (Alert) null);
		}
		else if ( menu.getItemText(0).equals(OJV.getString( 8 )) )
		{
			DialogScreen about = new DialogScreen( this);
			about.createScreen( DialogScreen.TYPE_FORM,
				OJV.getString( 8 ),
				null, OJV.getString( 39 ), 0 );
			String text = OJV.appName + "\n";
			text += OJV.getString( 1 ) + " " +
				OJV.appVersion + " (MIDP 2.0)" + "\n";
			text += OJV.appInfo + "\n\n";
			text += OJV.getString( 37 );
			about.appendItem( text, null);
			
			about.showAlertAndWait( null);
			about.showAlert( (Alert) null);
		}
		else if ( menu.getItemText(0).equals(OJV.getString( 9 )) )
		{
			menu.showAlert( (Alert) null);
			OJV.exit();
		}
		
	}
	
	/**
	 * Returns the outcome alert, or null if cancelled, so the caller can show it on its next
	 * screen. The limit of 10 favorites is checked before any dialog appears.
	 */
	private Alert promptForPage( String addr, String defPageName)
	{
		Alert errorAlert = null;
		
		if ( OJV.recordStore.listRecords( Storage.FAVORITES_KEY).size() >= 10 )
		{
			errorAlert = new Alert( "",OJV.getString( 54 ),
				null, AlertType.ERROR);
			errorAlert.setTimeout(2000);
			OJV.showMessage("", errorAlert.getString(), errorAlert.getType(), errorAlert.getTimeout());
			return errorAlert;
		}
		
		if ( addr == null )
		{
			DialogScreen addrDialog = new DialogScreen( this);
			addrDialog.createScreen( DialogScreen.TYPE_TEXT,
				OJV.getString( 14 ),
				OJV.getString( 29 ),
				OJV.getString( 28 ), 0 );
			addrDialog.setTextLimits( 256, TextField.URL);
			addrDialog.appendItem( "http://", null);
			Command addrCmd = addrDialog.showAlertAndWait( null);
			addr = addrDialog.getItemText(0);
			addrDialog.showAlert( (Alert) null);
			// Backing out of the address dialog returns null, so no outcome alert follows.
			if ( addrCmd == addrDialog.backCommand )
				return null;
		}
		
		String pageName = defPageName;
		boolean stop = false;
		while ( !stop )
		{
			DialogScreen pageNameDialog = new DialogScreen( this);
			pageNameDialog.createScreen( DialogScreen.TYPE_TEXT,
				OJV.getString( 13 ),
				OJV.getString( 27 ),
				OJV.getString( 28 ), 0 );
			pageNameDialog.setTextLimits( 32, 0);
			pageNameDialog.appendItem( pageName, null);
			
			// A given default name is accepted without showing the dialog the first time
			Command cmd;
			// This is an identity comparison, so the shortcut depends on pageName still being the
			// caller's String object.
			if ( defPageName != null && pageName == defPageName )
				cmd = pageNameDialog.primaryCommand;
			else
				cmd = pageNameDialog.showAlertAndWait( errorAlert);
			errorAlert = null;
			pageName = pageNameDialog.getItemText(0);
			if ( cmd == pageNameDialog.primaryCommand )
			{
				boolean write = ( OJV.recordStore.
					readValue( Storage.FAVORITES_KEY, pageName) == null);
				// If the name already exists, the user confirms the overwrite. Declining shows the
				// name dialog again.
				if ( !write )
				{
					write = confirm( OJV.getString( 17 ),
						OJV.getString( 29 ),
						OJV.getString( 28 ) );
				}
				if ( write )
				{
					// A failed write still ends the loop, with error 35 in place of the
					// confirmation.
					if ( OJV.recordStore.writeRecord( Storage.FAVORITES_KEY,
						pageName, addr) )
					{
						errorAlert = new Alert( "", OJV.getString(
							18 ), null, AlertType.CONFIRMATION);
					}
					else
					{
						errorAlert = new Alert( "", OJV.getString(
							35 ), null, AlertType.ERROR);
					}
					errorAlert.setTimeout(2000);
					stop = true;
				}
			}
			else
				stop = true;
			
			pageNameDialog.showAlert( (Alert) null);
			if ( errorAlert != null )
				OJV.showMessage("", errorAlert.getString(), errorAlert.getType(), errorAlert.getTimeout());
		}
		return errorAlert;
	}
	
	
	private boolean confirm( String msg, String title, String posLabel)
	{
		DialogScreen confirm = new DialogScreen( this);
		
		confirm.createScreen( DialogScreen.TYPE_FORM,
			OJV.getString( 11 ),
			title, posLabel, 0 );
		
		confirm.appendItem( msg, null);
		Command returnCmd = confirm.showAlertAndWait( null);
		confirm.showAlert( (Alert) null);
		return returnCmd == confirm.primaryCommand;
	}
	
	/**
	 * Numeric password entry of at most 8 characters. Returns the text only for the primary
	 * command and null for any other.
	 */
	public static String promptText( CommandListener listener, Alert errorAlert, boolean confirm)
	{
		DialogScreen pinDialog = new DialogScreen( listener);
		
		String title = OJV.getString( 15 );
		if ( confirm )
			title = OJV.getString( 16 );
		
		pinDialog.createScreen( DialogScreen.TYPE_TEXT,
			title,
			OJV.getString( 29 ),
			OJV.getString( 28 ), 0 );
		pinDialog.setTextLimits( 8, TextField.PASSWORD | TextField.NUMERIC);
		
		Command returnCmd = pinDialog.showAlertAndWait( errorAlert);
		String text = pinDialog.getItemText(0);
		pinDialog.showAlert( (Alert) null);
		
		if ( returnCmd == pinDialog.primaryCommand )
			return text;
		return null;
	}
    
    public static void staticClinitSuperClone ()
    {
        // Repeats the registration done in the static initializer.
        calrarel.CalraRel.classLoaded("be")
        ;
    }
    
    
    
    public static void staticSuperCleaningRoutine ()
    {
    }
    
    
}
