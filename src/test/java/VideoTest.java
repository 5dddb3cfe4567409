/*
 * Drives the portal's video screen in the emulator: a clip played, paused and replayed, a picture
 * item, a refused clip, and stream headers judged by version. Tests open items from the portal
 * home page, press commands through the harness, then read private fields of the screen, such as
 * the decoded frame count, to see the result.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

import unnamed.AppContext;
import unnamed.VideoScreen;

public class VideoTest extends SuiteHarness {

    /** The portal's home page. */
    static List home() {
        return PortalTest.home();
    }

    /** Opens the clip: the first frame shows with Play. */
    static VideoScreen openClip() {
        home();
        choose("Clip");
        VideoScreen video = waitFor(VideoScreen.class);
        waitUntil(() -> command(video, "Play") != null && field(video, "pixels") != null, "the first frame");
        return video;
    }

    /** Presses a command of the video, and waits until the video has handled it. */
    static void press(VideoScreen video, String label) {
        press(label);
        // Commands queue on the screen's listener in pendingCommands; waiting for that queue to
        // empty lets the next field read see the command's effect.
        waitUntil(() -> ((java.util.Vector) field(field(video, "commandListener"), "pendingCommands")).isEmpty(), label + " handled");
    }

    static int frames(VideoScreen video) {
        return (Integer) field(video, "framesDecoded");
    }

    @Test
    public void aVideoPlaysPausesAndIsReplayedFromItsStart() {
        VideoScreen video = openClip();
        assertEquals(1, frames(video));
        long started = System.currentTimeMillis();
        press(video, "Play");
        waitUntil(() -> frames(video) >= 3, "frames playing");
        press(video, "Pause");
        int paused = frames(video);
        sleep(800);
        // Up to one more frame may be decoded after Pause; any more would mean playback went on.
        assertTrue(frames(video) <= paused + 1);
        press(video, "Play");
        waitUntil(() -> AppContext.playback.ready && frames(video) == 8, "the end of the stream");
        // The time from the first Play covers the 800 ms wait while paused and the rest of the
        // eight frames, and must be at least 1400 ms.
        assertTrue(System.currentTimeMillis() - started >= 1400);
        press(video, "Menu");
        press(video, "Replay");
        waitUntil(() -> current() == video && command(video, "Play") != null && frames(video) == 1, "the first frame again");
        press(video, "Menu");
        press(video, "Cancel");
        listWith("Picture");
    }

    @Test
    public void aPictureItemShowsThePicture() {
        home();
        choose("Picture");
        VideoScreen picture = waitFor(VideoScreen.class);
        waitUntil(() -> field(picture, "image") != null, "the picture");
        press("Close");
        listWith("Picture");
    }

    @Test
    public void aRefusedHeaderShowsItsErrorAndReturnsToThePage() {
        home();
        choose("Large clip");
        assertEquals("The video is too large for this screen", waitFor(Alert.class, "Error").getString());
        listWith("Large clip");
    }

    @Test
    public void headersOfUnknownVersionsAreRefused() {
        home();
        VideoScreen video = new VideoScreen();
        // lower bytes of 128 and more belong to supported versions
        video.onPacket(header(0x05030080, 0x01000080));
        assertEquals(0, field(video, "errorCode"));
        video.onPacket(header(0x07000000, 0x01000000));
        // Each rejected header raises an error alert with its own message; dismissing the first
        // lets the second alert show.
        assertEquals("Unsupported video format. Please update the application", waitFor(Alert.class, "Error").getString());
        dismiss();
        video.onPacket(header(0x05030000, 0x00090000));
        assertEquals("Unsupported video format", waitFor(Alert.class, "Error").getString());
    }

    static byte[] header(int encoder, int stream) {
        // Writes both ints big-endian, the encoder at bytes 13 to 16 and the stream at 17 to 20;
        // 0x05030080 gives 05 03 00 80.
        byte[] packet = new byte[33];
        packet[3] = 16;
        packet[5] = 16;
        for (int i = 0; i < 4; i++) {
            packet[13 + i] = (byte) (encoder >> 24 - 8 * i);
            packet[17 + i] = (byte) (stream >> 24 - 8 * i);
        }
        return packet;
    }
}
