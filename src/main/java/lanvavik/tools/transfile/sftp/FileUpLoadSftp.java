/*
 * Uploads a given list of files from a local directory to a remote directory, then moves each
 * uploaded local file into a backup directory. Each file is written under a .tmp name and renamed
 * only after its stream is closed, so the final remote name appears only for a complete file. All
 * files share one connection, closed in finally. The catch block decides whether a failure
 * propagates or ends with the whole list moved to the error directory.
 */
package lanvavik.tools.transfile.sftp;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import lanvavik.tools.util.DateUtil;
import lanvavik.tools.util.FileUtil;

public class FileUpLoadSftp {

	/**
	 * @Des 本地文件存放在远程服务器目录下
	 * @param ip
	 * @param port
	 * @param userName
	 * @param password
	 * @param desDir
	 *            远程上行文件目录
	 * @param fullFileNames
	 *            上行文件列表
	 * @param localDir
	 *            本地上行文件目录
	 * @param localBackDir
	 *            上行成功后的本地备份目录
	 * @param localErrorDir
	 *            上行失败后的本地移动目录
	 * @throws Exception
	 */
	public static void UpLoadFile(String ip, int port, String userName,
			String password, String desDir, List<String> fullFileNames,
			String localDir, String localBackDir, String localErrorDir)
			throws Exception {
		ChannelSftp sftp = null;
		OutputStream outputStream = null;
		FileInputStream inputStream = null;
		try {
			FileUtil.getInstant().createDir(localBackDir);
			sftp = CommToolSftp.connectServer(ip, port, userName, password);

			FileUtil.getInstant().createDir(localBackDir);
			FileUtil.getInstant().createDir(localErrorDir);
			for (String fileName : fullFileNames) {
				Long nowTime = System.currentTimeMillis();
				// 上传时使用的临时文件名，完成后再改回原名
				String tmpFileName = fileName + ".tmp";
				// cd runs on every file so that put and rename resolve bare names against desDir.
				sftp.cd(desDir);
				File file = new File(localDir + File.separator + fileName);
				inputStream = new FileInputStream(file);
				outputStream = sftp.put(tmpFileName);
				byte[] b = new byte[1024];
				int length;
				while ((length = inputStream.read(b)) != -1) {
					outputStream.write(b, 0, length);
				}
				try {
					if (outputStream != null) {
						outputStream.flush();
						outputStream.close();
					}
				} catch (Exception e) {
					// The outer catch below takes this exception, so a close failure follows the
					// same error path as an upload failure.
					throw new Exception("关闭输入流失败");
				} finally {
					try {
						inputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// If an error occurs before this rename, the partial name.tmp is left in desDir.
				sftp.rename(tmpFileName, fileName);

				FileUtil.MoveFile(localDir, localBackDir, fileName);

				System.out
						.println("耗时:" + (System.currentTimeMillis() - nowTime)
								+ "ms");
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A connection failure is rethrown at once, skipping the stream closing and
			// error-directory moves below.
			if (e.getCause() instanceof java.net.ConnectException) {
				throw new Exception("连接服务器" + ip + ":" + port + "失败");
			}
			// Other failures are not rethrown: the method returns normally after closing streams
			// and moving files, unless closing the input stream throws.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e1) {
				throw new Exception("关闭输入流失败");
			} finally {
				try {
					if (outputStream != null) {
						outputStream.close();
					}
					// Every name in the list goes to MoveFile, including files already uploaded
					// and moved to localBackDir earlier in this pass; failures here are only
					// printed.
					for (String s : fullFileNames) {
						FileUtil.getInstant().createDir(localErrorDir);
						FileUtil.MoveFile(localDir, localErrorDir, s);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} finally {
			if (sftp != null) CommToolSftp.closeConnect(sftp);
		}
	}
	
	/**
	 * Sample run that uploads 1.txt and 2.txt, with date-stamped backup and error directories.
	 */
	public static void main(String[] args) throws Exception {
		String ip = "203.0.113.10";
		int port = 22;
		String userName = "offline";
		String password = "your_password";
		String desDir = "/app/offline/test/upload";
		String localDir = "E:/XXXERROR/upload";
		String localBackDir = "E:/XXXERROR/back" + File.separator + DateUtil.getSystemDateTime("yyyyMMdd");
		String localErrorDir = "E:/XXXERROR/error" + File.separator + DateUtil.getSystemDateTime("yyyyMMdd");
		List<String> fullFileName = new ArrayList<String>();
		fullFileName.add("1.txt");
		fullFileName.add("2.txt");
		
		UpLoadFile(ip, port, userName, password, desDir, fullFileName, localDir, localBackDir, localErrorDir);
	}
}
