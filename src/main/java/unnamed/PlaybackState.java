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

    public String user;
    public boolean imageData;
    public boolean skipRequest;

    /** Nothing is held between actions, so the next one needs no preparation. */
    public void setup() {
    }

    public boolean isSkipRequest() {
        return skipRequest;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bj");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
