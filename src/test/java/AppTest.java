/*
 * Drives the WebCams app from first launch onward: each test launches it, answers its forms, picks
 * list entries, sends keys and checks the screens and the static fields of App, ImageViewCanvas
 * and CamListEntry. register is the shared path from the welcome message to the main menu, and
 * LauncherTest uses it too. Every step waits for the screen or state it needs before acting, since
 * a press only starts the app's response. Records kept by one launch are read by the next one,
 * which is how skipped registration and refused logins are tested.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.App;
import unnamed.CamListEntry;
import unnamed.ImageViewCanvas;

/**
 * Extends SuiteHarness for its launcher and its screen, command and key helpers.
 */
public class AppTest extends SuiteHarness {

    /** Registers through the welcome message and the registration form; the main menu follows. */
    static List register(String login, String password) {
        launch("WebCams");
        waitFor(Form.class, "Welcome");
        press("OK");
        // The values fill the form's text fields in order: login, password, email.
        fill(waitFor(Form.class, "Registration"), login, password, "me@host.com");
        press("OK");
        // The message names the login only when the registration was accepted.
        assertTrue(text(waitFor(Form.class, "Message")).contains("Welcome, " + login));
        press("OK");
        // The main menu list is returned so callers can wait for that same list again after
        // visiting sub-screens.
        return waitFor(List.class, "WebCams");
    }

