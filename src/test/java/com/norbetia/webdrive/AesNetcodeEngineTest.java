package com.norbetia.webdrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import braravik.Aes;
import braravik.BraraVikException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import teltetix.Netcode;
import teltetix.TelteTixException;

/**
 * The engines behind braravik.Aes (SelraRen.AesEngine) and teltetix.Netcode
 * (ObnoLin.NetcodeEngine), used through their components as the app uses them, behind the licence
 * check.
 */
@RunWith(RobolectricTestRunner.class)
public class AesNetcodeEngineTest {

    static Aes aes() {
        return Behind.check(new Aes("key"));
    }

    static byte[] aes(boolean encrypt, byte[] in, String password, boolean hex) throws BraraVikException {
        Aes a = aes();
        a.reset();
        a.setUseHex(hex);
        a.setInputMessage(in);
        a.setKeyPassword(password);
        if (encrypt) a.encrypt(); else a.decrypt();
        return a.getOutputMessage();
    }

    /** Real AES-256-CBC with PKCS#7, keyed from the password, in binary and in hex, over several chunks. */
    @Test
    public void aesRoundTripIsStandardAesCbc() throws Exception {
        byte[] data = new byte[200000 + 5];
        new Random(7).nextBytes(data);
        byte[] enc = aes(true, data, "Passw0rd!", false);
        assertArrayEquals(data, aes(false, enc, "Passw0rd!", false));

        byte[] hash = MessageDigest.getInstance("SHA-512").digest("Passw0rd!".getBytes(StandardCharsets.UTF_8));
        Cipher jce = Cipher.getInstance("AES/CBC/PKCS5Padding");
        jce.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 32), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(hash, 32, 48)));
        assertArrayEquals(jce.doFinal(data), enc);

        byte[] hex = aes(true, "s3cret".getBytes(StandardCharsets.UTF_8), "Passw0rd!", true);
        assertTrue(new String(hex, StandardCharsets.US_ASCII).matches("[0-9A-F]{32}"));
        assertEquals("s3cret", new String(aes(false, hex, "Passw0rd!", true), StandardCharsets.UTF_8));
    }

    @Test
    public void aesRefusesWrongPasswordDamagedDataNoKeyAndAnUncheckedLicence() throws Exception {
        byte[] enc = aes(true, "{\"SiteName\":\"Alpha\"}".getBytes(StandardCharsets.UTF_8), "Passw0rd!", false);
        refused(enc, "Wrong0rd!", false);
        refused(Arrays.copyOf(enc, enc.length - 3), "Passw0rd!", false);
        refused("0G".getBytes(StandardCharsets.US_ASCII), "Passw0rd!", true);
        refused(enc, "", false);
        try {
            Aes unchecked = new Aes("key");
            unchecked.setInputMessage(enc);
            unchecked.setKeyPassword("Passw0rd!");
            unchecked.decrypt();
            fail("the licence check refuses");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("runtime license of Aes"));
        }
    }

    static void refused(byte[] in, String password, boolean hex) {
        try {
            aes(false, in, password, hex);
            fail("decrypt refused");
        } catch (BraraVikException expected) {
        }
    }

    static Netcode netcode(int format) throws TelteTixException {
        Netcode n = Behind.check(new Netcode("key"));
        n.setFormat(format);
        return n;
    }

    /** Every format gives back the bytes it was given; format 1 (the .wdsp files) is MIME Base64. */
    @Test
    public void netcodeRoundTripsInEveryFormat() throws Exception {
        byte[] data = new byte[3000];
        new Random(3).nextBytes(data);
        for (int format = 0; format <= 3; format++) {
            Netcode enc = netcode(format);
            enc.setDecodedData(data);
            enc.encode();
            Netcode dec = netcode(format);
            dec.setEncodedData(enc.getEncodedData());
            dec.decode();
            assertArrayEquals("format " + format, data, dec.getDecodedData());
        }
        Netcode b64 = netcode(1);
        b64.setDecodedData(new byte[] {1, 1, 1, 0, 'H', 'i', '!'});
        b64.encode();
        assertEquals("AQEBAEhpIQ==", new String(b64.getEncodedData(), StandardCharsets.US_ASCII));
        Netcode qp = netcode(2);
        qp.setDecodedData("a=b \u00e9".getBytes(StandardCharsets.UTF_8));
        qp.encode();
        assertEquals("a=3Db =C3=A9", new String(qp.getEncodedData(), StandardCharsets.US_ASCII));
    }

    @Test
    public void netcodeRefusesAnUnknownFormatBadDataAndAnUncheckedLicence() throws Exception {
        try {
            netcode(9);
            fail("format 9");
        } catch (TelteTixException expected) {
        }
        String[][] bad = {{"0", "no begin line\r\n"}, {"1", "AQEBA"}, {"2", "a=ZZ"}, {"3", "%4"}};
        for (String[] b : bad) {
            Netcode n = netcode(Integer.parseInt(b[0]));
            n.setEncodedData(b[1].getBytes(StandardCharsets.US_ASCII));
            try {
                n.decode();
                fail("format " + b[0] + " decodes " + b[1]);
            } catch (TelteTixException expected) {
            }
        }
        try {
            Netcode unchecked = new Netcode("key");
            unchecked.setFormat(1);
            unchecked.setEncodedData("AQEBAA==".getBytes(StandardCharsets.US_ASCII));
            unchecked.decode();
            fail("the licence check refuses");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("runtime license of Netcode"));
        }
    }
}
