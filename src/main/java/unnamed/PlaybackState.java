package unnamed;

import calrarel.CalraRel;

/**
 * What VideoScreen reads of the playing item: the line it draws before a picture exists, whether
 * the app is paused, and whether the stream has ended.
 */
public class PlaybackState {
    static {
        CalraRel.classLoaded("bj");
    }

    public String title;
    public boolean streamEnded;
    public boolean appPaused;

    /** Nothing is held between actions, so the next one needs no preparation. */
    public void setup() {
    }

    public boolean isAppPaused() {
        return appPaused;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bj");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
