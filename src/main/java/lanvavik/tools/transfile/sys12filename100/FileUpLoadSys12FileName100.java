/*
 * Uploads a list of files over one TCP connection with frames built and read by
 * CommToolSys12FileName100. It sends login, file count, then per file a name-and-length frame with
 * a 148-char name field, resumable 1024-byte data frames and an end frame. Every reply needs
 * status "00" before the next send. Each sent file moves straight into backupDir. Any exception,
 * connect failures included, reaches the caller after the finally block closes streams, socket and
 * file. main runs one upload with fixed arguments.
 */
package lanvavik.tools.transfile.sys12filename100;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import lanvavik.tools.util.ByteUtil;
import lanvavik.tools.util.FileUtil;
import lanvavik.tools.util.StringUtil;

public class FileUpLoadSys12FileName100 { 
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
			socket.setSoTimeout(20000);// 设置读取网络数据的时间，超过这个时间就抛异常
			os = socket.getOutputStream();
			in = socket.getInputStream();
			/******************************************************************/
			// ///////////////////////登录发包收包
			String headBody0 = "014001";
			headBody0 += StringUtil.addRightSpace(userName,16 );
			headBody0 += StringUtil.addRightSpace(password, 16);
			// The body is "014001", user and password padded to 16 chars, then 24 zeros. A reply
			// without "00" ends the run before any file data is sent.
			headBody0 += "000000000000000000000000";
			byte[] datagram0 = CommToolSys12FileName100.builtDatagram(headBody0.getBytes("GBK"));
			os.write(datagram0);
			CommToolSys12FileName100.checkDatagram4008(CommToolSys12FileName100.readDatagram(in));
			/********************************************************/
			// /////////////////////4006发送文件个数
			int fileNumber = fileNames.size();
			String headBody1 = "014006";
			headBody1 += StringUtil.addLeftZero(fileNumber+"", 4);// 文件个数4BYTE
			byte[] datagram1 = CommToolSys12FileName100.builtDatagram(headBody1.getBytes("GBK"));
			os.write(datagram1);
			CommToolSys12FileName100.checkDatagram4008(CommToolSys12FileName100.readDatagram(in));
			/********************************************************/
			/*******************************************************/
			// ///////////////////逐个上传文件
			for (String file : fileNames) {
				Long time1 = System.currentTimeMillis();
				File f = new File(localDir, file);
				Long fileLength = f.length();
				// File.length() is 0 for a missing file too, so an empty or absent file stops the
				// batch. Earlier files are already in backupDir, and later ones stay in localDir.
				if (fileLength == 0) {
					throw new Exception(f.getName() + "file not exsists");
				}
				System.out.println("file to send:"+file+"     file length:"+fileLength);
				randomFile = new RandomAccessFile(f, "r");
				String headBody2 = "014003";
				// The name is padded to 148 chars and followed by the length as ten zero-padded
				// digits, e.g. 2500 gives "0000002500".
				headBody2 += StringUtil.addRightSpace(f.getName(), 148);// 要传的文件名，不足补空格
				headBody2 += StringUtil.addLeftZero(fileLength + "", 10);// 文件长度
				byte[] datagram2 = CommToolSys12FileName100.builtDatagram(headBody2.getBytes("GBK"));
				os.write(datagram2);
				byte[] data4005 = CommToolSys12FileName100.readDatagram(in);
				if (data4005==null) {
					throw new Exception("4005 exception");
				}
				// The resume offset comes from reply bytes 20-29. With 1000 of 2500 bytes already
				// held, seek skips them and haveNew starts at 1500.
				Long haveOld = Long.parseLong(new String(data4005,20,10,"GBK"));
				randomFile.seek(haveOld);
				Long haveNew = fileLength - haveOld;
				System.out.println("length to send:"+haveNew);
				byte[] data = new byte[1024];
				int size = randomFile.read(data, 0, 1024);
				while (size != -1) {
					haveNew = haveNew - size;
					String headBody4004 = "014004";
					// The remainder goes from 1500 to 476 to 0, so only the last 476-byte chunk
					// carries "1".
					headBody4004 += haveNew == 0 ? 1 : 0;
					byte[] datagram4004 = ByteUtil.connectBytes(headBody4004
							.getBytes("GBK"), ByteUtil.subByte(data, 0,
							size));
					datagram4004=CommToolSys12FileName100.builtDatagram(datagram4004);
					// Prints each whole frame, file bytes included, decoded as GBK.
					System.out.println(new String(datagram4004,"GBK"));
					os.write(datagram4004);
					CommToolSys12FileName100.checkDatagram4008(CommToolSys12FileName100
							.readDatagram(in));
					size = randomFile.read(data, 0, 1024);
				}
				/*******************************************************/
				// ///////////////////关闭文件流，上传完成////////////////////
				String headBody4007 = "014007";
				byte []data0=("**TEOF**".getBytes());
				headBody4007 = headBody4007+new String(data0);
				byte[] datagram4007=CommToolSys12FileName100.builtDatagram(headBody4007.getBytes("GBK"));
				os.write(datagram4007);
				CommToolSys12FileName100.checkDatagram4008(CommToolSys12FileName100.readDatagram(in));
				// Reached only on success. After an exception the finally block closes the file
				// instead.
				randomFile.close();
				// ///将上传完成的文件移到备份目录下
				FileUtil.getInstant().createDir(backupDir);
				FileUtil.MoveFile(localDir, backupDir, file);
				System.out.println("time:"+(System.currentTimeMillis()-time1)+"ms");
			}
		} finally {
			// The streams and socket are closed whether the upload finished or threw.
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
	/**
	 * Sends one PDF from a Windows folder to a fixed host and port, printing the stack trace of
	 * any exception.
	 */
	public static void main(String[] args) throws Exception {
		List<String> fileNames=new ArrayList<String>();
		fileNames.add("城市公共交通IC卡技术规范第4部分：信息接口4.24.pdf");
		try {
			UpLoadFile("192.168.1.220", 30302, fileNames, "E:\\XXXERROR\\upload",
					"E:\\XXXERROR\\back", "E:\\XXXERROR\\error", "PASSWORD_PLACEHOLDER", "HELLEO");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
}
