package standin;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/**
 * Stand-in for the sys4 (学工) upload server, written from lanvavik.tools.transfile.sys4.FileUpLoadSys4;
 * not the vendor's server. Datagrams: 4-digit length, "000000" lrc, 6-digit trade code, fields (GBK).
 * Every request is answered by 4008 with its code at byte 12, except 4003, answered by 4005 with the
 * 10-digit offset at byte 12: the length of upload/NAME.part, the part of that file already held. 4004
 * chunks are appended to it, 4007 "**TEOF**" makes it upload/NAME. With a unit code given, a 4001 login
 * from another unit gets code "01".
 * Run: java -cp target/classes standin.Sys4Server PORT ROOT_FOLDER [UNIT]
 */
public class Sys4Server extends SocketServer {
	private final File up;
	private final String unit;

	public Sys4Server(int port, File root, String unit) throws IOException {
		super(port, "sys4-server");
		up = new File(root, "upload");
		up.mkdirs();
		this.unit = unit;
	}

	public static Sys4Server start(int port, File root, String unit) throws IOException {
		Sys4Server s = new Sys4Server(port, root, unit);
		s.listen();
		return s;
	}

	@Override
	protected void serve(Socket s) {
		File part = null; // the file being received on this connection
		try (Socket sock = s) {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			byte[] head = new byte[4];
			while (in.read(head, 0, 1) == 1) {
				in.readFully(head, 1, 3);
				byte[] body = new byte[Integer.parseInt(new String(head, "GBK"))];
				in.readFully(body);
				String code = new String(body, 6, 6, "GBK"), reply = "014008" + "00";
				if ("014001".equals(code) && unit != null && !unit.equals(new String(body, 12, 16, "GBK").trim())) {
					reply = "014008" + "01";
				} else if ("014003".equals(code)) {
					String name = new String(body, 12, 98, "GBK").trim();
					boolean plain = !name.isEmpty() && new File(name).getName().equals(name) && !name.equals("..");
					part = plain ? new File(up, name + ".part") : null;
					reply = plain ? String.format("014005%010d", part.length()) : "014008" + "02";
				} else if ("014004".equals(code) || "014007".equals(code)) {
					if (part == null) {
						reply = "014008" + "03";
					} else if ("014004".equals(code)) {
						try (FileOutputStream f = new FileOutputStream(part, true)) {
							f.write(Arrays.copyOfRange(body, 13, body.length));
						}
					} else {
						File done = new File(up, part.getName().substring(0, part.getName().length() - 5));
						if (!part.exists()) part.createNewFile();
						Files.move(part.toPath(), done.toPath(), StandardCopyOption.REPLACE_EXISTING);
						part = null;
					}
				}
				byte[] msg = ("000000" + reply).getBytes("GBK");
				out.write((String.format("%04d", msg.length) + "000000" + reply).getBytes("GBK"));
				out.flush();
			}
		} catch (Exception e) {
			System.out.println("Sys4Server: " + e);
		}
	}

	public static void main(String[] args) throws Exception {
		Sys4Server s = new Sys4Server(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? args[2] : null);
		System.out.println("Sys4Server on 127.0.0.1:" + s.getPort() + ", folder " + new File(args[1]).getAbsolutePath());
		s.listen();
		s.join();
	}
}
