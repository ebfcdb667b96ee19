/*
 * Builds and checks license serials and runtime keys using base-32 text and TEA encryption. Names
 * and keys are normalized to the BASE32 alphabet, chained through encipher in 8-byte blocks by
 * encrypt, and turned into a 12-character hash key by GET_HASHKEY; LIC_VERSIG compares a serial
 * against that hash. LIC_MAKE_RTKEY packs serial, node id and hash key into 64 bytes and
 * hex-encodes them, and LIC_VERIFY_RTKEY reverses this, rechecks the hash and then applies
 * class-specific checks on CPU limit, node id and expiration. The static BASE32 table, filled by
 * the static initializer, is shared by every encode and decode step, and several methods rewrite
 * their byte-array arguments in place.
 */
package WelveDor;

import java.net.InetAddress;
import java.util.Calendar;

public class LicenseCrypto {
    // base-32 alphabet without I, L, O and Q
    static byte[] BASE32 = new byte[32];

    /**
     * Decodes with the platform default charset, matching getBytes.
     */
    public static String getString(byte[] b, int offset, int len) {
        return new String(b, offset, len);
    }

    public static byte[] getBytes(String s) {
        return s.getBytes();
    }

    public static void arraycopy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    /**
     * Accepts exactly eight class codes; every other class byte is invalid.
     */
    public static boolean LIC_CLASS_VALID(byte cl) {
        boolean b = true;
        switch (cl) {
            case 65:
            case 66:
            case 67:
            case 80:
            case 83:
            case 84:
            case 88:
            case 89:
                break;
            default:
                b = false;
        }

        return b;
    }

    public static boolean LIC_CLASS_EXPIRING(byte cl) {
        return cl == 88 || cl == 89;
    }

    public static boolean LIC_CLASS_CPULIMIT(byte cl) {
        return cl == 80;
    }

    /**
     * True for three of the eight valid class codes.
     */
    public static boolean LIC_CLASS_EMBEDDABLE(byte cl) {
        boolean b = true;
        switch (cl) {
            case 65:
            case 66:
            case 67:
                break;
            default:
                b = false;
        }

        return b;
    }

    public static boolean LIC_CLASS_SINGLECONTROL(byte cl) {
        return cl == 67 || cl == 84;
    }

    public static boolean LIC_CLASS_NOACTIVATION(byte cl) {
        return cl == 66;
    }

    // TEA encryption of one 64-bit block, 32 rounds
    static void encipher(int[] buffer, int[] keys) {
        int y = buffer[0];
        int z = buffer[1];
        int sum = 0;
        int n = 32;
        // Java int arithmetic wraps on overflow, which gives the 32-bit sums the rounds rely on.
        int delta = -1640531527;

        while (true) {
            if (n-- <= 0) {
                buffer[0] = y;
                buffer[1] = z;
                return;
            }

            sum += delta;
            y += ((z << 4) + keys[0]) ^ (z + sum) ^ ((z >>> 5) + keys[1]);
            z += ((y << 4) + keys[2]) ^ (y + sum) ^ ((y >>> 5) + keys[3]);
        }
    }

    // little-endian 32-bit read
    static int readInt(byte[] bytes, int i) {
        // Example: bytes 01 02 03 04 starting at i yield 0x04030201. The & 255 masks strip the
        // sign extension of each byte.
        int k = bytes[i + 3] & 255;
        k *= 256;
        k += bytes[i + 2] & 255;
        k *= 256;
        k += bytes[i + 1] & 255;
        k *= 256;
        k += bytes[i] & 255;
        return k;
    }

    // little-endian 32-bit write
    static void writeInt(int i, byte[] bytes, int j) {
        // Inverse of readInt: 0x04030201 is stored as 01 02 03 04 starting at j.
        bytes[j] = (byte) i;
        ++j;
        i >>>= 8;
        bytes[j] = (byte) (i & 0xff);
        ++j;
        i >>>= 8;
        bytes[j] = (byte) (i & 0xff);
        ++j;
        i >>>= 8;
        bytes[j] = (byte) (i & 0xff);
    }

