/*
 * Lists stored snapshots by label and lets the user open one on its own form, delete it after a
 * confirmation alert, or start a slideshow when there are at least two. It works on the vector
 * returned by SnapshotStore.getSnapshots, so a deletion changes that shared vector before
 * saveSnapshots writes it to storage. One commandAction serves the list, the image form and the
 * confirmation alert, and Back tells them apart by the Displayable it came from. With an empty
 * store a help screen is shown instead of the list.
 */
package unnamed;

public final class SnapshotListScreen implements javax.microedition.lcdui.CommandListener {
    private javax.microedition.lcdui.Displayable previousScreen;
    private javax.microedition.lcdui.List snapshotList;
    /**
     * The vector SnapshotStore.getSnapshots returns, not a copy, so removals here are seen by
     * every user of it.
     */
    private java.util.Vector snapshots;
    private javax.microedition.lcdui.Command backCommand = new javax.microedition.lcdui.Command("Back", javax.microedition.lcdui.Command.BACK, 0);
	private javax.microedition.lcdui.Command openCommand = new javax.microedition.lcdui.Command("Open", javax.microedition.lcdui.Command.ITEM, 1);   
	private javax.microedition.lcdui.Command slideShowCommand = new javax.microedition.lcdui.Command("Slide show", javax.microedition.lcdui.Command.ITEM, 2);
	private javax.microedition.lcdui.Command deleteCommand = new javax.microedition.lcdui.Command("Delete", javax.microedition.lcdui.Command.ITEM, 1);
	/**
	 * Yes and No are only attached to the confirmation alert.
	 */
	private javax.microedition.lcdui.Command yesCommand = new javax.microedition.lcdui.Command("Yes", javax.microedition.lcdui.Command.ITEM, 0);
	private javax.microedition.lcdui.Command noCommand = new javax.microedition.lcdui.Command("No", javax.microedition.lcdui.Command.ITEM, 1);

    static {
        calrarel.CalraRel.classLoaded("s");
    }
    
    public SnapshotListScreen(javax.microedition.lcdui.Displayable previousScreen) {
        super();
        this.previousScreen = previousScreen;
        this.snapshots = SnapshotStore.getSnapshots();
        // With no snapshots the list is never built, so snapshotList stays null and only the help
        // screen appears.
        if (this.snapshots.size() == 0) {
            unnamed.HelpScreens.create().showSnapshotHelp(this.previousScreen, com.nc.whoosh.cam.midp.WhooshCam.getDisplay());
            return;
        }
        this.showList();
    }
    
    private void showList() {
        int size = this.snapshots.size();
        String[] labels = new String[size];
        javax.microedition.lcdui.Image[] icons = new javax.microedition.lcdui.Image[size];
        for (int i=0; i<size; ++i) {
            // Row i shows record i of the vector, which is how a selected index maps back to its
            // record.
            labels[i] = ((unnamed.SnapshotRecord)snapshots.elementAt(i)).label;
            icons[i] = com.nc.whoosh.cam.midp.WhooshCam.snapIcon;
        }
        this.snapshotList = new javax.microedition.lcdui.List(new StringBuffer(String.valueOf(com.nc.whoosh.cam.midp.WhooshCam.appTitle)).append(" - snapshots").toString(), javax.microedition.lcdui.List.IMPLICIT, labels, icons);
        this.snapshotList.addCommand(this.backCommand);
		this.snapshotList.addCommand(this.openCommand);
        // A slideshow needs more than one item, so with a single snapshot the command is left off.
        if (size > 1) this.snapshotList.addCommand(this.slideShowCommand);
        // Selecting a row acts the same as Open.
        this.snapshotList.setSelectCommand(this.openCommand);
        this.snapshotList.setCommandListener(this);
        com.nc.whoosh.cam.midp.WhooshCam.getDisplay().setCurrent(this.snapshotList);
    }
    
