package com.norbetia.webdrive;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * The FTP peer of the tests: Apache FtpServer in the test JVM on a free loopback port, serving a
 * tree made for the test (user {@link #USER}, password {@link #PASSWORD}). TLS uses the shared
 * test key (the JVM's trust store, test-peers.p12). Tree:
 * <pre>
 *   /readme.txt              "hello ftp\n"
 *   /My Documents/notes.txt  "first line\n"
 *   /My Documents/deep/      (empty folder)
 *   /photos/a.bin            3000 bytes
 * </pre>
 * Every entry is dated {@link #MTIME}.
 */
public final class FtpPeer implements AutoCloseable {
    public static final String USER = "alice";
    public static final String PASSWORD = "s3cret";
    /** 2021-03-04 05:06:00 UTC, in milliseconds. */
    public static final long MTIME = 1614834360000L;

    /** TLS modes: none, explicit (AUTH TLS), implicit. */
    public enum Tls { NONE, EXPLICIT, IMPLICIT }

    public final File root;
    public final int port;
    private final FtpServer server;

    public FtpPeer(File root, Tls tls) throws Exception {
        this.root = root;
        makeTree(root);
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        port = freePort();
        lf.setPort(port);
        if (tls != Tls.NONE) {
            SslConfigurationFactory ssl = new SslConfigurationFactory();
            ssl.setKeystoreFile(new File(System.getProperty("javax.net.ssl.trustStore")));
            ssl.setKeystoreType("PKCS12");
            ssl.setKeystorePassword("changeit");
            ssl.setKeyPassword("changeit");
            ssl.setKeyAlias("peer");
            lf.setSslConfiguration(ssl.createSslConfiguration());
            lf.setImplicitSsl(tls == Tls.IMPLICIT);
        }
        sf.addListener("default", lf.createListener());
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(root.getAbsolutePath());
        List<Authority> auth = new ArrayList<>();
        auth.add(new WritePermission());
        user.setAuthorities(auth);
        sf.getUserManager().save(user);
        server = sf.createServer();
        server.start();
    }

    static void makeTree(File root) throws IOException {
        File docs = new File(root, "My Documents");
        File deep = new File(docs, "deep");
        File photos = new File(root, "photos");
        deep.mkdirs();
        photos.mkdirs();
        Files.write(new File(root, "readme.txt").toPath(), "hello ftp\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(docs, "notes.txt").toPath(), "first line\n".getBytes(StandardCharsets.UTF_8));
        byte[] bin = new byte[3000];
        for (int i = 0; i < bin.length; i++) bin[i] = (byte) (i * 7);
        Files.write(new File(photos, "a.bin").toPath(), bin);
        for (File f : new File[] { new File(root, "readme.txt"), new File(docs, "notes.txt"),
                new File(photos, "a.bin"), deep, docs, photos }) {
            f.setLastModified(MTIME);
        }
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /** How many control connections clients have opened. */
    public int connections() {
        return ((org.apache.ftpserver.impl.DefaultFtpServer) server).getServerContext().getFtpStatistics()
                .getTotalConnectionNumber();
    }

    /** Ends every client session from the server's side, as a dropped connection does. */
    public void dropSessions() throws InterruptedException {
        org.apache.ftpserver.listener.Listener listener = ((org.apache.ftpserver.impl.DefaultFtpServer) server).getListener("default");
        for (org.apache.ftpserver.impl.FtpIoSession s : listener.getActiveSessions()) {
            s.closeNow();
        }
        for (int i = 0; i < 100 && !listener.getActiveSessions().isEmpty(); i++) Thread.sleep(50);
    }

    @Override
    public void close() {
        if (!server.isStopped()) server.stop();
    }
}
