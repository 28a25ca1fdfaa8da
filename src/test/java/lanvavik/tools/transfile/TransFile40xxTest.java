package lanvavik.tools.transfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lanvavik.tools.transfile.basejkcore.FileUpLoadBaseJkCore;
import lanvavik.tools.transfile.basejtb.FileDownLoadBaseJTB;
import lanvavik.tools.transfile.basejtb.FileUpLoadBaseJTB;
import lanvavik.tools.transfile.productV1.FileDownLoadProductV1;
import lanvavik.tools.transfile.productV1.FileUpLoadProductV1;
import lanvavik.tools.transfile.productV1_1.FileDownLoadProductV1_1;
import lanvavik.tools.transfile.productV1_1.FileUpLoadProductV1_1;
import lanvavik.tools.transfile.sys12.FileUpLoadSys12;
import lanvavik.tools.transfile.sys12filename100.FileUpLoadSys12FileName100;
import standin.TransFileServer;

/** Each upload and download job of the "40xx" clients against the stand-in server on 127.0.0.1. */
public class TransFile40xxTest {
	/**
	 * Every client connects to loopback, where the server is listening.
	 */
	static final String HOST = "127.0.0.1";

	interface Up {
		/**
		 * src holds the files to send, back receives each one after a successful send, and err
		 * receives the files when the send is refused.
		 */
		void run(int port, List<String> names, String src, String back, String err) throws Exception;
	}

	interface Down {
		void run(int port, String recv, String temp) throws Exception;
	}