    /**
     * Reads two data words and four key words as little-endian ints starting at index length, runs
     * TEA on them, and writes the result over the first 8 bytes of name.
     */
    static void encryptBlock(byte[] name, int length, byte[] key) {
        int[] buffer = new int[2];
        int[] keys = new int[4];

        for (int i = 0; i < 2; ++i) {
            buffer[i] = readInt(name, length + i * 4);
        }

        for (int i = 0; i < 4; ++i) {
            keys[i] = readInt(key, length + i * 4);
        }

        encipher(buffer, keys);

        for (int i = 0; i < 2; ++i) {
            writeInt(buffer[i], name, i * 4);
        }

    }

    // spreads the first bits of the array over 5-bit groups, one group per byte
    static void regroupBits(byte[] result, int bits) {
        // Iterating from the highest bit down means every source bit is read before its storage is
        // overwritten. Bit i goes to bit i%5 of byte i/5, which held source bit i + 3*(i/5), an
        // index at or above i.
        for (int i = bits - 1; i >= 0; --i) {
            if ((result[i / 8] & 1 << i % 8) != 0) {
                result[i / 5] = (byte) (result[i / 5] | 1 << i % 5);
            } else {
                result[i / 5] = (byte) (result[i / 5] & ~(1 << i % 5));
            }

            // At each multiple of 5 the destination byte is complete, so its upper three bits,
            // which still hold source bits, are cleared to leave a value below 32.
            if (i % 5 == 0) {
                result[i / 5] &= 31;
            }
        }

    }

    static byte encodeChar(byte in) {
        return (byte) BASE32[in % 32];
    }

    /**
     * Returns the alphabet index 0 to 31 of a character, or -1 if it has none. Lower case is
     * folded to upper case, and the four letters left out of the alphabet are first mapped onto
     * alphabet characters so they still decode.
     */
    static byte decodeChar(byte in) {
        byte b = 49;
        byte b2 = 48;
        if (in >= 97 && in <= 122) {
            in = (byte) (in - 32);
        }

        if (in == 73) {
            in = 49;
        }

        if (in == 76) {
            in = b;
        }

        if (in == 79) {
            in = 48;
        }

        if (in == 81) {
            in = b2;
        }

        b2 = 0;

        while (true) {
            if (b2 >= 32) {
                in = -1;
                break;
            }

            if (in == BASE32[b2]) {
                in = b2;
                break;
            }

            ++b2;
        }

        return in;
    }

    static byte toUpper(byte in) {
        return in >= 97 && in <= 122 ? (byte) (in - 32) : in;
    }

    // maps the zero-terminated text to canonical base-32 characters, dropping invalid ones; returns the new length
    protected static int normalize(byte[] src, int len) {
        int out = len;

        int len1;
        int i;
        // Requires a zero terminator at or after len. Valid characters are compacted down to
        // position out and invalid ones are zeroed; for example, ab-c becomes ABC and 3 is
        // returned.
        for (i = len; src[i] != 0; ++i) {
            byte x = decodeChar(src[i]);
            if (-1 != x) {
                src[out] = encodeChar(x);
                ++out;
            } else {
                src[i] = 0;
            }
        }

        // Clears the bytes between the compacted end and the old terminator, so the text is
        // zero-terminated again.
        for (len1 = out; len1 < i; ++len1) {
            src[len1] = 0;
        }

        len1 = out - len;
        return len1;
    }

    /**
     * Pads the input with zeros to a multiple of 5 bytes, then turns every 5 bytes into 8
     * characters. With length 8 the input is padded to 10 bytes, giving 16 characters plus a
     * terminator. result must have room for the padding and for the zero written at
     * result[length].
     */
    static byte[] toBase32(byte[] result, int length) {
        while (length % 5 != 0) {
            result[length] = 0;
            ++length;
        }

        result[length] = 0;
        int i = length / 5 * 8;
        byte[] ret = new byte[i + 1];

        int k = 0;
        for (k = 0; k < length; ++k) {
            ret[k] = result[k];
        }

        regroupBits(ret, length * 8);

        for (k = 0; k < i; ++k) {
            ret[k] = encodeChar(ret[k]);
        }

        ret[i] = 0;
        return ret;
    }

    /**
     * Adds (key2 - 48) + (key1 - 48) to each of the first 16 bytes, with byte wraparound; result
     * needs at least 16 bytes.
     */
    protected static void mixResult(byte result[], byte key2, byte key1) {
        for (int i = 0; i < 16; ++i) {
            result[i] = (byte) (result[i] + (key2 - 48));
            result[i] = (byte) (result[i] + (key1 - 48));
        }

    }

