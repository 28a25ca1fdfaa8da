/*
 * Uploads a list of files over one TCP connection with frames from CommToolSys12. It sends a login
 * frame and a file-count frame, then for each file a name-and-length frame whose reply gives a
 * resume offset, 1024-byte data frames from that offset, and an end frame. Each frame's reply is
 * read and must carry status "00" before the next send. Sent files move to a dated subfolder of
 * backupDir. On any failure except a connect failure, every listed file goes to errorDir and the
 * exception is not rethrown.
 */
package lanvavik.tools.transfile.sys12;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

import lanvavik.tools.transfile.sys12filename100.CommToolSys12FileName100;
import lanvavik.tools.util.ByteUtil;
import lanvavik.tools.util.DateUtil;
import lanvavik.tools.util.FileUtil;
import lanvavik.tools.util.StringUtil;

public class FileUpLoadSys12  { 
	public static void UpLoadFile(String host, int port, List<String> fileNames,
			String localDir, String backupDir, String errorDir, String password,String userName)
			throws Exception {
		Socket socket = new Socket();
		InetAddress ia = InetAddress.getByName(host);// 根据主机名获取相应的IP地址
		InetSocketAddress socketAddress = new InetSocketAddress(ia, port);
		OutputStream os = null;
		InputStream in = null;
		RandomAccessFile randomFile = null;
		try {
			// /////// 连接socket和要连接的地址，超时5s
			socket.connect(socketAddress, 5000);
			// A read waiting over 20 s throws a SocketTimeoutException, whose message does not
			// match the connect check below, so it counts as an upload failure.
			socket.setSoTimeout(20000);// 设置读取网络数据的时间，超过这个时间就抛异常
			os = socket.getOutputStream();
			in = socket.getInputStream();
			/******************************************************************/
			// ///////////////////////登录发包收包
			String headBody0 = "014001";
			headBody0 += StringUtil.addRightSpace(userName,16 );
			headBody0 += StringUtil.addRightSpace(password, 16);
			// With user and password each padded to 16 chars, the body is 62 chars, framed as
			// "0076" plus the 14-char header plus the body.
			headBody0 += "000000000000000000000000";
			byte[] datagram0 = CommToolSys12.builtDatagram(headBody0.getBytes("GBK"));
			os.write(datagram0);
			CommToolSys12.checkDatagram4008(CommToolSys12.readDatagram(in));
			/********************************************************/
			// /////////////////////4006发送文件个数
			int fileNumber = fileNames.size();
			String headBody1 = "014006";
			// The count is zero-padded to four digits, e.g. 3 files gives "0003".
			headBody1 += StringUtil.addLeftZero(fileNumber+"", 4);// 文件个数4BYTE
			byte[] datagram1 = CommToolSys12.builtDatagram(headBody1.getBytes("GBK"));
			os.write(datagram1);
			CommToolSys12.checkDatagram4008(CommToolSys12.readDatagram(in));
			/********************************************************/
			/*******************************************************/
			// ///////////////////逐个上传文件
			for (String file : fileNames) {
				Long time1 = System.currentTimeMillis();
				File f = new File(localDir, file);
				Long fileLength = f.length();
				// File.length() is 0 for a missing file as well as an empty one, so either aborts
				// the whole batch through the catch.
				if (fileLength == 0) {
					throw new Exception(f.getName() + "file not exsists");
				}
				System.out.println("file to send:"+file+"     file length:"+fileLength);
				randomFile = new RandomAccessFile(f, "r");
				String headBody2 = "014003";
				headBody2 += StringUtil.addRightSpace(f.getName(), 98);// 要传的文件名，不足补空格
				headBody2 += StringUtil.addLeftZero(fileLength + "", 10);// 文件长度
				byte[] datagram2 = CommToolSys12.builtDatagram(headBody2.getBytes("GBK"));
				os.write(datagram2);
				byte[] data4005 = CommToolSys12.readDatagram(in);
				if (data4005==null) {
					throw new Exception("4005 exception");
				}
				// Reply bytes 20-29 give, as ten digits, how many bytes the server already holds.
				// Sending resumes there, and haveNew tracks what is left.
				Long haveOld = Long.parseLong(new String(data4005,20,10,"GBK"));
				randomFile.seek(haveOld);
				Long haveNew = fileLength - haveOld;
				System.out.println("length to send:"+haveNew);
				byte[] data = new byte[1024];
				int size = randomFile.read(data, 0, 1024);
				while (size != -1) {
					haveNew = haveNew - size;
					String headBody4004 = "014004";
					// Only the chunk that brings the remainder to zero carries "1". Example: 2500
					// bytes from offset 1000 sends chunks of 1024 and 476, the remainder goes 476
					// then 0, and the flags are "0" then "1".
					headBody4004 += haveNew == 0 ? 1 : 0;
					byte[] datagram4004 = ByteUtil.connectBytes(headBody4004.getBytes("GBK"), ByteUtil.subByte(data,0, size));
					// A full chunk is 7 code-and-flag chars plus 1024 data bytes, plus the 14-char
					// header, so its prefix is "1045".
					datagram4004=CommToolSys12FileName100.builtDatagram(datagram4004);
					System.out.println(new String(datagram4004,"GBK"));
					os.write(datagram4004);
					CommToolSys12.checkDatagram4008(CommToolSys12.readDatagram(in));
					size = randomFile.read(data, 0, 1024);
				}
				/*******************************************************/
				// ///////////////////关闭文件流，上传完成////////////////////
				String headBody4007 = "014007";
				headBody4007 = headBody4007+"**TEOF**";
				byte[] datagram4007=CommToolSys12.builtDatagram(headBody4007.getBytes("GBK"));
				os.write(datagram4007);
				CommToolSys12.checkDatagram4008(CommToolSys12.readDatagram(in));
				randomFile.close();
				// ///将上传完成的文件移到按日期分的备份目录下
				String backupDateDir = backupDir + "/" + DateUtil.getSystemDateTime("yyyyMMdd");
				FileUtil.getInstant().createDir(backupDateDir);
				FileUtil.MoveFile(localDir, backupDateDir, file);
				System.out.println("time:"+(System.currentTimeMillis()-time1)+"ms");
			}
		} catch (Exception e) {
			// A refused connection or a connect timeout (matched by message text) is rethrown. No
			// file is moved, so all stay in localDir.
			if (e instanceof java.net.ConnectException
					|| "connect timed out".equalsIgnoreCase(e.getMessage())) {
				throw new Exception("连接服务器" + host + ":" + port + "失败");
			}
			// Closes the current file and clears the reference so the finally block does not close
			// it again.
			if (randomFile != null) {
				randomFile.close();
				randomFile = null;
			}
			// /////// 上传失败的文件移到错误目录下////////////
			for (String file : fileNames) {
				FileUtil.getInstant().createDir(errorDir);
				FileUtil.MoveFile(localDir, errorDir, file);
			}
		} finally {
			// Runs after success, after a handled failure or after the rethrown connect error.
			if (in != null) {
				in.close();
			}
			if (os != null) {
				os.close();
			}
			socket.close();
			if (randomFile != null) {
				randomFile.close();
			}
		}
	}
	 
}