    /**
     * Sets the first values.length items of the form, each cast to TextField, so the order of
     * values must match the form's field order; a non-text item at one of those indexes throws
     * ClassCastException.
     */
    static void fill(Form form, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((TextField) form.get(i)).setString(values[i]);
        }
    }

    @Test
    public void registrationChecksInputStoresTheLoginAndIsSkippedNextTime() {
        launch("WebCams");
        waitFor(Form.class, "Welcome");
        press("OK");
        Form form = waitFor(Form.class, "Registration");
        // "ab" has two characters, under the minimum of three that the message states.
        fill(form, "ab", "secret1", "me@host.com");
        press("OK");
        assertTrue(text(waitFor(Form.class, "Message")).contains("Login: 3 or more"));
        press("OK");
        // The same form object comes back after the message, so it can be filled again.
        waitFor(form);
        // An address with '+' is accepted and shown back in the confirmation.
        fill(form, "walker", "secret1", "me+cams@host.com");
        press("OK");
        assertTrue(text(waitFor(Form.class, "Message")).contains("registered as me+cams@host.com"));
        press("OK");
        waitFor(List.class, "WebCams");
        assertEquals("walker", App.instance.login);
        choose("Exit");

        // The second launch goes straight to the menu, so the registration was kept across the
        // exit.
        launch("WebCams");
        waitFor(List.class, "WebCams");
    }

    @Test
    public void aRefusedLoginShowsTheServersReason() throws Exception {
        // Registering "taken" first and then clearing the records makes the next launch ask to
        // register again; the same login with another password is then refused with the reason.
        register("taken", "secret1");
        choose("Exit");
        clearRecords();
        launch("WebCams");
        waitFor(Form.class, "Welcome");
        press("OK");
        fill(waitFor(Form.class, "Registration"), "taken", "other22", "me@host.com");
        press("OK");
        assertTrue(text(waitFor(Form.class, "Message")).contains("is taken: wrong password"));
        press("OK");
        // After the refusal the registration form comes back for another try.
        waitFor(Form.class, "Registration");
    }

    @Test
    public void worldListsCategoriesAndShowsACamerasImageInEachAddressForm() {
        register("viewer", "secret1");
        choose("World");
        List categories = waitFor(List.class, "Cameras");
        // Category entries show their camera count in parentheses.
        assertEquals("USA (2)", categories.getString(index(categories, "USA")));
        choose("USA");
        waitFor(List.class, "Cameras");
        choose("Harbour");
        ImageViewCanvas view = waitFor(ImageViewCanvas.class);
        // Both the image and mode 2 are waited for before any size or offset is read.
        waitUntil(() -> ImageViewCanvas.image != null && ImageViewCanvas.mode == 2, "the image");
        assertEquals(400, ImageViewCanvas.imageWidth);
        key('6');
        // Key 6 pans right, which shows as a negative offsetX.
        waitUntil(() -> ImageViewCanvas.offsetX < 0, "a pan to the right");
        key('9');
        // Key 9 moves to the bottom-right corner, where each offset is the view size minus the
        // image size: a 240-wide view and the 400-wide image give offsetX -160.
        waitUntil(() -> ImageViewCanvas.offsetY == ImageViewCanvas.viewHeight - 300, "the bottom right corner");
        assertEquals(ImageViewCanvas.viewWidth - 400, ImageViewCanvas.offsetX);
        key('*');
        // Key * zooms, and the test expects the 400-wide image to become 350 wide.
        waitUntil(() -> ImageViewCanvas.scaledWidth == 350, "a zoom");
        assertShowsTheZoomedImage();
        key('4');
        // Key 4 moves the image by an eighth of the view width (viewWidth >> 3) from the corner
        // offset: with a 240-wide view that is -160 + 30 = -130.
        assertEquals(ImageViewCanvas.viewWidth - 400 + (ImageViewCanvas.viewWidth >> 3), ImageViewCanvas.offsetX);
        assertShowsTheZoomedImage();
        press("OK");
        // "[..]" goes back up to the category list.
        choose("[..]");
        choose("Italy");
        choose("Old Town");
        // Opening camera 1001 stores its image address in the cache under its id.
        waitUntil(() -> ImageViewCanvas.mode == 2 && App.instance.cache.get("1001") != null, "the image of camera 1001");
        assertEquals("http://www.camserver.example/cams/oldtown.png", App.instance.cache.get("1001"));
        press("OK");
        choose("[..]");
        choose("Germany");
        choose("TV Tower");
        waitUntil(() -> ImageViewCanvas.mode == 2 && current() == view, "the tower's image");
    }

    /** Each pixel of the view that the zoomed image covers shows the image at its scale and offset. */
    static void assertShowsTheZoomedImage() {
        // One source row is read per view row and compared pixel by pixel.
        int[] row = new int[ImageViewCanvas.imageWidth];
        // Only the part the scaled image covers is checked: scaledWidth 350 with offsetX -130
        // covers view columns 0 to 219.
        int width = Math.min(ImageViewCanvas.viewWidth, ImageViewCanvas.scaledWidth + ImageViewCanvas.offsetX);
        int height = Math.min(ImageViewCanvas.viewHeight, ImageViewCanvas.scaledHeight + ImageViewCanvas.offsetY);
        assertTrue(width > 0 && height > 0);
        for (int y = 0; y < height; y++) {
            // The source row is (y - offsetY) * imageHeight / scaledHeight, truncated: with
            // offsetY 0, imageHeight 300 and scaledHeight 262, view row 131 reads source row 150.
            ImageViewCanvas.image.getRGB(row, 0, row.length, 0,
                    (y - ImageViewCanvas.offsetY) * ImageViewCanvas.imageHeight / ImageViewCanvas.scaledHeight, row.length, 1);
            for (int x = 0; x < width; x++) {
                // The column uses the same mapping across, and pixelBuffer is laid out row by row,
                // viewWidth values per row.
                assertEquals(row[(x - ImageViewCanvas.offsetX) * row.length / ImageViewCanvas.scaledWidth],
                        ImageViewCanvas.pixelBuffer[y * ImageViewCanvas.viewWidth + x]);
            }
        }
    }

    @Test
    public void favouritesAreAddedOnceAndListed() {
        register("fan", "secret1");
        choose("World");
        // a plain http:// address and one of the name=http://... form
        for (String[] camera : new String[][] {{"USA", "Bridge"}, {"Germany", "TV Tower"}}) {
            choose(camera[0]);
            // The camera is selected explicitly so that the command acts on that entry.
            List cameras = listWith(camera[1]);
            cameras.setSelectedIndex(index(cameras, camera[1]), true);
            press("Add to favourites");
            assertTrue(text(waitFor(Form.class, "Favourites")).contains("was added"));
            press("OK");
            waitFor(List.class, "Cameras");
            // A second add of the same camera is refused with its own message.
            press("Add to favourites");
            assertTrue(text(waitFor(Form.class, "Message")).contains("is already in your favourites"));
            press("OK");
            choose("[..]");
        }
        choose("Favourites");
        List favourites = waitFor(List.class, "Favourites");
        // Three entries: the two cameras and one more at index 0, which is why each camera's index
        // must be above 0.
        assertEquals(3, favourites.size());
        assertTrue(index(favourites, "Bridge") > 0 && index(favourites, "TV Tower") > 0);
        for (String camera : new String[] {"TV Tower", "Bridge"}) {
            // Clearing the static image makes the next wait see this camera's image, not the one
            // shown before.
            ImageViewCanvas.image = null;
            choose(camera);
            waitFor(ImageViewCanvas.class);
            waitUntil(() -> ImageViewCanvas.image != null && ImageViewCanvas.mode == 2, "the image of " + camera);
            press("OK");
            // OK returns to the same favourites list object.
            waitFor(favourites);
        }
    }

    @Test
    public void anAddedCameraIsListedInItsCategoryAndAFailedDownloadShowsTheError() {
        register("adder", "secret1");
        choose("World");
        waitFor(List.class, "Cameras");
        press("Add camera");
        Form edit = waitFor(Form.class, "Add camera");
        // The address and name fill the first two fields; the third item is the category choice.
        fill(edit, "http://www.camserver.example/cams/nowhere.png", "Nowhere");
        ChoiceGroup category = (ChoiceGroup) edit.get(2);
        category.setSelectedIndex(index(category, "Malta"), true);
        press("OK");
        List categories = waitFor(List.class, "Cameras");
        // The new camera raises Malta's count to 1.
        assertEquals("Malta (1)", categories.getString(index(categories, "Malta")));
        choose("Malta");
        choose("Nowhere");
        // The address gets a 404 answer, and the error form shows that status.
        assertTrue(text(waitFor(Form.class, "Connection error")).contains("404"));
    }

    @Test
    public void optionsAndAboutReturnToTheMenuAndExitReturnsToTheLauncher() {
        List menu = register("reader", "secret1");
        choose("Options");
        waitFor(Form.class, "Options");
        press("OK");
        waitFor(menu);
        choose("About");
        waitFor(Form.class, "About");
        press("OK");
        waitFor(menu);
        choose("Exit");
        // Exit returns to the harness's launcher list.
        waitFor(launcher);
    }

    @Test
    public void loginsAndEmailsAreValidatedByTheirRules() {
        // With a minimum length of 3, "Ab_c.9" passes, while a two-character login, one with
        // spaces, and null fail.
        assertTrue(App.isValidLogin("Ab_c.9", 3));
        assertFalse(App.isValidLogin("ab", 3));
        assertFalse(App.isValidLogin("a b c", 3));
        assertFalse(App.isValidLogin(null, 3));
        assertTrue(App.isValidEmail("me@host.com"));
        assertTrue(App.isValidEmail("me@host.de"));
        assertFalse(App.isValidEmail("me@host.info"));
        assertFalse(App.isValidEmail("me@host.c"));
        assertFalse(App.isValidEmail("me@@host.com"));
        assertFalse(App.isValidEmail("me.x@hostcom"));
        assertFalse(App.isValidEmail("a@b.cd"));
    }

    @Test
    public void theImportedListCountsCamerasPerCategory() throws Exception {
        register("counter", "secret1");
        // After the ';' line, four cameras follow as line triples (a, A, usa and so on), with a
        // blank line between the first two, and "#end" closes the list.
        CamListEntry.importList(new DataInputStream(new ByteArrayInputStream(
                "; cameras\na\nA\nusa\n\nb\nB\nita\nc\nC\nusa\nd\nD\nnowhere\n#end\n".getBytes())));
        CamListEntry[] counts = CamListEntry.getCategoryCounts();
        // Each count entry holds its count as a string in name: Andorra at index 2 has 1, and USA
        // at index 4 has 2, the usa cameras a and c.
        assertEquals(5, counts.length);
        assertEquals("Andorra", counts[2].description);
        assertEquals("1", counts[2].name);
        assertEquals("c=31", counts[3].category);
        assertEquals("USA", counts[4].description);
        assertEquals("2", counts[4].name);
        // The test expects two cameras under code "49", the same number as USA's count.
        assertEquals(2, CamListEntry.findByCategory("49").size());
        assertNotNull(CamListEntry.findByFilters());
    }
}
