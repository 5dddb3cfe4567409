package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import calrarel.CalraRel;

public class PageLoader implements CommandListener {
	/**
	 * raw page data that gets parsed
	 */
	private String source;

	/**
	 * page items
	 */
	private Vector items;

	/**
	 * page attributes
	 */
	private Hashtable attributes;

	/**
	 * url or location of the page
	 */
	public String currentUrl;

	/**
	 * whether autoopen item has been opened
	 */
	private boolean autoOpened = false;

	/**
	 * index of an item to auto-open when page loaded — 0 means don't auto-open
	 */
	private int autoOpenIndex = 0;

	/**
	 * menu screen listing the page items
	 */
	private DialogScreen menu;

	/**
	 * alternate or secondary dialog screen
	 */
	private DialogScreen altMenu = null;

	/**
	 * page stack this page belongs to
	 */
	public PageStack pageStack;

	/**
	 * whether page and all its items have been created and displayed
	 */
	private boolean loaded = false;

	/**
	 * type of this page, one of PageStack's TYPE_ values
	 */
	public int pageType;

	/**
	 * whether this page needs to be refetched
	 */
	private boolean expirePending;

	/**
	 * whether closing the page was requested; together with expirePending
	 * this makes the page refetch on the next load
	 */
	private boolean closeRequested;

	// ** parsing
	private HtmlParser parser;

	/**
	 * whether the playlist version does not start with "3."
	 */
	public boolean newFormat;

	/**
	 * Parser states, advanced in order start, data, items by handleEvent.
	 * staticSuperCleaningRoutine sets all three to 0, so staticClinitSuperClone must run before
	 * another parse, or every event takes the first branch of handleEvent.
	 */
	private static int stateStart;
	private static int stateData;
	private static int stateItems;
	private int state;
	private PlaylistItem currentItem; // for parser
	private String itemTag; // tag of the item being read

	static {
		CalraRel.classLoaded("bl");
		stateStart = 0;
		stateData = 1;
		stateItems = 2;
	}
		
	public PageLoader(PageStack pageStack, String source, String url, int pageType) {
		this.pageStack = pageStack;
		this.source = source;
		currentUrl = url;
		this.pageType = pageType;
		expirePending = closeRequested = false;
	}

	/**
	 * gets an attribute of the page
	 * @param name name of attribute
	 * @return value of attribute
	 */
	public String getAttribute(String name) {
		// Null before the first parse and after reset, not only when the attribute is absent.
		return attributes != null ? (String) attributes.get(name) : null;
	}

	/**
	 * causes page to be refetched upon next loading
	 */
	public void markExpired() {
		expirePending = true;
	}

	/**
	 * indicates that page to be refetched must not be shown to the user
	 */
	public void requestClose() {
		closeRequested = true;
	}

