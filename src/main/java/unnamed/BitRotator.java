package unnamed;

import calrarel.CalraRel;

/**
 * Registered in ClassManager under "a"; no code calls it.
 */
public final class BitRotator {
    static {
        CalraRel.classLoaded("a");
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("a");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
