package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

/**
 * Each name/value pair is one record encoded by encodePair; names are found by scanning every
 * record.
 */
public class RecordStoreHelper {
	/**
	 * record store where favorites are stored
	 */
	public static String FAVORITES_KEY;

	/**
	 * record store where application settings are stored
	 */
	public static String SETTINGS_KEY;

	/**
	 * name of the eula entry
	 */
	public static String EULA_KEY;

	/**
	 * name of the guid entry
	 */
	public static String GUID_KEY;

	/**
	 * name of the parental pin entry in the settings record store
	 */
	public static String PARENTAL_PIN_KEY;

	/**
	 * name of the last open entry
	 */
	public static String LAST_OPEN_KEY;

	static {
		CalraRel.classLoaded("bm");
		FAVORITES_KEY = "Favorites";
		SETTINGS_KEY = "Settings";
		EULA_KEY = "EULA";
		GUID_KEY = "GUID";
		PARENTAL_PIN_KEY = "Parental_PIN";
		LAST_OPEN_KEY = "Last_Open";
	}

	/**
	 * looks up a name value pair and removes it if found
	 * @return whether the record was found and removed
	 */
	public boolean removeRecord(String recordStore, String name) {
		// A missing name yields id 0; RMS record ids start at 1, so deleting id 0 throws and this
		// returns false.
		int recordId = operate(recordStore, false, 3, 0, null, name);
		return operate(recordStore, false, 1, recordId, null, null) > 0;
	}

	/**
	 * looks up the value of a name value pair
	 * @return the corresponding value
	 */
	public String readValue(String recordStore, String name) {
		int recordId = operate(recordStore, false, 3, 0, null, name);
		// 0 means the store or the name was not found; RMS ids start at 1, so 0 never names a real
		// record.
		if (recordId == 0) {
			return null;
		}
		byte[] data = readBytes(recordStore, recordId);
		if (data == null) {
			return null;
		}
		return decodePair(data, true);
	}

	/**
	 * writes a name value pair. either updates an existing name or adds a new
	 * one
	 */
	public boolean writeRecord(String recordStore, String name, String value) {
		byte[] data = encodePair(name, value);
		if (data == null) {
			return false;
		}
		// lookup the record with this name (so we may or may not add a new one)
		int recordId = operate(recordStore, false, 3, 0, null, name);
		// The lookup opens the store without create; the writes below pass create=true, so the
		// first write creates the store.
		if (recordId == 0) {
			// add new pair
			return operate(recordStore, true, 0, 0, data, null) > 0;
		} else {
			// set existing pair
			return operate(recordStore, true, 2, recordId, data, null) > 0;
		}
	}

	/**
	 * lists the names of all pairs contained in the record store
	 * @return record store contents
	 */
	public Vector listRecords(String recordStore) {
		Vector list = new Vector();
		RecordStore store = null;
		RecordEnumeration e = null;
		try {
			store = CalraRel.openRecordStore(recordStore, false, "bm");
			e = store.enumerateRecords(null, null, false);
			// Opened without create: a missing store throws and an empty list is returned. Only
			// names are collected; a record that fails to decode adds null.
			while (e.hasNextElement()) {
				// fetch this current pair
				list.addElement(decodePair(store.getRecord(e.nextRecordId()), false));
			}
		} catch (Exception ex) {
		}
		closeStore(store);
		return list;
	}

	/**
	 * adds (0), removes (1), updates (2) or looks up (3) a record
	 * @return 0 on failure, the found record id for a lookup, 1 otherwise
	 */
	private int operate(String recordStore, boolean create, int operation, int recordId, byte[] data, String name) {
		RecordStore store = null;
		boolean success = false;
		int matchId = 0;
		try {
			// Every call opens and closes the store, so readValue and removeRecord open it twice.
			store = CalraRel.openRecordStore(recordStore, create, "bm");
			switch (operation) {
				case 0: { // add a new pair
					store.addRecord(data, 0, data.length);
					success = true;
					break;
				}
				case 1: { // remove an existing pair
					store.deleteRecord(recordId);
					success = true;
					break;
				}
				case 2: { // update an existing pair
					store.setRecord(recordId, data, 0, data.length);
					success = true;
					break;
				}
				// Stops at the first record with this name if several share it.
				case 3: {
					// scan for this name
					RecordEnumeration e = store.enumerateRecords(null, null, false);
					while (e.hasNextElement()) {
						// fetch this current pair
						int id = e.nextRecordId();
						byte[] currentPair = store.getRecord(id);
						String currentName = decodePair(currentPair, false);
						if (currentName.compareTo(name) == 0) {
							// found it, this is just a lookup
							matchId = id;
							success = true;
							break;
						}
					}
				}
			} // switch
		} catch (Exception ex) {
		}
		closeStore(store);
		// A lookup returns the matching id, other operations 1; any exception, a missing store or
		// no match gives 0.
		return success == false ? 0 : operation == 3 ? matchId : 1;
	}

	/**
	 * reads bytes from a record
	 * @return data from record
	 */
	private byte[] readBytes(String recordStore, int recordId) {
		byte[] data = null;
		RecordStore store = null;
		try {
			store = CalraRel.openRecordStore(recordStore, false, "bm");
			data = store.getRecord(recordId);
		} catch (Exception ex) {
		}
		closeStore(store);
		return data;
	}

	/**
	 * closes any open store in a safe way
	 */
	private void closeStore(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * encodes name-value pair data
	 * @return encoded data as a byte array
	 */
	private byte[] encodePair(String name, String value) {
		byte[] data = null;
		// we will encode and decode the utf using a dataoutputstream
		ByteArrayOutputStream bytes = null;
		DataOutputStream dos = null;
		try {
			bytes = new ByteArrayOutputStream();
			dos = new DataOutputStream(bytes);
			// writeUTF writes a 2-byte length then modified UTF-8; a string over 65535 encoded
			// bytes, or a null, makes this return null.
			dos.writeUTF(name);
			dos.writeUTF(value);
			data = bytes.toByteArray();
			bytes.close();
			dos.close();
		} catch (Exception ex) {
			return null;
		}
		return data;
	}

	/**
	 * decodes name-value pair from byte array to its name or value
	 */
	private String decodePair(byte[] bytes, boolean retrieveValue) {
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		String name = null;
		String value = null;
		try {
			bais = new ByteArrayInputStream(bytes);
			dis = new DataInputStream(bais);
			// Both strings are read even when only the name is wanted; truncated data returns
			// null.
			name = dis.readUTF();
			value = dis.readUTF();
			bais.close();
			dis.close();
		} catch (Exception ex) {
			return null;
		}
		return retrieveValue == true ? value : name;
	}

	
	/**
	 * memory management
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bm");
		FAVORITES_KEY = "Favorites";
		SETTINGS_KEY = "Settings";
		EULA_KEY = "EULA";
		GUID_KEY = "GUID";
		PARENTAL_PIN_KEY = "Parental_PIN";
		LAST_OPEN_KEY = "Last_Open";
	}

	/**
	 * memory management
	 */
	public static void staticSuperCleaningRoutine() {
		FAVORITES_KEY = null;
		SETTINGS_KEY = null;
		EULA_KEY = null;
		GUID_KEY = null;
		PARENTAL_PIN_KEY = null;
		LAST_OPEN_KEY = null;
	}

	
};
