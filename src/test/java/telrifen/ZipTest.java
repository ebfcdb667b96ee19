/*
 * Builds one temporary folder tree per class and records every entry's archive name and contents
 * in expected. Each test then writes an archive of that tree with Zip and reads it back with an
 * outside reader. zipOfTree prepares a checked Zip for the tree, newArchive gives an unused path,
 * and run and output start unzip or 7z in a folder. read and assertSameTree compare an extracted
 * tree against expected. The AES test also scans the raw archive bytes for local headers, and the
 * error test checks the code each misuse throws.
 */
package telrifen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.norbetia.webdrive.Behind;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * telrifen.Zip (on TorviRen.ZipArchive) compressing a folder made for the try. The component only
 * writes archives (compress, includeFiles): listing and extracting are done by the JDK's
 * java.util.zip, and by Debian's unzip (traditional encryption) and 7z (AES), which .ci/zip.sh
 * installs; so a wrong password or a damaged archive is reported by those readers.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipTest {
    /**
     * Set once by makeTree and shared by all tests, which only read it.
     */
    static Path tree;
    /** The folder's entries as an archive names them ("tree/...", folders ending in '/'), with contents. */
    static final Map<String, byte[]> expected = new TreeMap<>();

    @BeforeClass
    public static void makeTree() throws IOException {
        // The temporary folder's name has a space, and the archived folder itself is named tree,
        // so entry names start with tree/.
        tree = Files.createTempDirectory("zip try").resolve("tree");
        Files.createDirectories(tree.resolve("sub/deeper"));
        Files.createDirectories(tree.resolve("empty folder"));
        // 5000 bytes of repeating text, which compresses well.
        Files.write(tree.resolve("name with space.txt"), "hello zip\n".repeat(500).getBytes(StandardCharsets.UTF_8));
        // A zero-length file and, above, an empty folder cover entries with no data.
        Files.write(tree.resolve("sub/empty.txt"), new byte[0]);
        // Random bytes hardly compress, so this entry covers data that stays near its original
        // size.
        byte[] random = new byte[200_000];
        new Random(7).nextBytes(random);
        Files.write(tree.resolve("sub/deeper/data.bin"), random);
        try (Stream<Path> all = Files.walk(tree)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                // Names are relative to tree's parent, so they begin with tree/; the walk also
                // yields tree itself, giving the entry tree/.
                String name = tree.getParent().relativize(p).toString().replace(File.separatorChar, '/');
                // Folders map to null and gain a trailing slash; the map ends with seven keys,
                // four folders and three files.
                expected.put(Files.isDirectory(p) ? name + "/" : name, Files.isDirectory(p) ? null : Files.readAllBytes(p));
            }
        }
    }

    /** A Zip behind the licence check, set to write a new archive of the tree. */
    static Zip zipOfTree(File archive, String password, int algorithm) throws TelriFenException {
        // Checked before any setter is called, since an unchecked Zip stops at compress.
        Zip zip = Behind.check(new Zip());
        zip.setArchiveFile(archive.getPath());
        // The tests here use 0 and 3; 7z's listing shows that 3 gives AES-256 Deflate, and 4 is
        // refused with code 103.
        zip.setEncryptionAlgorithm(algorithm);
        zip.setPassword(password);
        // The path names the tree folder itself, and entry names come out starting with tree/, as
        // expected holds them.
        zip.includeFiles(tree.toString());
        return zip;
    }

    static File newArchive() throws IOException {
        File f = Files.createTempFile("try", ".zip").toFile();
        // Deleted so that only a unique, unused path remains for compress to create.
        f.delete();
        return f;
    }

    static int run(File dir, String... command) throws Exception {
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        return p.waitFor();
    }

    /** What the command prints. */
    static String output(File dir, String... command) throws Exception {
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        // Output is read to its end before waitFor, so a command that prints a lot cannot block on
        // a full pipe.
        String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return text;
    }

    /** The tree as extracted under dir. */
    static Map<String, byte[]> read(Path dir) throws IOException {
        Map<String, byte[]> found = new TreeMap<>();
        // Walks only dir/tree and names entries relative to dir, so they match expected's tree/...
        // keys.
        try (Stream<Path> all = Files.walk(dir.resolve("tree"))) {
            for (Path p : (Iterable<Path>) all::iterator) {
                String name = dir.relativize(p).toString().replace(File.separatorChar, '/');
                found.put(Files.isDirectory(p) ? name + "/" : name, Files.isDirectory(p) ? null : Files.readAllBytes(p));
            }
        }
        return found;
    }

    static void assertSameTree(Map<String, byte[]> found) {
        // Comparing key sets first catches missing or extra entries, including folders.
        assertEquals(expected.keySet(), found.keySet());
        for (Map.Entry<String, byte[]> e : expected.entrySet()) {
            // Folder values are null on both sides, which assertArrayEquals accepts as equal.
            assertArrayEquals(e.getKey(), e.getValue(), found.get(e.getKey()));
        }
    }

    @Test
    public void compressStopsAtTheLicenceCheck() throws Exception {
        // Without Behind.check, compress throws a RuntimeException even though an archive file is
        // set.
        Zip zip = new Zip();
        zip.setArchiveFile(newArchive().getPath());
        assertThrows(RuntimeException.class, zip::compress);
    }

    @Test
    public void compressesAFolderThatUnzipTestsListsAndExtracts() throws Exception {
        File archive = newArchive();
        // An empty password with algorithm 0 writes an archive that the JDK reader below opens
        // without any password.
        zipOfTree(archive, "", 0).compress();
        // -tq tests every entry's CRC quietly; exit code 0 means no errors were found.
        assertEquals(0, run(archive.getParentFile(), "unzip", "-tq", archive.getPath()));
        Map<String, byte[]> found = new TreeMap<>();
        try (java.util.zip.ZipFile zf = new java.util.zip.ZipFile(archive)) {
            for (Enumeration<? extends java.util.zip.ZipEntry> en = zf.entries(); en.hasMoreElements();) {
                java.util.zip.ZipEntry e = en.nextElement();
                try (InputStream in = zf.getInputStream(e)) {
                    // Directory entries map to null like expected's folders, and JDK entry names
                    // already use '/'.
                    found.put(e.getName(), e.isDirectory() ? null : in.readAllBytes());
                }
            }
        }
        assertSameTree(found);
    }

    @Test
    public void compressesWithTraditionalEncryption() throws Exception {
        File archive = newArchive();
        zipOfTree(archive, "pass word", 0).compress();
        Path out = Files.createTempDirectory("unzipped");
        assertEquals(0, run(out.toFile(), "unzip", "-q", "-P", "pass word", archive.getPath()));
        assertSameTree(read(out));
        // The wrong password is detected from unzip's printed text, not from its exit code.
        assertTrue(output(out.toFile(), "unzip", "-t", "-P", "wrong", archive.getPath()).contains("incorrect password"));
    }

    @Test
    public void compressesWithAes256() throws Exception {
        File archive = newArchive();
        zipOfTree(archive, "pass word", 3).compress();
        Path out = Files.createTempDirectory("7z");
        // -slt prints each entry's technical fields, including its compression method.
        assertTrue(output(out.toFile(), "7z", "l", "-slt", archive.getPath()).contains("Method = AES-256 Deflate"));
        // 7z takes the password joined to -p, so the space is part of the password.
        assertEquals(0, run(out.toFile(), "7z", "x", "-ppass word", archive.getPath()));
        assertSameTree(read(out));
        assertTrue(output(out.toFile(), "7z", "t", "-pwrong", archive.getPath()).contains("Wrong password"));
        // each file entry has its own salt (the 16 bytes after its local header), so its own key
        byte[] d = Files.readAllBytes(archive.toPath());
        Set<String> salts = new HashSet<>();
        int files = 0;
        // The bound i + 30 < d.length keeps the fixed 30-byte header fields inside the array
        // before the signature is checked.
        for (int i = 0; i + 30 < d.length; i++) {
            // Little-endian 16-bit name and extra-field lengths at offsets 26 and 28 of a local
            // header; for example, bytes 18 and 0 give an 18-byte name.
            int name = d[i + 26] & 0xff | (d[i + 27] & 0xff) << 8, extra = d[i + 28] & 0xff | (d[i + 29] & 0xff) << 8;
            // PK 3 4 marks a local file header; when the last byte of the name is '/', the entry
            // is a folder and is skipped.
            if (d[i] == 'P' && d[i + 1] == 'K' && d[i + 2] == 3 && d[i + 3] == 4 && d[i + 29 + name] != '/') {
                files++;
                // The 16 salt bytes follow the name and the extra field; with an 18-byte name and
                // an 11-byte extra field they run from i + 59 up to, but not including, i + 75.
                salts.add(HexFormat.of().formatHex(d, i + 30 + name + extra, i + 46 + name + extra));
            }
        }
        assertTrue(files > 1);
        // Equal counts mean no two file entries share a salt.
        assertEquals(files, salts.size());
    }

    @Test
    public void damagedArchiveFailsItsTest() throws Exception {
        File archive = newArchive();
        zipOfTree(archive, "", 0).compress();
        try (RandomAccessFile f = new RandomAccessFile(archive, "rw")) {
            // For a 1000-byte archive this reads byte 500; the read leaves the pointer at 501, so
            // the code seeks back before writing.
            f.seek(f.length() / 2);
            int b = f.read();
            f.seek(f.length() / 2);
            // XOR with 0xFF flips all eight bits, so the byte always changes.
            f.write(b ^ 0xFF);
        }
        // 2: unzip found an error in the archive (here a bad CRC)
        assertEquals(2, run(archive.getParentFile(), "unzip", "-tq", archive.getPath()));
    }

    @Test
    public void errorsCarryTheirCodes() throws Exception {
        Zip zip = Behind.check(new Zip());
        // The setter rejects 4 at once, before compress is ever called.
        assertEquals(103, assertThrows(TelriFenException.class, () -> zip.setEncryptionAlgorithm(4)).getCode());
        assertEquals(102, assertThrows(TelriFenException.class,
                () -> zip.includeFiles(tree.resolve("missing.txt").toString())).getCode());
        // This Zip has neither an archive file nor any files, since includeFiles failed above, so
        // compress refuses with 101.
        assertEquals(101, assertThrows(TelriFenException.class, zip::compress).getCode());
        zip.setArchiveFile(tree.resolve("no such folder/a.zip").toString());
        // With the archive placed in a folder that does not exist, compress fails with code 1
        // instead.
        assertEquals(1, assertThrows(TelriFenException.class, zip::compress).getCode());
    }
}
