/*
 * Downloads every file a server offers into a temporary directory and moves each finished file to
 * recvDir, over one socket with CommToolBaseJTB framing. DownLoadFile sends a 4002 request and
 * reads the file count. For each file it reads the name and reports how many bytes the temp copy
 * already holds, so the server can resume. It then appends 4004 data until the end flag is no
 * longer "0", answering most datagrams with a fixed 4008 reply. Errors are logged, not thrown, and
 * the log text is returned.
 */
package lanvavik.tools.transfile.basejtb;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import lanvavik.tools.transfile.FileTransHelper;
import lanvavik.tools.util.FileUtil;
import lanvavik.tools.util.StringUtil;

public class FileDownLoadBaseJTB {
	/**
	 * 下载文件
	 * @param strIp 服务器端IP地址
	 * @param intPort 服务器端端口
	 * @param recvDir 下载后的文件存放路径
	 * @param recvTemp 接收文件的临时目录
	 * @param transCode 下载文件交易码
	 * @param senderName 本机名称
	 * @return 下载日志
	 */
	public static String DownLoadFile(String strIp, int intPort, String recvDir, String recvTemp, String transCode, String senderName) throws Exception {
		Socket sendSocket = new Socket();
		InetAddress ip = InetAddress.getByName(strIp);
		InetSocketAddress socketAddress = new InetSocketAddress(ip, intPort);
		//用4008校验数据报
		byte[] data4008 =
			"003800000000000000014008000000000000000000".getBytes("GBK");
		StringBuffer log=new StringBuffer("");
		InputStream in = null;
		RandomAccessFile raf = null;
		OutputStream out = null;
		try{
			//判断接收数据的临时目录是否存在，如果不存在创建
			FileUtil.getInstant().createDir(recvTemp);
			// Connect waits 5 s and reads wait 20 s; a timeout lands in the catch and ends the
			// whole download.
			sendSocket.connect(socketAddress, 5000);
			sendSocket.setSoTimeout(20000);
			out = sendSocket.getOutputStream();
			in = sendSocket.getInputStream();
			//发送第一个文件请求名称
			StringBuilder sendData = new StringBuilder();
			//拼写4002数据报
				sendData.append("014002");
				sendData.append(StringUtil.addRightSpace(senderName, 40));
				sendData.append(StringUtil.addRightSpace(transCode,11));
				sendData.append("00000000");
				sendData.append(StringUtil.addStringAsSomeMultipe("", 0, "F", 256));
				//数据体头一段，16位0
				sendData.append(StringUtil.addLeftZero("",16));	
			byte[] datagram4002 = CommToolBaseJTB.builtDatagram(sendData.toString().getBytes("GBK"));
			System.out.println(new String(datagram4002));
			//发送4002请求数据报
			out.write(datagram4002);
			byte[] recvData = CommToolBaseJTB.readDatagram(in);
			//用4008校验数据报
			out.write(data4008);
			System.out.println(new String(recvData,"GBK"));
			//可下载文件数量
			int downloadFileNum=Integer.parseInt(new String(recvData,20,4,"GBK"));
			if(!log.toString().equals("")){
				log.append("\r\n");
			}
			log.append("可下载文件数量:"+downloadFileNum);
			System.out.println("可下载文件数量:"+downloadFileNum);
			for(int i=0;i<downloadFileNum;i++){		
				Long t1=System.currentTimeMillis();
				//接收服务器发来的文件信息
				recvData = CommToolBaseJTB.readDatagram(in);
				System.out.println(new String(recvData,"GBK"));
				String fileName=new String(recvData,20,50,"GBK").trim();
				// The name comes from the server, so it is resolved through fileInDir before
				// anything is created or opened.
				File file = fileInDir(recvTemp, fileName);
				if (!file.exists()) {
					FileUtil.getInstant().CreateFile(recvTemp, fileName);
				}
				//已接收的长度
				Long startPoint=file.length();
				sendData.delete(0, sendData.length());
				//发送4005数据报，包含已接收的长度
				sendData.append("014005");
				sendData.append(StringUtil.addLeftZero(file.length()+"",10));
				sendData.append("00");
				sendData.append(StringUtil.addLeftZero("",16));	
				out.write(CommToolBaseJTB.builtDatagram(sendData.toString().getBytes("GBK")));	
				raf=new RandomAccessFile(file, "rw");
				raf.seek(startPoint);
				System.out.println("开始接收文件:"+fileName+"      上次接收:"+startPoint);
				//接收一个数据报，不使用其内容
				recvData = CommToolBaseJTB.readDatagram(in);
				String endFlag="1";
				// endFlag starts as "1", so if the first datagram is neither 4004 nor 4007 the
				// loop ends after it; an unknown code later keeps the last flag.
				do{
					//接收数据报
					recvData = CommToolBaseJTB.readDatagram(in);
					System.out.println(new String(recvData,"GBK"));
					//4004：接收文件数据部分
					String code=new String(recvData,16,4);			
					if(code.equals("4004")){
						System.out.println(new String(recvData,"GBK"));
						// The payload runs from offset 21 up to the last 16 bytes, which are not
						// written: a 1061-byte datagram writes 1024 bytes.
						endFlag=new String(recvData,20,1);
						//直接按照报文长度写入文件
						raf.write(recvData,21,recvData.length-21-16);
						//发送4008，校验上一条数据报是否传送成功
						out.write(data4008);
					}
					else if(code.equals("4007")){
						// A 4007 closes and moves the current file and returns at once, so any
						// files after it in the count are not fetched.
						raf.close();
						FileUtil.getInstant().createDir(recvDir);
						FileUtil.MoveFile(recvTemp,recvDir, fileName);
						log = FileTransHelper.assembleLog(log, fileName+"文件已传输结束，不需要再传了");
						return log.toString();
					}
				}while("0".equals(endFlag));
				//再读一个数据报
				recvData = CommToolBaseJTB.readDatagram(in);
				//用4008校验数据报	
				out.write(data4008);
				// The file is moved only after the trailing datagram is read and acknowledged.
				raf.close();
				FileUtil.getInstant().createDir(recvDir);
				FileUtil.MoveFile(recvTemp,recvDir, fileName);
				System.out.println("耗时:"+(System.currentTimeMillis()-t1)+"ms");
				log = FileTransHelper.assembleLog(log, fileName+"下载完成，耗时"+(System.currentTimeMillis()-t1)+"毫秒");
				log.append("耗时:"+(System.currentTimeMillis()-t1)+"ms");
			}
		}catch(Exception e){
			log = FileTransHelper.assembleLog(log, "下载发生异常"+e.getMessage());
			e.printStackTrace();
			System.out.println(e.getMessage());
		}finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
			sendSocket.close();
			if (raf != null) {
				raf.close();
			}
		}
		return log.toString();
	}

	/**
	 * Rejects a name whose canonical path equals dir or lies outside it, such as "" or "../x".
	 * Path.startsWith compares whole name elements, so a sibling like recvTemp2 is not taken as
	 * inside recvTemp.
	 */
	private static File fileInDir(String dir, String name) throws IOException {
		File file = new File(dir, name);
		File base = new File(dir).getCanonicalFile();
		File target = file.getCanonicalFile();
		if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
			throw new IOException("invalid file name:" + name);
		}
		return file;
	}
	/**
	 * Runs one download with fixed local paths; the returned log is discarded.
	 */
	public static void main(String[] args) throws Exception {
		try {			
			DownLoadFile("203.0.113.10", 10011,"E:\\XXXERROR\\recv","E:\\XXXERROR\\recvTemp","01283910","HELLEO");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