	/**
	 * loads the page — populate and show the menu items
	 * @return whether the page actually loaded
	 */
	public boolean load() {
		// re-fetch page if it expired and closing was requested
		if (expirePending && closeRequested) {
			// Only expire="0" forces a refetch; any other value, or no attribute, falls through
			// and shows the page as it is.
			String expire = getAttribute("expire");
			if (expire != null && expire.equals("0")) {
				// Both flags are cleared first so the reload triggered here does not take this
				// branch again.
				expirePending = closeRequested = false;
				source = null; // cancel current page load
				AppContext.pageStack.reloadPage(this);
				return false;
			}
		}

		if (!loaded) {
			// the only page on the stack gets a dummy source so we don't get stuck here
			if (AppContext.pageStack.getPageCount() == 1) {
				// An empty source parses to no items, and the menu below is built only when more
				// than one page is stacked, so this page ends in the home menu.
				source = "";
			}
			if (source == null) { // no data to show yet
				AppContext.pageStack.reloadPage(this);
				return false; // drop to old page stack
			}
			loaded = true;
			try {
				parse();
			} catch (IllegalArgumentException ex) {
				// An IllegalArgumentException carries a message worth showing for 2000 ms; any
				// other failure drops back without a message.
				AppContext.showMessage(AppContext.getString(55), ex.getMessage(), AlertType.ERROR, 2000);
				return false; // drop to old page stack
			} catch (Exception ex) {
				return false; // drop to old page stack
			}

			// show any pending url in a form
			if (AppContext.pendingUrl != null && getAttribute("autoopen") != null) {
				AppContext.pageStack.refresh();
				DialogScreen dialog = new DialogScreen(this);
				dialog.createScreen(DialogScreen.TYPE_FORM, AppContext.getString(49), null, AppContext.getString(72), 0);
				dialog.appendItem(AppContext.pendingUrl, null);
				dialog.showAlertAndWait(null);
				dialog.hide();
				// Cleared so the pending url is shown only once.
				AppContext.pendingUrl = null;
			}

			// update the page's current url, relative links are resolved against "base"
			String href = getAttribute("href");
			if (href != null) {
				if (!(href.startsWith("http://") || href.startsWith("file://"))) {
					String base = getAttribute("base");
					href = base + href;
				}
				currentUrl = href;
			}

			// calc item to auto open
			if (getAttribute("autoopen") != null) {
				try {
					// 1-based: "2" opens the second item; 0 or a non-number disables auto-open.
					autoOpenIndex = Integer.parseInt(getAttribute("autoopen"));
				} catch (NumberFormatException ex) {
					autoOpenIndex = 0;
				}
			}

			// create and show the menu
			if (pageStack.getPageCount() > 1) {
				menu = new DialogScreen(this);
				String title = getAttribute("title");
				if (title == null) {
					title = "";
				}
				menu.createScreen(DialogScreen.TYPE_LIST, title, AppContext.getString(22), AppContext.getString(39), 0);
				for (int i = 0; i < items.size(); i++) {
					PlaylistItem item = (PlaylistItem) items.elementAt(i);
					String text = item.getAttribute("title");
					String type = item.getAttribute("icon");
					// Only the appended back entry carries icon "4"; items with "4" or no icon get
					// "0".
					if (type == null || type.equals("4")) {
						type = "0";
					}
					menu.appendItem(text, type);
				} // for
				// append the back item
				menu.appendItem(AppContext.getString(2), "4");
				menu.showAlertAsync(null);
				// check parental password now if necessary
				if (!AppContext.parentalChecked) {
					// Passing the prompt once sets parentalChecked, so later pages skip it.
					String pin = AppContext.recordStore.readValue(RecordStoreHelper.SETTINGS_KEY, RecordStoreHelper.PARENTAL_PIN_KEY);
					// only ratings "s" and "v" require the password
					String rating = getAttribute("rating");
					// Asked only when a pin is stored; the rating is compared case-insensitively.
					if (pin != null && rating != null &&
							(rating.toLowerCase().equals("s") || rating.toLowerCase().equals("v"))) {
						AppContext.pageStack.refresh();
						boolean firstTime = true;
						// Repeats until the stored pin is entered or the prompt is cancelled;
						// prompts after the first use the error text.
						for (;;) {
							String entered = askPin(firstTime);
							if (firstTime) {
								firstTime = false;
							}
							if (entered == null) {
								return false; // page won't load
							}
							if (entered.equals(pin)) {
								AppContext.parentalChecked = true;
								break;
							}
						}
					}
				} // check parental restriction
				// do initial auto open if ok and hasn't been opened before
				if (autoOpenIndex > 0 && autoOpenIndex <= items.size() && !autoOpened) {
					// unload never resets autoOpened, so an item auto-opens at most once per page
					// object, even when the page is loaded again.
					autoOpened = true;
					pageStack.skipNextHide();
					((PlaylistItem) items.elementAt(autoOpenIndex - 1)).open(source);
				}
			}
		} // need to load
		if (AppContext.pageStack.getPageCount() == 1) {
			new HomeMenu().show();
		}
		return true;
	}

	/**
	 * unloads this page and drops its items and menu
	 */
	public void unload() {
		if (loaded) {
			// source is kept, so the next load parses it again without a fetch.
			loaded = false;
			items = null;
			if (menu != null) {
				menu.hide();
			}
			menu = null;
		}
	}

	/**
	 * resets the page and wait for loading
	 */
	public void reset() {
		source = null;
		// attributes are dropped too, so expire, rating and href read as null until a new source
		// is parsed.
		attributes = null;
		loaded = false;
	}

