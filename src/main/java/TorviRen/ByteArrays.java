package TorviRen;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Text to byte conversions and name comparisons. The default conversion is UTF-8.
 */
final class ByteArrays {
	private ByteArrays() {
	}

	/**
	 * Compares algorithm or encoding names, ignoring case and the separators '-', '_' and ' ', so
	 * "SHA-1" equals "sha1".
	 */
	static boolean namesEqual(String a, String b) {
		if (a == null || b == null) {
			return a == b;
		}
		return normalize(a).equalsIgnoreCase(normalize(b));
	}

	private static String normalize(String name) {
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c != '-' && c != '_' && c != ' ') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The default conversion.
	 */
	static byte[] toBytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static byte[] encodeDefault(String s) {
		return toBytes(s);
	}

	/**
	 * Encodes s in the named charset; an unknown charset gives error 203.
	 */
	static byte[] toBytesInCharset(String s, String charset) throws ZipCodecException {
		try {
			return s.getBytes(Charset.forName(charset));
		} catch (IllegalArgumentException e) {
			throw new ZipCodecException(e, 203, "Unsupported encoding: " + charset);
		}
	}

	static byte[] encode(String s, String charset) throws ZipCodecException {
		return toBytesInCharset(s, charset);
	}

	/**
	 * True for the empty name, which selects the default conversion and is not flagged in the
	 * archive. Any named encoding is flagged as Unicode (bit 11).
	 */
	static boolean isDefaultEncoding(String charset) {
		return charset == null || charset.length() == 0;
	}
}
