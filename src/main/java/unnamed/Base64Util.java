package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

public class Base64Util {

	static {
		CalraRel.classLoaded("bq");
	}

	/**
	 * base64 encodes the specified string
	 * @param str string for encoding
	 * @return encoded string
	 */
	public final static String encodeBase64String(String str) {
		return bytesToString(base64Encode(stringToBytes(str)));
	}

	/**
	 * simple base64 encoder
	 */
	public final static byte[] base64Encode(byte[] raw) {
		// Standard Base64 alphabet; each 3 input bytes become 4 characters, with '=' padding for a
		// short last group.
		final char[] tbl = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
		// logic here translates to 3 binary byte to 4 base64 ascii characters

		int n = raw.length;
		// Room for the padded groups, e.g. 4 bytes: (4/3+1)*4 = 8 characters, two of them '='.
		StringBuffer encoded = new StringBuffer((n / 3 + 1) * 4);
		int i = 0;

		for (i = 0; i < n; i++) {
			// The masks drop the sign bits a negative byte carries into the shift.
			encoded.append(tbl[(raw[i] >> 2) & 0x3f]);
			int w = (raw[i] << 4) & 0x3f;
			if (++i < n) {
				w |= (raw[i] >> 4) & 0xf;
			}
			encoded.append(tbl[w]);
			if (i < n) {
				w = (raw[i] << 2) & 0x3f;
				if (++i < n) {
					w |= (raw[i] >> 6) & 0x3;
				}
				encoded.append(tbl[w]);
			} else {
				i++;
				encoded.append('=');
			}
			if (i < n) {
				w = raw[i] & 0x3f;
				encoded.append(tbl[w]);
			} else {
				encoded.append('=');
			}
		}
		return stringToBytes(encoded.toString());
	}

	private final static String bytesToString(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			sb.append((char) data[i]);
		}
		return sb.toString();
	}

	/**
	 * Keeps only the low 8 bits of each char, so only chars up to 0xFF pass through
	 * encodeBase64String unchanged.
	 */
	private final static byte[] stringToBytes(String str) {
		byte[] data = new byte[str.length()];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) str.charAt(i);
		}
		return data;
	}

	public final static int parseIntSafe(String str) {
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException ex) {
			// Also -1 for null, which cannot be told apart from a parsed "-1".
			return -1;
		}
	}

	/**
	 * splits a single string into list of string specified by token - much like
	 * stringtokenizer in j2se. empty parts are kept and each part is trimmed
	 * @param str input string for reading
	 * @param token token in input string to act as delimiter
	 * @param tokenLen count of characters skipped after each token
	 * @return list of strings
	 */
	public static String[] split(String str, String token, int tokenLen) {
		Vector vec = new Vector();
		int i = 0;
		int nextToken = 0;
		// <= keeps a trailing empty part: split("a,b,", ",", 1) gives "a", "b", "". An empty str
		// gives one empty part.
		while (i <= str.length()) {
			nextToken = str.indexOf(token, i);
			if (nextToken < 0) {
				nextToken = str.length();
			}
			String sub = str.substring(i, nextToken);
			// tokenLen is how far parsing skips past each match, normally token.length().
			i = nextToken + tokenLen;
			vec.addElement(sub.trim()); // add to sub vec
		} // parsing
		vec.trimToSize(); // cut unused memory
		String[] items = new String[vec.size()];
		for (int j = 0; j < items.length; j++) {
			items[j] = (String) vec.elementAt(j);
		}
		vec = null;
		return items;
	}

	
	/**
	 * memory management
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bq");
	}

	/**
	 * memory management
	 */
	public static void staticSuperCleaningRoutine() {
	}

	
};
