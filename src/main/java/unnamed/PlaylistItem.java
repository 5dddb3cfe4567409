package unnamed;

import java.util.Hashtable;

/**
 * One item of a playlist page: its attributes and where its raw text stands in the page source.
 */
public class PlaylistItem {
    private PageLoader page;
    private Hashtable attributes = new Hashtable();
    public int startIndex;
    public int endIndex;

    public PlaylistItem(PageLoader page) {
        this.page = page;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getAttribute(String name) {
        return (String) attributes.get(name);
    }

    /**
     * An item with an href opens it, a relative one joined to the page's base; a message item
     * shows its raw text.
     */
    public void open(String source) {
        String href = getAttribute("href");
        if (href != null) {
            if (href.indexOf("://") < 0 && page.getAttribute("base") != null) {
                href = page.getAttribute("base") + href;
            }
            AppContext.playbackState.title = getAttribute("title");
            AppContext.pageStack.openPage(href, PageStack.TYPE_NORMAL);
        } else {
            DialogScreen dialog = new DialogScreen(page);
            String title = getAttribute("title");
            dialog.createScreen(DialogScreen.TYPE_FORM, title != null ? title : "", null, AppContext.getString(39), 0);
            dialog.appendItem(source.substring(startIndex, Math.max(startIndex, endIndex + 1)).trim(), null);
            dialog.showAlertAndWait(null);
            dialog.hide();
        }
    }
}
