package calrarel;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The apps' Display: every app shows its screens on the host's one Display.
 */
public class FakeDisplay {
    private static FakeDisplay instance;

    private FakeDisplay() {
    }

    public static FakeDisplay getDisplay(FakeMIDlet midlet) {
        if (instance == null) {
            instance = new FakeDisplay();
        }
        return instance;
    }

    private static Display host() {
        return Display.getDisplay(CalraRel.instance);
    }

    public void setCurrent(Displayable displayable) {
        host().setCurrent(displayable);
    }

    /**
     * The host shows a Displayable in turn on its event thread, but an alert with its next screen
     * at once, so an alert would be covered by a screen asked for just before it; both go in turn.
     */
    public void setCurrent(Alert alert, Displayable next) {
        host().setCurrent(next);
        host().setCurrent(alert);
    }

    public Displayable getCurrent() {
        return host().getCurrent();
    }
}
