package lanvavik.tools.transfile.sftp;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Collections;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The sftp classes against Apache SSHD on 127.0.0.1, its host key in ${user.home}/.ssh/known_hosts. */
public class SftpTransferTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private SshServer server;
	private String userHome;
	private File root, local, localNew;

	@Before public void setUp() throws Exception {
		root = tmp.newFolder("sftp");
		local = tmp.newFolder("local");
		localNew = new File(tmp.getRoot(), "localNew");
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
		g.initialize(256);
		// A fresh EC key is made for each test, so known_hosts can only be written once the
		// server's port is known.
		KeyPair key = g.generateKeyPair();
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(0);
		server.setKeyPairProvider(KeyPairProvider.wrap(key));
		server.setPasswordAuthenticator((user, password, session) -> "offline".equals(user) && "secret".equals(password));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// The virtual file system maps remote "/up" to root/up, so the test can check the server
		// side directly on disk.
		server.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		server.start();
		File ssh = tmp.newFolder("home", ".ssh");
		Files.write(new File(ssh, "known_hosts").toPath(),
				("[127.0.0.1]:" + server.getPort() + " " + PublicKeyEntry.toString(key.getPublic()) + "\n").getBytes());
		userHome = System.getProperty("user.home");
		// The old user.home is saved first, because this property is global to the JVM and
		// tearDown has to restore it.
		System.setProperty("user.home", ssh.getParent());
	}

	@After public void tearDown() throws Exception {
		System.setProperty("user.home", userHome);
		// Passing true stops the server at once, without waiting for open sessions.
		server.stop(true);
	}

	private static byte[] write(File dir, String name, int n) throws Exception {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) b[i] = (byte) (i * 17 + n);
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), b);
		return b;
	}

	private static byte[] read(File dir, String name) throws Exception {
		return Files.readAllBytes(new File(dir, name).toPath());
	}

	@Test public void uploadPutsEachFileWholeUnderItsNameAndMovesItToBack() throws Exception {
		byte[] a = write(local, "a.txt", 2500), b = write(local, "b.txt", 3);
		File up = new File(root, "up"), back = new File(tmp.getRoot(), "back");
		// The remote target folder is created before the upload.
		up.mkdirs();
		FileUpLoadSftp.UpLoadFile("127.0.0.1", server.getPort(), "offline", "secret", "/up", Arrays.asList("a.txt", "b.txt"),
				local.getPath(), back.getPath(), new File(tmp.getRoot(), "error").getPath());
		assertArrayEquals(a, read(up, "a.txt"));
		assertArrayEquals(b, read(up, "b.txt"));
		// Exactly two files means nothing else is left in up next to the two names.
		assertEquals(2, up.list().length);
		assertEquals(Arrays.asList("a.txt", "b.txt"), Arrays.asList(back.list()).stream().sorted().toList());
	}

	@Test public void aRefusedConnectionThrowsAndLeavesTheFiles() throws Exception {
		write(local, "a.txt", 10);
		int port;
		// The port is free once the socket is closed, so nothing listens there and connecting to
		// it is refused.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) { port = s.getLocalPort(); }
		try {
			FileUpLoadSftp.UpLoadFile("127.0.0.1", port, "offline", "secret", "/up", Arrays.asList("a.txt"),
					local.getPath(), new File(tmp.getRoot(), "back").getPath(), new File(tmp.getRoot(), "error").getPath());
			fail("no exception");
		} catch (Exception e) {
			// The error message has to name the address it failed on.
			assertTrue(e.getMessage(), e.getMessage().contains("127.0.0.1:" + port));
		}
		assertTrue(new File(local, "a.txt").isFile());
		try {
			// The arguments are: remote source, remote done folder, local target, then the local
			// folder used while receiving.
			FileDownLoadSftp.DownLoadFile("127.0.0.1", port, "offline", "secret", "/down", "/done", localNew.getPath(), local.getPath());
			fail("no exception");
		} catch (Exception e) {
			boolean refused = false;
			// Walks the whole cause chain. No link may be a NullPointerException, and at least one
			// must be a ConnectException.
			for (Throwable t = e; t != null; t = t.getCause()) {
				assertFalse(t instanceof NullPointerException);
				refused |= t instanceof java.net.ConnectException;
			}
			assertTrue(refused);
		}
	}

	@Test public void downloadFetchesEveryFileAndMovesItOnTheServer() throws Exception {
		File down = new File(root, "down"), done = new File(root, "done");
		// "c d.txt" checks that a name with a space is fetched and moved intact.
		byte[] a = write(down, "a.txt", 2500), b = write(down, "b.txt", 5), c = write(down, "c d.txt", 7);
		FileDownLoadSftp.DownLoadFile("127.0.0.1", server.getPort(), "offline", "secret", "/down", "/done",
				localNew.getPath(), local.getPath());
		assertArrayEquals(a, read(localNew, "a.txt"));
		assertArrayEquals(b, read(localNew, "b.txt"));
		assertArrayEquals(c, read(localNew, "c d.txt"));
		assertEquals(0, down.list().length);
		assertEquals(Arrays.asList("a.txt", "b.txt", "c d.txt"), Arrays.asList(done.list()).stream().sorted().toList());
	}

	@Test public void downloadByRegexFetchesOnlyMatchingFiles() throws Exception {
		File down = new File(root, "down"), done = new File(root, "done");
		byte[] a = write(down, "FHa.dat", 2500), b = write(down, "FH b.dat", 5);
		write(down, "other.dat", 5);
		FileDownLoadSftpByRegex.DownLoadFile("127.0.0.1", server.getPort(), "offline", "secret", "/down", "/done",
				localNew.getPath(), local.getPath(), "FH.*");
		assertArrayEquals(a, read(localNew, "FHa.dat"));
		assertArrayEquals(b, read(localNew, "FH b.dat"));
		assertEquals(Arrays.asList("other.dat"), Arrays.asList(down.list()));
		// "FH b.dat" sorts first because a space (0x20) comes before 'a'. other.dat does not match
		// FH.* and stays in down.
		assertEquals(Arrays.asList("FH b.dat", "FHa.dat"), Arrays.asList(done.list()).stream().sorted().toList());
	}
}
