/*
 * Maps a string key to one of 54 classes and invokes a static method on that class: one entry
 * point calls the class's staticClinitSuperClone, the other its staticSuperCleaningRoutine. Both
 * methods walk the same key list in the same order, so a key that reaches a class in one reaches
 * that same class in the other. No state is held here, and neither method requires the other to be
 * called first, so any pairing or ordering of the two calls is up to the caller. The keys are a
 * mix of short strings, plain class names and fully qualified names, each matched exactly as
 * written.
 */
package calrarel;

import com.telrivia.fullscreen.FullCn;
import com.nc.whoosh.cam.Buddy;
import com.nc.whoosh.cam.CaptureFrame;
import com.nc.whoosh.cam.midp.WhooshCam;

import unnamed.App;
import unnamed.AppContext;
import unnamed.PhoneStreamFX;
import unnamed.ContinueLoginTask;
import unnamed.ContinueEyeLoginTask;
import unnamed.BitRotator;
import unnamed.ChatScreen;
import unnamed.DialogScreen;
import unnamed.WaitScreen;
import unnamed.PageStack;
import unnamed.HomeMenu;
import unnamed.HtmlParser;
import unnamed.PageFetcher;
import unnamed.CommandDispatcher;
import unnamed.PlaybackSession;
import unnamed.PlaybackState;
import unnamed.ParserEventSink;
import unnamed.PageLoader;
import unnamed.RecordStoreHelper;
import unnamed.SplashScreen;
import unnamed.Base64Util;
import unnamed.CameraCanvas;
import unnamed.UrlFetcher;
import unnamed.StringFetcher;
import unnamed.SpinnerCanvas;
import unnamed.SpinnerTask;
import unnamed.CameraViewCanvas;
import unnamed.PersistentStringMap;
import unnamed.SnapshotPreview;
import unnamed.NamedCount;
import unnamed.ServiceProxy;
import unnamed.SnapshotRecord;
import unnamed.Session;
import unnamed.NamedBlob;
import unnamed.ServiceFactory;
import unnamed.WhooshCamSplash;
import unnamed.GaugeAnimator;
import unnamed.HelpScreens;
import unnamed.GatewayClient;
import unnamed.Marshaller;
import unnamed.SlideshowCanvas;
import unnamed.SnapshotStore;
import unnamed.BuddyListScreen;
import unnamed.SnapshotListScreen;
import unnamed.LoginScreen;
import unnamed.HttpDownloader;
import unnamed.CamListEntry;
import unnamed.ImageViewCanvas;
import unnamed.Utils;
import unnamed.VideoScreen;

/**
 * Declared abstract with only static members, so it cannot be instantiated directly; callers use
 * ClassManager.reinitClass and ClassManager.cleanClass. Adding a class means adding a branch with
 * the same key to both methods, otherwise one of the two calls does nothing for that class while
 * the other still works.
 */