    /**
     * Produces an 8-byte chained TEA digest inside a 14-byte array whose last 6 bytes stay zero
     * and serve as padding for toBase32. name is copied into a 301-byte buffer, so a longer name
     * fails the copy.
     */
    static byte[] encrypt(byte[] name, byte[] key, byte[] cipherKey) {
        byte[] buf = new byte[301];
        byte[] hash = new byte[14];
        arraycopy(name, 0, buf, 0, name.length);
        int i = 0;

        // A name that normalizes to nothing leaves the hash untouched.
        i = normalize(buf, 0);
        if (i != 0) {
            if (key != null && key.length > 0) {
                int j = i + 1;
                // '*' separates name and key
                buf[i] = 42;

                int k;
                // Key bytes are copied after the separator until a zero byte, the end of the key
                // or the last buffer slot. They are then normalized starting past the separator,
                // so the separator itself is kept.
                for (k = j; k < buf.length - 1 && k - j < key.length && key[k - j] != 0; ++k) {
                    buf[k] = key[k - j];
                }

                buf[k] = 0;
                i = normalize(buf, j) + j;
            }

            // Zero-pads the text to a whole number of 8-byte blocks.
            for (; i % 8 != 0; ++i) {
                buf[i] = 0;
            }

            // Each block is XORed into the running hash before the hash is enciphered again, so
            // every block affects the final 8 bytes.
            for (int j = 0; j < i / 8; ++j) {
                for (int k = 0; k < 8; ++k) {
                    hash[k] ^= buf[j * 8 + k];
                }

                encryptBlock(hash, 0, cipherKey);
            }
        }

        return hash;
    }

    /**
     * Encodes the 8 digest bytes as 16 base-32 characters and cuts the result to 12 by writing a
     * terminator at index 12.
     */
    static byte[] GET_HASHKEY(byte[] name, byte[] key, byte[] key2) {
        byte[] result = toBase32(encrypt(name, key, key2), 8);
        result[12] = 0;
        return result;
    }

    /**
     * Returns 0 when the serial in pattern matches the hash of name and key. It returns 1 if the
     * normalized serial ends before the checked length, 2 at the first differing character, and 3
     * if the serial runs past 12 characters. Serials longer than 30 bytes do not fit the copy
     * buffer.
     */
    public static int LIC_VERSIG(byte[] name, byte[] key, byte[] pattern, byte[] key2) {
        int result = 0;
        byte[] serialNumber = new byte[31];
        int empty = 1;

        int length;
        for (length = 0; length < pattern.length && (pattern[length] != 0); ++length) {
            serialNumber[length] = pattern[length];
        }

        serialNumber[length] = 0;
        length = normalize(serialNumber, 0);
        byte[] hashKey = GET_HASHKEY(name, key, key2);

        // A serial of at most 6 characters is checked against the first 6 hash characters; a
        // longer one is checked against all 12.
        int i = serialNumber[6] == 0 ? 6 : 12;
        int tests = 0;
        while (tests < i) {
            if (serialNumber[tests] != 0) {
                empty = 0;
            }

            if (serialNumber[tests] == 0) {
                return 1;
            }

            if (serialNumber[tests] != hashKey[tests]) {
                return 2;
            }

            ++tests;
        }

        if (serialNumber[12] != 0) {
            result = 3;
        } else if (empty != 0) {
            result = 4;
        }

        return result;
    }

    /**
     * Node id derived from the local host name, cut to 15 characters. Any failure to obtain the
     * name returns the fixed string 00000000 instead of a hash.
     */
    public static String LIC_GETNODEID() {
        String sMACA = "00000000";
        String hostname;

        try {
            InetAddress ipAddr;
            ipAddr = InetAddress.getLocalHost();
            hostname = ipAddr.getHostName();
            if (hostname.length() > 15) {
                hostname = hostname.substring(0, 15);
            }
        } catch (Throwable ignored) {
            return sMACA;
        }

        sMACA = LIC_GETNODEID(hostname);
        return sMACA;
    }

