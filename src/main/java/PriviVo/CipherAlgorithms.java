/*
 * Maps SSH algorithm names to sizes in bytes. cipherBlockSize and cipherKeySize look up a cipher
 * name, and macDigestSize looks up an HMAC name. Each throws SftpException 1005, naming the
 * algorithm, when the name is not in its table. Cipher names must match exactly, while MAC names
 * are matched by prefix. The methods share no state and may be called in any order.
 */
package PriviVo;

public class CipherAlgorithms {
    /**
     * Every AES variant gives 16, and the 3DES, CAST128 and Blowfish names give 8. The three
     * arcfour names give 0 and are accepted only through the final branch, which throws for any
     * other name.
     */
    public static int cipherBlockSize(String algorithm) throws SftpException {
        byte size;
        if (algorithm.equals("aes256-cbc")) {
            size = 16;
        } else if (algorithm.equals("aes256-ctr")) {
            size = 16;
        } else if (algorithm.equals("aes192-cbc")) {
            size = 16;
        } else if (algorithm.equals("aes192-ctr")) {
            size = 16;
        } else if (algorithm.equals("aes128-cbc")) {
            size = 16;
        } else if (algorithm.equals("aes128-ctr")) {
            size = 16;
        } else if (algorithm.equals("3des-cbc")) {
            size = 8;
        } else if (algorithm.equals("3des-ctr")) {
            size = 8;
        } else if (algorithm.equals("cast128-cbc")) {
            size = 8;
        } else if (algorithm.equals("blowfish-cbc")) {
            size = 8;
        } else {
            if (!algorithm.equals("arcfour") && !algorithm.equals("arcfour128") && !algorithm.equals("arcfour256")) {
                String message = "Cipher algorithm \"" + algorithm + "\" not supported.";
                throw new SftpException(1005, message);
            }

            size = 0;
        }

        return size;
    }

    /**
     * Key length in bytes follows the name: for example "aes192-ctr" gives 24, "3des-cbc" also
     * gives 24, and "arcfour256" is the only arcfour name that gives 32.
     */
    public static int cipherKeySize(String algorithm) throws SftpException {
        byte size;
        if (algorithm.equals("aes256-cbc")) {
            size = 32;
        } else if (algorithm.equals("aes256-ctr")) {
            size = 32;
        } else if (algorithm.equals("aes192-cbc")) {
            size = 24;
        } else if (algorithm.equals("aes192-ctr")) {
            size = 24;
        } else if (algorithm.equals("aes128-cbc")) {
            size = 16;
        } else if (algorithm.equals("aes128-ctr")) {
            size = 16;
        } else if (algorithm.equals("3des-cbc")) {
            size = 24;
        } else if (algorithm.equals("3des-ctr")) {
            size = 24;
        } else if (algorithm.equals("cast128-cbc")) {
            size = 16;
        } else if (algorithm.equals("blowfish-cbc")) {
            size = 16;
        } else if (algorithm.equals("arcfour")) {
            size = 16;
        } else if (algorithm.equals("arcfour128")) {
            size = 16;
        } else {
            if (!algorithm.equals("arcfour256")) {
                String message = "Cipher algorithm \"" + algorithm + "\" not supported.";
                throw new SftpException(1005, message);
            }

            size = 32;
        }

        return size;
    }

    public static int macDigestSize(String algorithm, boolean truncated) throws SftpException {
        byte size;
        // Because of prefix matching, any name beginning "hmac-sha1" lands here, and truncated
        // picks 16 bytes instead of the full 20. The flag has no effect in the MD5 and SHA2-256
        // branches.
        if (algorithm.startsWith("hmac-sha1")) {
            if (truncated) {
                size = 16;
            } else {
                size = 20;
            }
        } else if (algorithm.startsWith("hmac-md5")) {
            size = 16;
        } else {
            if (!algorithm.startsWith("hmac-sha2-256")) {
                String message = "HMAC algorithm \"" + algorithm + "\" not supported.";
                throw new SftpException(1005, message);
            }

            size = 32;
        }

        return size;
    }
}
