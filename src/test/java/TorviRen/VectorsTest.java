package TorviRen;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import org.junit.Test;

/**
 * The TorviRen hashes and ciphers against their algorithms' published test vectors: FIPS 180-2
 * (SHA-2), the Keccak team's Keccak-512, RFC 2202 (HMAC-SHA1), RFC 6070 (PBKDF2-HMAC-SHA1),
 * NIST SP 800-67 (Triple-DES), Eric Young's Blowfish set, RFC 2144 (CAST-128), the Twofish paper,
 * and the XTEA reference set.
 */
public class VectorsTest {
    static final HexFormat HEX = HexFormat.of();

    static String hash(String algorithm, String message) throws Exception {
        return HEX.formatHex(CryptoRegistry.createHash(algorithm).computeHash(message.getBytes(StandardCharsets.US_ASCII)));
    }

    /** Encrypts hex plaintext with the cipher in ECB mode, without padding. */
    static String ecb(BlockCipher cipher, String plain) throws Exception {
        byte[] in = HEX.parseHex(plain);
        return HEX.formatHex(cipher.transformFinalBlock(in, 0, in.length));
    }

    static byte[] key(String hex) {
        return HEX.parseHex(hex);
    }

    @Test
    public void matchPublishedVectors() throws Exception {
        String abc2 = "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq";
        assertEquals("23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7", hash("SHA224", "abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hash("SHA256", "abc"));
        assertEquals("248d6a61d20638b8e5c026930c3e6039a33ce45964ff2167f6ecedd419db06c1", hash("SHA256", abc2));
        assertEquals("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7", hash("SHA384", "abc"));
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", hash("SHA512", "abc"));
        assertEquals("8e959b75dae313da8cf4f72814fc143f8f7779c6eb9f7fa17299aeadb6889018501d289e4900f7e4331b99dec4b5433ac7d329eeb6dd26545e96e55b874be909",
                hash("SHA512", "abcdefghbcdefghicdefghijdefghijkefghijklfghijklmghijklmnhijklmnoijklmnopjklmnopqklmnopqrlmnopqrsmnopqrstnopqrstu"));
        assertEquals("0eab42de4c3ceb9235fc91acffe746b29c29a8c366b7c60e4e67c466f36a4304c00fa9caf9d87976ba469bcbe06713b435f091ef2769fb160cdab33d3670680e", hash("KECCAK512", ""));
        assertEquals("d135bb84d0439dbac432247ee573a23ea7d3c9deb2a968eb31d47c4fb45f1ef4422d6c531b5b9bd6f449ebcc449ea94d0a8f05f62130fda612da53c79659f609",
                hash("KECCAK512", "The quick brown fox jumps over the lazy dog"));

        byte[] key20 = new byte[20];
        Arrays.fill(key20, (byte) 0x0b);
        assertEquals("b617318655057264e28bc0b6fb378c8ef146be00",
                HEX.formatHex(new HmacSha1(key20).computeHash("Hi There".getBytes(StandardCharsets.US_ASCII))));
        byte[] key80 = new byte[80];
        Arrays.fill(key80, (byte) 0xaa);
        assertEquals("aa4ae5e15272d00e95705637ce8a3b55ed402112", HEX.formatHex(new HmacSha1(key80)
                .computeHash("Test Using Larger Than Block-Size Key - Hash Key First".getBytes(StandardCharsets.US_ASCII))));
        assertEquals("4b007901b765489abead49d926f721d065a429c1",
                HEX.formatHex(new PbkdfGenerator("password".getBytes(), "salt".getBytes(), 4096).deriveBytes(20)));
        assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038", HEX.formatHex(new PbkdfGenerator(
                "passwordPASSWORDpassword".getBytes(), "saltSALTsaltSALTsaltSALTsaltSALTsalt".getBytes(), 4096).deriveBytes(25)));

        int ecb = CipherStreamBase.MODE_ECB, none = CipherStreamBase.PADDING_NONE;
        assertEquals("a826fd8ce53b855fcce21c8112256fe668d5c05dd9b6b900",
                ecb(new TripleDesStream(key("0123456789abcdef23456789abcdef01456789abcdef0123"), null, ecb, none),
                        HEX.formatHex("The qufck brown fox jump".getBytes(StandardCharsets.US_ASCII))));
        assertEquals("0aceab0fc6a0a28d", ecb(new BlowfishStream(key("fedcba9876543210"), null, ecb, none), "0123456789abcdef"));
        byte[] nowIs = "7654321 Now is the time for \0".getBytes(StandardCharsets.US_ASCII);
        assertEquals("6b77b4d63006dee605b156e27403979358deb9e7154616d959f1652bd5ff92cc", HEX.formatHex(new BlowfishStream(
                key("0123456789abcdeff0e1d2c3b4a59687"), key("fedcba9876543210"), CipherStreamBase.MODE_CBC, CipherStreamBase.PADDING_ZEROS)
                .transformFinalBlock(nowIs, 0, nowIs.length)));
        assertEquals("238b4fe5847e44b2", ecb(new CastStream(key("0123456712345678234567893456789a"), null, ecb, none), "0123456789abcdef"));
        assertEquals("7ac816d16e9b302e", ecb(new CastStream(key("0123456712"), null, ecb, none), "0123456789abcdef"));
        assertEquals("9f589f5cf6122c32b6bfec2f2ae8c35a", ecb(new CipherModeStream(new byte[16], null, ecb, none), "00000000000000000000000000000000"));
        assertEquals("57ff739d4dc92c1bd7fc01700cc8216f", ecb(new CipherModeStream(new byte[32], null, ecb, none), "00000000000000000000000000000000"));

        int[] schedule = new int[4];
        byte[] block = new byte[8];
        XteaCipher.readKey(new byte[16], schedule);
        XteaCipher.processBlock(block, schedule, 32, 1);
        assertEquals("dee9d4d8f7131ed9", HEX.formatHex(block));
    }
}