    /**
     * Puts the class byte 65 at index 0 and the host bytes after it, hashes the result with an
     * empty key, and keeps the first 8 hash characters. The 100-byte buffer holds at most 99 host
     * bytes.
     */
    public static String LIC_GETNODEID(String sMACA) {
        // placeholder key
        byte[] nodeIdKey = new byte[]
                {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                        0x00, 0x00};
        byte[] result = new byte[100];

        byte[] host = getBytes(sMACA);
        arraycopy(host, 0, result, 1, host.length);
        result[0] = 65;

        byte[] tmp = new byte[0];
        byte[] ret = GET_HASHKEY(result, tmp, nodeIdKey);
        String serial = getString(ret, 0, 8);

        return serial;
    }

    public static byte[] LIC_RAW2HEX(byte[] raw, int rawLen) {
        byte[] hexDigits = new byte[]{0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x41,
                0x42, 0x43, 0x44, 0x45, 0x46};
        byte[] HEX = new byte[2 * rawLen];

        // converted in place from the end, so the raw array must hold 2 * rawLen bytes
        for (int i = rawLen - 1; i >= 0; --i) {
            // Walking backward is what makes the in-place conversion work: byte i is read before
            // slots 2i and 2i+1, both at or after i, are written. Example: 0x3C becomes the
            // characters 3 and C.
            byte c = raw[i];
            raw[2 * i + 1] = hexDigits[c & 0x0F];
            raw[2 * i] = hexDigits[(byte) (c >> 4)];

        }

        return raw;
    }

    /**
     * Decodes pairs of upper-case hex digits in place into the first hexLen/2 bytes and returns
     * the same array. Lower-case digits or any other character zero all hexLen bytes. Example: 4A
     * at positions 0 and 1 becomes the byte 0x4A at position 0.
     */
    public static byte[] LIC_HEX2RAW(byte[] hex, int hexLen) {
        byte[] hexDigits = new byte[]{0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x41,
                0x42, 0x43, 0x44, 0x45, 0x46};
        for (int i = 0; i < hexLen / 2; ++i) {
            int byte_value;
            if (hex[2 * i] >= 0x30 && hex[2 * i] <= 0x39)
                byte_value = (hex[2 * i] - 0x30) << 4;
            else if (hex[2 * i] >= 0x41 && hex[2 * i] <= 0x46)
                byte_value = ((hex[2 * i] - 0x41) + 10) << 4;
            else {
                for (int j = 0; j < hexLen; ++j)
                    hex[j] = 0;
                return hex;
            }

            if (hex[2 * i + 1] >= 0x30 && hex[2 * i + 1] <= 0x39)
                hex[i] = (byte) (byte_value + (hex[2 * i + 1] - 0x30));
            else if (hex[2 * i + 1] >= 0x41 && hex[2 * i + 1] <= 0x46)
                hex[i] = (byte) (byte_value + ((hex[2 * i + 1] - 0x41) + 10));
            else {
                for (int j = 0; j < hexLen; ++j)
                    hex[j] = 0;
                return hex;
            }

        }

        return hex;
    }

    /**
     * Lays out 64 raw bytes in rtkey: serial at 0 to 39, node id at 40 to 47 and hash key at 50 to
     * 61. It then hex-encodes them in place into 128 characters with a terminator at 128, so rtkey
     * needs at least 129 bytes, szVersion 40 and nodeid 8. szVersion is normalized in place, and
     * an empty serial returns rtkey with only its first byte cleared.
     */
    public static byte[] LIC_MAKE_RTKEY(byte[] rtkey, byte[] szVersion, byte[] nodeid,
                                        byte[] passwd) {
        int key_ver = 8;

        if (rtkey != null)
            rtkey[0] = 0;

        normalize(szVersion, 0);

        if (szVersion[0] == 0)
            return rtkey;

        byte[] hashkey = GET_HASHKEY(szVersion, nodeid, passwd);

        for (int i = 0; i < 40; ++i)    // Serial
        {
            rtkey[i] = szVersion[i];
        }

        for (int i = 40; i < key_ver + 40; ++i) // Node ID
        {
            rtkey[i] = nodeid[i - 40];
        }

        for (int i = key_ver + 42; i < key_ver + 54; ++i) // Hash Key
        {
            rtkey[i] = hashkey[i - (key_ver + 42)];
        }

        rtkey = LIC_RAW2HEX(rtkey, 64);
        rtkey[128] = 0;

        return rtkey;
    }

