/*
 * Tests the SZT upload and download clients against a local SztServer on a free port, whose
 * temporary folder keeps what it received under "upload" and what it offers under "download". Each
 * transfer test writes byte files and calls a client's static method with host, port, local
 * folders and a code. It then compares bytes on the far side and checks where the local files
 * ended up. The server is started with "310006", so passing "999999" exercises a refused request.
 * The last tests check CommToolSzt framing directly.
 */
package lanvavik.tools.transfile.szt;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lanvavik.tools.util.DateUtil;
import lanvavik.tools.util.StringUtil;
import standin.SztServer;

public class SztTransferTest {
	/**
	 * JUnit creates a new folder before each test and deletes it afterwards, so no test sees
	 * another's files.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private SztServer server;
	/**
	 * back, err, before and after are only named here, not created; a test creates one itself only
	 * where it needs to seed files before the call.
	 */
	private File src, back, err, srv, before, after;
	private final List<String> names = Arrays.asList("a.212", "b.212");

	@Before public void setUp() throws Exception {
		src = tmp.newFolder("src");
		back = new File(tmp.getRoot(), "back");
		err = new File(tmp.getRoot(), "err");
		before = new File(tmp.getRoot(), "before");
		after = new File(tmp.getRoot(), "after");
		srv = tmp.newFolder("server");
		// Port 0 lets the system pick a free port, which the tests read back through getPort().
		server = SztServer.start(0, srv, "310006");
	}

	@After public void tearDown() throws Exception { server.close(); }

