/*
 * Stand-in for the vendors' "40xx" family file server (variants basejtb, basejkcore, productV1,
 * productV1_1, sys12, sys12filename100), written from these clients' code in
 * lanvavik.tools.transfile; the vendors' server can't be had.
 *
 * Frames: 4-digit length, then 12 zeros + "00" + "01400x" + fields (GBK bytes, fixed widths).
 * Uploads: 4001 and 4006 are answered by a 4008 (code "00", or "01" when the inbox folder can't be
 * made); 4003 by a 4005 holding the length already held, kept as <inbox>/<name>.part; each 4004
 * chunk is appended and answered by 4008; 4007 makes the file <inbox>/<name> if the last chunk
 * carried the end flag "1" (else the answer is "01" and the .part stays).
 * Downloads: 4002 is answered with the number of files waiting in <outbox>; per file its name, the
 * client's 4005 offset, 4004 chunks from there with the end flag, then the closing 4007; the client
 * acks each with 4008. A file sent whole moves to <outbox>/sent.
 * Variants differ in the 4003 name width (50, sys12 98, sys12filename100 148), basejtb's 16-byte
 * trailer after chunk data and the 4008 basejtb reads before its chunks.
 *
 * Usage: java -cp target/classes standin.TransFileServer <variant> <port> <inbox> <outbox>
 * (binds 127.0.0.1; port 0 takes a free port).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

public class TransFileServer extends SocketServer {
	private static final Charset GBK = Charset.forName("GBK");

	private final File inbox;
	private final File outbox;
	private final int nameWidth;
	private final int trailer;
	private final boolean ackBeforeChunks;

	private TransFileServer(String variant, int port, File inbox, File outbox) throws IOException {
		super(port, "TransFileServer-" + variant);
		switch (variant) {
		case "basejtb": case "basejkcore": case "productV1": case "productV1_1": nameWidth = 50; break;
		case "sys12": nameWidth = 98; break;
		case "sys12filename100": nameWidth = 148; break;
		default: throw new IllegalArgumentException("unknown variant: " + variant);
		}
		trailer = "basejtb".equals(variant) ? 16 : 0;
		ackBeforeChunks = "basejtb".equals(variant);
		this.inbox = inbox;
		this.outbox = outbox;
		listen();
	}

	/** Starts a server of that variant on 127.0.0.1:port (0: a free port); close() stops it. */
	public static TransFileServer start(String variant, int port, File inbox, File outbox) throws IOException {
		return new TransFileServer(variant, port, inbox, outbox);
	}

	@Override
	protected void serve(Socket socket) {
		RandomAccessFile part = null;
		File partFile = null;
		String name = null;
		boolean ended = false;
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] d;
			while ((d = read(in)) != null) {
				switch (text(d, 16, 4)) {
				case "4001":
					send(out, "014008" + (inbox.isDirectory() || inbox.mkdirs() ? "00" : "01"));
					break;
				case "4006":
					send(out, "01400800");
					break;
				case "4003":
					name = text(d, 20, nameWidth).trim();
					partFile = new File(inbox, name + ".part");
					if (!partFile.getName().equals(name + ".part")) {
						return; // a name with a path in it ends the session
					}
					part = new RandomAccessFile(partFile, "rw");
					part.seek(part.length());
					ended = true; // a file held whole gets no chunks
					send(out, "014005" + digits(part.length(), 10));
					break;
				case "4004":
					part.write(d, 21, d.length - 21 - trailer);
					ended = d[20] == '1';
					send(out, "01400800");
					break;
				case "4007":
					part.close();
					if (!ended) {
						send(out, "01400801");
						break;
					}
					Files.move(partFile.toPath(), new File(inbox, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
					send(out, "01400800");
					break;
				case "4002":
					download(in, out);
					break;
				default:
					send(out, "01400801");
				}
			}
		} catch (Exception e) {
			System.out.println("TransFileServer session ended: " + e);
		} finally {
			try {
				if (part != null) {
					part.close();
				}
			} catch (IOException ignored) {
			}
		}
	}

	private void download(DataInputStream in, OutputStream out) throws IOException {
		File[] files = outbox.listFiles(File::isFile);
		files = files == null ? new File[0] : files;
		Arrays.sort(files);
		send(out, "014006" + digits(files.length, 4) + "00");
		read(in);
		for (File f : files) {
			send(out, "014003" + pad(f.getName(), nameWidth) + digits(f.length(), 10));
			long offset = Long.parseLong(text(read(in), 20, 10));
			if (ackBeforeChunks) {
				send(out, "01400800");
			}
			try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
				raf.seek(offset);
				byte[] buf = new byte[1024];
				boolean last;
				do {
					int n = Math.max(raf.read(buf), 0);
					last = raf.getFilePointer() >= raf.length();
					ByteArrayOutputStream chunk = new ByteArrayOutputStream();
					chunk.write(("014004" + (last ? "1" : "0")).getBytes(GBK));
					chunk.write(buf, 0, n);
					chunk.write(digits(0, trailer).getBytes(GBK));
					send(out, chunk.toByteArray());
					read(in);
				} while (!last);
			}
			File sent = new File(outbox, "sent");
			sent.mkdirs();
			Files.move(f.toPath(), new File(sent, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			send(out, "014007**TEOF**");
			read(in);
		}
	}

	/** One frame's body (without its 4-digit length), or null at the end of the stream. */
	private static byte[] read(DataInputStream in) throws IOException {
		byte[] len = new byte[4];
		try {
			in.readFully(len);
		} catch (EOFException e) {
			return null;
		}
		byte[] body = new byte[Integer.parseInt(new String(len, GBK))];
		in.readFully(body);
		return body;
	}

	private static void send(OutputStream out, String payload) throws IOException {
		send(out, payload.getBytes(GBK));
	}

	/** Writes the whole frame at once: the clients read the length in one read. */
	private static void send(OutputStream out, byte[] payload) throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(digits(14 + payload.length, 4).getBytes(GBK));
		frame.write(digits(0, 14).getBytes(GBK));
		frame.write(payload);
		out.write(frame.toByteArray());
		out.flush();
	}

	private static String text(byte[] d, int from, int width) {
		return new String(d, from, width, GBK);
	}

	private static String digits(long n, int width) {
		return width == 0 ? "" : String.format("%0" + width + "d", n);
	}

	/** Pads with spaces to width GBK bytes, as the clients read the field. */
	private static String pad(String s, int width) {
		StringBuilder b = new StringBuilder(s);
		while (b.toString().getBytes(GBK).length < width) {
			b.append(' ');
		}
		return b.toString();
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 4) {
			System.err.println("usage: TransFileServer <variant> <port> <inbox> <outbox>");
			System.exit(2);
		}
		TransFileServer s = start(args[0], Integer.parseInt(args[1]), new File(args[2]), new File(args[3]));
		System.out.println(args[0] + " file server on 127.0.0.1:" + s.getPort());
		s.join();
	}
}
