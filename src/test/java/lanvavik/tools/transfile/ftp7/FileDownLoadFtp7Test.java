package lanvavik.tools.transfile.ftp7;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.*;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** FileDownLoadFtp7 against Apache FtpServer on 127.0.0.1. */
public class FileDownLoadFtp7Test {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private FtpServer server;
	private Listener listener;
	private File down, back, local, temp;
	private boolean listDotDot; // list ".." too, as servers listing like "ls -a" do

	@Before public void setUp() throws Exception {
		File root = tmp.newFolder("ftp");
		down = new File(root, "down");
		back = new File(root, "back");
		down.mkdirs(); back.mkdirs();
		local = new File(tmp.getRoot(), "recv");
		temp = tmp.newFolder("recvTemp");
		FtpServerFactory f = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		// Port 0 lets the listener take a free port.
		lf.setServerAddress("127.0.0.1");
		lf.setPort(0);
		DataConnectionConfigurationFactory dc = new DataConnectionConfigurationFactory();
		// Setting the passive address keeps the data connections on loopback as well.
		dc.setPassiveAddress("127.0.0.1");
		lf.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
		listener = lf.createListener();
		f.addListener("default", listener);
		BaseUser u = new BaseUser();
		u.setName("ftpuser");
		u.setPassword("secret");
		u.setHomeDirectory(root.getPath());
		// WritePermission lets the session change files, which the move into /back needs.
		u.setAuthorities(Collections.singletonList(new WritePermission()));
		f.getUserManager().save(u);
		f.setFtplets(new java.util.HashMap<>(Collections.singletonMap("ls-a", new DefaultFtplet() {
			@Override public FtpletResult beforeCommand(FtpSession s, FtpRequest r) throws FtpException, IOException {
				// For any other command, or when the flag is off, DEFAULT lets the server answer
				// as usual.
				if (!listDotDot || !"NLST".equals(r.getCommand())) return FtpletResult.DEFAULT;
				s.write(new DefaultFtpReply(150, "listing"));
				try {
					// The names are sent separated by CRLF, with ".." first, after the 150 reply
					// and before the data connection is closed.
					s.getDataConnection().openConnection().transferToClient(s, "..\r\n" + String.join("\r\n", down.list()) + "\r\n");
				} catch (Exception e) {
					throw new IOException(e);
				}
				s.getDataConnection().closeDataConnection();
				s.write(new DefaultFtpReply(226, "done"));
				// SKIP stops the server from running its own NLST after this listing has been
				// sent.
				return FtpletResult.SKIP;
			}
		})));
		server = f.createServer();
		server.start();
	}

	@After public void tearDown() { server.stop(); }

	private byte[] waiting(String name, int n) throws Exception {
		byte[] b = new byte[n];
		// Each byte comes from its index and from n, so files of different sizes have different
		// content.
		for (int i = 0; i < n; i++) b[i] = (byte) (i * 13 + n);
		Files.write(new File(down, name).toPath(), b);
		return b;
	}

	private void download() throws Exception {
		// The remote paths are relative to the user's home, so "/down" is the down folder created
		// in setUp.
		FileDownLoadFtp7.DownLoadFile("127.0.0.1", listener.getPort(), "ftpuser", "secret", "/down", "/back", local.getPath(), temp.getPath());
	}

	@Test public void downloadsEachFileWholeAndMovesItToTheRemoteBackFolder() throws Exception {
		byte[] a = waiting("a.txt", 2500), b = waiting("b.txt", 11);
		download();
		assertArrayEquals(a, Files.readAllBytes(new File(local, "a.txt").toPath()));
		assertArrayEquals(b, Files.readAllBytes(new File(local, "b.txt").toPath()));
		assertEquals(0, down.list().length);
		// File.list gives no set order, so the names are sorted before they are compared.
		assertEquals(Arrays.asList("a.txt", "b.txt"), Arrays.asList(back.list()).stream().sorted().toList());
	}

	/**
	 * The listed ".." must not lead to anything being fetched, and recv must end up with only
	 * a.txt while recvTemp stays empty.
	 */
	@Test public void aListedNameThatWouldLeaveTheFolderIsSkipped() throws Exception {
		byte[] a = waiting("a.txt", 40);
		listDotDot = true;
		download();
		assertArrayEquals(a, Files.readAllBytes(new File(local, "a.txt").toPath()));
		assertEquals(Arrays.asList("a.txt"), Arrays.asList(local.list()));
		assertEquals(0, temp.list().length);
	}
}
