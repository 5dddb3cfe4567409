/*
 * Static helpers used across the program: each named RecordStore holds one data record, lines are
 * read from streams, strings are written with a length prefix, text is URL-encoded,
 * three-character codes are looked up and cropped as image strips, key=value pairs are read from
 * tags, and CamListEntry arrays are sorted. writeRecord adds a record when the store is empty and
 * otherwise overwrites record 1, which readRecord returns. Failures are swallowed: readers return
 * null and writers return normally.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import calrarel.CalraRel;

public final class Utils
{
	/**
	 * Catching Exception also absorbs the NullPointerException when rs is null because opening
	 * failed.
	 */
	private static void closeStore(RecordStore rs) {
		try {
			rs.closeRecordStore();
		}
		catch (Exception ex) {}
	}
	
	/**
	 * Returns null when the store has no records or any store error occurs; otherwise it returns
	 * the bytes of record 1.
	 */
	public static byte[] readRecord(String name) {
		RecordStore rs = null;
		try {
			rs = CalraRel.openRecordStore(name, true, "y");
		}
		catch (RecordStoreNotFoundException ex) {
			return null;
		}
		catch (RecordStoreException ex) {
			closeStore(rs);
			return null;
		}
		byte[] recData;
		try {
			if (0 == rs.getNumRecords()) {
				closeStore(rs);
				return null;
			}
			recData = rs.getRecord(1);
		}
		catch (RecordStoreException ex) {
			closeStore(rs);
			return null;
		}
		closeStore(rs);
		return recData;
	}
	
	public static void writeRecord(String name, byte[] data) {
		RecordStore rs = null;
		try {
			rs = CalraRel.openRecordStore(name, true, "y");
			if (0 == rs.getNumRecords()) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
			closeStore(rs);
		}
		catch (RecordStoreException ex) {
			closeStore(rs);
		}
	}
	
	/**
	 * Each byte becomes one char, and bytes below 32, such as '\r', are dropped. End of stream
	 * returns the last line without '\n', then null.
	 */
	public static String readLine(DataInputStream dis) {
		StringBuffer result = new StringBuffer();
		try {
			int b;
			while ('\n' != (b = dis.read())) {
				if (-1 == b) {
					return 0 == result.length() ? null : result.toString();
				}
				if (b >= 32) {
					result.append((char)b);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return result.toString();
	}
	
	/**
	 * Bubble sort, ascending by the numeric "c" value in category, over entries from startIndex
	 * on; slots before startIndex may be null and are never read. Each pass runs from the end
	 * down, and passes repeat until one makes no swap. Field contents are swapped instead of array
	 * slots, so every object stays in its slot.
	 */
	public static CamListEntry[] sortByCategory(int startIndex, CamListEntry[] entries) {
		for (;;) {
			boolean swapped = false;
			int i = entries.length - 1;
			while (i > startIndex) {
				String valueA = Utils.getValue(entries[i].category, "c");
				String valueB = Utils.getValue(entries[i - 1].category, "c");
				if (Integer.parseInt(valueA) < Integer.parseInt(valueB)) {
					String savedName = entries[i].name;
					String savedDesc = entries[i].description;
					String savedCat = entries[i].category;
					entries[i].name = entries[i - 1].name;
					entries[i].description = entries[i - 1].description;
					entries[i].category = entries[i - 1].category;
					entries[i - 1].name = savedName;
					entries[i - 1].description = savedDesc;
					entries[i - 1].category = savedCat;
					swapped = true;
				}
				i--;
			}
			if (!swapped) {
				return entries;
			}
		}
	}
	
	/**
	 * Writes a 2-byte big-endian char count and then the default-encoding bytes, so "#end" becomes
	 * 0, 4 and four bytes; this matches DataInputStream.readUTF only when each char encodes as one
	 * byte.
	 */
	public static void writeString(ByteArrayOutputStream baos, String str) {
		try {
			byte[] header = new byte[2];
			int len = str.length();
			header[0] = (byte)(len >> 8);
			header[1] = (byte)(len & 0xff);
			baos.write(header);
			baos.write(str.getBytes());
		}
		catch (IOException ex) {}
	}
	
	/**
	 * Encodes a query string value: letters, digits and "-_.*" stay, a space becomes '+' and every
	 * other byte of the UTF-8 form becomes %XX. A null value is sent as "null", as append sends it.
	 */
	public static String urlEncode(String value) {
		byte[] bytes;
		try {
			bytes = String.valueOf(value).getBytes("UTF-8");
		}
		catch (java.io.UnsupportedEncodingException ex) {
			bytes = String.valueOf(value).getBytes();
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || ("-_.*".indexOf(b) >= 0)) {
				sb.append((char)b);
			} else if (' ' == b) {
				sb.append('+');
			} else {
				sb.append('%');
				// b is masked to 0..255, so the nibbles index safely; for example, byte 0xC3 gives
				// "%C3".
				sb.append("0123456789ABCDEF".charAt(b >> 4));
				sb.append("0123456789ABCDEF".charAt(b & 0xf));
			}
		}
		return sb.toString();
	}
	
	public static Image loadImage(String path) {
		try {
			return CalraRel.createImage("/" + path, "y");
		}
		catch (IOException ex) {
			CalraRel.out.println(ex.toString());
			return null;
		}
	}
	
	/**
	 * Compares key's first three chars with each three-char code in tags, from the last code back,
	 * and returns the code's position divided by 3; for example, tags "aaabbbccc" and key "bbb"
	 * give 1. An unknown key also gives 0.
	 */
	public static int findTag(String tags, String key) {
		int i = tags.length() - 3;
		while ((i >= 0) && (!(tags.charAt(i) == key.charAt(0) && tags.charAt(i + 1) == key.charAt(1) && tags.charAt(i + 2) == key.charAt(2)))) {
			i -= 3;
		}
		if (i < 0) {
			i = 0;
		}
		return i / 3;
	}
	
	public static Image cropByTag(Image source, String tags, String key, int width, int height) {
		return cropRow(source, findTag(tags, key), width, height);
	}
	
	/**
	 * Draws the source shifted up by height * row into a new width by height image; for example,
	 * row 2 with height 16 holds source rows 32 to 47.
	 */
	public static Image cropRow(Image source, int row, int width, int height) {
		Image cropped = Image.createImage(width, height);
		Graphics g = cropped.getGraphics();
		g.drawImage(source, 0, -height * row, 0);
		return cropped;
	}
	
	/**
	 * Reads the value after the first "key=", ending at the next space or, when the value opens
	 * with a double quote, at the closing quote. For example, ("c=12 x=3", "c") gives "12".
	 * Returns null for a null tag or a missing key; a longer key that ends in key also matches, as
	 * in "abc=1" for "c".
	 */
	public static String getValue(String tag, String key) {
		if (null != tag) {
			int i = tag.indexOf(key + '=');
			if (-1 != i) {
				StringBuffer sb = new StringBuffer();
				i += key.length() + 1;
				char delim = ' ';
				if ('"' == tag.charAt(i)) {
					delim = tag.charAt(i);
					i++;
				}
				int len = tag.length();
				while (i < len) {
					char c = tag.charAt(i++);
					if (c == delim) {
						break;
					}
					sb.append(c);
				}
				return sb.toString();
			}
		}
		return null;
	}
	
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("y");
	}
	
	public static void staticSuperCleaningRoutine() {
	}
	
	static {
		CalraRel.classLoaded("y");
	}
}
