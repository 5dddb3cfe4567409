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

    public void setCurrent(Alert alert, Displayable next) {
        host().setCurrent(alert, next);
    }

    public Displayable getCurrent() {
        return host().getCurrent();
    }
}
