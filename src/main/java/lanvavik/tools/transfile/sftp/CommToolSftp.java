/*
 * Opens and closes password-authenticated SFTP connections with JSch, and tests whether a remote
 * entry is a directory by trying to cd into it. connectServer returns a connected channel for
 * callers to use and then pass to closeConnect, which also ends the session.
 */
package lanvavik.tools.transfile.sftp;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.File;
import java.util.Properties;

public class CommToolSftp {

	public static ChannelSftp connectServer(String ip, int port,
			String userName, String psw) throws Exception {
		JSch jsch = new JSch();
		// Host keys are checked strictly against ~/.ssh/known_hosts, so connect throws unless the
		// server's key is already listed there.
		jsch.setKnownHosts(System.getProperty("user.home") + File.separator
				+ ".ssh" + File.separator + "known_hosts");
		Session sshSession = jsch.getSession(userName, ip, port);
		System.out.println("Session created.");
		sshSession.setPassword(psw);
		Properties sshConfig = new Properties();
		sshConfig.put("StrictHostKeyChecking", "yes");
		sshSession.setConfig(sshConfig);
		sshSession.connect();
		System.out.println("Session connected.");
		System.out.println("Opening Channel.");
		Channel channel = sshSession.openChannel("sftp");
		channel.connect();
		ChannelSftp sftp = (ChannelSftp) channel;
		System.out.println("Connected to " + ip + ".");
		return sftp;
	}

	public static void closeConnect(ChannelSftp sftp) {
		try {
			sftp.getSession().disconnect();
			sftp.disconnect();
			System.out.println("disconnect success");
		} catch (Exception e) {
			System.out.println("not disconnect");
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * 通过能否进入该路径判断是否为文件：能进入则为目录，否则视为文件
	 */
	public static boolean isFile(ChannelSftp sftp, String currentDir,
			String path) throws Exception {
		boolean tag = false;

		try {
			sftp.cd(path);
		} catch (Exception e) {
			// Any cd failure counts as a file, including a missing or unreadable path.
			tag = true;
		} finally {
			// This runs even after a successful cd into path, so currentDir must be absolute;
			// callers rely on being back in it.
			sftp.cd(currentDir);
		}
		return tag;
	}
}
