/*
 * Runs the same download-and-archive pass as FileDownLoadSftp, but downloads only regular files
 * whose whole name matches a regex; the rest stay untouched in srcDir. The listing, local
 * replacement, local move, remote backup rename and error mapping follow the same order. The
 * isFile checks leave the channel in srcDir, so bare names work for get and rename.
 */
package lanvavik.tools.transfile.sftp;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import lanvavik.tools.util.FileUtil;

/**
 * 远程服务器空目录下行文件存放在本地文件放下，并将远程服务器下行文件重命名移动
 */
public class FileDownLoadSftpByRegex {

	/**
	 * @Des 远程服务器空目录下行文件存放在本地文件放下，并将远程服务器下行文件重命名移动
	 * @param ip
	 * @param port
	 * @param userName
	 * @param password
	 * @param srcDir
	 *            远程下行文件目录
	 * @param srcDirNew
	 *            远程下行文件移动目录
	 * @param newLocalDir
	 *            本地文件移动目录
	 * @param localDir
	 *            本地下行文件目录
	 * @param regex
	 *            文件名需匹配的正则表达式
	 * @throws Exception
	 */
	public static void DownLoadFile(String ip, int port, String userName,
			String password, String srcDir, String srcDirNew,
			String newLocalDir, String localDir, String regex) throws Exception {
		ChannelSftp sftp = null;
		try {
			sftp = CommToolSftp.connectServer(ip, port, userName, password);
			List<String> fileNames = new ArrayList<String>();
			Vector files = sftp.ls(srcDir);
			int i = 0;
			while (i < files.size()) {
				String filename = ((ChannelSftp.LsEntry) files.get(i)).getFilename();
				if (CommToolSftp.isFile(sftp, srcDir, filename)) {
					fileNames.add(filename);
				}
				i++;
			}
			for (String filename : fileNames) {
				// String.matches needs the entire name to match, not a substring. With the sample
				// pattern FH((?!tmp).)*$, FH01.txt matches, while FH01.txt.tmp and aFH01 are
				// skipped and remain on the server.
				if (!filename.matches(regex)) {
					System.out.println("file " + filename
							+ " can not match regex:" + regex);
					continue;
				}
				Long nowTime = System.currentTimeMillis();
				System.out.println(filename);
				InputStream inputStream = sftp.get(filename);
				File file = new File(localDir + File.separator + filename);

				if (file.exists()) {
					file.delete();
				}
				if (!file.exists()) {
					// An existing local copy is removed and the file recreated, so writing starts
					// on an empty file.
					FileUtil.getInstant().CreateFile(localDir, filename);
				}
				FileOutputStream outputStream = new FileOutputStream(file);
				byte[] b = new byte[1024];
				int length;
				while ((length = inputStream.read(b)) != -1) {
					outputStream.write(b, 0, length);
				}
				System.out
						.println("file " + filename + " ftp download success");
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						outputStream.flush();
						outputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The local move precedes the remote rename; if the rename throws, the file is
				// delivered locally yet still in srcDir, and it will match again on the next run.
				FileUtil.MoveFile(localDir, newLocalDir, filename);
				try {
					// This throws once srcDirNew exists; the error is printed and the loop goes
					// on.
					sftp.mkdir(srcDirNew);
				} catch (Exception e) {
					System.out.println("error happened:" + e.getMessage()
							+ ",but you can continue program!");
				}
				sftp.rename(filename, srcDirNew + "/" + filename);
				System.out
						.println("耗时:" + (System.currentTimeMillis() - nowTime)
								+ "ms");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only this exact timeout message becomes a checked connection-failure Exception;
			// anything else, including a bad regex rejected by matches, is rethrown as
			// RuntimeException.
			if ("Connection timed out: connect".equals(e.getMessage())) {
				throw new Exception("连接服务器" + ip + ":" + port + "失败");
			} else {
				throw new RuntimeException(e);
			}
		} finally {
			if (sftp != null) CommToolSftp.closeConnect(sftp);
		}
	}

	/**
	 * Sample run that downloads only FH-prefixed names with no tmp part.
	 */
	public static void main(String[] args) throws Exception {
		String ip = "203.0.113.10";
		int port = 22;
		String userName = "offline";
		String password = "your_password";
		String srcDir = "/app/offline/test/download/";
		String srcDirNew = "/app/offline/test/downloadback/";
		String localDir = "E:\\XXXERROR\\recvTemp";
		String newLocalDir = "E:\\XXXERROR\\recv";
		String regex = "FH((?!tmp).)*$";
		try {
			DownLoadFile(ip, port, userName, password, srcDir, srcDirNew,
					newLocalDir, localDir, regex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