    public static byte[] LIC_MAKE_RTKEY(byte[] rtkey, byte[] szVersion, byte[] passwd) {
        byte[] nodeid = getBytes(LicenseCrypto.LIC_GETNODEID());
        return LIC_MAKE_RTKEY(rtkey, szVersion, nodeid, passwd);
    }

    /**
     * Reverses LIC_MAKE_RTKEY and returns 0 for a valid key, otherwise a numeric code. The codes
     * are 17 for a missing or short key, 18 for an empty one, LIC_VERSIG's codes for a hash
     * mismatch, and class-specific codes after that.
     */
    public static int LIC_VERIFY_RTKEY(byte[] rtkey, byte[] passwd, int CpuLimit) {
        int key_ver = 8;
        int key_user = 16;
        int key_info = 40;
        int key_len = key_ver + key_user + key_info + 1;

        int result = 17;

        // key_len is 65, so at least 129 bytes (128 hex characters plus one) are required.
        if (rtkey == null || rtkey.length - 1 < (key_len - 1) * 2)
            return result;

        byte[] buf = new byte[key_len];
        byte[] version = new byte[key_info];
        byte[] nodeid = new byte[key_ver + 1];
        byte[] hashkey = new byte[key_user];
        byte[] serial = new byte[key_info + 1];

        // The hex is decoded in place, so buf is the rtkey array itself and the caller's key is
        // overwritten with raw bytes.
        buf = LIC_HEX2RAW(rtkey, 2 * buf.length - 2);
        buf[(key_ver + key_user + key_info + 1) - 1] = 0;

        if (buf[0] == 0)
            return 18;

        for (int i = 0; i < key_info; ++i) {
            version[i] = buf[i];
        }

        for (int i = key_info; i < key_info + key_ver + 1; ++i) {
            nodeid[i - key_info] = buf[i];
        }

        // Skips bytes 48 and 49, matching the gap left by LIC_MAKE_RTKEY.
        for (int i = key_info + key_ver + 2; i < key_info + key_ver + 14; ++i) {
            hashkey[i - (key_info + key_ver + 2)] = buf[i];
        }

        // Recomputes the hash of the serial and node id under passwd and compares it with the
        // stored characters.
        result = LIC_VERSIG(version, nodeid, hashkey, passwd);
        if (result != 0)
            return result;

        // Branches on the class character at serial position 5.
        switch ((char) toUpper(buf[5])) {
            case 65:
            case 66:
                for (int i = 0; i < key_info; ++i) { serial[i] = buf[i]; }
                serial[key_info] = 0;

                normalize(serial, 0);

                // One specific serial string in these classes is rejected with code 24.
                if (getString(serial, 0, serial.length - 1).equals("N1RN1R"))
                {
                    result = 24;
                }
                break;

            case 67: // single control
                if (CpuLimit != 0) {
                    int version_user;
                    // Positions 6 and 7 hold two decimal digits that must equal CpuLimit,
                    // otherwise the code is 11; a CpuLimit of 0 skips the check.
                    version_user = (int) (buf[6] - 48) * 10;
                    version_user += buf[7] - 48;

                    if (CpuLimit != version_user) {
                        result = 11;
                        break;
                    }
                }
                result = 0;
                break;

            case 89: // expiring + node lock + long term
            case 88: // expiring + node lock + short term
                // The key must match the first 8 characters of this machine's node id, otherwise
                // the code is 20; after that the date check decides.
                byte[] NODE = getBytes(LIC_GETNODEID());
                for (int i = 0; i < 8; ++i) {
                    if (NODE[i] != buf[i + key_info]) {
                        return 20;
                    }
                }

                result = LIC_CHECK_EXPIRATION(buf);
                break;

            case 90:
                result = 19;
                break;

            default:
                result = 10;
                break;
        }

        return result;
    }