    public final void commandAction(javax.microedition.lcdui.Command c, javax.microedition.lcdui.Displayable d) {
        // let CalraRel preview the command first
        if (calrarel.CalraRel.previewCommandAction(this, c, d)) return;
        
        if (c == this.backCommand) {
            // Back from the list leaves to the previous screen; Back from the image form returns
            // to the list.
            if (d == this.snapshotList) com.nc.whoosh.cam.midp.WhooshCam.getDisplay().setCurrent(this.previousScreen); else com.nc.whoosh.cam.midp.WhooshCam.getDisplay().setCurrent(this.snapshotList);
        } else if (c == this.openCommand) {
            // get selected item
            int index = this.snapshotList.getSelectedIndex();
            // -1 means no row is selected.
            if (index == -1) return;
            try {
                unnamed.SnapshotRecord sr = (unnamed.SnapshotRecord)this.snapshots.elementAt(index);
                calrarel.CalraRel.out.println("Opening snapshot ID: "+sr.id);

                // load image bytes
                unnamed.SnapshotRecord snap = SnapshotStore.findSnapshot(sr.id);
                
                javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(com.nc.whoosh.cam.midp.WhooshCam.appTitle);
                // The vector entry holds only the id, label and length; the bytes come from the
                // store lookup just above.
                byte[] bytes = snap.image;
                calrarel.CalraRel.out.println("Snapshot size: "+bytes.length);
                // A decode failure, or a lookup that found nothing, ends in the catch below, which
                // shows the error.
                javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(bytes, 0, bytes.length);
                // The label serves as both the item label and the alternate text.
                form.append(new javax.microedition.lcdui.ImageItem(snap.label, image, javax.microedition.lcdui.ImageItem.LAYOUT_CENTER, snap.label));
                form.addCommand(this.backCommand);
				form.addCommand(this.deleteCommand);
                form.setCommandListener(this);
                com.nc.whoosh.cam.midp.WhooshCam.getDisplay().setCurrent(form);
            } catch (Throwable th) {
                th.printStackTrace();
                com.nc.whoosh.cam.midp.WhooshCam.showError(th.getMessage(), 0);
            }
		} else if (c == this.deleteCommand) {
			// Delete is offered only on the image form, so the list's selected row still names the
			// snapshot being viewed.
			this.showConfirm("Are you sure you want to delete this item");
		} else if (c == this.yesCommand) {
			// The index is read from the list, which still highlights the snapshot that was
			// opened.
			int index = this.snapshotList.getSelectedIndex();
			Object removed = snapshots.elementAt(index);
			snapshots.removeElementAt(index);
			// open list
			if (snapshots.size() != 0) this.showList();
			// The list is rebuilt before saving. A failed save puts the item back, as the store
			// still holds it, and tells the user.
			try {
                SnapshotStore.saveSnapshots(this.snapshots);
			} catch (Exception ex) {
                ex.printStackTrace();
                snapshots.insertElementAt(removed, index);
                com.nc.whoosh.cam.midp.WhooshCam.showError(ex.getMessage(), 0);
			}
			// After the last snapshot is deleted there is no list to return to, so control goes to
			// the previous screen.
			if (snapshots.size() == 0) com.nc.whoosh.cam.midp.WhooshCam.getDisplay().setCurrent(this.previousScreen);
        } else if (c == this.noCommand) {
			// No returns to the unchanged list.
			com.nc.whoosh.cam.midp.WhooshCam.getDisplay().setCurrent(this.snapshotList);
        } else if (c == this.slideShowCommand) {
			// The slideshow returns to this list, not to the previous screen, when it stops.
			new SlideshowCanvas(this.snapshots, this.snapshotList);
		}
    }
	
	private void showConfirm(String msg) {
		// Adding commands to the alert replaces its default dismiss command, so Yes and No come
		// back through commandAction.
		javax.microedition.lcdui.Alert a = new javax.microedition.lcdui.Alert("Delete", msg, null, javax.microedition.lcdui.AlertType.CONFIRMATION);
		a.addCommand(this.yesCommand);
		a.addCommand(this.noCommand);
		a.setCommandListener(this);
		com.nc.whoosh.cam.midp.WhooshCam.getDisplay().setCurrent(a);
	}

    public static void staticClinitSuperClone() {
        calrarel.CalraRel.classLoaded("s");
    }

    public static void staticSuperCleaningRoutine() {}
}
