/*
 * Uploads each listed file from sourceDir to a server over one TCP connection, in blocks of up to
 * 1024 bytes, starting at an offset the server returns. For each file a request beginning "2104"
 * carries the station code, the file name's GBK bytes in hex and the file length. The reply gives
 * the length already transferred. The file is then sent from that offset in requests beginning
 * "2106", one reply per block. CommToolSzt frames each request and reads each reply. A finished
 * file is moved to backDir; on most failures every listed file is moved to errorDir.
 */
package lanvavik.tools.transfile.szt;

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

public class FileUpLoadSzt {

	/**
	 *上传文件
	 *@param host  服务器ip
	 *@param port     服务器端口
	 *@param fileNames  文件名
	 *@param sourceDir  待上传文件目录
	 *@param backDir 备份目录
	 *@param errorDir 出错目录
	 *@param stationCode 车站编码
	 *@param remark  备注信息
	 */
	public static void UpLoadFile(String host, int port, List<String> fileNames,
			String sourceDir, String backDir,String errorDir,String stationCode,String remark) throws Exception {
		
		Socket socket = new Socket();
		InetAddress ip = InetAddress.getByName(host);
		InetSocketAddress sockaddr = new InetSocketAddress(ip, port);
		OutputStream output = null;
		InputStream input = null;
		RandomAccessFile randomFile = null;
		String retStr2105 = null;
		String retStr2107 = null;
		
		try{
			// Connecting may take at most 5000 ms, and each later read of a reply waits at most
			// 20000 ms before failing.
			socket.connect(sockaddr,5000);
			socket.setSoTimeout(20000);
			output = socket.getOutputStream();
			input = socket.getInputStream();
			
			String reqPkt2105 = null;
			String reqPkt2107 = null;
			
			for(String fileName : fileNames) {
				Long startTime=System.currentTimeMillis();
				File sendFile = new File(sourceDir, fileName);
				Long fileLength = sendFile.length();
				// length() gives 0 both for an empty file and for a missing one, so both stop the
				// whole upload here.
				if(fileLength==0)
					throw new Exception(sendFile.getName()+"file not exsists");
				System.out.println("file to send:" + fileName + "     file length:" + fileLength);
				
				randomFile = new RandomAccessFile(sendFile, "rw");
				// The request is built as a hex string: command prefix, station code through
				// addLeftZero with width 12, a "00" field, the hex of the GBK name through
				// addRightZero with width 70, then the length through addLeftZero with width 10.
				reqPkt2105 = "21040300" + StringUtil.addLeftZero(stationCode,12) + "00";
				reqPkt2105 += StringUtil.addRightZero(StringUtil.bytesToHexString(fileName.getBytes("GBK")), 70);
				reqPkt2105 += StringUtil.addLeftZero(fileLength+"",10);
				output.write(CommToolSzt.builtDatagram(reqPkt2105 + "46464646"));
				retStr2105 = StringUtil.bytesToHexString(CommToolSzt.readDatagram(input));
				
				System.out.println("retStr2105:" + retStr2105);
				
				// The reply is read as hex text, so characters 26–28 hold one reply byte; anything
				// but "00" aborts.
				if(!retStr2105.substring(26, 28).equals("00"))
					throw new Exception("response code error:"+retStr2105.substring(30, 32));
				
				// Characters 98–108 of the reply hex are parsed as a decimal count of bytes the
				// server already holds; e.g. "0000001024" makes the send start at offset 1024.
				Long transferredLength = Long.parseLong(retStr2105.substring(98, 108));
				randomFile.seek(transferredLength);
				Long remainLength = fileLength - transferredLength;
				System.out.println("length to send:" + remainLength + "");
				byte[] buff = new byte[1024];
				int readLen = randomFile.read(buff, 0, 1024);
				while (readLen != -1) {
					remainLength = remainLength - readLen;
					reqPkt2107 = "21060300" + StringUtil.addLeftZero(stationCode,12);
					// The flag is "00" only on the block that brings remainLength to 0. For
					// example, with a 2500-byte file and offset 0, blocks of 1024, 1024 and 452
					// leave 1476, 452 and 0, giving "07", "07", "00".
					reqPkt2107 += remainLength.longValue()==0?"00":"07";
					reqPkt2107 += StringUtil.addRightZero(StringUtil.bytesToHexString(fileName.getBytes("GBK")),70);
					// Only the first readLen bytes of the buffer are sent, so a short last block
					// carries no stale bytes from the block before it.
					reqPkt2107 += StringUtil.bytesToHexString(ByteUtil.subByte(buff, 0, readLen));
					
					output.write(CommToolSzt.builtDatagram(reqPkt2107 + "46464646"));
					retStr2107 = StringUtil.bytesToHexString(CommToolSzt.readDatagram(input));
					
					System.out.println("retStr2107:" + retStr2107);
					if(!retStr2107.substring(26, 28).equals("00"))
						throw new Exception("response code error:"+retStr2107.substring(30, 32));
					readLen = randomFile.read(buff, 0, 1024);
				}
				
				// The file is closed before the move, since the move may fail while the file is
				// still open.
				randomFile.close();
				FileUtil.getInstant().createDir(backDir);
				FileUtil.MoveFile(sourceDir, backDir,fileName);
				
				System.out.println("耗时:" + (System.currentTimeMillis() - startTime) + "ms");
			}
		}catch(Exception e) {
			e.printStackTrace();
			// A refused connection is rethrown with the host and port, so no file is moved to
			// errorDir.
			if(e instanceof java.net.ConnectException)
				throw new Exception("连接服务器" + host + ":" + port + "失败");
	
				if (randomFile != null)
					randomFile.close();
	
				// Every name in the list is moved, not only the one that failed, including names
				// already moved to backDir.
				for (String fileName : fileNames) {
					FileUtil.getInstant().createDir(errorDir);
					FileUtil.MoveFile(sourceDir, errorDir, fileName);
				}
		}finally{
			if (input != null)
				input.close();
			if (output != null)
				output.close();
			socket.close();
			if (randomFile != null)
				randomFile.close();
		}
		
	}

	public static void main(String[] args) throws Exception {
		List<String> list = new ArrayList<String>();
		list.add("299060404-20150714199404.212");
		list.add("299060404-20150714199459.212");
		UpLoadFile("203.0.113.10", 61000, list, "E:\\XXXERROR\\upload","E:\\XXXERROR\\back","E:\\XXXERROR\\error","310006", "HELLEO");
	}
}
