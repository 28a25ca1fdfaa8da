package lanvavik.tools.transfile;

import static lanvavik.tools.transfile.TransFile40xxTest.DOWNLOADS;
import static lanvavik.tools.transfile.TransFile40xxTest.UPLOADS;
import static lanvavik.tools.transfile.TransFile40xxTest.files;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lanvavik.tools.transfile.basejtb.CommToolBaseJTB;
import lanvavik.tools.transfile.productV1.CommToolProductV1;
import lanvavik.tools.transfile.productV1_1.CommToolProductV1_1;
import lanvavik.tools.util.StringUtil;
import standin.TransFileServer;

/** The rules the "40xx" transfer jobs rest on: resume, refused connection, a refusing answer, names outside the folder. */
public class TransFile40xxRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Uploads resume from what the server holds (1500 bytes), downloads from the partial file in the temp folder. */
	@Test
	public void resumesFromPartialFile() throws Exception {
		for (String variant : UPLOADS.keySet()) {
			File root = tmp.newFolder("up-" + variant);
			Map<String, byte[]> files = files(new File(root, "up"));
			new File(root, "in").mkdirs();
			for (Map.Entry<String, byte[]> f : files.entrySet()) {
				Files.write(new File(root, "in/" + f.getKey() + ".part").toPath(), Arrays.copyOf(f.getValue(), 1500));
			}
			TransFile40xxTest.upload(variant, root, files);
		}
		for (String variant : DOWNLOADS.keySet()) {
			File root = tmp.newFolder("down-" + variant);
			Map<String, byte[]> files = files(new File(root, "out"));
			new File(root, "temp").mkdirs();
			for (Map.Entry<String, byte[]> f : files.entrySet()) {
				Files.write(new File(root, "temp/" + f.getKey()).toPath(), Arrays.copyOf(f.getValue(), 1500));
			}
			TransFile40xxTest.download(variant, root, files);
		}
	}

	/** A refused connection leaves the files where they are; none goes to the error folder. */
	@Test
	public void refusedConnectionKeepsFiles() throws Exception {
		int port;
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		for (String variant : UPLOADS.keySet()) {
			File root = tmp.newFolder(variant);
			Map<String, byte[]> files = files(new File(root, "up"));
			try {
				UPLOADS.get(variant).run(port, new ArrayList<>(files.keySet()), root + "/up", root + "/back", root + "/err");
			} catch (Exception expected) {
				// productV1, productV1_1, sys12 and sys12filename100 throw; the others log
			}
			assertEquals(variant, files.size(), new File(root, "up").list().length);
			assertFalse(variant, new File(root, "err").exists());
		}
	}

	/** A login answered "01" moves every file to the error folder; sys12filename100 throws and keeps them. */
	@Test
	public void refusingAnswerMovesFilesToErrorFolder() throws Exception {
		File blocked = tmp.newFile("blocked"); // an inbox below a plain file can't be made: the server answers "01"
		for (String variant : UPLOADS.keySet()) {
			File root = tmp.newFolder(variant);
			Map<String, byte[]> files = files(new File(root, "up"));
			boolean throwsOut = variant.equals("sys12filename100");
			try (TransFileServer server = TransFileServer.start(variant, 0, new File(blocked, "in"), blocked)) {
				UPLOADS.get(variant).run(server.getPort(), new ArrayList<>(files.keySet()), root + "/up", root + "/back", root + "/err");
				assertFalse(variant, throwsOut);
			} catch (Exception e) {
				assertEquals(variant, throwsOut ? "response code error:01" : null, e.getMessage());
			}
			File kept = new File(root, throwsOut ? "up" : "err");
			for (Map.Entry<String, byte[]> f : files.entrySet()) {
				assertArrayEquals(variant, f.getValue(), Files.readAllBytes(new File(kept, f.getKey()).toPath()));
			}
		}
	}

	/** A chunk frame whose body comes in 200-byte pieces, as the network may deliver it, is read whole. */
	@Test
	public void readsFrameArrivingInPieces() throws Exception {
		interface Reader {
			byte[] read(InputStream in) throws Exception;
		}
		byte[] body = new byte[1031];
		Arrays.fill(body, (byte) '7');
		byte[] frame = CommToolBaseJTB.builtDatagram(body);
		for (Reader reader : Arrays.<Reader>asList(CommToolBaseJTB::readDatagram, CommToolProductV1::readDatagram, CommToolProductV1_1::readDatagram)) {
			InputStream in = new ByteArrayInputStream(frame) {
				@Override
				public synchronized int read(byte[] b, int off, int len) {
					return super.read(b, off, Math.min(len, 200));
				}
			};
			assertArrayEquals(Arrays.copyOfRange(frame, 4, frame.length), reader.read(in));
		}
	}

	/** A download refuses a file name that would leave its folder: nothing is written outside. */
	@Test
	public void downloadRefusesNameLeavingFolder() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			Thread script = new Thread(() -> {
				while (true) {
					try (Socket s = server.accept()) {
						InputStream in = s.getInputStream();
						OutputStream out = s.getOutputStream();
						CommToolBaseJTB.readDatagram(in); // 4002
						out.write(CommToolBaseJTB.builtDatagram("01400600010000000000000000000000".getBytes("GBK")));
						CommToolBaseJTB.readDatagram(in); // 4008
						out.write(CommToolBaseJTB.builtDatagram(("014003" + StringUtil.addRightSpace("../escaped", 50)).getBytes("GBK")));
						CommToolBaseJTB.readDatagram(in); // 4005, or the end
					} catch (Exception e) {
						return;
					}
				}
			});
			script.setDaemon(true);
			script.start();
			for (String variant : DOWNLOADS.keySet()) {
				File root = tmp.newFolder(variant);
				DOWNLOADS.get(variant).run(server.getLocalPort(), root + "/recv", root + "/temp");
				assertFalse(variant, new File(root, "escaped").exists());
			}
		}
	}
}