public abstract class ClassManager {
    /**
     * Compares className against each key in turn with String.equals and calls
     * staticClinitSuperClone on the first class that matches. The else-if chain stops there, and
     * since every key is distinct, at most one method runs per call. Matching is exact and
     * case-sensitive, so "app" does not reach App, and "Buddy" does not reach Buddy, whose key is
     * "com.nc.whoosh.cam.Buddy". An unmatched key such as "Unknown" runs through all 54 tests and
     * returns without effect or error. A null className throws NullPointerException at the first
     * equals call. The method returns void, so callers cannot tell a hit from a miss.
     */
    public static void reinitClass(String className) {
        // Lookup cost grows with a key's position in the chain: "a" matches after one comparison,
        // while "PhoneStreamFX", the last key, needs 54, and a miss always costs all 54. Any
        // exception thrown by the invoked static method propagates out of reinitClass unchanged,
        // since nothing here catches it. Putting a frequently used key earlier shortens its lookup
        // without changing which class it reaches, because keys never overlap.
        if (className.equals("a")) BitRotator.staticClinitSuperClone();
        else
        if (className.equals("b")) ChatScreen.staticClinitSuperClone();
        else
        if (className.equals("c")) PersistentStringMap.staticClinitSuperClone();
        else
        if (className.equals("com.nc.whoosh.cam.Buddy")) Buddy.staticClinitSuperClone();
        else
        if (className.equals("com.nc.whoosh.cam.CaptureFrame")) CaptureFrame.staticClinitSuperClone();
        else
        if (className.equals("com.nc.whoosh.cam.midp.WhooshCam")) WhooshCam.staticClinitSuperClone();
        else
        if (className.equals("d")) SnapshotPreview.staticClinitSuperClone();
        else
        if (className.equals("e")) NamedCount.staticClinitSuperClone();
        else
        if (className.equals("f")) ServiceProxy.staticClinitSuperClone();
        else
        if (className.equals("g")) SnapshotRecord.staticClinitSuperClone();
        else
        if (className.equals("h")) Session.staticClinitSuperClone();
        else
        if (className.equals("i")) NamedBlob.staticClinitSuperClone();
        else
        if (className.equals("j")) ServiceFactory.staticClinitSuperClone();
        else
        if (className.equals("k")) WhooshCamSplash.staticClinitSuperClone();
        else
        if (className.equals("l")) GaugeAnimator.staticClinitSuperClone();
        else
        if (className.equals("m")) HelpScreens.staticClinitSuperClone();
        else
        if (className.equals("n")) GatewayClient.staticClinitSuperClone();
        else
        if (className.equals("o")) Marshaller.staticClinitSuperClone();
        else
        if (className.equals("p")) SlideshowCanvas.staticClinitSuperClone();
        else
        if (className.equals("q")) SnapshotStore.staticClinitSuperClone();
        else
        if (className.equals("r")) BuddyListScreen.staticClinitSuperClone();
        else
        if (className.equals("s")) SnapshotListScreen.staticClinitSuperClone();
        else
        if (className.equals("t")) LoginScreen.staticClinitSuperClone();
        else
        if (className.equals("v")) HttpDownloader.staticClinitSuperClone();
        else
        if (className.equals("w")) CamListEntry.staticClinitSuperClone();
        else
        if (className.equals("App")) App.staticClinitSuperClone();
        else
        if (className.equals("x")) ImageViewCanvas.staticClinitSuperClone();
        else
        if (className.equals("y")) Utils.staticClinitSuperClone();
        else
        if (className.equals("z")) VideoScreen.staticClinitSuperClone();
        else
        if (className.equals("ba")) DialogScreen.staticClinitSuperClone();
        else
        if (className.equals("com.telrivia.fullscreen.FullCn")) FullCn.staticClinitSuperClone();
        else
        if (className.equals("bc")) WaitScreen.staticClinitSuperClone();
        else
        if (className.equals("bd")) PageStack.staticClinitSuperClone();
        else
        if (className.equals("be")) HomeMenu.staticClinitSuperClone();
        else
        if (className.equals("bf")) HtmlParser.staticClinitSuperClone();
        else
        if (className.equals("bg")) PageFetcher.staticClinitSuperClone();
        else
        if (className.equals("bh")) CommandDispatcher.staticClinitSuperClone();
        else
        if (className.equals("bi")) PlaybackSession.staticClinitSuperClone();
        else
        if (className.equals("bj")) PlaybackState.staticClinitSuperClone();
        else
        if (className.equals("bk")) ParserEventSink.staticClinitSuperClone();
        else
        if (className.equals("bl")) PageLoader.staticClinitSuperClone();
        else
        if (className.equals("bm")) RecordStoreHelper.staticClinitSuperClone();
        else
        if (className.equals("OJV")) AppContext.staticClinitSuperClone();
        else
        if (className.equals("bn")) SpinnerTask.staticClinitSuperClone();
        else
        if (className.equals("bo")) ContinueLoginTask.staticClinitSuperClone();
        else
        if (className.equals("bp")) SplashScreen.staticClinitSuperClone();
        else
        if (className.equals("bq")) Base64Util.staticClinitSuperClone();
        else
        if (className.equals("br")) ContinueEyeLoginTask.staticClinitSuperClone();
        else
        if (className.equals("bs")) CameraCanvas.staticClinitSuperClone();
        else
        if (className.equals("bt")) UrlFetcher.staticClinitSuperClone();
        else
        if (className.equals("bu")) StringFetcher.staticClinitSuperClone();
        else
        if (className.equals("bv")) SpinnerCanvas.staticClinitSuperClone();
        else
        if (className.equals("bw")) CameraViewCanvas.staticClinitSuperClone();
        else
        if (className.equals("PhoneStreamFX")) PhoneStreamFX.staticClinitSuperClone();
    }

