/*
 * Stores all snapshots as one serialized record, record 1 of a single record store: a char count,
 * then for each item an int id, a UTF label, an int image length and the image bytes.
 * loadSnapshots fills the shared static vector with ids, labels and lengths only; findSnapshot
 * scans the record again to return one entry with its bytes; saveSnapshots rewrites the whole
 * record, copying bytes from the old one for entries that hold none. Each method opens and closes
 * the store itself.
 */
package unnamed;

public final class SnapshotStore {
    static {
        calrarel.CalraRel.classLoaded("q");
    }
    private static String storeName = "wcsnap2.1.db";
    private static java.util.Vector snapshots = new java.util.Vector();
    
    public static final java.util.Vector getSnapshots() {
        return snapshots;
    }

    /**
     * Answers from the free space the store reports: 50000 available against 40000 required gives
     * true, equal values give false, a reported 0 gives true, and any error gives false.
     */
    public static final boolean hasSpaceFor(int spaceRequired) {
        try {
            javax.microedition.rms.RecordStore rs = calrarel.CalraRel.openRecordStore(storeName, true, "q");
            int size = rs.getSizeAvailable();
            rs.closeRecordStore();
            if (size == 0) return true;
            return (size > spaceRequired);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Appends to the static vector without clearing it first; an empty store leaves the vector as
     * it is.
     */
    public static final void loadSnapshots() throws Exception {
        javax.microedition.rms.RecordStore rs = calrarel.CalraRel.openRecordStore(storeName, true, "q");
        if (rs.getNumRecords() == 0) {
            rs.closeRecordStore();
            return;
        }
        byte[] bytes = rs.getRecord(1);
        java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(bytes);
        java.io.DataInputStream dis = new java.io.DataInputStream(bais);
        // The count is an unsigned 16-bit char, matching writeChar in saveSnapshots.
        int count = dis.readChar();
        for (int i=0; i<count; ++i) {
            unnamed.SnapshotRecord sr = new unnamed.SnapshotRecord();
            // The entry is added before its fields are read, so a truncated record throws with a
            // partly filled entry already in the vector.
            snapshots.addElement(sr);
            sr.id = dis.readInt();
            sr.label = dis.readUTF();
            int imageSize = dis.readInt();
            sr.imageLength = imageSize;
            byte[] image = new byte[imageSize];
            // The bytes are read only to move past them; the entry keeps just imageLength, and
            // findSnapshot fetches the bytes when they are needed.
            dis.readFully(image);
        }
        dis.close();
        rs.closeRecordStore();        
    }

    /**
     * Returns null for an empty store or an unknown id, and stops at the first entry whose id
     * matches.
     */
    public static final unnamed.SnapshotRecord findSnapshot(int id) throws Exception {
        javax.microedition.rms.RecordStore rs = calrarel.CalraRel.openRecordStore(storeName, true, "q");
        if (rs.getNumRecords() == 0) {
            rs.closeRecordStore();
            return null;
        }
        byte[] bytes = rs.getRecord(1);
        java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(bytes);
        java.io.DataInputStream dis = new java.io.DataInputStream(bais);
        int count = dis.readChar();
        unnamed.SnapshotRecord found = null;
        // Each earlier entry must be read in full to reach the next, so a lookup reads every image
        // stored before the match.
        for (int i=0; i<count; ++i) {
            unnamed.SnapshotRecord sr = new unnamed.SnapshotRecord();
            sr.id = dis.readInt();
            sr.label = dis.readUTF();
            int imageSize = dis.readInt();
            byte[] image = new byte[imageSize];
            dis.readFully(image);
            if (sr.id == id) {
                found = sr;
                sr.setImage(image);
                break;
            }
        }
        dis.close();
        rs.closeRecordStore();
        return found;
    }

    /**
     * Replaces the stored record with the given list. The whole record is built in memory first
     * because entries without image bytes are copied from the old record, which it overwrites.
     */
    public static final void saveSnapshots(java.util.Vector snapshots) throws Exception {
        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream dos = new java.io.DataOutputStream(baos);
		int count = snapshots.size();
		// writeChar keeps only the low 16 bits, so the count read back is correct only below
		// 65536.
		dos.writeChar(count); // number of items
		for (int i=0; i<count; ++i) {
			unnamed.SnapshotRecord sr = (unnamed.SnapshotRecord)snapshots.elementAt(i);
			dos.writeInt(sr.id);
			dos.writeUTF(sr.label);
			// The stored imageLength is written, not the length of the array, so the two must
			// agree for readers to stay aligned with the data that follows.
			dos.writeInt(sr.imageLength);
			byte[] image = sr.image;
			if (image == null) {
				// Entries loaded by loadSnapshots carry no bytes, so they are read from the
				// current record, which has not been overwritten yet.
				unnamed.SnapshotRecord found = SnapshotStore.findSnapshot(sr.id);
				if (found == null) throw new Exception("Unable to save "+sr.label);
				image = found.image;
			}
			dos.write(image);
		}
        javax.microedition.rms.RecordStore rs = null;
        try {
            // now close the datastream and write to RMS
			byte[] record = baos.toByteArray();
			// Record 1 is the one the readers fetch: added to an empty store, overwritten in place
			// otherwise, so a failed write leaves the old record.
			rs = calrarel.CalraRel.openRecordStore(storeName, true, "q");
			if (rs.getNumRecords() == 0) rs.addRecord(record, 0, record.length);
			else rs.setRecord(1, record, 0, record.length);
			dos.close();
		} catch (Throwable th) {
			// On failure the store is closed here and rs is set to null so the finally block skips
			// a second close; the cause's message goes into the new exception.
			if (rs!=null) rs.closeRecordStore();
			rs = null;
			throw new Exception("Error writing data to device: "+th.getMessage());
        } finally {
            if (rs != null) rs.closeRecordStore();
        }
    }

    public static void staticClinitSuperClone() {
        calrarel.CalraRel.classLoaded("q");
        storeName = "wcsnap2.1.db";
        snapshots = new java.util.Vector();
    }

    public static void staticSuperCleaningRoutine() {
        storeName = null;
        snapshots = null;
    }
}
