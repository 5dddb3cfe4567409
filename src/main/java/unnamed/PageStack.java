/*
 * Keeps a navigation stack of PageLoader pages in a Vector, with currentPage as the page being
 * shown, and starts navigations through AppContext.browser behind a WaitScreen. openPageFull
 * resets the state, makes sure a wait screen exists and starts the browser request. pushPage adds
 * a page on top or, after reloadPage, points the current page at a new URL. popPage returns to the
 * page beneath and exits the application when none are left. A separate waitLock lets
 * awaitAutoDismiss block for up to two seconds until finishWait runs the stored callback.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

import calrarel.CalraRel;

public class PageStack {
   /**
    * Ordered bottom to top; the last element is the top page.
    */
   public Vector pages;
   public PageLoader currentPage;
   private Object guard;
   /**
    * Set by reloadPage and consumed by the next pushPage, which then updates currentPage instead
    * of adding an entry.
    */
   private boolean replacing;
   private WaitCallback callback;
   /**
    * Only the value "auto" has any effect, in awaitAutoDismiss.
    */
   private String callbackType;
   public String tag;
   public boolean enabled;
   public static int TYPE_NORMAL;
   public static int TYPE_BARRIER;
   public static int TYPE_ALERT;
   public static int STATE_IDLE;
   public static int STATE_LOADING;
   public static int STATE_ERROR;
   /**
    * Changed only through setState while not closed, and reset to STATE_IDLE by openPageFull and
    * showLoading.
    */
   private int state;
   private Object waitLock;
   private boolean waiting;
   public boolean closed;
   private WaitScreen waitScreen;
   /**
    * One-shot: the next hideWaitScreen clears it and leaves the wait screen up.
    */
   private boolean skipHide;
   /**
    * Set by skipNextHide and cleared by openPageFull; refreshIfPending does not clear it.
    */
   private boolean pendingRefresh;
   public static int STATE_DONE;
   /**
    * openPageFull resets it to TYPE_NORMAL; pushPage gives the current value to each new
    * PageLoader.
    */
   public int pageType;

   public PageStack() {
      this.replacing = false;
      this.skipHide = false;
      this.pendingRefresh = false;
      this.waitLock = new Object();
      this.pages = new Vector();
      this.currentPage = null;
      this.guard = new Object();
   }

   /**
    * Ignored while closed. The previous page is marked expired, asked to close and unloaded before
    * the new one loads. If load returns false, popPage removes the new page and reloads the one
    * beneath, or exits when the stack held only it.
    */
   public void pushPage(String url, String body) {
      if(!this.closed) {
         if(!this.replacing) {
            PageLoader page = new PageLoader(this, body, url, this.pageType);
            this.pages.addElement(page);
            if(this.currentPage != null) {
               this.currentPage.markExpired();
               this.currentPage.requestClose();
               this.currentPage.unload();
            }

            this.currentPage = page;
            if(!this.currentPage.load()) {
               this.popPage(this.currentPage);
            }

            this.refresh();
         } else {
            // Neither pages nor currentPage changes; the flag is cleared only after refresh, so
            // one reload affects exactly one pushPage.
            this.currentPage.setSource(url);
            this.refresh();
            this.replacing = false;
         }

      }
   }

   /**
    * The openPage call below starts a navigation whose pushPage then takes the replacing branch.
    */
   public void reloadPage(PageLoader page) {
      this.replacing = true;
      this.openPage(page.currentUrl, TYPE_NORMAL);
   }

   /**
    * The page need not be on top. After removal the new top becomes current and is loaded. When
    * the stack empties the application exits, and currentPage still refers to the removed page.
    */
   public void popPage(PageLoader page) {
      page.unload();
      this.pages.removeElement(page);
      if(this.pages.size() > 0) {
         Object last = this.pages.elementAt(this.pages.size() - 1);
         if(last != null) {
            this.currentPage = (PageLoader)last;
            this.currentPage.load();
         }
      } else {
         AppContext.exit();
      }

   }

   /**
    * With currentPage null, at least one page is required, because elementAt(size - 1) is read
    * without a size check.
    */
   public void showCurrentPage() {
      Object last;
      if(this.currentPage != null) {
         this.currentPage.load();
      } else {
         last = this.pages.elementAt(this.pages.size() - 1);
         if(last != null) {
            this.currentPage = (PageLoader)last;
            this.currentPage.load();
         }
      }

   }

   public void resume() {
      this.showCurrentPage();
   }

   /**
    * The current page is unloaded and every other page is reset. equals compares by identity
    * unless PageLoader overrides it.
    */
   public void pauseAll() {
      if(this.currentPage != null) {
         this.currentPage.unload();
      }

      for(int i = 0; i < this.pages.size(); ++i) {
         PageLoader page = (PageLoader)this.pages.elementAt(i);
         if(!page.equals(this.currentPage)) {
            page.reset();
         }
      }

   }

   /**
    * Acts only when the current page's "stack" attribute is "f". The page beneath becomes current
    * without being loaded.
    */
   public void removeFramePage() {
      String stack = this.currentPage.getAttribute("stack");
      if(stack != null && stack.equals("f")) {
         this.pages.removeElement(this.currentPage);
         this.currentPage.unload();
         this.currentPage = (PageLoader)this.pages.elementAt(this.pages.size() - 1);
      }

   }

   public int getPageCount() {
      return this.pages.size();
   }

   public PageLoader getTopPage() {
      // Vector.lastElement throws NoSuchElementException on an empty stack.
      return (PageLoader)this.pages.lastElement();
   }

   /**
    * Scans from the top down and stops at the first barrier page. The URL test runs first, so a
    * barrier page whose own URL matches still counts.
    */
   public boolean hasServicePage() {
      for(int i = this.pages.size() - 1; i >= 0; --i) {
         PageLoader page = (PageLoader)this.pages.elementAt(i);
         if(this.isServiceUrl(page.currentUrl)) {
            return true;
         }

         if(page.pageType == TYPE_BARRIER) {
            return false;
         }
      }

      return false;
   }

   // true when the URL's host ends with the service domain
   public boolean isServiceUrl(String url) {
      // The host is the text between "://" and the next "/". regionMatches ignores case and gives
      // false for a host shorter than the domain, whose leading dot lets only subdomains match. A
      // host carrying a port does not match.
      String domain = ".videoservice.example";
      int hostStart = url.indexOf("://");
      if(hostStart != -1) {
         hostStart += 3;
         int hostEnd = url.indexOf("/", hostStart);
         if(hostEnd != -1) {
            String host = url.substring(hostStart, hostEnd);
            return host.regionMatches(true, host.length() - domain.length(), domain, 0, domain.length());
         } else {
            // A URL with no path is read as the same URL with an empty one.
            return this.isServiceUrl(url + "/");
         }
      } else {
         return false;
      }
   }

   /**
    * pageType is assigned after openPageFull, which has just reset it to TYPE_NORMAL, so the given
    * type is kept for pages pushed afterwards.
    */
   public void openPage(String url, int pageType) {
      this.openPageFull(url, null, 0, 0, false, null, null, null);
      this.pageType = pageType;
   }

   /**
    * x, y and flag reach the browser only when body is null; with a body the two-argument navigate
    * is used.
    */
   public void openPageFull(String url, String body, int x, int y, boolean flag, WaitCallback callback, String callbackType, String tag) {
      this.pendingRefresh = false;
      this.pageType = TYPE_NORMAL;
      this.state = STATE_IDLE;
      this.closed = false;
      this.ensureWaitScreen();
      this.callback = callback;
      this.callbackType = callbackType;
      this.tag = tag;
      if(body != null) {
         AppContext.browser.navigate(url, body);
      } else {
         AppContext.browser.navigate(url, x, y, flag);
      }

   }

   public void showLoading() {
      this.state = STATE_IDLE;
      this.closed = false;
      this.ensureWaitScreen();
      AppContext.browser.navigate(null);
   }

   /**
    * Only STATE_LOADING and STATE_ERROR notify AppContext; the other states are stored silently.
    */
   public void setState(int state) {
      if(!this.closed) {
         this.state = state;
         if(this.state == STATE_LOADING || this.state == STATE_ERROR) {
            AppContext.notifyStateChanged();
         }

      }
   }

   /**
    * Clears a pending skipNextHide first, so the wait screen is hidden at once.
    */
   public void cancelHide() {
      this.skipHide = false;
      this.hideWaitScreen();
   }

   /**
    * AppContext.pageStack is the shared instance, not necessarily this one; the current page is
    * reloaded only while that one is closed and this stack holds exactly one page.
    */
   public void refresh() {
      this.hideWaitScreen();
      if(AppContext.pageStack.closed && this.getPageCount() == 1) {
         this.currentPage.load();
      }

   }

   /**
    * Acts only with a callback and callbackType "auto". If finishWait has not cleared waiting
    * within 2000 ms, or the wait ends with an exception, finishWait(true) runs on
    * AppContext.waitingPageStack.
    */
   public void awaitAutoDismiss() {
      if(this.callback != null && this.callbackType != null && this.callbackType.equals("auto")) {
         this.waiting = true;
         synchronized(this.waitLock) {
            try {
               this.waitLock.wait(2000L);
            } catch (Exception ex) {
            }
         }

         if(this.waiting) {
            AppContext.waitingPageStack.finishWait(true);
         }

      }
   }

   /**
    * waiting is cleared before notify so the two-second wait in awaitAutoDismiss does not repeat
    * finishWait. The callback runs after clearLoading, and only when invokeCallback is true.
    */
   public void finishWait(boolean invokeCallback) {
      this.waiting = false;
      synchronized(this.waitLock) {
         try {
            this.waitLock.notify();
         } catch (Exception ex) {
         }
      }

      AppContext.clearLoading();
      if(this.callback != null && invokeCallback) {
         this.callback.invoke();
      }

   }

   /**
    * STATE_DONE skips clearLoading. The message is shown for 2000 ms under
    * AppContext.getString(55) as its title.
    */
   public void showError(String message) {
      if(this.state == STATE_IDLE || this.state == STATE_LOADING || this.state == STATE_ERROR) {
         AppContext.clearLoading();
      }

      this.hideWaitScreen();
      AppContext.showMessage(AppContext.getString(55), message, AlertType.ERROR, 2000);
   }

   /**
    * While closed, pushPage and setState do nothing; openPageFull and showLoading clear the flag.
    */
   public void close() {
      this.closed = true;
      AppContext.browser.pause();
   }

   /**
    * Hides the wait screen and shows the current page, but leaves closed set.
    */
   public void reopen() {
      if(this.closed) {
         this.hideWaitScreen();
         this.showCurrentPage();
      }

   }

   /**
    * Keeps one wait screen at a time; mode 2 makes it a spinner with a back command, and start
    * launches its thread.
    */
   private void ensureWaitScreen() {
      if(this.waitScreen == null) {
         this.waitScreen = new WaitScreen();
         this.waitScreen.loadImage("/wait.png", 2);
         this.waitScreen.setMessage(AppContext.getString(48));
         this.waitScreen.start();
      }

   }

   private void hideWaitScreen() {
      if(this.skipHide) {
         this.skipHide = false;
      } else {
         if(this.waitScreen != null) {
            // The reference is dropped after stop so the next ensureWaitScreen builds a fresh
            // screen.
            this.waitScreen.stop();
            this.waitScreen = null;
         }

      }
   }

   public void setWaitMessage(String message) {
      if(this.waitScreen != null) {
         this.waitScreen.setMessage(message);
      }

   }

   /**
    * Arms the one-shot skip of hideWaitScreen and marks a refresh for refreshIfPending.
    */
   public void skipNextHide() {
      this.skipHide = true;
      this.pendingRefresh = true;
   }

   public void refreshIfPending() {
      if(this.pendingRefresh) {
         this.refresh();
      }

   }

   /**
    * Repeats the static initializer: it reports "bd" to CalraRel.classLoaded, then assigns the
    * type and state constants.
    */
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("bd");
      TYPE_NORMAL = 0;
      TYPE_BARRIER = 1;
      TYPE_ALERT = 2;
      STATE_IDLE = 0;
      STATE_LOADING = 1;
      STATE_ERROR = 2;
      STATE_DONE = 3;
   }

   public static void staticSuperCleaningRoutine() {
      TYPE_NORMAL = 0;
      TYPE_BARRIER = 0;
      TYPE_ALERT = 0;
      STATE_IDLE = 0;
      STATE_LOADING = 0;
      STATE_ERROR = 0;
      STATE_DONE = 0;
   }

   static {
      CalraRel.classLoaded("bd");
      TYPE_NORMAL = 0;
      TYPE_BARRIER = 1;
      TYPE_ALERT = 2;
      STATE_IDLE = 0;
      STATE_LOADING = 1;
      STATE_ERROR = 2;
      STATE_DONE = 3;
   }
}
