/*
 * Tests FileUpLoadSys4 against a Sys4Server started on a free port, with its folder at tmp/server
 * and its unit set to UNIT01, and the received files are read from server/upload. Each run sends
 * a.txt and b.txt from src. They cover a complete send followed by a backup into a folder named
 * for the day, a resume from the part the server already holds, a login answered with another
 * code, and a refused connection.
 */
package lanvavik.tools.transfile.sys4;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lanvavik.tools.util.DateUtil;
import standin.Sys4Server;

public class FileUpLoadSys4Test {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private Sys4Server server;
	private File src, back, err, received;

	@Before public void setUp() throws Exception {
		src = tmp.newFolder("src");
		back = new File(tmp.getRoot(), "back");
		err = new File(tmp.getRoot(), "err");
		server = Sys4Server.start(0, tmp.newFolder("server"), "UNIT01");
		// Nothing is uploaded at this point, so the folder is only named here and is not created.
		received = new File(tmp.getRoot(), "server/upload");
	}

	@After public void tearDown() throws Exception { server.close(); }

	private byte[] write(String name, int n) throws Exception {
		byte[] b = new byte[n];
		// % binds before +, so each byte stays between 'a' and 'z'. For example, i = 4 gives 28 %
		// 26 = 2, which is 'c'.
		for (int i = 0; i < n; i++) b[i] = (byte) ('a' + i * 7 % 26);
		Files.write(new File(src, name).toPath(), b);
		return b;
	}

	private void upload(int port, String unit) throws Exception {
		// Both names, the folders and the value "APP01" are the same in every test, and only the
		// port and the unit change.
		FileUpLoadSys4.UpLoadFile("127.0.0.1", port, Arrays.asList("a.txt", "b.txt"), src.getPath(), back.getPath(), err.getPath(), "APP01", unit);
	}

	/** GBK text with a character across the first 1024-byte boundary, and bytes that are no text. */
	@Test public void uploadsEachFileWholeThenMovesItToTheDayBackFolder() throws Exception {
		StringBuilder text = new StringBuilder("x");
		while (text.length() < 2000) text.append("交通卡充值");
		byte[] a = text.toString().getBytes("GBK"), b = new byte[3000];
		// Every byte has its high bit set, from 0x80 up to 0xFF. For example, i = 1 gives 0xA5.
		for (int i = 0; i < b.length; i++) b[i] = (byte) (0x80 + i * 37 % 128);
		Files.write(new File(src, "a.txt").toPath(), a);
		Files.write(new File(src, "b.txt").toPath(), b);
		upload(server.getPort(), "UNIT01");
		assertArrayEquals(a, Files.readAllBytes(new File(received, "a.txt").toPath()));
		assertArrayEquals(b, Files.readAllBytes(new File(received, "b.txt").toPath()));
		// The backup folder is named with today's date in yyyyMMdd form.
		File day = new File(back, DateUtil.getSystemDateTime("yyyyMMdd"));
		assertEquals(Arrays.asList("a.txt", "b.txt"), Arrays.asList(day.list()).stream().sorted().toList());
		assertEquals(0, src.list().length);
	}

	@Test public void resumesAfterThePartTheServerHolds() throws Exception {
		byte[] a = write("a.txt", 2500), b = write("b.txt", 5);
		received.mkdirs();
		// The server already holds the first 1100 bytes as a.txt.part, and the finished a.txt must
		// still match the source exactly.
		Files.write(new File(received, "a.txt.part").toPath(), Arrays.copyOf(a, 1100));
		upload(server.getPort(), "UNIT01");
		assertArrayEquals(a, Files.readAllBytes(new File(received, "a.txt").toPath()));
		assertArrayEquals(b, Files.readAllBytes(new File(received, "b.txt").toPath()));
	}

	@Test public void aLoginAnsweredWithAnotherCodeMovesTheFilesToTheErrorFolder() throws Exception {
		write("a.txt", 10); write("b.txt", 10);
		// The server was started for UNIT01, so logging in as UNIT02 gets a different answer and
		// both files go to err.
		upload(server.getPort(), "UNIT02");
		assertTrue(new File(err, "a.txt").isFile() && new File(err, "b.txt").isFile());
		assertEquals(0, received.list().length);
	}

	@Test public void aRefusedConnectionThrowsAndLeavesTheFiles() throws Exception {
		write("a.txt", 10); write("b.txt", 10);
		int port;
		// Binding and closing at once gives a port that nothing listens on.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) { port = s.getLocalPort(); }
		try {
			upload(port, "UNIT01");
			fail("no exception");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("127.0.0.1:" + port));
		}
		// Both files must still be in src after the failure.
		assertEquals(2, src.list().length);
	}
}
