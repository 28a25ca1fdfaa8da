/*
 * Uploads files with the same request and reply layout as the single-connection uploader, but
 * keeps the socket and its streams in static fields. connectServer opens them and disConnectServer
 * closes them. Each file's length request goes over the current connection. Before every data
 * block the connection is closed and a new one is opened, and the reply is read on that new
 * connection. Finished files go into a subfolder of backDir named by the current date as yyyyMMdd.
 * Because the fields are static, the class holds a single connection at a time for every caller.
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
import lanvavik.tools.util.DateUtil;
import lanvavik.tools.util.FileUtil;
import lanvavik.tools.util.StringUtil;

public class FileUpLoadSztPublicNet {

	/**
	 * Set by connectServer and replaced on each reconnect. Every write and read uses whichever
	 * connection was opened last.
	 */
	private static Socket socket = null;	
	private static OutputStream output = null;
	private static InputStream input = null;
	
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
		
		RandomAccessFile randomFile = null;
		String retStr2105 = null;
		String retStr2107 = null;
		
		try{
			
			//服务器连接
			connectServer(host, port);
			String reqPkt2105 = null;
			String reqPkt2107 = null;
			for(String fileName : fileNames) {
				
				Long startTime=System.currentTimeMillis();
				
				File sendFile = new File(sourceDir, fileName);
				Long fileLength = sendFile.length();
				if(fileLength==0)
					throw new Exception(sendFile.getName()+"file not exsists");
				System.out.println("file to send:" + fileName + "     file length:" + fileLength);
				
				randomFile = new RandomAccessFile(sendFile, "rw");
				reqPkt2105 = "21040300" + StringUtil.addLeftZero(stationCode,12) + "00";
				reqPkt2105 += StringUtil.addRightZero(StringUtil.bytesToHexString(fileName.getBytes("GBK")), 70);
				reqPkt2105 += StringUtil.addLeftZero(fileLength+"",10);
				output.write(CommToolSzt.builtDatagram(reqPkt2105 + "46464646"));
				retStr2105 = StringUtil.bytesToHexString(CommToolSzt.readDatagram(input));
				
				System.out.println("retStr2105:" + retStr2105);
				
				// Characters 26–28 of the reply hex must be "00", otherwise the upload stops and
				// the catch below handles it.
				if(!retStr2105.substring(26, 28).equals("00"))
					throw new Exception("response code error:"+retStr2105.substring(30, 32));
				
				// The ten decimal digits at characters 98–108 give the offset to resume from. For
				// a 2500-byte file and offset 1024, 1476 bytes remain and go out as blocks of 1024
				// and 452.
				Long transferredLength = Long.parseLong(retStr2105.substring(98, 108));
				randomFile.seek(transferredLength);
				Long remainLength = fileLength - transferredLength;
				System.out.println("length to send:" + remainLength + "");
				byte[] buff = new byte[1024];
				int readLen = randomFile.read(buff, 0, 1024);
				while (readLen != -1) {
					remainLength = remainLength - readLen;
					reqPkt2107 = "21060300" + StringUtil.addLeftZero(stationCode,12);
					// "00" marks the block that leaves remainLength at 0, and every earlier block
					// gets "07".
					reqPkt2107 += remainLength.longValue()==0?"00":"07";
					reqPkt2107 += StringUtil.addRightZero(StringUtil.bytesToHexString(fileName.getBytes("GBK")),70);
					reqPkt2107 += StringUtil.bytesToHexString(ByteUtil.subByte(buff, 0, readLen));
					
					// each data block is sent over a fresh connection
					byte[] req = CommToolSzt.builtDatagram(reqPkt2107 + "46464646");
					// The request is built before the reconnect. Closing the old socket and
					// opening a new one per block means a 1476-byte remainder costs two extra
					// connections.
					disConnectServer();
					connectServer(host, port);
					output.write(req);
					
					retStr2107 = StringUtil.bytesToHexString(CommToolSzt.readDatagram(input));
					
					System.out.println("retStr2107:" + retStr2107);
					if(!retStr2107.substring(26, 28).equals("00"))
						throw new Exception("response code error:"+retStr2107.substring(30, 32));
					readLen = randomFile.read(buff, 0, 1024);
				}
				randomFile.close();
				// The backup path adds a date subfolder such as backDir/20240101, so files are
				// grouped by the day each upload finished.
				String dayBackDir = backDir + "/" + DateUtil.getSystemDateTime("yyyyMMdd");
				FileUtil.getInstant().createDir(dayBackDir);
				FileUtil.MoveFile(sourceDir, dayBackDir,fileName);
				
				System.out.println("耗时:" + (System.currentTimeMillis() - startTime) + "ms");
			}
		}catch(Exception e) {
			e.printStackTrace();
			// A refused connection, on the first connect or any per-block reconnect, is rethrown
			// with host and port, and no file is moved.
			if(e instanceof java.net.ConnectException)
				throw new Exception("连接服务器" + host + ":" + port + "失败");

				if (randomFile != null)
					randomFile.close();

				// On any other failure every listed file is moved from sourceDir to errorDir,
				// whether or not it was already backed up.
				for (String fileName : fileNames) {
					FileUtil.getInstant().createDir(errorDir);
					FileUtil.MoveFile(sourceDir, errorDir, fileName);
				}
		}finally{
			if (input != null)
				input.close();
			if (output != null)
				output.close();
			// The finally block closes only the last connection that was opened, because each
			// earlier one was closed by disConnectServer.
			if (socket != null)
				socket.close();
			if (randomFile != null)
				randomFile.close();
		}
		
	}
	
	/**
	 * Replaces the static socket and streams with a new connection. Connecting may take at most
	 * 5000 ms, and each read waits at most 20000 ms.
	 */
	private static void connectServer(String host,int port) throws Exception
	{
		socket = new Socket();
		InetAddress ip = InetAddress.getByName(host);
		InetSocketAddress sockaddr = new InetSocketAddress(ip, port);
		
		socket.connect(sockaddr,5000);
		socket.setSoTimeout(20000);
		output = socket.getOutputStream();
		input = socket.getInputStream();
	}
	
	/**
	 * Closes input, output and socket in that order and skips any that is still null. The fields
	 * keep their closed objects until connectServer replaces them.
	 */
	private static void disConnectServer() throws Exception
	{
		if (input != null)
			input.close();
		if (output != null)
			output.close();
		if (socket != null)
			socket.close();
	}

	public static void main(String[] args) throws Exception {
		List<String> list = new ArrayList<String>();
		list.add("216005513-20130410170840.212");
		UpLoadFile("203.0.113.10", 8000, list, "E:\\XXXERROR\\upload","E:\\XXXERROR\\back","E:\\XXXERROR\\error","990001", "HELLEO");
	}
}
