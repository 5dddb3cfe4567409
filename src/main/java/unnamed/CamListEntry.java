package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import calrarel.CalraRel;

/**
 * Entries live in the "camlist" record as a flat run of length-prefixed strings, three per entry
 * (name, description, category), ended by "#end".
 */
public final class CamListEntry
{
	public String name;
	public String description;
	public String category;
	
	public static Vector filters;
	
	public static DataInputStream reader = null;
	
	/**
	 * Only the part before the first '=' is kept. It is refused (false) when an existing filter
	 * starts with it, so duplicates and prefixes of stored keys are never added; an empty key is
	 * refused once any filter exists.
	 */
	public static boolean addFilter(String str) {
		if (null == filters) {
			filters = new Vector();
		}
		int i = str.indexOf("=");
		if (-1 != i) {
			str = str.substring(0, i);
		}
		for (int j = filters.size() - 1; j >= 0; j--) {
			String filter = (String)filters.elementAt(j);
			if (filter.startsWith(str)) {
				return false;
			}
		}
		filters.addElement(str);
		return true;
	}
	
	/**
	 * The counter i counts only the lines stored, so comment and blank lines do not shift which
	 * lines become categories. The record is rewritten as a whole, and an IOException discards
	 * the import.
	 */
	public static void importList(DataInputStream dis) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			String str = Utils.readLine(dis);
			for (int i = 0; null != str && !"#end".equals(str);) {
				str = str.trim();
				if (str.startsWith(";") || str.equals("")) {
					str = null;
				} else if (2 == i % 3) {
					// every third line holds the category, stored as its index
					str = "c=".concat(String.valueOf(Utils.findTag(App.countryCodes, str.toLowerCase())));
				}
				if (null != str) {
					Utils.writeString(baos, str);
					i++;
				}
				str = Utils.readLine(dis);
			}
			// The terminator lets readEntry stop. readUTF on the reading side expects the two-byte
			// length prefix that writeString writes.
			Utils.writeString(baos, "#end");
			Utils.writeRecord("camlist", baos.toByteArray());
			baos.close();
		}
		catch (IOException ex) {}
	}
	
	private static void openReader() {
		reader = new DataInputStream(new ByteArrayInputStream(Utils.readRecord("camlist")));
	}
	
	/**
	 * openReader must run first. Returns null at "#end", and on any read error, which also closes
	 * and drops the reader so every later call returns null.
	 */
	private static CamListEntry readEntry() {
		if (null != reader) {
			try {
				String str = reader.readUTF();
				if ("#end".equals(str)) {
					return null;
				}
				String description = reader.readUTF();
				String category = reader.readUTF();
				return new CamListEntry(str, description, category);
			}
			catch (IOException ex) {
				try {
					reader.close();
				}
				catch (IOException closeEx) {}
				reader = null;
			}
		}
		return null;
	}
	
	public final String toString() {
		return "";
	}
	
	private CamListEntry(String name, String description, String category) {
		this.name = name;
		this.description = description;
		this.category = category;
	}
	
	/**
	 * Empty or null fields become "*" so each entry still takes exactly three strings. The new
	 * entry is stored after the entries already stored, before the terminator.
	 */
	public static void appendEntry(String address, String description, String category) {
		String[] strs = new String[3];
		strs[0] = address;
		strs[1] = description;
		strs[2] = category;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			for (int i = 0; i < 3; i++) {
				String str = strs[i];
				if ((null == str) || ("".equals(str))) {
					str = "*";
				}
				Utils.writeString(baos, str);
			}
			byte[] src = baos.toByteArray();
			baos.close();
			byte[] dest = Utils.readRecord("camlist");
			byte[] combined = new byte[src.length + dest.length];
			// the "#end" terminator (its 2-byte length and 4 chars) stays last
			int end = dest.length - 6;
			System.arraycopy(dest, 0, combined, 0, end);
			System.arraycopy(src, 0, combined, end, src.length);
			System.arraycopy(dest, end, combined, end + src.length, 6);
			Utils.writeRecord("camlist", combined);
		}
		catch (IOException ex) {}
	}
	
	/**
	 * Slots 0 and 1 of the result stay null. Each later slot carries the count as name, the
	 * category text as description and "c=<index>" as category, sorted by index.
	 */
	public static CamListEntry[] getCategoryCounts() {
		openReader();
		Hashtable categories = new Hashtable();
		CamListEntry entry = readEntry();
		while (null != entry) {
			String value = Utils.getValue(entry.category, "c");
			int count = 1;
			Integer current = (Integer)categories.get(value);
			if (null != current) {
				count = current.intValue() + 1;
			}
			categories.put(value, new Integer(count));
			entry = readEntry();
		}
		CamListEntry[] list = new CamListEntry[categories.size() + 2];
		int index = 2;
		Enumeration keys = categories.keys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			int catCount = ((Integer)categories.get(key)).intValue();
			int nameIndex = Integer.parseInt(key);
			String catName = App.choiceTexts[nameIndex];
			list[index++] = new CamListEntry(String.valueOf(catCount), catName, "c=".concat(key));
		}
		return Utils.sortByCategory(2, list);
	}
	
	/**
	 * The category is compared with the text after "c=", so it must be the numeric index, e.g.
	 * "3".
	 */
	public static Vector findByCategory(String category) {
		openReader();
		Vector results = new Vector();
		for (CamListEntry entry = readEntry(); null != entry; entry = readEntry()) {
			if (Utils.getValue(entry.category, "c").equals(category)) {
				results.addElement(entry);
			}
		}
		return results;
	}
	
	/**
	 * An entry is listed when its name up to its first '=' (the whole name where there is none)
	 * equals a filter key, the key addFilter stores. Returns an empty vector when no filter was
	 * ever added.
	 */
	public static Vector findByFilters() {
		Vector results = new Vector();
		if (null != filters) {
			openReader();
			CamListEntry entry;
			for (entry = readEntry(); null != entry; entry = readEntry()) {
				int end = entry.name.indexOf("=");
				String key = (-1 == end) ? entry.name : entry.name.substring(0, end);
				for (int i = 0; i < filters.size(); i++) {
					String str = (String)filters.elementAt(i);
					if (key.equals(str)) {
						results.addElement(entry);
						break;
					}
				}
			}
		}
		return results;
	}
	
	public static Vector search() {
		CalraRel.out.println("todo search LIST");
		return null;
	}
	
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("w");
		reader = null;
	}
	
	public static void staticSuperCleaningRoutine() {
		filters = null;
		reader = null;
	}
	
	static {
		CalraRel.classLoaded("w");
		reader = null;
	}
}