	/**
	 * LinkedHashMap keeps the order in which the variants are put, so loops over keySet always run
	 * the variants in that order.
	 */
	static final Map<String, Up> UPLOADS = new LinkedHashMap<>();
	static final Map<String, Down> DOWNLOADS = new LinkedHashMap<>();
	static {
		// Each lambda fixes HOST and the variant's own trailing string arguments, so only the port
		// and the folders change from one call to the next.
		UPLOADS.put("basejtb", (p, n, s, b, e) -> FileUpLoadBaseJTB.UpLoadFile(HOST, p, n, s, b, e, "01283910", "HELLEO"));
		UPLOADS.put("basejkcore", (p, n, s, b, e) -> FileUpLoadBaseJkCore.UpLoadFile(HOST, p, n, s, b, e, "111111", "HELLEO"));
		UPLOADS.put("productV1", (p, n, s, b, e) -> FileUpLoadProductV1.UpLoadFile(HOST, p, n, s, b, e, "111111", "HELLEO"));
		// The productV1_1 upload takes two more string arguments than the others, and here both
		// are empty.
		UPLOADS.put("productV1_1", (p, n, s, b, e) -> FileUpLoadProductV1_1.UpLoadFile(HOST, p, n, s, b, e, "111111", "HELLEO", "", ""));
		UPLOADS.put("sys12", (p, n, s, b, e) -> FileUpLoadSys12.UpLoadFile(HOST, p, n, s, b, e, "secret", "HELLEO"));
		UPLOADS.put("sys12filename100", (p, n, s, b, e) -> FileUpLoadSys12FileName100.UpLoadFile(HOST, p, n, s, b, e, "secret", "HELLEO"));
		DOWNLOADS.put("basejtb", (p, r, t) -> FileDownLoadBaseJTB.DownLoadFile(HOST, p, r, t, "01283910", "HELLEO"));
		DOWNLOADS.put("productV1", (p, r, t) -> FileDownLoadProductV1.DownLoadFile(HOST, p, r, t, "111111", "HELLEO"));
		// The productV1_1 download takes four string arguments after the folders, where the other
		// downloads take two.
		DOWNLOADS.put("productV1_1", (p, r, t) -> FileDownLoadProductV1_1.DownLoadFile(HOST, p, r, t, "88888888", "HELLEOINST", "0519", "HELLEOMCHNT"));
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Writes two files into dir: 3000 bytes, and 2048 (whole chunks) under a name of GBK double-byte characters. */
	static Map<String, byte[]> files(File dir) throws Exception {
		dir.mkdirs();
		Map<String, byte[]> files = new LinkedHashMap<>();
		// Seeding with the hash of the path gives the same bytes on every run for the same folder,
		// and different bytes for different folders.
		Random random = new Random(dir.getPath().hashCode());
		files.put("DE15070905190000000001", new byte[3000]);
		files.put("交易明细.txt", new byte[2048]);
		for (Map.Entry<String, byte[]> f : files.entrySet()) {
			// nextBytes fills the array in place, so the map values are exactly the bytes written
			// to disk.
			random.nextBytes(f.getValue());
			Files.write(new File(dir, f.getKey()).toPath(), f.getValue());
		}
		return files;
	}

	/** Each file is whole in whole, is in movedTo and is gone from goneFrom. */
	static void assertArrived(Map<String, byte[]> files, File whole, File movedTo, File goneFrom) throws Exception {
		for (Map.Entry<String, byte[]> f : files.entrySet()) {
			assertArrayEquals(f.getKey(), f.getValue(), Files.readAllBytes(new File(whole, f.getKey()).toPath()));
			assertTrue(f.getKey(), new File(movedTo, f.getKey()).isFile());
			// The source copy must be gone, which shows the file was moved rather than copied.
			assertFalse(f.getKey(), new File(goneFrom, f.getKey()).exists());
		}
	}

	/** Uploads files(root/up) to a stand-in with inbox root/in; back up to root/back. */
	static void upload(String variant, File root, Map<String, byte[]> files) throws Exception {
		// Port 0 lets the server pick a free port, which getPort then returns. The
		// try-with-resources block closes the server once the client returns and before anything
		// is checked.
		try (TransFileServer server = TransFileServer.start(variant, 0, new File(root, "in"), new File(root, "out"))) {
			UPLOADS.get(variant).run(server.getPort(), new ArrayList<>(files.keySet()), root + "/up", root + "/back", root + "/err");
		}
		File back = new File(root, "back");
		if (variant.equals("sys12")) { // sys12 backs up into a folder of the day
			File[] days = back.listFiles();
			// The backup is expected in exactly one subfolder whose name is 8 digits.
			assertTrue(days.length == 1 && days[0].getName().matches("\\d{8}"));
			back = days[0];
		}
		// Uploaded files must be complete in the server inbox, present in back, and removed from
		// up.
		assertArrived(files, new File(root, "in"), back, new File(root, "up"));
	}

	/** Downloads the files waiting in root/out through temp folder root/temp into root/recv. */
	static void download(String variant, File root, Map<String, byte[]> files) throws Exception {
		try (TransFileServer server = TransFileServer.start(variant, 0, new File(root, "in"), new File(root, "out"))) {
			DOWNLOADS.get(variant).run(server.getPort(), root + "/recv", root + "/temp");
		}
		// recv is both where each file must be complete and where it must be moved to, and temp
		// must keep no partial copy.
		assertArrived(files, new File(root, "recv"), new File(root, "recv"), new File(root, "temp"));
	}

	private void upload(String variant) throws Exception {
		// Each test uses its own temporary root, so the server folders and client folders never
		// mix with another test's.
		upload(variant, tmp.getRoot(), files(new File(tmp.getRoot(), "up")));
	}

	private void download(String variant) throws Exception {
		download(variant, tmp.getRoot(), files(new File(tmp.getRoot(), "out")));
	}

	@Test
	public void baseJtbUpload() throws Exception {
		upload("basejtb");
	}

	@Test
	public void baseJtbDownload() throws Exception {
		download("basejtb");
	}

	@Test
	public void baseJkCoreUpload() throws Exception {
		upload("basejkcore");
	}

	@Test
	public void productV1Upload() throws Exception {
		upload("productV1");
	}

	@Test
	public void productV1Download() throws Exception {
		download("productV1");
	}

	@Test
	public void productV1_1Upload() throws Exception {
		upload("productV1_1");
	}

	@Test
	public void productV1_1Download() throws Exception {
		download("productV1_1");
	}

	@Test
	public void sys12Upload() throws Exception {
		upload("sys12");
	}

	@Test
	public void sys12FileName100Upload() throws Exception {
		upload("sys12filename100");
	}
}
