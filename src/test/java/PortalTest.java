/*
 * Tests the Video Portal app: its home menu, the stack of playlist pages that Back pops,
 * favourites and the last opened address kept in the record store, the parental PIN, stopping a
 * load from the wait screen, the playlist parser, and how AppContext picks the screen that shows.
 * Items are chosen by their text, and pages are recognised with listWith by one entry they hold.
 * Several checks read or write AppContext's static page stack and record store directly, so they
 * share state with the running app.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import unnamed.AppContext;
import unnamed.DialogScreen;
import unnamed.HtmlParser;
import unnamed.PageLoader;
import unnamed.PageStack;
import unnamed.PlaylistItem;
import unnamed.RecordStoreHelper;
import unnamed.ScreenSource;
import unnamed.WaitScreen;

public class PortalTest extends SuiteHarness {

    /** The home menu, as the portal starts. */
    static List start() {
        launch("Video Portal");
        return waitFor(List.class, "Menu");
    }

    static List home() {
        start();
        choose("Portal Home");
        // The Portal Home page is recognised by its Classic entry.
        return listWith("Classic");
    }

    /** Types into the text box of that title and confirms it with the command of that label. */
    static void type(String title, String text, String ok) {
        // The text box is waited for by title, so typing never goes to a box that is not shown
        // yet.
        TextBox box = waitFor(TextBox.class, title);
        box.setString(text);
        press(ok);
    }

    static void type(String title, String text) {
        type(title, text, "OK");
    }

    @Test
    public void theHomeMenuOffersItsItemsAndItsBackExits() {
        List menu = start();
        assertEquals("Portal Home", menu.getString(0));
        assertEquals("Favourites", menu.getString(1));
        assertEquals("About", menu.getString(menu.size() - 1));
        press("Exit");
        waitFor(launcher);
    }

    @Test
    public void pagesOpenWithTheirItemsAndBackPopsThem() {
        List page = home();
        assertEquals("Portal Home", page.getTitle());
        assertEquals("News", page.getString(0));
        // On this page Menu is the last entry.
        assertEquals("Menu", page.getString(page.size() - 1));
        choose("News");
        listWith("Today");
        press("Back");
        listWith("Classic");
        // Notice has no href, so PlaylistItem.open shows its raw text in a form.
        choose("Notice");
        assertTrue(text(waitFor(Form.class, "Notice")).contains("Welcome to the portal."));
        press("Back");
        listWith("Classic");
        choose("Classic");
        List classic = listWith("Old news");
        assertEquals("Old clip", classic.getString(1));
        // About on the Classic page is a message item too.
        choose("About");
        assertTrue(text(waitFor(Form.class, "About")).contains("Classic pages."));
        press("Back");
        listWith("Old news");
        press("Back");
        listWith("Classic");
        press("Back");
        // Back from the first page returns to the home menu.
        waitFor(List.class, "Menu");
    }

    @Test
    public void aPageWithAutoopenOpensItsItem() {
        home();
        // Featured opens its item by itself, so News shows first, and Back lands on Featured's own
        // list.
        choose("Featured");
        listWith("Today");
        press("Back");
        listWith("Featured news");
    }

    @Test
    public void aMissingPageShowsTheErrorAndTheStackStaysUsable() {
        home();
        // Archive answers 404: the alert starts with that status, and the page beneath stays
        // usable.
        choose("Archive");
        assertTrue(waitFor(Alert.class, "Error").getString().startsWith("404"));
        listWith("Classic");
        choose("News");
        listWith("Today");
    }

    @Test
    public void theWaitScreensOkStopsALoad() {
        home();
        // After Cancel the wait screen gets an Exit command and is still shown 3.5 s later, while
        // the stack is marked closed.
        choose("Slow");
        waitFor(WaitScreen.class);
        press("Cancel");
        waitUntil(() -> command(current(), "Exit") != null, "the stopped wait screen");
        sleep(3500);
        assertTrue(current() instanceof WaitScreen);
        assertTrue(AppContext.pageStack.closed);
    }

    @Test
    public void favouritesAreAddedListedOpenedAndDeleted() {
        home();
        choose("News");
        listWith("Today");
        choose("Menu");
        choose("Add to favourites");
        waitFor(Alert.class, "Favourite saved");
        choose("Add to favourites");
        // A second add of the same page asks for confirmation: OK overwrites, so one record
        // remains.
        waitFor(Form.class, "Confirm");
        press("OK");
        waitFor(Alert.class, "Favourite saved");
        assertEquals(1, AppContext.recordStore.listRecords(RecordStoreHelper.FAVORITES_KEY).size());
        choose("Add to favourites");
        waitFor(Form.class, "Confirm");
        // Cancel asks for a new name instead, filled in with the page's title.
        press("Cancel");
        assertEquals("News", waitFor(TextBox.class, "Page name").getString());
        type("Page name", "Today's news", "Save");
        waitFor(Alert.class, "Favourite saved");
        assertEquals(2, AppContext.recordStore.listRecords(RecordStoreHelper.FAVORITES_KEY).size());
        choose("Favourites");
        listWith("News");
        // Add on the favourites list asks for an address and then a name.
        press("Add");
        type("Address", "http://www.portal.example/classic");
        type("Page name", "Old", "Save");
        waitFor(Alert.class, "Favourite saved");
        choose("Old");
        listWith("Old news");
        press("Back");
        listWith("Today");
        choose("Menu");
        choose("Favourites");
        List favourites = listWith("Old");
        favourites.setSelectedIndex(index(favourites, "News"), true);
        press("Delete");
        waitFor(Form.class, "Confirm");
        // The deletion is confirmed by a second Delete, after which the record is gone.
        press("Delete");
        waitFor(Alert.class, "Favourite deleted");
        assertNull(AppContext.recordStore.readValue(RecordStoreHelper.FAVORITES_KEY, "News"));
    }

    @Test
    public void moreThanTenFavouritesAreRefused() {
        home();
        for (int i = 0; i < 10; i++) {
            // Ten records written directly reach the limit, so the next add is refused and the
            // count stays 10.
            AppContext.recordStore.writeRecord(RecordStoreHelper.FAVORITES_KEY, "page " + i, "http://www.portal.example/news");
        }
        choose("Menu");
        choose("Add to favourites");
        waitFor(Alert.class, "No more than 10");
        assertEquals(10, AppContext.recordStore.listRecords(RecordStoreHelper.FAVORITES_KEY).size());
    }

    @Test
    public void anOpenedAddressIsStoredAndOfferedAsLastOpenedNextStart() throws Exception {
        start();
        choose("Open address");
        type("Address", "www.portal.example/news", "Open");
        listWith("Today");
        assertEquals("http://www.portal.example/news", AppContext.recordStore.readValue(RecordStoreHelper.SETTINGS_KEY, RecordStoreHelper.LAST_OPEN_KEY));
        // The address must survive an exit to be offered on the next start.
        AppContext.exit();
        start();
        choose("Open address");
        assertEquals("http://www.portal.example/news", waitFor(TextBox.class).getString());
        press("Cancel");
        choose("Last opened");
        listWith("Today");
        // a secure address is kept as it is (here one on this machine that does not answer)
        choose("Menu");
        choose("Open address");
        String secure = "https://127.0.0.1:" + freePort() + "/news";
        type("Address", secure, "Open");
        // The address is kept with its https scheme; the wait covers the time until it is written
        // while the load to that port goes on.
        waitUntil(() -> secure.equals(AppContext.recordStore.readValue(RecordStoreHelper.SETTINGS_KEY, RecordStoreHelper.LAST_OPEN_KEY)),
                "the secure address stored");
    }

    @Test
    public void aParentalPinIsSetCheckedOnRatedPagesAndRemoved() {
        start();
        choose("Parental control");
        waitFor(Form.class, "Parental control");
        press("Set PIN");
        // A two-digit PIN is refused, since a PIN takes 4 to 8 digits.
        type("Enter PIN", "12");
        waitFor(Alert.class, "4 to 8 digits");
        press("Set PIN");
        type("Enter PIN", "1234");
        type("Confirm PIN", "1235");
        waitFor(Alert.class, "do not match");
        press("Set PIN");
        type("Enter PIN", "1234");
        type("Confirm PIN", "1234");
        waitFor(Alert.class, "Parental PIN is on");
        // The PIN is kept as the typed text in the settings records.
        assertEquals("1234", AppContext.recordStore.readValue(RecordStoreHelper.SETTINGS_KEY, RecordStoreHelper.PARENTAL_PIN_KEY));
        press("Back");
        choose("Portal Home");
        // Late night is a rated page: the PIN is asked for first, a wrong one is refused, and the
        // right one opens the page and sets parentalChecked.
        choose("Late night");
        waitFor(Alert.class, "Enter the parental PIN");
        dismiss();
        type("Enter PIN", "9999");
        waitFor(Alert.class, "Wrong PIN");
        dismiss();
        type("Enter PIN", "1234");
        listWith("Late clip");
        assertTrue(AppContext.parentalChecked);
        press("Back");
        listWith("Classic");
        choose("Menu");
        choose("Parental control");
        press("Remove PIN");
        // Removing the PIN needs the right one; after that the setting is gone.
        type("Enter PIN", "0000");
        waitFor(Alert.class, "Wrong PIN");
        press("Remove PIN");
        type("Enter PIN", "1234");
        waitFor(Alert.class, "Parental PIN is off");
        assertNull(AppContext.recordStore.readValue(RecordStoreHelper.SETTINGS_KEY, RecordStoreHelper.PARENTAL_PIN_KEY));
    }

    @Test
    public void termsNameTheHomeAndAboutNamesTheApp() {
        start();
        choose("Terms of use");
        assertTrue(text(waitFor(Form.class, "Terms")).startsWith("Portal Home offers"));
        press("Back");
        choose("About");
        String about = text(waitFor(Form.class, "About"));
        // The About text begins with the suite name and then its version.
        assertTrue(about, about.startsWith("CalraRel Suite\nVersion 1.2"));
        press("Back");
        waitFor(List.class, "Menu");
    }

    @Test
    public void theParserReadsBothPlaylistFormatsAndRefusesOthers() {
        start();
        // a page of an unknown version: its alert stays after the load ends, then the page beneath
        choose("Portal Home");
        choose("Future");
        // The alert for the unknown version stays on screen after the load ends, and the list
        // beneath still holds Future.
        Alert alert = waitFor(Alert.class, "Unknown playlist version");
        sleep(1000);
        assertEquals(alert, current());
        listWith("Future");
        PageStack stack = new PageStack();
        // an unquoted value right before '>', and a tag name followed by a line break
        PageLoader v3 = new PageLoader(stack, "<playlist v=\"3.0\"><data title=\"T\" base=\"b/\"></data>"
                + "<entry href=\"x\" icon=2></entry><message\ntitle=\"M\">text</message></playlist>", "u", 0);
        // The loader's own stack holds the page twice; AppContext's stack holds it only while it
        // loads, and the finally removes it so later tests do not see it.
        stack.pages.addElement(v3);
        stack.pages.addElement(v3);
        AppContext.pageStack.pages.addElement(v3);
        try {
            assertTrue(v3.load());
        } finally {
            AppContext.pageStack.pages.removeElement(v3);
        }
        assertEquals("T", v3.getAttribute("title"));
        assertEquals("b/", v3.getAttribute("base"));
        // Version 3.0 is read as the older format.
        assertFalse(v3.newFormat);
        java.util.Vector items = (java.util.Vector) field(v3, "items");
        // data sets page attributes and makes no item; entry and message become the two items, and
        // the unquoted icon=2 reads as "2".
        assertEquals(2, items.size());
        assertEquals("2", ((PlaylistItem) items.elementAt(0)).getAttribute("icon"));
        assertEquals("M", ((PlaylistItem) items.elementAt(1)).getAttribute("title"));
        try {
            // The range passed is 0 to the source's length, 29; without a page or sink, version
            // 4.0 throws the IllegalArgumentException.
            new HtmlParser(null, null, "<playlist v=\"4.0\"></playlist>", 0, 29).parse();
            throw new AssertionError("an unknown version was read");
        } catch (IllegalArgumentException refused) {
            assertEquals("Unknown playlist version. Please update the application", refused.getMessage());
        }
    }

    @Test
    public void theScreenOfTheHighestLevelShowsAndTheNewestAmongEquals() {
        List menu = start();
        ScreenSource low = () -> menu;
        Form dialog = new Form("dialog");
        Form waiting = new Form("waiting");
        ScreenSource first = () -> dialog;
        ScreenSource wait = () -> waiting;
        // Screens are ScreenSource lambdas shown at a level: the wait at level 2 outranks the
        // dialog at level 1, which shows only once the wait is hidden.
        AppContext.showScreen(wait, null, 2);
        waitFor(waiting);
        AppContext.showScreen(first, null, 1);
        sleep(300);
        assertEquals(waiting, current());
        AppContext.hideScreen(wait);
        waitFor(dialog);
        // The menu at the same level as the dialog shows because it is newer; hiding it brings the
        // dialog back.
        AppContext.showScreen(low, null, 1);
        waitFor(menu);
        AppContext.hideScreen(low);
        waitFor(dialog);
        // Four words at a width of 180 wrap into two lines.
        String[] lines = AppContext.wrapLines("one two three four", 180, 100);
        assertEquals("one two", lines[0]);
        assertEquals("three four", lines[1]);
        // When the text fits on one line, the second slot is null.
        assertNull(AppContext.wrapLines("short", 40, 100)[1]);
    }
}