	private static byte[] write(File dir, String name, int n) throws Exception {
		byte[] b = new byte[n];
		// The bytes depend on the file size, so files of different lengths differ. For n = 7 they
		// run 7, 38, 69 and so on. For n = 2500 the first byte is (byte) 2500, that is -60.
		for (int i = 0; i < n; i++) b[i] = (byte) (i * 31 + n);
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), b);
		return b;
	}

	private static byte[] read(File dir, String name) throws Exception {
		return Files.readAllBytes(new File(dir, name).toPath());
	}

	private void assertUploaded(byte[] a, byte[] b, File backDir) throws Exception {
		assertArrayEquals(a, read(new File(srv, "upload"), "a.212"));
		assertArrayEquals(b, read(new File(srv, "upload"), "b.212"));
		assertTrue(new File(backDir, "a.212").isFile() && new File(backDir, "b.212").isFile());
		// An empty source folder shows that every uploaded file was moved out of it.
		assertEquals(0, src.list().length);
	}

	@Test public void uploadSendsEachFileWholeAndMovesItToBack() throws Exception {
		byte[] a = write(src, "a.212", 2500), b = write(src, "b.212", 7);
		FileUpLoadSzt.UpLoadFile("127.0.0.1", server.getPort(), names, src.getPath(), back.getPath(), err.getPath(), "310006", "");
		assertUploaded(a, b, back);
	}

	@Test public void publicNetUploadSendsEachFileWholeAndMovesItToTheDayBackFolder() throws Exception {
		byte[] a = write(src, "a.212", 2500), b = write(src, "b.212", 7);
		FileUpLoadSztPublicNet.UpLoadFile("127.0.0.1", server.getPort(), names, src.getPath(), back.getPath(), err.getPath(), "310006", "");
		// The public-net client files its copies under a subfolder named for today's date as
		// yyyyMMdd.
		assertUploaded(a, b, new File(back, DateUtil.getSystemDateTime("yyyyMMdd")));
	}

	@Test public void uploadResumesAfterThePartTheServerHolds() throws Exception {
		byte[] a = write(src, "a.212", 2500), b = write(src, "b.212", 7);
		new File(srv, "upload").mkdirs();
		// The server already holds the first 1500 of 2500 bytes as a ".part" file. The finished
		// a.212 must still equal all 2500 bytes.
		Files.write(new File(srv, "upload/a.212.part").toPath(), Arrays.copyOf(a, 1500));
		FileUpLoadSzt.UpLoadFile("127.0.0.1", server.getPort(), names, src.getPath(), back.getPath(), err.getPath(), "310006", "");
		assertUploaded(a, b, back);
	}

	@Test public void aCodeOtherThan00MovesEveryFileToTheErrorFolder() throws Exception {
		write(src, "a.212", 10); write(src, "b.212", 10);
		// With a code the server does not accept, both files end up in err and the server stores
		// nothing.
		FileUpLoadSzt.UpLoadFile("127.0.0.1", server.getPort(), names, src.getPath(), back.getPath(), err.getPath(), "999999", "");
		assertEquals(Arrays.asList("a.212", "b.212"), Arrays.asList(err.list()).stream().sorted().toList());
		assertEquals(0, new File(srv, "upload").list().length);
	}

	@Test public void aRefusedConnectionThrowsAndLeavesTheFiles() throws Exception {
		write(src, "a.212", 10);
		int port;
		// Binding port 0 and closing the socket right away leaves a port that is most likely
		// unused, so connecting to it is refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) { port = s.getLocalPort(); }
		try {
			FileUpLoadSzt.UpLoadFile("127.0.0.1", port, names.subList(0, 1), src.getPath(), back.getPath(), err.getPath(), "310006", "");
			fail("no exception");
		} catch (Exception e) {
			// The failure message must name the host and port that were tried.
			assertTrue(e.getMessage(), e.getMessage().contains("127.0.0.1:" + port));
		}
		assertTrue(new File(src, "a.212").isFile());
	}

	@Test public void downloadFetchesOneWaitingFilePerCall() throws Exception {
		byte[] a = write(new File(srv, "download"), "a.212", 2500), b = write(new File(srv, "download"), "b.212", 9);
		// Each call fetches one waiting file, so two calls empty the server's download folder.
		for (int i = 0; i < 2; i++)
			FileDownLoadSzt.DownLoadFile("127.0.0.1", server.getPort(), after.getPath(), before.getPath(), "310006", "");
		assertArrayEquals(a, read(after, "a.212"));
		assertArrayEquals(b, read(after, "b.212"));
		assertEquals(0, new File(srv, "download").list().length);
	}

	@Test public void publicNetDownloadFetchesOneWaitingFilePerCall() throws Exception {
		byte[] a = write(new File(srv, "download"), "a.212", 2500), b = write(new File(srv, "download"), "b.212", 9);
		for (int i = 0; i < 2; i++)
			FileDownLoadSztPublicNet.DownLoadFile("127.0.0.1", server.getPort(), after.getPath(), before.getPath(), "310006", "");
		assertArrayEquals(a, read(after, "a.212"));
		assertArrayEquals(b, read(after, "b.212"));
		assertEquals(0, new File(srv, "download").list().length);
	}

	@Test public void publicNetDownloadResumesFromTheLocalPart() throws Exception {
		byte[] a = write(new File(srv, "download"), "a.212", 2500);
		before.mkdirs();
		// Only the first 1300 bytes exist locally in before. The download must complete them to
		// the full 2500 in after.
		Files.write(new File(before, "a.212").toPath(), Arrays.copyOf(a, 1300));
		FileDownLoadSztPublicNet.DownLoadFile("127.0.0.1", server.getPort(), after.getPath(), before.getPath(), "310006", "");
		assertArrayEquals(a, read(after, "a.212"));
	}

	@Test public void aDatagramFromBytesIsTheOneFromTheirHexText() throws Exception {
		String hex = "2100030000000031000600000000" + "46464646";
		// The same hex text, given as a String or as its decoded bytes, must give identical
		// frames.
		assertArrayEquals(CommToolSzt.builtDatagram(hex), CommToolSzt.builtDatagram(StringUtil.hexStringToBytes(hex)));
	}

	@Test public void aChunkFrameArrivingInPiecesIsReadWhole() throws Exception {
		byte[] frame = CommToolSzt.builtDatagram(new byte[1200]);
		InputStream in = new ByteArrayInputStream(frame) {
			@Override public synchronized int read(byte[] b, int off, int len) {
				// Each read returns at most 200 bytes, the way a socket may deliver a frame in
				// pieces. readDatagram must keep reading until the frame is whole.
				return super.read(b, off, Math.min(len, 200));
			}
		};
		// The result is the frame without its first two bytes.
		assertArrayEquals(Arrays.copyOfRange(frame, 2, frame.length), CommToolSzt.readDatagram(in));
	}

	@Test public void aChunkAnsweredWithAnErrorCodeLeavesThePartialFile() throws Exception {
		// the stand-in offers a.212 but answers "01" to its chunk requests, as it is a folder
		new File(srv, "download/a.212").mkdirs();
		before.mkdirs();
		Files.write(new File(before, "a.212").toPath(), new byte[1300]);
		FileDownLoadSztPublicNet.DownLoadFile("127.0.0.1", server.getPort(), after.getPath(), before.getPath(), "310006", "");
		// After the refused chunk the local partial copy keeps its 1300 bytes, neither deleted nor
		// extended.
		assertEquals(1300, new File(before, "a.212").length());
		FileDownLoadSzt.DownLoadFile("127.0.0.1", server.getPort(), after.getPath(), before.getPath(), "310006", "");
		assertFalse(new File(after, "a.212").exists());
	}

	@Test public void aNameThatWouldLeaveTheFolderIsRefused() throws Exception {
		// a legal file name here, a path out of the folder where '\' separates folders
		write(new File(srv, "download"), "..\\evil.212", 20);
		FileDownLoadSzt.DownLoadFile("127.0.0.1", server.getPort(), after.getPath(), before.getPath(), "310006", "");
		FileDownLoadSztPublicNet.DownLoadFile("127.0.0.1", server.getPort(), after.getPath(), before.getPath(), "310006", "");
		// Neither client wrote anything into before or after.
		assertEquals(0, before.list().length + after.list().length);
		// The refused file stays on the server rather than being removed like a delivered one.
		assertTrue(new File(srv, "download/..\\evil.212").isFile());
	}
}
