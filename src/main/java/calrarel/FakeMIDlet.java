package calrarel;

/**
 * Base class of the suite's apps. It is no MIDlet: the host makes only CalraRel, which starts the
 * chosen app and forwards its own life cycle to it.
 */
public abstract class FakeMIDlet {
    public abstract void startApp();

    public abstract void pauseApp();

    public abstract void destroyApp(boolean unconditional);

    public String getAppProperty(String key) {
        return CalraRel.instance.getAppProperty(key);
    }

    public void notifyDestroyed() {
        CalraRel.appExited(this);
    }
}
