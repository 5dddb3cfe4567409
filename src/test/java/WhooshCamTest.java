/*
 * Exercises the WhooshCam app end to end in the emulator: the splash and main form, login checks,
 * the buddy list, a buddy's live view with its chat ticker, snapshots and the slide show, and the
 * totals kept across starts. It also calls the marshalling and service layers directly. The
 * helpers start, logIn and watchAlice are shared steps the tests build on, and
 * WhooshCamFallbackTest reuses start and logIn. Each test begins at the launcher with the record
 * stores emptied by the harness, so remembered users, totals and snapshots come only from steps
 * within that test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.nc.whoosh.cam.Buddy;
import com.nc.whoosh.cam.CaptureFrame;
import com.nc.whoosh.cam.midp.WhooshCam;

import unnamed.ChatScreen;
import unnamed.Marshaller;
import unnamed.ServiceFactory;
import unnamed.SlideshowCanvas;
import unnamed.SnapshotPreview;
import unnamed.SnapshotStore;
import unnamed.WhooshCamSplash;

public class WhooshCamTest extends SuiteHarness {

    /** The splash, then the main form. */
    static Form start() {
        launch("WhooshCam");
        waitFor(WhooshCamSplash.class);
        return waitFor(Form.class, "WhooshCam");
    }

    static void logIn(String user, String password) {
        // The login form is recognised by a TextField as its second item; the first two items are
        // then filled as user and password.
        waitUntil(() -> current() instanceof Form && ((Form) current()).size() > 1 && ((Form) current()).get(1) instanceof TextField, "the login form");
        Form login = (Form) current();
        ((TextField) login.get(0)).setString(user);
        ((TextField) login.get(1)).setString(password);
        press("OK");
    }

    /** From the main form, logs in as tester and opens alice's live view until a frame shows. */
    static SnapshotPreview watchAlice() {
        press("Connect");
        logIn("tester", "testpw");
        // choose waits until a list holds an entry starting with alice, so this also waits for the
        // buddy list to arrive.
        choose("alice");
        SnapshotPreview preview = waitFor(SnapshotPreview.class);
        // A frame alone is not enough: the ticker holds the chat line that later assertions read.
        waitUntil(() -> field(preview, "frame") != null && preview.getTicker() != null, "a frame and its chat line");
        return preview;
    }

    @Test
    public void theMainFormOffersSizesFromTheMeasuredCanvas() {
        Form form = start();
        assertTrue(WhooshCamSplash.canvasWidth > 0);
        String sizes = ((javax.microedition.lcdui.ChoiceGroup) form.get(0)).getString(1);
        // The second size choice is half the measured canvas in each dimension by integer
        // division; a 240 by 320 canvas gives "120x160".
        assertEquals(WhooshCamSplash.canvasWidth / 2 + "x" + WhooshCamSplash.canvasHeight / 2, sizes);
        assertTrue(WhooshCam.jpegSupported);
    }

    @Test
    public void connectChecksTheLoginThenListsTheBuddiesOnlineAndRemembersTheUser() {
        start();
        press("Connect");
        logIn("abc", "testpw");
        assertTrue(waitFor(Alert.class).getString().startsWith("User name and password"));
        dismiss();
        // A name with a space is refused as well; only that an alert appears is checked.
        logIn("tes ter", "testpw");
        waitFor(Alert.class);
        dismiss();
        logIn("alice", "wrongpw");
        assertEquals("Login failed: wrong password for alice", waitFor(Alert.class).getString());
        dismiss();
        logIn("tester", "testpw");
        List buddies = waitFor(List.class, "online");
        assertEquals(2, buddies.size());
        assertEquals("alice", buddies.getString(0));
        // The screen name is remembered after a successful login, so the second Connect from the
        // main form reaches the buddy list without the login form.
        assertEquals("tester", WhooshCam.settings.get(WhooshCam.screenNameKey));
        press("Back");
        waitFor(Form.class, "WhooshCam");
        press("Connect");
        waitFor(List.class, "online");
    }

    @Test
    public void withNoBuddiesOnlineTheHelpsRefreshFetchesAgain() {
        start();
        press("Connect");
        logIn("lonely", "lonelypw");
        Form help = waitFor(Form.class, "Help");
        press("Refresh");
        // the help of the new fetch, not the one shown before the refresh
        waitUntil(() -> current() != help && describe(current()).contains("Help"), "the help again");
        assertTrue(text((Form) current()).contains("No cameras online"));
    }

    @Test
    public void aBuddysLiveViewShowsFramesAndTheFireKeySavesASnapshot() {
        start();
        // Read before the view so the final check tests growth, not an absolute value.
        int before = ChatScreen.getBytesReceived();
        SnapshotPreview preview = watchAlice();
        Object first = field(preview, "frame");
        // The frame field is compared by reference, so the wait ends once a new frame object
        // replaces it.
        waitUntil(() -> field(preview, "frame") != first, "the next frame");
        assertTrue(preview.getTicker().getString().startsWith("alice: message"));
        press("Chat");
        waitFor(TextBox.class, "Chat").setString("see you at six");
        press("OK");
        waitFor(preview);
        waitUntil(() -> preview.getTicker().getString().equals("see you at six"), "the posted line in the ticker");
        press("Chat");
        waitFor(TextBox.class, "Chat").setString("not sent");
        // Text left with Back is not posted: after three more frames the ticker still shows the
        // earlier line.
        press("Back");
        waitFor(preview);
        for (int i = 0; i < 3; i++) {
            Object shown = field(preview, "frame");
            waitUntil(() -> field(preview, "frame") != shown, "a later frame");
        }
        assertEquals("see you at six", preview.getTicker().getString());
        // key waits until the display has run the key's handlers, so the save form that follows
        // comes from this key.
        key(-5);
        Form save = waitFor(Form.class, "Snaphot");
        // The snapshot's name field is prefilled, starting with the user name and a space.
        assertTrue(((TextField) save.get(0)).getString().startsWith("tester "));
        press("Save");
        waitFor(preview);
        assertEquals(1, SnapshotStore.getSnapshots().size());
        press("Back");
        waitFor(List.class, "online");
        assertTrue(ChatScreen.getBytesReceived() > before);
    }

    @Test
    public void snapshotsAreListedOpenedShownAndDeleted() {
        Form form = start();
        press("Snapshots");
        // With no snapshots stored yet, Snapshots shows a Help form rather than the list.
        waitFor(Form.class, "Help");
        press("Back");
        waitFor(form);
        SnapshotPreview preview = watchAlice();
        for (int i = 0; i < 2; i++) {
            key(-5);
            waitFor(Form.class, "Snaphot");
            press("Save");
            waitFor(preview);
        }
        press("Back");
        press("Snapshots");
        List list = waitFor(List.class, "snapshots");
        assertEquals(2, list.size());
        press("Slide show");
        SlideshowCanvas show = waitFor(SlideshowCanvas.class);
        waitUntil(() -> field(show, "currentImage") != null, "a slide");
        press("Back");
        waitFor(list);
        // The entry starting with tester opens that snapshot's form titled WhooshCam, whose Delete
        // asks for confirmation before the list shrinks to one.
        choose("tester");
        waitFor(Form.class, "WhooshCam");
        press("Delete");
        waitFor(Alert.class, "Are you sure");
        press("Yes");
        List after = waitFor(List.class, "snapshots");
        assertEquals(1, after.size());
    }

    @Test
    public void helpAboutAndExitKeepTheTotalsForTheNextStart() {
        Form form = start();
        press("Help");
        waitFor(Form.class, "Help");
        press("Back");
        waitFor(form);
        press("About");
        assertTrue(text(waitFor(Form.class, "About")).contains("CalraRel Suite"));
        press("Back");
        waitFor(form);
        watchAlice();
        // Waits until the total is above zero before leaving, so the next start has a total to
        // show.
        waitUntil(() -> ChatScreen.getBytesReceived() > 0, "a KB of frames");
        press("Back");
        waitFor(List.class, "online");
        press("Back");
        waitFor(Form.class, "WhooshCam");
        press("Exit");
        waitFor(launcher);

        // A second start within the same test: the main form now shows the user and last
        // connection kept from the first run.
        String shown = text(start());
        assertTrue(shown, shown.contains("User name: tester"));
        assertTrue(shown, shown.contains("Last connection:"));
        // a start without a connection keeps the totals as they were
        press("Exit");
        waitFor(launcher);
        assertEquals(shown, text(start()));
    }

    @Test
    public void valuesAndCodecsComeBackFromMarshallingAsTheirOwnTypes() throws Exception {
        Buddy buddy = new Buddy();
        buddy.name = "alice";
        buddy.count = 101;
        CaptureFrame frame = new CaptureFrame();
        frame.name = "line";
        frame.data = new byte[] {1, 2, 3};
        Vector values = new Vector();
        values.addElement("text");
        values.addElement(Integer.valueOf(-7));
        values.addElement(Boolean.TRUE);
        // A null element has to come back as null at its own index, keeping the later positions in
        // place.
        values.addElement(null);
        values.addElement(buddy);
        values.addElement(frame);
        // marshal yields bytes that unmarshal reads back through a DataInputStream as a Vector in
        // the same order.
        Vector back = (Vector) Marshaller.unmarshal(new DataInputStream(new ByteArrayInputStream(Marshaller.marshal(values))));
        assertEquals("text", back.elementAt(0));
        assertEquals(Integer.valueOf(-7), back.elementAt(1));
        assertEquals(Boolean.TRUE, back.elementAt(2));
        assertNull(back.elementAt(3));
        // The count set to 101 is what getId returns after the round trip.
        assertEquals(101, ((Buddy) back.elementAt(4)).getId());
        assertEquals(3, ((CaptureFrame) back.elementAt(5)).getData()[2]);
    }

    @Test
    public void aGatewayFailureComesBackAsItsMessageAndAnUnreachableGatewayAsIoError() throws Exception {
        start();
        try {
            // The refusal arrives as an exception carrying the gateway's message, and its text is
            // compared in full.
            ServiceFactory.createService("gateway.example", "8206").login("carol", "nope", true);
            throw new AssertionError("a wrong password was accepted");
        } catch (Exception refused) {
            assertEquals("Login failed: wrong password for carol", refused.getMessage());
        }
        int closed = freePort();
        try {
            // Only an IOException is caught; any other exception escapes and fails the test.
            ServiceFactory.createService("127.0.0.1", String.valueOf(closed)).getBuddies();
            throw new AssertionError("a closed port answered");
        } catch (java.io.IOException unreachable) {
            // BuddyListScreen shows its network error for this
        }
    }
}
