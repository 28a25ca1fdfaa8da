package standin;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Part of the file-server stand-ins: listens on 127.0.0.1 (port 0: a free port) and serves each
 * connection on a daemon thread of its own; close() stops it.
 */
public abstract class SocketServer implements Closeable {
	private final ServerSocket server;
	private final Thread acceptor;

	protected SocketServer(int port, String name) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptor = new Thread(this::acceptLoop, name);
		acceptor.setDaemon(true);
	}

	/** Starts accepting connections, once the subclass is set up. */
	protected void listen() {
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	/** Waits until the server is closed (for main). */
	protected void join() throws InterruptedException {
		acceptor.join();
	}

	private void acceptLoop() {
		while (true) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s));
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return; // closed
			}
		}
	}

	/** Serves one connection. */
	protected abstract void serve(Socket socket);
}
