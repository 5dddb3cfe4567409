/*
 * Tests Phone StreamFX against the camera service at CAMS: the splash, the paged World and vendor
 * lists, logins, live camera views moved by keys, saved settings, and Base64Util's string helpers.
 * Camera positions are set and read back over HTTP with fetch: Move2 and EyeMove put a camera back
 * to a known position before a test, and InitCam returns its position as "pan,tilt", which is how
 * the effect of each key is checked. moveKey waits until UrlFetcher.busy is false, so each move
 * has been sent before the next key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.Base64Util;
import unnamed.CameraCanvas;
import unnamed.CameraViewCanvas;
import unnamed.PhoneStreamFX;
import unnamed.SplashScreen;
import unnamed.UrlFetcher;

public class PhoneStreamFxTest extends SuiteHarness {
    /**
     * This is the base address of the camera service; each request path is appended to it.
     */
    static final String CAMS = "http://www.camlink.example/camtomobile/";

    /** The splash, skipped by a key, then the main menu, read before a choice is made. */
    static List start() {
        launch("Phone StreamFX");
        waitFor(SplashScreen.class);
        // A key leaves the splash before its wait runs out.
        key('1');
        List menu = waitFor(List.class, "Phone StreamFX");
        sleep(500);
        return menu;
    }

    /** A camera key, once the move before it has been sent. */
    static void moveKey(int keyCode) {
        // Without this wait a key could arrive while the previous move request is still out.
        waitUntil(() -> !UrlFetcher.busy, "the last move sent");
        key(keyCode);
    }

    static List worldCams() {
        start();
        choose("World Cams");
        // The World list spans two pages.
        return waitFor(List.class, "Page 1 of 2");
    }

    static void closeView() {
        // Key -7 leaves the camera view and returns to a paged list, whose title starts with
        // "Page".
        key(-7);
        waitFor(List.class, "Page");
    }

    static void logIn(String... values) {
        Form form = waitFor(Form.class, "Phone StreamFX");
        // The values fill the login form's text fields in order; a vendor camera's form may have
        // one field or two.
        for (int i = 0; i < values.length; i++) {
            ((TextField) form.get(i)).setString(values[i]);
        }
        press("Login");
    }

    @Test
    public void theSplashGivesWayToTheMainMenuOnAKey() {
        launch("Phone StreamFX");
        SplashScreen splash = waitFor(SplashScreen.class);
        // a user presses once the splash has begun its wait
        waitUntil(() -> (Integer) field(splash, "elapsed") > 0, "the splash's wait begun");
        long pressed = System.currentTimeMillis();
        key('5');
        waitFor(List.class, "Phone StreamFX");
        // The key must end the splash within 2.5 s of being pressed.
        assertTrue(System.currentTimeMillis() - pressed < 2500);
    }

    @Test
    public void worldAndVendorListsLoadAndPage() {
        List page = worldCams();
        // 20 cameras on the first page and 3 on the second, 23 in all.
        assertEquals(20, page.size());
        assertEquals("Plaza", page.getString(0));
        press("Next Page");
        List second = waitFor(List.class, "Page 2 of 2");
        assertEquals(3, second.size());
        assertEquals("Street 21", second.getString(0));
        press("Prev Page");
        waitFor(List.class, "Page 1 of 2");
        press("Back");
        choose("ViewCorp Cams");
        // The vendor list fits on one page.
        List vendor = waitFor(List.class, "Page 1 of 1");
        assertEquals("Lobby", vendor.getString(0));
    }

    @Test
    public void myCamsLogInWithThePasswordAndAWrongOneShowsTheAlert() {
        start();
        choose("My Cams");
        // A wrong password shows the alert; "secret" opens the list.
        logIn("nope");
        assertTrue(waitFor(Alert.class).getString().startsWith("Login failed"));
        dismiss();
        choose("My Cams");
        logIn("secret");
        List mine = waitFor(List.class, "Page 1 of 1");
        assertEquals("Garage", mine.getString(0));
    }

    @Test
    public void aListThatFailsToLoadShowsTheAlert() {
        start();
        choose("My Cams");
        // This password does not give the login alert; the list load fails instead and shows
        // exactly this text.
        logIn("former&old");
        assertEquals("The Live List could not be loaded.", waitFor(Alert.class, "could not").getString());
    }

    @Test
    public void aCameraShowsLiveSnapshotsAndMovesWithTheKeys() throws Exception {
        // world-1 is reset to pan 0, tilt 0, so the positions read later start from home.
        fetch(CAMS + "Move2?address=world-1&move=0&pan=0&tilt=0");
        worldCams();
        choose("Plaza");
        CameraCanvas view = waitFor(CameraCanvas.class);
        waitUntil(() -> field(view, "image") != null, "a snapshot");
        moveKey('2');
        // Key 2 tilts up by 5, which reads back as "0,5".
        waitUntil(() -> fetch(CAMS + "InitCam?address=world-1").equals("0,5"), "a tilt up");
        moveKey('6');
        // Key 6 pans right by 5, which reads back as "5,5".
        waitUntil(() -> fetch(CAMS + "InitCam?address=world-1").equals("5,5"), "a pan right");
        moveKey('5');
        // Key 5 returns to home, "0,0".
        waitUntil(() -> fetch(CAMS + "InitCam?address=world-1").equals("0,0"), "the home position");
        closeView();
        // Closing the view sets its finished flag.
        assertTrue((Boolean) field(view, "finished"));

        choose("Beach");
        waitFor(CameraCanvas.class);
        moveKey('4');
        // One pan left is expected to read "-5,0".
        waitUntil(() -> fetch(CAMS + "InitCam?address=world-2").equals("-5,0"), "a relative pan left");
        closeView();

        // a camera server that can't be reached: one alert, and the view stops fetching
        String server = PhoneStreamFX.camToMobileUrl;
        try {
            // freePort gives a port that does not answer, so every request from the view fails.
            PhoneStreamFX.camToMobileUrl = "http://127.0.0.1:" + freePort() + "/";
            choose("Beach");
            Alert alert = waitFor(Alert.class, "Error");
            sleep(1000);
            // A second later the same alert is still on screen, so further failed fetches added no
            // new alert.
            assertEquals(alert, current());
            dismiss();
            assertTrue((Boolean) field(waitFor(CameraCanvas.class), "finished"));
            closeView();
        } finally {
            // The real address is restored even when a check fails, so later tests reach the
            // service.
            PhoneStreamFX.camToMobileUrl = server;
        }
    }

    @Test
    public void aCameraThatNeedsALoginShowsOnlyWithTheRightCredentials() {
        worldCams();
        choose("Office");
        // Wrong credentials still open the view, but no snapshot arrives within 1.5 s.
        logIn("admin", "wrong");
        CameraCanvas refused = waitFor(CameraCanvas.class);
        sleep(1500);
        assertNull(field(refused, "image"));
        closeView();
        choose("Office");
        // "admin:1234" is the pair whose Base64 form the last test checks.
        logIn("admin", "1234");
        CameraCanvas view = waitFor(CameraCanvas.class);
        waitUntil(() -> field(view, "image") != null, "an authorised snapshot");
        closeView();
    }

    @Test
    public void vendorCamerasAskForTheirLoginAndTakeMovesAndPresets() {
        // Both vendor cameras are restored to a known position before their moves are read.
        fetch(CAMS + "EyeMove?address=vend-1&move=RESTORE");
        fetch(CAMS + "EyeMove?address=vend-2&move=RESTORE");
        start();
        choose("ViewCorp Cams");
        choose("Yard");
        Form login = waitFor(Form.class, "Phone StreamFX");
        // Yard asks for two fields, user and password; Door asks for one.
        assertEquals(2, login.size());
        logIn("guest", "bad");
        assertTrue(waitFor(Alert.class).getString().startsWith("Login failed"));
        dismiss();
        choose("Yard");
        logIn("guest", "yard&gate");
        waitFor(CameraViewCanvas.class);
        closeView();
        choose("Door");
        assertEquals(1, waitFor(Form.class, "Phone StreamFX").size());
        logIn("door");
        CameraViewCanvas view = waitFor(CameraViewCanvas.class);
        waitUntil(() -> field(view, "image") != null, "a snapshot");
        moveKey('6');
        waitUntil(() -> fetch(CAMS + "InitCam?address=vend-2").equals("5,0"), "a pan right");
        // After '#', two presses of key -6 are expected to take vend-2 to its first preset,
        // "-30,0".
        moveKey('#');
        moveKey(-6);
        moveKey(-6);
        waitUntil(() -> fetch(CAMS + "InitCam?address=vend-2").equals("-30,0"), "the first preset");
        moveKey(-6);
        moveKey('8');
        moveKey('5');
        // One more -6 followed by 8 and 5 is expected to land on the second preset, "30,-10".
        waitUntil(() -> fetch(CAMS + "InitCam?address=vend-2").equals("30,-10"), "the second preset");
        closeView();
        choose("Lobby");
        CameraViewCanvas lobby = waitFor(CameraViewCanvas.class);
        waitUntil(() -> field(lobby, "image") != null, "a snapshot");
        // Lobby has no presets, yet its tilt and home keys still move the camera.
        assertEquals(false, field(lobby, "hasPresets"));
        assertEquals(0, field(lobby, "presetCount"));
        moveKey('8');
        // Key 8 tilts down by 5, "0,-5".
        waitUntil(() -> fetch(CAMS + "InitCam?address=vend-1").equals("0,-5"), "a tilt down");
        moveKey('5');
        waitUntil(() -> fetch(CAMS + "InitCam?address=vend-1").equals("0,0"), "the home position");
        closeView();
    }

    @Test
    public void settingsAreKeptAcrossStartsAndTheLargeSizeScrolls() {
        start();
        choose("Settings");
        Form settings = waitFor(Form.class, "Phone StreamFX");
        ((ChoiceGroup) settings.get(0)).setSelectedIndex(1, true);
        ((ChoiceGroup) settings.get(1)).setSelectedIndex(1, true);
        press("Save");
        choose("My Cams");
        logIn("secret");
        waitFor(List.class, "Page 1 of 1");
        press("Back");
        press("Exit");
        waitFor(launcher);

        start();
        // After the restart the saved format is 1, and My Cams' password field is filled with the
        // saved "secret".
        assertEquals(1, PhoneStreamFX.imageFormat);
        choose("My Cams");
        assertEquals("secret", ((TextField) waitFor(Form.class, "Phone StreamFX").get(0)).getString());
        press("Back");
        choose("World Cams");
        choose("Street 5");
        CameraCanvas view = waitFor(CameraCanvas.class);
        // With the saved size setting, Street 5's view is scrollable.
        assertTrue((Boolean) field(view, "scrollable"));
        closeView();
        press("Back");
        choose("About Us");
        waitFor(Form.class, "Phone StreamFX");
        press("Back");
        press("Exit");
        waitFor(launcher);
    }

    @Test
    public void listsAndPresetsAreSplitOnTheirSeparators() {
        // With a third argument of 2 the result still has six parts, so it does not limit the part
        // count; ';' stays inside a part, and the trailing separator gives an empty last part.
        String[] parts = Base64Util.split("OK||2||A||0;a;1||B||", "||", 2);
        assertEquals(6, parts.length);
        assertEquals("0;a;1", parts[3]);
        assertEquals("", parts[5]);
        String[] presets = Base64Util.split("True|1|Door|preset_door", "|", 1);
        assertEquals("preset_door", presets[3]);
        // Text that is not a number gives -1.
        assertEquals(-1, Base64Util.parseIntSafe("x"));
        // One input byte ("a") pads to "YQ==", and "admin:1234" encodes with two '=' as well.
        assertEquals("YWRtaW46MTIzNA==", Base64Util.encodeBase64String("admin:1234"));
        assertEquals("YQ==", Base64Util.encodeBase64String("a"));
    }
}