    /**
     * Approximates dates as days since 2000 with 365-day years and 30-day months. Serial positions
     * 6-7, 8-9 and 10-11 are month, day and year digits, and 12-13 a margin in days, multiplied by
     * 10 for one class. The result is 9 after the date plus the margin, 12 before the date minus
     * the margin, and otherwise 0. Example: 06, 15 and 24 with margin 30 give 8955 and an accepted
     * window of 8925 to 8985. szVersion is terminated at its last byte and normalized in place
     * first.
     */
    public static int LIC_CHECK_EXPIRATION(byte[] szVersion) {
        int expire_date;

        szVersion[szVersion.length - 1] = 0;
        normalize(szVersion, 0);

        if (LIC_CLASS_EXPIRING(szVersion[5]) || szVersion[5] == 'Z' || szVersion[5] == 'Y') {
            expire_date = (szVersion[12] - 48) * 10;
            expire_date += szVersion[13] - 48;
            if (szVersion[5] == 'Y') {
                expire_date *= 10;
            }

            Calendar cal = Calendar.getInstance();
            int today = (cal.get(Calendar.YEAR) - 2000) * 365 + (cal.get(Calendar.MONTH) + 1) * 30;
            today += cal.get(Calendar.DAY_OF_MONTH);

            int exp_date = ((szVersion[10] - 48) * 10 + (szVersion[11] - 48)) * 365;
            exp_date += ((szVersion[6] - 48) * 10 + (szVersion[7] - 48)) * 30;
            exp_date +=  (szVersion[8] - 48) * 10 + (szVersion[9] - 48);

            if (today > exp_date + expire_date) {
                return 9;
            } else if (today < exp_date - expire_date) {
                return 12;
            }
        }

        if (LIC_CLASS_CPULIMIT(szVersion[5]) && szVersion[6] <= 56) {
            int cpu_limit = szVersion[6] - 48;
        }

        return 0;
    }

    /**
     * Uses the same arithmetic to return the days left until the date plus the margin, or 0 before
     * the date itself or after the window. With the example above, a today of 8960 leaves 25.
     */
    public static int LIC_DAYS_TO_EXPIRATION(byte[] szVersion) {
        int expire_date = 0;
        int day = 0;

        szVersion[szVersion.length - 1] = 0;
        normalize(szVersion, 0);

        if (LIC_CLASS_EXPIRING(szVersion[5]) || szVersion[5] == 'Z' || szVersion[5] == 'Y') {
            expire_date = (szVersion[12] - 48) * 10;
            expire_date += szVersion[13] - 48;
            if (szVersion[5] == 'Y') {
                expire_date *= 10;
            }

            Calendar cal = Calendar.getInstance();
            int today = (cal.get(Calendar.YEAR) - 2000) * 365 + (cal.get(Calendar.MONTH) + 1) * 30;
            today += cal.get(Calendar.DAY_OF_MONTH);

            int exp_date = ((szVersion[10] - 48) * 10 + (szVersion[11] - 48)) * 365;
            exp_date += ((szVersion[6] - 48) * 10 + (szVersion[7] - 48)) * 30;
            exp_date += (szVersion[8] - 48) * 10 + (szVersion[9] - 48);

            if (today > exp_date + expire_date) {
                day = 0;
            } else if (today < exp_date) {
                day = 0;
            } else {
                day = expire_date + exp_date - today;
            }
        }

        return day;
    }

    static {
        BASE32[0] = (byte) (0x30);
        BASE32[1] = (byte) (0x31);
        BASE32[2] = (byte) (0x32);
        BASE32[3] = (byte) (0x33);
        BASE32[4] = (byte) (0x34);
        BASE32[5] = (byte) (0x35);
        BASE32[6] = (byte) (0x36);
        BASE32[7] = (byte) (0x37);
        BASE32[8] = (byte) (0x38);
        BASE32[9] = (byte) (0x39);
        BASE32[10] = (byte) (0x41);
        BASE32[11] = (byte) (0x42);
        BASE32[12] = (byte) (0x43);
        BASE32[13] = (byte) (0x44);
        BASE32[14] = (byte) (0x45);
        BASE32[15] = (byte) (0x46);
        BASE32[16] = (byte) (0x47);
        BASE32[17] = (byte) (0x48);
        BASE32[18] = (byte) (0x4A);
        BASE32[19] = (byte) (0x4B);
        BASE32[20] = (byte) (0x4D);
        BASE32[21] = (byte) (0x4E);
        BASE32[22] = (byte) (0x50);
        BASE32[23] = (byte) (0x52);
        BASE32[24] = (byte) (0x53);
        BASE32[25] = (byte) (0x54);
        BASE32[26] = (byte) (0x55);
        BASE32[27] = (byte) (0x56);
        BASE32[28] = (byte) (0x57);
        BASE32[29] = (byte) (0x58);
        BASE32[30] = (byte) (0x59);
        BASE32[31] = (byte) (0x5A);
    }
}
