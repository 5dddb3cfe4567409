/*
 * Keeps a Hashtable of String keys and String values as one RMS record in the store named by
 * storeName, shared through a lazily created single instance. The constructor opens the store,
 * creating it if needed, and loads record 1 into entries when the store has any records. save
 * writes the table it is given, adding the record the first time and replacing record 1 after
 * that, and resets the store if the write fails. Records hold a char count followed by UTF key and
 * value pairs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

import calrarel.CalraRel;

final public class PersistentStringMap implements RecordComparator {
    private RecordStore store;

    /**
     * Filled only by load at construction; save writes its argument and does not change this
     * table.
     */
    public Hashtable entries = new Hashtable();

    private static PersistentStringMap instance;
    private static String storeName;

    static {
        CalraRel.classLoaded("c");
        storeName = "mh01.db";
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards, until
     * staticSuperCleaningRoutine clears it.
     */
    public final static PersistentStringMap getInstance() {
        if (instance == null) {
            instance = new PersistentStringMap();
        }
        return instance;
    }

    private PersistentStringMap() {
        /*
         * 1. Try to open the record store. 2. If something goes wrong,
         * we'll just allow this to fail.
         */
        try {
            // Any failure while opening or loading is swallowed, which leaves entries empty and
            // store possibly null.
            store = CalraRel.openRecordStore(storeName, true, "c");
            
            // A new, empty store has nothing to load.
            if (store.getNumRecords() <= 0) {
                return;
            }

            load();

        } catch (Throwable e) {

        }
    }

    /**
     * This will delete the store and re-open it empty.
     */
    public final void resetStore() {
        // Close, delete, then reopen with create set to true; any error along the way is only
        // printed.
        try {
            store.closeRecordStore();
            CalraRel.deleteRecordStore(storeName, "c");
            store = CalraRel.openRecordStore(storeName, true, "c");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Any write failure deletes the store and recreates it empty, so the saved data is lost; the
     * store stays open for later saves.
     */
    public final void save(Hashtable entries) {
        try {
            writeRecord(entries);
        } catch (Throwable e) {
            e.printStackTrace();
            resetStore();
        }
    }


    private void writeRecord(Hashtable table) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreFullException, RecordStoreException {
        byte[] record = this.serialize(table);

        // The first save adds the record and later saves overwrite record 1, which load also
        // reads.
        if (store.getNumRecords() == 0) {
            store.addRecord(record, 0, record.length);
        } else {
            store.setRecord(1, record, 0, record.length);
        }
    }

    /**
     * Format is: char number of entries, then a UTF key and a UTF value
     * for each entry.
     * 
     * @param table
     * @return
     */
    private byte[] serialize(Hashtable table) {
        ByteArrayOutputStream bint = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bint);

        try {
            // writeChar keeps only the low 16 bits, so the count field holds 0 to 65535.
            out.writeChar(table.size());

            for (Enumeration en = table.keys(); en.hasMoreElements();) {
                String key = (String) en.nextElement();
                String value = (String) table.get(key);

                          out.writeUTF(key);
                out.writeUTF(value);

            }
            
            // Closing the stream flushes everything into bint before its bytes are taken.
            out.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return bint.toByteArray();
    }

    public final void closeStore() {
        try {
            store.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    private void load() {
        try {
            byte[] record = store.getRecord(1);

            DataInputStream input = new DataInputStream(
                    new ByteArrayInputStream(record));

            // readChar returns the count as an unsigned value; a read error stops the loop and
            // keeps the pairs already loaded.
            int size = input.readChar();
            for (int i = 0; i < size; i++) {
                this.entries.put(input.readUTF(), input.readUTF());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reports every pair of records as equivalent.
     */
    public final int compare(byte[] rec1, byte[] rec2) {
        return PersistentStringMap.EQUIVALENT;
    }

    public static void staticClinitSuperClone(){CalraRel.classLoaded("c");storeName = "mh01.db";};
    /**
     * Clears the instance, so the next getInstance opens the store and loads again.
     */
    public static void staticSuperCleaningRoutine(){storeName=null;instance=null;};
}
