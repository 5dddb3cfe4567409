/*
 * Checks the suite's launcher: it lists four apps, each one starts on its own first screen, and an
 * app started again after Exit comes up with its static state reset.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

import com.nc.whoosh.cam.midp.WhooshCam;

import unnamed.App;
import unnamed.SplashScreen;
import unnamed.WhooshCamSplash;
import calrarel.CalraRel;

public class LauncherTest extends SuiteHarness {

    @Test
    public void theLauncherListsAndStartsEachApp() {
        assertEquals(4, launcher.size());
        launch("WebCams");
        waitFor(Form.class, "Welcome");
        // Ending the current app lets the next launch start from the launcher.
        CalraRel.current.notifyDestroyed();
        launch("Phone StreamFX");
        waitFor(SplashScreen.class);
        CalraRel.current.notifyDestroyed();
        launch("WhooshCam");
        waitFor(WhooshCamSplash.class);
        CalraRel.current.notifyDestroyed();
        launch("Video Portal");
        waitFor(List.class, "Menu");
    }

    @Test
    public void anAppStartedAgainAfterItsExitStartsAsNew() {
        AppTest.register("relauncher", "secret1");
        choose("Exit");
        waitFor(launcher);
        // Exit cleared App.texts, so the relaunch must load them again, and the menu and About
        // text show that it did.
        assertTrue(App.texts == null);

        launch("WebCams");
        List menu = waitFor(List.class, "WebCams");
        assertEquals("World", menu.getString(0));
        choose("About");
        assertTrue(text(waitFor(Form.class, "About")).contains("MobiGlaz"));
        press("OK");
        waitFor(menu);
    }
}
