/*
 * Checks how the S3 engine behind WDInetS3 fails, using an S3Peer set up once for the class and
 * sites and buckets made by WDInetS3Test helpers. WDInet calls must return the error code for
 * their job and keep the server's reply for inetLastReply. Direct calls on the inner engine must
 * throw RenbeNorException with a given code, which thrown() captures.
 */
package com.norbetia.webdrive.wdinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import renbenor.RenbeNorException;

/**
 * The error paths of the S3 engine under WDInetS3: S3 error replies (parsed into code 601 and
 * "Code:Message"), the engine's own checks before a request, and a server that can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class S3EngineErrorsTest {

    @BeforeClass
    public static void peer() throws Exception {
        S3Peer.ensure();
    }

    interface Call {
        void run() throws Exception;
    }

    /**
     * Returns the RenbeNorException the call throws; any other exception propagates. If the call
     * throws nothing, fail ends the test, so the null is never returned.
     */
    static RenbeNorException thrown(Call call) throws Exception {
        try {
            call.run();
        } catch (RenbeNorException e) {
            return e;
        }
        fail("no RenbeNorException");
        return null;
    }

    @Test
    public void errorRepliesFailTheJobWithTheServersCodeAndMessage() throws Exception {
        WDInetS3 s3 = WDInetS3Test.site(S3Peer.SECRET_KEY, false);
        String b = WDInetS3Test.bucket(s3);
        // A temp file's path plus ".none" names a file that does not exist, so the test can check
        // that a failed download creates nothing.
        File local = new File(File.createTempFile("s3down", ".bin").getPath() + ".none");

        assertEquals(WD_RETCODE.WD_E_INET_DOWNLOAD, s3.inetDownload("/" + b + "/missing.txt", local.getPath()));
        assertTrue(s3.inetLastReply(), s3.inetLastReply().startsWith("NoSuchKey:"));
        assertEquals(601, s3.lastErrorCode);
        assertFalse(local.exists());

        assertEquals(WD_RETCODE.WD_E_INET_DIRECTORY, s3.inetDirectory("/no-such-bucket-here/", new java.util.ArrayList[1], new java.util.ArrayList[1]));
        assertTrue(s3.inetLastReply(), s3.inetLastReply().startsWith("NoSuchBucket:"));
        assertEquals(WD_RETCODE.WD_E_INET_DELETEFILE, s3.inetDeleteFile("/no-such-bucket-here/x.txt"));
        assertEquals(WD_RETCODE.WD_E_INET_RMDIR, s3.inetRemoveDirectory("/no-such-bucket-here/dir"));

        // "/" + b names the bucket that bucket() already made, so the server refuses to create it
        // again.
        assertEquals(WD_RETCODE.WD_E_INET_CREATEDIR, s3.inetCreateDirectory("/" + b));
        assertTrue(s3.inetLastReply(), s3.inetLastReply().startsWith("BucketAlreadyExists:"));
    }

    @Test
    public void engineChecksComeBeforeAnyRequest() throws Exception {
        WDInetS3 s3 = WDInetS3Test.site(S3Peer.SECRET_KEY, false);
        String b = WDInetS3Test.bucket(s3);
        WDInetEngineS3 engine = s3.engine;

        // An empty bucket makes listObjects throw 603. A missing local file makes createObject
        // throw 604. An existing local file with overwrite off makes getObject throw 605 and
        // leaves the file's content as it was.
        engine.setBucket("");
        assertEquals(603, thrown(() -> engine.listObjects()).getCode());

        engine.setBucket(b);
        engine.setLocalFile("/nonexistent/file.bin");
        assertEquals(604, thrown(() -> engine.createObject("x.bin")).getCode());

        File existing = File.createTempFile("s3keep", ".bin");
        Files.write(existing.toPath(), "mine".getBytes());
        engine.setLocalFile(existing.getPath());
        engine.setOverwrite(false);
        assertEquals(605, thrown(() -> engine.getObject("x.bin")).getCode());
        assertEquals("mine", new String(Files.readAllBytes(existing.toPath())));
    }

    @Test
    public void unreachableServerIsAConnectError() throws Exception {
        WDInetS3 s3 = WDInetS3Test.site(S3Peer.SECRET_KEY, false);
        // Points the engine at port 1 on loopback. listBuckets must throw 151 and leave the engine
        // disconnected.
        s3.engine.config("Url=http://127.0.0.1:1");
        assertEquals(151, thrown(() -> s3.engine.listBuckets()).getCode());
        assertFalse(s3.engine.isConnected());
    }
}
