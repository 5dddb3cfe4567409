package unnamed;

import calrarel.CalraRel;

/**
 * basic information about a Snapshot
 */
public final class SnapshotRecord {

	// logical ID of snapshot
	public int id;

	// textual or generated title/name
	public String label;

	// length of the stored snapshot image.
	public int imageLength;
	public byte[] image;	

	static {
		CalraRel.classLoaded("g");
	}
	
	/**
	 * Keeps imageLength in step with image. A null array throws NullPointerException. The array is
	 * stored as given, not copied.
	 */
	public final void setImage(byte[] image) {
		this.image = image;
		this.imageLength = image.length;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("g");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
