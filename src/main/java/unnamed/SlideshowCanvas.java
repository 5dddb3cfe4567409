/*
 * Full-screen canvas that cycles through a vector of snapshot records on its own thread, loading
 * each image from SnapshotStore, showing it for 5 seconds and then moving to the next, wrapping to
 * the first after the last. The constructor makes the canvas current and starts the thread.
 * commandAction sets the volatile stopped flag that ends the loop and returns to the screen it was
 * given. Key events are forwarded to CalraRel's global handlers.
 */
package unnamed;

public final class SlideshowCanvas extends javax.microedition.lcdui.Canvas implements java.lang.Runnable, javax.microedition.lcdui.CommandListener, calrarel.misc.PublicKeys { private java.util.Vector items;
    /**
     * Volatile because commandAction writes it on the UI thread while run() polls it; a stop is
     * noticed only after the current sleep ends.
     */
    private volatile boolean stopped;
    private javax.microedition.lcdui.Displayable returnScreen;
    private javax.microedition.lcdui.Command backCommand = new javax.microedition.lcdui.Command("Back", javax.microedition.lcdui.Command.BACK, 0);
    /**
     * Written by the worker thread and read by paint; each slide replaces the whole image.
     */
    private javax.microedition.lcdui.Image currentImage;

    static {
        calrarel.CalraRel.classLoaded("p");
    }
    
    public SlideshowCanvas(java.util.Vector items, javax.microedition.lcdui.Displayable returnScreen) {
        super();
        this.items = items;
        this.returnScreen = returnScreen;
        super.setTitle(new StringBuffer(String.valueOf(com.nc.whoosh.cam.midp.WhooshCam.appTitle)).append(" - Slideshow").toString());
        super.addCommand(backCommand);
        super.setCommandListener(this);
        com.nc.whoosh.cam.midp.WhooshCam.getDisplay().setCurrent(this);
        new Thread(this).start();
    }
    
    public final void paint(javax.microedition.lcdui.Graphics g) {
        // The canvas size, so a partial repaint draws the same picture within its clip.
        int cw = getWidth();
        int ch = getHeight();
        int cx = g.getClipX();
        int cy = g.getClipY();
        
        g.setColor(0);
        // The whole canvas is filled black first, so a smaller image leaves nothing of the
        // previous one at the edges.
        g.fillRect(0, 0, cw, ch);
        if (this.currentImage != null) {
            // Anchored at its centre, the image sits in the middle of the canvas, and a larger
            // image is cropped equally on both sides.
            g.drawImage(this.currentImage, cw / 2, ch / 2, javax.microedition.lcdui.Graphics.HCENTER | javax.microedition.lcdui.Graphics.VCENTER);
        }        
    }
    
    public final void run() {
        // The index of the record to show next; it moves on before the image is decoded.
        int index = 0;
        while (!this.stopped) {
            unnamed.SnapshotRecord sr = (unnamed.SnapshotRecord)this.items.elementAt(index);
            try {
                // load image bytes
                unnamed.SnapshotRecord snap = SnapshotStore.findSnapshot(sr.id);
                // Wraps after the last item: with 3 items the index runs 0, 1, 2, 0.
                if (index + 1 < this.items.size()) ++index; else index = 0;
                byte[] bytes = snap.image;
                this.currentImage = javax.microedition.lcdui.Image.createImage(bytes, 0, bytes.length);
                this.repaint();
                // Each slide stays 5000 ms, which also bounds how long a stop request waits.
                Thread.sleep(5000);
            } catch (Exception ex) {
                // Any failure, such as an interrupted sleep or bytes that cannot be decoded, ends
                // the slideshow and returns to the previous screen.
                ex.printStackTrace();
                com.nc.whoosh.cam.midp.WhooshCam.getDisplay().setCurrent(this.returnScreen);
                return;
            }
        }
    }
    
    public final void commandAction(javax.microedition.lcdui.Command c, javax.microedition.lcdui.Displayable d) {
        // let CalraRel preview the command first
        if (calrarel.CalraRel.previewCommandAction(this, c, d)) return;
        // Every command that CalraRel does not consume ends the loop. Back is the only one added.
        this.stopped = true;
        com.nc.whoosh.cam.midp.WhooshCam.getDisplay().setCurrent(this.returnScreen);
    }

    public static void staticClinitSuperClone() {
        calrarel.CalraRel.classLoaded("p");
    }

    public void keyPressed(int keyCode) {
        // Key events go to CalraRel's global handlers; the __ methods below do nothing.
        calrarel.CalraRel.globalKeyPressed(this, keyCode);
    }

    public void __keyPressed(int k) {}

    public void keyRepeated(int keyCode) {
        calrarel.CalraRel.globalKeyRepeated(this, keyCode);
    }

    public void __keyRepeated(int k) {}

    public void keyReleased(int keyCode) {
        calrarel.CalraRel.globalKeyReleased(this, keyCode);
    }

    public void __keyReleased(int k) {}

    public static void staticSuperCleaningRoutine() {}
}
