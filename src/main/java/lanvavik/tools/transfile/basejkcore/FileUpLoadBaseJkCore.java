/*
 * Uploads a list of files from one directory to a server over a single socket, using
 * length-prefixed datagrams built and read by CommToolBaseJTB. UpLoadFile sends a 4001 login
 * datagram and a 4006 file count. For each file it then sends a 4003 header, seeks to the resume
 * offset the server returns, streams 1024-byte 4004 chunks and ends with a 4007 tail. After every
 * send it waits for a reply that checkDatagram4008 must accept. Sent files move to backDir, and
 * the accumulated text log is returned.
 */
package lanvavik.tools.transfile.basejkcore;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import lanvavik.tools.transfile.FileTransHelper;
import lanvavik.tools.transfile.basejtb.CommToolBaseJTB;
import lanvavik.tools.util.ByteUtil;
import lanvavik.tools.util.FileUtil;
import lanvavik.tools.util.StringUtil;

public class FileUpLoadBaseJkCore {
	/**
	 * 发送文件
	 * @param strIp 服务器端IP地址
	 * @param intPort 服务器端端口
	 * @param fileNames 文件名集合
	 * @param sendDir 需要发送的文件所在路径
	 * @param backDir 发送成功后文件移动到此路径
	 * @param errorDir 发送失败后文件移动到此路径
	 * @param transCode 文件传输包交易码
	 * @param senderName 本机名称
	 * @return 上传日志
	 */
	public static String UpLoadFile(String strIp,int intPort, List<String> fileNames,String sendDir,String backDir,String errorDir,
			String transCode,String senderName) throws Exception {
		Socket sendSocket = new Socket();  
		InetAddress ip = InetAddress.getByName(strIp);
		InetSocketAddress socketAddress = new InetSocketAddress(ip,intPort);
		InputStream in = null;
		OutputStream out = null;
		RandomAccessFile raf = null;
		StringBuffer log=new StringBuffer("");
		try{
			// Connect waits at most 5 s, and each later read waits at most 20 s before throwing,
			// which lands in the outer catch.
			sendSocket.connect(socketAddress,5000);
			sendSocket.setSoTimeout(20000);
			out = sendSocket.getOutputStream();
			in = sendSocket.getInputStream();
			
			//拼写4001数据报,此处senderName为本机名称
			String head="014001";
			String body=StringUtil.addRightSpace(senderName, 40)+StringUtil.addRightSpace(transCode, 11);
			String sendTailStr=StringUtil.addStringAsSomeMultipe("", 0, "F", 24);
			body=body+sendTailStr;
			// The login must be acknowledged before anything else is sent; a null or non-"00"
			// reply throws here and ends the whole upload.
			out.write(CommToolBaseJTB.builtDatagram((head+body).getBytes("GBK")));
			//接收第一个4008数据报
			byte[] data4008 = CommToolBaseJTB.readDatagram(in);
			
			CommToolBaseJTB.checkDatagram4008(data4008);

			//拼写4006数据报
			out.write(CommToolBaseJTB.builtDatagram(("014006"
					+StringUtil.addLeftZero(fileNames.size()+"",4)+"00").getBytes("GBK")));
			//接收4008数据报
			data4008 = CommToolBaseJTB.readDatagram(in);
			
			// The count reply is checked the same way; for 3 files the count datagram carried
			// "0140060003" followed by "00".
			CommToolBaseJTB.checkDatagram4008(data4008);

			// Each file has its own try, so a missing file or a bad reply is logged and the loop
			// goes on to the next name; raf is reused across iterations.
			for(String fileName:fileNames){
				try {
					Long startTime = System.currentTimeMillis();
					File sendFile = new File(sendDir,fileName);
					Long fileLength = sendFile.length();
					// File.length() is 0 both for an empty file and for one that does not exist,
					// so both are refused here.
					if (fileLength != 0) {
						System.out.println("file to send:"+fileName+"     file length:"+fileLength);
						raf=new RandomAccessFile(sendFile, "r");
					} else {
						throw new Exception(sendFile.getName()+"file not exsists");
					}
					StringBuilder sendHeadStr = new StringBuilder();
					//拼写4003数据报
					sendHeadStr.append("014003");
					sendHeadStr.append(StringUtil.addRightSpace(sendFile.getName(), 50));
					sendHeadStr.append(StringUtil.addRightSpace("", 256));
					// The length field is ten digits, so 2500 bytes becomes "0000002500".
					sendHeadStr.append(StringUtil.addLeftZero(fileLength + "", 10));
					sendHeadStr.append(StringUtil.addStringAsSomeMultipe("", 0, "F", 256));

					out.write(CommToolBaseJTB.builtDatagram(sendHeadStr.toString().getBytes("GBK")));
					//接收4005数据报
					byte [] revData=CommToolBaseJTB.readDatagram(in);
					if(revData==null) {
						throw new Exception("4005 exception");
					}
					// The reply holds, at offset 20, a ten-digit byte offset the server already
					// has; seeking there resumes a partial upload instead of restarting it.
					Long startPoint=Long.parseLong(new String(revData,20,10,"GBK"));

					raf.seek(startPoint);

					//数据报尾
					byte sendTail[]="014007**TEOF**".getBytes("GBK");

					//剩余需要发送字节数
					Long length=fileLength-startPoint;
					System.out.println("length to send:"+length);

					//读取缓冲区
					byte[] buffer=null;
					int len=0;//当前一次读取的字节数        
					buffer = new byte[1024];
					
					StringBuilder sendDataStr=null;
					
					//开始读取数据
					len=raf.read(buffer,0,1024);
					
					// Worked case: 2500 bytes from offset 0 go as chunks of 1024 (remaining 1476,
					// flag 0), 1024 (452, flag 0) and 452 (0, flag 1); the next read returns -1
					// and the tail is sent.
					while(true) {
						if(len==-1) {
							//数据读取完毕，发送数据报尾
							sendTail=CommToolBaseJTB.builtDatagram(sendTail);
							System.out.println("014007**TEOF**");
							out.write(sendTail);
							//接收4008数据报
							data4008 = CommToolBaseJTB.readDatagram(in);
							CommToolBaseJTB.checkDatagram4008(data4008);
							raf.close();
							FileUtil.getInstant().createDir(backDir);
							FileUtil.MoveFile(sendDir, backDir,  fileName);
							log = FileTransHelper.assembleLog(log, fileName+"上传完成，耗时"+(System.currentTimeMillis()-startTime)+"毫秒");
							System.out.println("time:"+(System.currentTimeMillis()-startTime)+"ms");
							break;
						}
						length=length-len;

						//数据报数据部分
						sendDataStr=new StringBuilder();
						sendDataStr.append("014004");
						// The flag is 1 only on the chunk that brings the remaining count to zero.
						int endFlag=length==0?1:0;
						sendDataStr.append(endFlag);
						byte[] sendData = CommToolBaseJTB.builtDatagram(ByteUtil.connectBytes(sendDataStr.toString().getBytes("GBK"), ByteUtil.subByte(buffer, 0, len)));
						System.out.println(new String(sendData,"GBK"));
						out.write(sendData);
						data4008 = CommToolBaseJTB.readDatagram(in);
						
						// Each chunk waits for its acknowledgement before the next read, so at
						// most one chunk is in flight.
						CommToolBaseJTB.checkDatagram4008(data4008);
						len=raf.read(buffer,0,1024);
					}
				}catch(Exception e){
					log = FileTransHelper.assembleLog(log, fileName+"传输失败，进入error目录");
					if(raf!=null) {
						raf.close();
					}
				}
			}

		}catch(Exception e){
			// A refused connection or a connect timeout (matched by message text): no file is
			// moved and only the log is returned.
			if(e instanceof java.net.ConnectException || "connect timed out".equalsIgnoreCase(e.getMessage())){
				return FileTransHelper.assembleLog(log, "连接服务器"+strIp+":"+intPort+"失败").toString();
			}
			if (raf != null) {
				raf.close();
			}
			// Reached when an exception escapes the per-file handling, such as a failed login or
			// count exchange; every listed name is then moved to errorDir.
			for(String fileName:fileNames){
				FileUtil.getInstant().createDir(errorDir);
				FileUtil.MoveFile(sendDir, errorDir,  fileName);
			}
			return log.toString();
		}finally{
			// Runs on every path, including the early returns in the catch.
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			sendSocket.close();
			if (raf != null) {
				raf.close();
			}
		}
		return log.toString();
	}
	
	
	/**
	 * Runs a single-file upload with fixed local paths and prints the returned log.
	 */
	public static void main(String args[]) throws Exception{
		List<String> list=new ArrayList<String>();
		list.add("11111");
		try {
			String result=UpLoadFile("192.168.1.221", 10022,list ,"E:\\XXXERROR\\upload","E:\\XXXERROR\\back","E:\\XXXERROR\\error","111111", "HELLEO");
			System.out.println(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