	/**
	 * provides original content for this page and loads it
	 */
	public void setSource(String source) {
		this.source = source;
		// The result of load is ignored here.
		load();
	}

	/**
	 * asks the user for the parental pin
	 * @return the entered pin, or null when cancelled
	 */
	private String askPin(boolean firstTime) {
		Alert alert;
		if (firstTime) {
			alert = new Alert("", AppContext.getString(47), null, AlertType.WARNING);
		} else {
			alert = new Alert("", AppContext.getString(32), null, AlertType.ERROR);
		}
		alert.setTimeout(Alert.FOREVER);
		return HomeMenu.promptText(this, alert, false);
	}

	// listen for events from the menu
	public void commandAction(Command command, Displayable displayable) {
		if (CalraRel.previewCommandAction(this, command, displayable)) {
			return;
		}
		if (command == menu.primaryCommand || command == menu.listSelectCommand) {
			// open the corresponding page or command
			if (menu.getSelectedIndex() >= items.size() && menu.getItemText(0).equals(AppContext.getString(2))) {
				// The back entry is appended after the items, so its index equals items.size().
				new HomeMenu().show();
			} else {
				((PlaylistItem) items.elementAt(menu.getSelectedIndex())).open(source);
			}
		} else if (command == menu.backCommand) {
			pageStack.popPage(this);
		}
	}

	/**
	 * parses the page data
	 */
	private void parse() {
		items = new Vector();

		state = stateStart;
		// parser is non-null only while parse runs; handleEvent reads its fields, so it must be
		// called only from within that call.
		parser = new HtmlParser(this, null, source, 0, source.length());
		parser.parse();
		parser = null; // free memory
	}

	/**
	 * callback for parser
	 */
	public void handleEvent(int event) {
		if (state == stateStart) {
			if (event == HtmlParser.ATTR_VALUE && parser.tagName.equals("playlist")) {
				// version attribute of the playlist
				if (parser.attrValue.startsWith("3.")) {
					newFormat = false;
				} else {
					newFormat = true;
				}
			} else if (event == HtmlParser.ATTR_NAME) {
				// The first ATTR_NAME event ends the playlist header; version values after it are
				// not read.
				state = stateData;
			}
		} else if (state == stateData) {
			// reading the attributes of the "data" tag
			if (event == HtmlParser.TAG_START || event == HtmlParser.TAG_SELF_CLOSE) {
				if (parser.tagName.equals("data")) {
					// Each data tag starts a fresh attribute table, replacing any earlier one.
					attributes = new Hashtable();
				}
			} else if (event == HtmlParser.ATTR_VALUE) {
				attributes.put(parser.attrName, parser.attrValue);
			} else if (event == HtmlParser.ATTR_NAME) {
				state = stateItems;
			}
		} else if (state == stateItems) {
			// reading the items; each keeps its attributes and the range of its raw text
			if (event == HtmlParser.TAG_START || event == HtmlParser.TAG_SELF_CLOSE) {
				// start a new item
				currentItem = new PlaylistItem(this);
				itemTag = parser.tagName;
			} else if (event == HtmlParser.ATTR_VALUE) {
				// add to attrs for item
				currentItem.setAttribute(parser.attrName, parser.attrValue);
			} else if (event == HtmlParser.ATTR_NAME) {
				// represents where the raw text of the item is starting from
				currentItem.startIndex = parser.position + 1;
				parser.beginRawText();
			} else if (event == HtmlParser.ELEMENT_END) {
				// Only the end of the tag that started the item closes it; ends of other tags are
				// ignored, except playlist.
				if (parser.tagName.equals(itemTag)) {
					// add item to the list
					currentItem.endIndex = parser.markPosition - 1;
					// The item's raw text spans startIndex..endIndex of source, which is why open
					// is handed the same source.
					items.addElement(currentItem);
				} else if (parser.tagName.equals("playlist")) { // end of the list
					currentItem = null;
					itemTag = null;
				}
			}
		} // states
	}

	
	/**
	 * memory management
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bl");
		stateStart = 0;
		stateData = 1;
		stateItems = 2;
	}

	/**
	 * memory management
	 */
	public static void staticSuperCleaningRoutine() {
		stateStart = 0;
		stateData = 0;
		stateItems = 0;
	}

	
};
