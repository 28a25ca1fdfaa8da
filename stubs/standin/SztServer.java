package standin;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import lanvavik.tools.util.StringUtil;

/**
 * Stand-in for the szt (深圳通) file server, written from the clients in lanvavik.tools.transfile.szt;
 * not the vendor's server. Datagrams: 2-byte little-endian length, then 3 lrc bytes, 2 bytes trade code,
 * "0300", the 6-byte station code, and fields as the clients lay them out. Every request stands alone
 * (name and offset travel in it), so the PublicNet clients' connection per request works the same.
 * Folders under the root: download/ (files waiting, served one per 2100 query and moved to sent/ after the
 * last chunk) and upload/ (received files; a file still arriving is upload/NAME.part, whose length is the
 * resume offset answered to 2104). With a station code given, requests from other stations get code "01".
 * Run: java -cp target/classes standin.SztServer PORT ROOT_FOLDER [STATION]
 */
public class SztServer extends SocketServer {
	private final File down, sent, up;
	private final String station;

	public SztServer(int port, File root, String station) throws IOException {
		super(port, "szt-server");
		down = new File(root, "download");
		sent = new File(root, "sent");
		up = new File(root, "upload");
		down.mkdirs(); sent.mkdirs(); up.mkdirs();
		this.station = station;
	}

	public static SztServer start(int port, File root, String station) throws IOException {
		SztServer s = new SztServer(port, root, station);
		s.listen();
		return s;
	}

	@Override
	protected void serve(Socket s) {
		try (Socket sock = s) {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			byte[] head = new byte[2];
			while (in.read(head, 0, 1) == 1) {
				in.readFully(head, 1, 1);
				byte[] body = new byte[(head[0] & 0xFF) | (head[1] & 0xFF) << 8];
				in.readFully(body);
				String hex = StringUtil.bytesToHexString(answer(body));
				int len = hex.length() / 2;
				out.write(StringUtil.hexStringToBytes(String.format("%02X%02X", len & 0xFF, len >> 8) + hex));
				out.flush();
			}
		} catch (Exception e) {
			System.out.println("SztServer: " + e);
		}
	}

	/** Answers one request body with the reply body (hex fields built like the clients build theirs). */
	private byte[] answer(byte[] body) throws Exception {
		String req = StringUtil.bytesToHexString(body);
		String code = req.substring(6, 10), stationHex = req.substring(14, 26);
		boolean known = station == null || stationHex.equals(StringUtil.addLeftZero(station, 12));
		String reply = "000000" + code.substring(0, 2) + String.format("%02X", Integer.parseInt(code.substring(2), 16) + 1)
				+ "0300" + stationHex;
		if ("2100".equals(code)) { // file query: status at byte 17, then name(35), length(5)
			String[] names = down.list();
			Arrays.sort(names);
			File f = names.length > 0 ? new File(down, names[0]) : null;
			String status = !known ? "01" : f != null ? "05" : "00";
			return hex(reply + req.substring(26, 34) + status + nameField(f == null ? "" : f.getName())
					+ StringUtil.addLeftZero(f == null ? "0" : "" + f.length(), 10) + "46464646");
		}
		if ("2102".equals(code)) { // chunk request: name at 17, offset at 52; reply code at 52, data from 53
			String name = name(req.substring(34, 104));
			File f = new File(down, name);
			String ret = "01", data = "";
			if (known && plain(name) && f.isFile()) {
				long offset = Long.parseLong(req.substring(104, 114));
				byte[] buf = new byte[1024];
				int n;
				try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
					r.seek(offset);
					n = Math.max(0, r.read(buf));
				}
				data = StringUtil.bytesToHexString(Arrays.copyOf(buf, n));
				ret = offset + n >= f.length() ? "00" : "07";
				if ("00".equals(ret)) Files.move(f.toPath(), new File(sent, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return hex(reply + req.substring(26, 34) + req.substring(34, 104) + ret + data + "46464646");
		}
		// 2104 upload header (length at 49) and 2106 data (flag at 13, data from 49): name at 14
		String name = name(req.substring(28, 98));
		File part = new File(up, name + ".part");
		String ret = !known ? "01" : !plain(name) ? "02" : "00";
		if ("00".equals(ret) && "2106".equals(code)) {
			try (RandomAccessFile r = new RandomAccessFile(part, "rw")) {
				r.seek(r.length());
				r.write(StringUtil.hexStringToBytes(req.substring(98, req.length() - 8)));
			}
			if ("00".equals(req.substring(26, 28)))
				Files.move(part.toPath(), new File(up, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return hex(reply + ret + req.substring(28, 98) + StringUtil.addLeftZero("" + part.length(), 10) + "46464646");
	}

	private static byte[] hex(String s) { return StringUtil.hexStringToBytes(s); }

	private static String nameField(String name) throws Exception {
		return StringUtil.addRightZero(StringUtil.bytesToHexString(name.getBytes("GBK")), 70);
	}

	private static String name(String field) throws Exception {
		return new String(StringUtil.hexStringToBytes(field.replaceAll("(00)+$", "")), "GBK");
	}

	private static boolean plain(String n) {
		return !n.isEmpty() && !".".equals(n) && !"..".equals(n) && n.indexOf('/') < 0 && n.indexOf('\\') < 0;
	}

	public static void main(String[] args) throws Exception {
		SztServer s = new SztServer(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? args[2] : null);
		System.out.println("SztServer on 127.0.0.1:" + s.getPort() + ", folder " + new File(args[1]).getAbsolutePath());
		s.listen();
		s.join();
	}
}
