/*
 * Uploads a list of local files over one TCP session of GBK-encoded datagrams, which
 * CommToolBaseJTB builds and reads. The session logs in with 4001 and announces the file count
 * with 4006. For each file it then sends a 4003 request, streams the bytes from the offset given
 * in the reply as 4004 chunks, and ends with 4007, reading a reply after every send. Uploaded
 * files move to strBackPath and a failed file is only logged. Any other failure except a failed
 * connect moves every listed file to strErrorPath, and the accumulated log is returned.
 */
package lanvavik.tools.transfile.basejtb;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lanvavik.tools.transfile.FileTransHelper;
import lanvavik.tools.util.ByteUtil;
import lanvavik.tools.util.FileUtil;
import lanvavik.tools.util.StringUtil;

public class FileUpLoadBaseJTB {
	public static String UpLoadFile(String strServerHost, int iServerPort,
			List<String> fileList, String strUploadDir, String strBackPath,
			String strErrorPath, String iOrganId, String strOrganName)
			throws Exception {
		String _fileName = "";
		Socket socket = new Socket();

		InetAddress address = InetAddress.getByName(strServerHost);
		InetSocketAddress socketAddress = new InetSocketAddress(address, iServerPort);
		InputStream in = null;
		OutputStream out = null;
		RandomAccessFile rf = null;
		StringBuffer _logBuffer = new StringBuffer("");
		try {
			// Connect gives up after 5000 ms; a refused or timed-out connect reaches the outer
			// catch, which only logs it and moves no files.
			socket.connect(socketAddress, 5000);
			socket.setSoTimeout(20000);// 超时设置，以防延迟等原因，导致长时间得不到反馈，阻塞
			out = socket.getOutputStream();
			in = socket.getInputStream();
			// 登陆
			// 4001: [机构名称(40)] [机构ID(11)] [备注(256)]
			String sendStr = "014001" + StringUtil.addRightSpace(strOrganName, 40)
					+ StringUtil.addRightSpace(iOrganId, 11)
					+ StringUtil.addStringAsSomeMultipe("", 0, "F", 256);
			sendStr += StringUtil.addLeftZero("", 16); // 加密内容
			byte[] builedData = CommToolBaseJTB.builtDatagram(sendStr
					.getBytes("GBK"));
			out.write(builedData);

			byte[] data = CommToolBaseJTB.readDatagram(in);
			// Any exception thrown while checking the login or count reply ends the whole session
			// through the outer catch, before any file is sent.
			CommToolBaseJTB.checkDatagram4008(data);
			
			// 4006: [记录数(4)]
			// [处理方式标识(2)]
			int fileCount = fileList.size();
			sendStr = "014006" + (StringUtil.addLeftZero(fileCount+"", 4)) + "00";
			sendStr += StringUtil.addLeftZero("", 16); // 加密内容
			builedData = CommToolBaseJTB.builtDatagram(sendStr.getBytes("GBK"));
			out.write(builedData);
			data = CommToolBaseJTB.readDatagram(in);
			CommToolBaseJTB.checkDatagram4008(data);

			Iterator<String> it = fileList.iterator();
			while (it.hasNext()) {
				_fileName = it.next();
				// 单个文件失败时记录日志后继续处理下一个文件
				try {
					Long startTime = System.currentTimeMillis();
					File fromFile = new File(strUploadDir, _fileName);
					Long fileLength = fromFile.length();
					// File.length() returns 0 both for a missing file and for an empty one, so
					// both fail here before any 4003 request goes out.
					if(fileLength!=0){
						System.out.println("file to send:"+_fileName+"     file length:"+fileLength);
						rf = new RandomAccessFile(fromFile, "r");
					}else{
						throw new Exception(fromFile.getName()+"file not exsists");
					}
					// 上传请求
					// 4003: [文件名(50)] [文件原名(256)] [文件大小(10)]
					// [批次号(256)]
					sendStr = "014003" + StringUtil.addRightSpace(fromFile.getName(), 50)
							+ StringUtil.addRightSpace("", 256)
							+ StringUtil.addLeftZero(fileLength + "", 10)
							+ StringUtil.addStringAsSomeMultipe("", 0, "F", 256);
					sendStr += StringUtil.addLeftZero("", 16); // 加密内容

					builedData = CommToolBaseJTB.builtDatagram(sendStr.getBytes("GBK"));
					out.write(builedData);
					data = CommToolBaseJTB.readDatagram(in);
					if (data != null) {
						// Bytes 20 to 29 of the 4003 reply are parsed as a decimal offset, and
						// only the file from there on is sent: offset 1000 on a 2500-byte file
						// leaves 1500 bytes.
						String pos = new String(data, 20, 10, "GBK");
						Long position = Long.parseLong(pos);
						rf.seek(position);
						boolean isLast = false;
						Long lengthToSend = fileLength - position;
						System.out.println("length to send:" + lengthToSend);
						byte[] buffer = new byte[1024];
						int len = rf.read(buffer, 0, buffer.length);
						while (len != -1) {
							lengthToSend = lengthToSend - len;
							// isLast becomes true only on the chunk that brings lengthToSend to
							// zero: 2500 bytes from offset 0 are read as 1024, 1024 and 452,
							// leaving 1476, 452 and 0.
							isLast = lengthToSend == 0;
							// 上传数据
							// 4004: [正在读状态(1)] [文件数据(?)]
							byte lastByte = (byte) (isLast ? 1 : 0);
							// Concatenating a byte appends its decimal value, so the header text
							// is "0140041" on the last chunk and "0140040" otherwise.
							byte[] head4004 = ("014004" + lastByte).getBytes("GBK");
							byte[] filebyte = ByteUtil.subByte(buffer, 0, len);
							byte[] datagram4004=CommToolBaseJTB.builtDatagram(ByteUtil.connectBytes(ByteUtil.connectBytes(head4004, filebyte),StringUtil.addLeftZero("", 16).getBytes("GBK")));
							System.out.println(new String(datagram4004,"GBK"));
							out.write(datagram4004);
							data = CommToolBaseJTB.readDatagram(in);
							CommToolBaseJTB.checkDatagram4008(data);
							len = rf.read(buffer, 0, buffer.length);
						}
						// 上传结束
						sendStr = "014007" + "**TEOF**";
						sendStr += StringUtil.addLeftZero("", 16);
						builedData = CommToolBaseJTB.builtDatagram(sendStr
								.getBytes("GBK"));
						System.out.println(sendStr);
						out.write(builedData);
						data = CommToolBaseJTB.readDatagram(in);
						CommToolBaseJTB.checkDatagram4008(data);
						// The file is closed and moved only after the 4007 reply has been checked.
						rf.close();
						String toFilePath = strBackPath;
						FileUtil.getInstant().createDir(toFilePath);
						FileUtil.MoveFile(strUploadDir, toFilePath, _fileName);
						_logBuffer=FileTransHelper.assembleLog(_logBuffer, _fileName + "上传完成，耗时" + (System.currentTimeMillis() - startTime) + "毫秒");
						System.out.println("time:" + (System.currentTimeMillis() - startTime) + "ms");
					}
					else{
						// A null reply to 4003 is turned into an exception so it takes the
						// per-file failure path.
						throw new Exception("4005 exception");
					}
				} catch (Exception ex) {
					_logBuffer=FileTransHelper.assembleLog(_logBuffer, _fileName + "传输失败，进入error目录");
					if (rf != null) {
						rf.close();
					}
				}
			}
			return _logBuffer.toString();
		} catch (Exception e) {
			// A refused connection or a connect timeout (matched by message text) is only logged.
			// Any other session-level error moves every listed file to strErrorPath.
			if (e instanceof java.net.ConnectException
					|| e.getMessage().equalsIgnoreCase("connect timed out")) {
				_logBuffer=FileTransHelper.assembleLog(_logBuffer, "连接服务器" + strServerHost
						+ ":" + iServerPort + "失败");
			} else {
				if (rf != null) {
					rf.close();
				}
				// Names come from fileList as a whole, whatever point the upload had reached, and
				// strErrorPath is created before each move.
				Iterator<String> Errorit = fileList.iterator();
				while (Errorit.hasNext()) {
					_fileName = Errorit.next();
					FileUtil.getInstant().createDir(strErrorPath);
					FileUtil.MoveFile(strUploadDir, strErrorPath, _fileName);
				}
			}
			return _logBuffer.toString();
		} finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
			socket.close();
			if (rf != null)
				rf.close();
		}
	}
	
	/**
	 * Runs one upload of a single file name with sample host, directories and organisation values,
	 * printing the returned log.
	 */
	public static void main(String[] args) throws Exception {
		List<String> arraylist = new ArrayList<String>();
		arraylist.add("CD150609151425111824200000000001A");
		try{
			String strRes = FileUpLoadBaseJTB.UpLoadFile("203.0.113.10", 10011, arraylist, "E:\\XXXERROR\\upload", "E:\\XXXERROR\\back","E:\\XXXERROR\\error", "01283910", "HELLEO");
			System.out.println(strRes);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
}