    /**
     * Mirrors reinitClass branch for branch but calls staticSuperCleaningRoutine instead, using
     * the identical key list and order. The same rules hold: exact case-sensitive matching, at
     * most one call per invocation, a silent no-op for an unknown key, and NullPointerException
     * for a null className. The two chains are separate copies, so a key added to or changed in
     * only one of them makes the two methods send the same string to different places, or to
     * nowhere.
     */
    public static void cleanClass(String className) {
        // As in reinitClass, the first test is for "a" and the last for "PhoneStreamFX". A hit on
        // "OJV", the 43rd key, costs 43 comparisons before AppContext.staticSuperCleaningRoutine
        // runs. Exceptions from the called routine are not caught here and reach the caller of
        // cleanClass directly.
        if (className.equals("a")) BitRotator.staticSuperCleaningRoutine();
        else
        if (className.equals("b")) ChatScreen.staticSuperCleaningRoutine();
        else
        if (className.equals("c")) PersistentStringMap.staticSuperCleaningRoutine();
        else
        if (className.equals("com.nc.whoosh.cam.Buddy")) Buddy.staticSuperCleaningRoutine();
        else
        if (className.equals("com.nc.whoosh.cam.CaptureFrame")) CaptureFrame.staticSuperCleaningRoutine();
        else
        if (className.equals("com.nc.whoosh.cam.midp.WhooshCam")) WhooshCam.staticSuperCleaningRoutine();
        else
        if (className.equals("d")) SnapshotPreview.staticSuperCleaningRoutine();
        else
        if (className.equals("e")) NamedCount.staticSuperCleaningRoutine();
        else
        if (className.equals("f")) ServiceProxy.staticSuperCleaningRoutine();
        else
        if (className.equals("g")) SnapshotRecord.staticSuperCleaningRoutine();
        else
        if (className.equals("h")) Session.staticSuperCleaningRoutine();
        else
        if (className.equals("i")) NamedBlob.staticSuperCleaningRoutine();
        else
        if (className.equals("j")) ServiceFactory.staticSuperCleaningRoutine();
        else
        if (className.equals("k")) WhooshCamSplash.staticSuperCleaningRoutine();
        else
        if (className.equals("l")) GaugeAnimator.staticSuperCleaningRoutine();
        else
        if (className.equals("m")) HelpScreens.staticSuperCleaningRoutine();
        else
        if (className.equals("n")) GatewayClient.staticSuperCleaningRoutine();
        else
        if (className.equals("o")) Marshaller.staticSuperCleaningRoutine();
        else
        if (className.equals("p")) SlideshowCanvas.staticSuperCleaningRoutine();
        else
        if (className.equals("q")) SnapshotStore.staticSuperCleaningRoutine();
        else
        if (className.equals("r")) BuddyListScreen.staticSuperCleaningRoutine();
        else
        if (className.equals("s")) SnapshotListScreen.staticSuperCleaningRoutine();
        else
        if (className.equals("t")) LoginScreen.staticSuperCleaningRoutine();
        else
        if (className.equals("v")) HttpDownloader.staticSuperCleaningRoutine();
        else
        if (className.equals("w")) CamListEntry.staticSuperCleaningRoutine();
        else
        if (className.equals("App")) App.staticSuperCleaningRoutine();
        else
        if (className.equals("x")) ImageViewCanvas.staticSuperCleaningRoutine();
        else
        if (className.equals("y")) Utils.staticSuperCleaningRoutine();
        else
        if (className.equals("z")) VideoScreen.staticSuperCleaningRoutine();
        else
        if (className.equals("ba")) DialogScreen.staticSuperCleaningRoutine();
        else
        if (className.equals("com.telrivia.fullscreen.FullCn")) FullCn.staticSuperCleaningRoutine();
        else
        if (className.equals("bc")) WaitScreen.staticSuperCleaningRoutine();
        else
        if (className.equals("bd")) PageStack.staticSuperCleaningRoutine();
        else
        if (className.equals("be")) HomeMenu.staticSuperCleaningRoutine();
        else
        if (className.equals("bf")) HtmlParser.staticSuperCleaningRoutine();
        else
        if (className.equals("bg")) PageFetcher.staticSuperCleaningRoutine();
        else
        if (className.equals("bh")) CommandDispatcher.staticSuperCleaningRoutine();
        else
        if (className.equals("bi")) PlaybackSession.staticSuperCleaningRoutine();
        else
        if (className.equals("bj")) PlaybackState.staticSuperCleaningRoutine();
        else
        if (className.equals("bk")) ParserEventSink.staticSuperCleaningRoutine();
        else
        if (className.equals("bl")) PageLoader.staticSuperCleaningRoutine();
        else
        if (className.equals("bm")) RecordStoreHelper.staticSuperCleaningRoutine();
        else
        if (className.equals("OJV")) AppContext.staticSuperCleaningRoutine();
        else
        if (className.equals("bn")) SpinnerTask.staticSuperCleaningRoutine();
        else
        if (className.equals("bo")) ContinueLoginTask.staticSuperCleaningRoutine();
        else
        if (className.equals("bp")) SplashScreen.staticSuperCleaningRoutine();
        else
        if (className.equals("bq")) Base64Util.staticSuperCleaningRoutine();
        else
        if (className.equals("br")) ContinueEyeLoginTask.staticSuperCleaningRoutine();
        else
        if (className.equals("bs")) CameraCanvas.staticSuperCleaningRoutine();
        else
        if (className.equals("bt")) UrlFetcher.staticSuperCleaningRoutine();
        else
        if (className.equals("bu")) StringFetcher.staticSuperCleaningRoutine();
        else
        if (className.equals("bv")) SpinnerCanvas.staticSuperCleaningRoutine();
        else
        if (className.equals("bw")) CameraViewCanvas.staticSuperCleaningRoutine();
        else
        if (className.equals("PhoneStreamFX")) PhoneStreamFX.staticSuperCleaningRoutine();
    }

}
