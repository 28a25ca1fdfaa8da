/*
 * Uploads a list of files over one socket session using CommToolSys4 frames. It sends a connect
 * message carrying unitCode and appCode, then a file count, then for each file a start message
 * with name and length, data chunks from the offset the server returns, and an end marker. Each
 * send waits for a reply that CommToolSys4 checks, so messages go strictly in turn. A sent file
 * moves to a dated backup folder. On any failure except a refused connection, MoveFile is called
 * toward fileServerError for every listed file, and the method returns without throwing.
 */
package lanvavik.tools.transfile.sys4;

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

/**
 * 学工文件交换接口
 */
public class FileUpLoadSys4 {
	
	public static void UpLoadFile(String ip, int port, List<String> slFiles, String fileServerSource, String fileServerBack, String fileServerError,
			    String appCode, String unitCode)
		throws Exception {
		
		Socket socket = new Socket();
        InetAddress iAddress = InetAddress.getByName(ip);
        InetSocketAddress address = new InetSocketAddress(iAddress, port);
        OutputStream out = null;
        InputStream in = null;
        
        RandomAccessFile randomFile = null;
		try{
			
			// Connect waits at most 5 s; each later read blocks at most 20 s before a
			// SocketTimeoutException, which lands in the catch below.
			socket.connect(address, 5000);
			socket.setSoTimeout(20000);
			
			out = socket.getOutputStream();
			in = socket.getInputStream();

			//连接通讯报文
			out.write(CommToolSys4.builtDatagram("014001" + StringUtil.addRightSpace(unitCode,16) + StringUtil.addRightSpace(appCode,16) + "000000000000000000000000"));
			
			CommToolSys4.checkDatagram4008(CommToolSys4.readDatagram(in));

			//发送文件个数表
			int fileNums = slFiles.size();
			
			//文件交换头标信息
			out.write(CommToolSys4.builtDatagram("014006" + StringUtil.addLeftZero(fileNums+"",4)));

			CommToolSys4.checkDatagram4008(CommToolSys4.readDatagram(in));

			for ( String fileName : slFiles ) {
			
				Long startTime = System.currentTimeMillis();
				
				File sourceFile = new File( fileServerSource, fileName );
				
				Long fileLen = sourceFile.length();

				// File.length() is also 0 for a missing file, so both an empty and an absent file
				// throw here and send the whole list toward fileServerError.
				if ( fileLen==0 ){
					throw new Exception(sourceFile.getName()+"file not exsists");
				}else{
					System.out.println("file to send:" + fileName + "     file length:"+fileLen);
				}
	
				//打开本地sourceFile文件
				randomFile = new RandomAccessFile(sourceFile, "rw");
	
				//文件交换起始信息
				out.write(CommToolSys4.builtDatagram("014003" + StringUtil.addRightSpace(sourceFile.getName(),98) + StringUtil.addLeftZero(""+fileLen, 10)));
				
				byte[] rsBuff = CommToolSys4.readDatagram(in);
				if(rsBuff==null){
					throw new Exception("4005 exception");
				} else {
					// Body bytes 12-21 give a decimal offset, and the file is sent from there, so
					// an offset equal to fileLen sends no chunk; a non-numeric field throws into
					// the catch.
					Long offset = Long.parseLong(new String(rsBuff, 12, 10, "GBK"));
					randomFile.seek(offset);
					Long remainLength = fileLen - offset;
					System.out.println("length to send:"+remainLength);
					byte[] buff = new byte[1024];
					int i = randomFile.read(buff, 0, 1024);
					while(i != -1){
						remainLength = remainLength - i;
						// The flag is 1 only when remainLength reaches 0: a 2500-byte file from
						// offset 0 goes as 1024, 1024 and 452 bytes with flags 0, 0, 1.
						out.write(CommToolSys4.builtDatagram("014004" + (remainLength==0?1:0), ByteUtil.subByte(buff, 0, i)));//拼报文交易编码+标志位 0：文件数据未结束 1：结束
						CommToolSys4.checkDatagram4008(CommToolSys4.readDatagram(in));
						i = randomFile.read(buff, 0, 1024);
					}
				}
	
				//文件结束标志
				out.write(CommToolSys4.builtDatagram("014007" + "**TEOF**"));
				
				CommToolSys4.checkDatagram4008(CommToolSys4.readDatagram(in));
				
				randomFile.close();
				
				// Backups go under a subfolder of fileServerBack named by the current date as
				// yyyyMMdd.
				String backupDateDir = fileServerBack +"/"+ DateUtil.getSystemDateTime("yyyyMMdd");
				FileUtil.getInstant().createDir(backupDateDir);

				FileUtil.MoveFile(fileServerSource, backupDateDir, fileName);
				System.out.println("耗时:"+(System.currentTimeMillis()-startTime)+"ms");
			}
			
		}catch(Exception ex){
			// A refused connection: in this case the files stay in fileServerSource.
			if(ex instanceof java.net.ConnectException) {
				throw new Exception("连接服务器" + ip +":" + port + "失败");
			} else {
				// The open file is closed before moving. MoveFile is then called for the whole
				// list, including names already moved to backup earlier in this run.
				if(randomFile != null) {
					randomFile.close();
				}
				
				for ( String fileName : slFiles ) {

	                FileUtil.getInstant().createDir(fileServerError);
					FileUtil.MoveFile(fileServerSource, fileServerError, fileName);
				}
			}
		} finally {
			if(in!=null){
				in.close();
			}
			if(out!=null){
				out.close();
			}
			socket.close();

			if(randomFile != null) {
				randomFile.close();
			}
		}
	}
	
	public static void main(String[] args) throws Exception {
		List<String> list = new ArrayList<String>();
		list.add("FHA999999999900001201410221452401000000023281");

		FileUpLoadSys4.UpLoadFile("203.0.113.10",25099,
				list, "E:\\XXX",
				"E:\\XXXBACK",
				"E:\\XXXERROR",
				"111111",
				"HELLEO");
	}

}
