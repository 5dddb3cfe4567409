package unnamed;

import calrarel.CalraRel;

/**
 * Receives HtmlParser's events when the parser has no PageLoader to hand them to.
 */
public abstract class ParserEventSink {
    static {
        CalraRel.classLoaded("bk");
    }

    public abstract void handleEvent(int event);

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bk");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
