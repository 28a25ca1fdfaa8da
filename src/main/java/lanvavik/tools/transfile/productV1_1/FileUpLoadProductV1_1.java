/*
 * Uploads the listed files from srcDir over one socket connection, in list order. It sends a
 * request and the file count. For each file it sends the name and length, reads the offset the
 * server already holds, sends the rest in 1024-byte chunks followed by an end message, and moves
 * the file to backup. Every reply is checked by CommToolProductV1_1.checkDatagram4008, except the
 * offset reply, which is parsed directly.
 */
package lanvavik.tools.transfile.productV1_1;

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

/**
 * 处理上传报文的工具类
 *
 * */
public class FileUpLoadProductV1_1 {

	/**
	 * 上传文件，上传完成后将文件移动到备份目录，出错时将所有文件移动到错误备份目录
	 *
	 * @param host 要连接主机的IP
	 * @param port 要连接主机的端口号
	 * @param fileNames 文件名列表
	 * @param srcDir 源文件夹
	 * @param backup 备份目录
	 * @param errorBackup 错误备份目录
	 * @param termId 终端号
	 * @param instCode 机构代码
	 * @param batchNo 批次号
	 * @param merchantId 商户号
	 * @throws Exception
	 * */
	public static void UpLoadFile(String host, int port, List<String> fileNames, final String srcDir, final String backup, final String errorBackup,
			final String termId, final String instCode, final String batchNo, final String merchantId) throws Exception {
			Socket socket = new Socket();
			InetAddress ip = InetAddress.getByName(host);
			InetSocketAddress socketAddr = new InetSocketAddress(ip, port);
			RandomAccessFile raf  = null;
			InputStream in = null;
			OutputStream out = null;
			try{
				socket.connect(socketAddr, 5000);
				// Each blocking read waits at most 20 seconds, and a timeout goes to the catch
				// below like any other failure.
				socket.setSoTimeout(20000);
				out = socket.getOutputStream();
				in = socket.getInputStream();	
				byte[] datagram = CommToolProductV1_1.builtDatagram(("014001" + StringUtil.addRightSpace(instCode, 40)
				+ StringUtil.addRightSpace(termId, 15) + StringUtil.addRightSpace(batchNo, 15) + StringUtil.addRightSpace(merchantId, 200)
				+ StringUtil.addStringAsSomeMultipe("",0, "F", 256)).getBytes("GBK"));			
				out.write(datagram);
				byte recMsg[] = CommToolProductV1_1.readDatagram(in);
				// A null reply or a code other than "00" throws here and aborts the transfer.
				CommToolProductV1_1.checkDatagram4008(recMsg);
				int fileNum = fileNames.size();
				// Announces how many files follow before any of them is sent.
				byte[] bytes = CommToolProductV1_1.builtDatagram(("014006"+ StringUtil.addLeftZero(fileNum+"", 4)+"00").getBytes("GBK"));
				out.write(bytes);
				recMsg  = CommToolProductV1_1.readDatagram(in);
				CommToolProductV1_1.checkDatagram4008(recMsg);
				for (String fileName : fileNames) {
	            	Long startTime = System.currentTimeMillis();
	            	File f = new File(srcDir, fileName);
	            	Long fileLength = f.length();
	    			// File.length is 0 for a missing file as well as an empty one, so both stop
	    			// the upload.
	    			if(fileLength==0){
	    				throw new Exception(f.getName()+"file not exsists");
	    			}
	    			System.out.println("file to send:"+fileName+"     file length:"+fileLength);
	    			raf = new RandomAccessFile(f, "r");
	    			String str = "014003"+ StringUtil.addRightSpace(f.getName(),50)
	    			+StringUtil.addRightSpace("",256)
	    			+StringUtil.addLeftZero(fileLength+"", 10)+StringUtil.addStringAsSomeMultipe("",0, "F", 256);
	    			datagram = CommToolProductV1_1.builtDatagram(str.getBytes("GBK"));		
	    			out.write(datagram);
	    			recMsg  = CommToolProductV1_1.readDatagram(in);	
	    			
	    			if(recMsg==null)
	    				throw new Exception("4005 exception");
	    			
	    			// Bytes 20-29 of the reply give how many bytes the server already holds;
	    			// sending resumes there and only the rest is counted.
	    			Long recBytes = Long.parseLong(new String(recMsg,20,10,"GBK"));
	    			raf.seek(recBytes);
	    			fileLength -= recBytes;
	    			System.out.println("length to send:"+fileLength);
	    			byte[] buffer = new byte[1024];	
	    			int readLen = raf.read(buffer, 0, 1024);
	    			while (readLen != -1){
	    				String head4004 = "";
	    				// The remaining length sets the flag. For 2500 bytes sent from offset 0,
	    				// chunks of 1024, 1024 and 452 leave 1476, 452 and 0, so only the last
	    				// chunk carries "1".
	    				fileLength -= readLen;
	    				if(fileLength==0){
	    					head4004 = "014004" + "1";
	    				} else{
	    					head4004 = "014004" + "0";
	    				}
						datagram = CommToolProductV1_1.builtDatagram(ByteUtil.connectBytes(head4004.getBytes("GBK"),ByteUtil.subByte(buffer, 0, readLen)));
	    				System.out.println(new String(datagram,"GBK"));
	    				out.write(datagram);
	    				recMsg = CommToolProductV1_1.readDatagram(in);
	    				CommToolProductV1_1.checkDatagram4008(recMsg);
	    				readLen = raf.read(buffer, 0, 1024);
	    			}

	    			//发送文件结束报文
	    			datagram = CommToolProductV1_1.builtDatagram("014007**TEOF**".getBytes("GBK"));
	    			System.out.println("014007**TEOF**");
	    			out.write(datagram);
	    			recMsg  = CommToolProductV1_1.readDatagram(in);		    			
	    			CommToolProductV1_1.checkDatagram4008(recMsg);
	    			raf.close();
	    			FileUtil.getInstant().createDir(backup);
	    			FileUtil.MoveFile(srcDir, backup, fileName);
	    			System.out.println("time:"+(System.currentTimeMillis()-startTime)+"ms");
				}
			}catch(Exception e){
		    	// Connection failures are rethrown as a new exception and leave the files in
		    	// place. All other failures move every listed file to errorBackup and are not
		    	// rethrown.
		    	if(e instanceof java.net.ConnectException||e.getMessage().equalsIgnoreCase("connect timed out"))
		    	{
		    		throw new Exception("连接服务器"+host+":"+port+"失败");
		    	}
		    	else{
		    		if(raf!=null)
		    		{
		    			raf.close();
		    		}	
		    		for (String fileName : fileNames) {
			    		FileUtil.getInstant().createDir(errorBackup);
			    		//移动文件到错误备份目录
			    		FileUtil.MoveFile(srcDir, errorBackup, fileName);	 
					}		    		
		    	}

			}finally{
				if(in !=null){
					in.close();
				}
				if(out !=null){
					out.close();
				}
				socket.close();
				if(raf!=null)
				{
					raf.close();
				}
			}
	}

	/**
	 * Uploads two sample files with fixed settings.
	 */
	public static void main(String[] args) throws Exception {
		List<String> list = new ArrayList<String>();
		list.add("DE15070905190000000001");
		list.add("CD150609163125111824200000000001A");
		String srcDir = "E:\\XXXERROR\\upload";
		String backup = "E:\\XXXERROR\\back";
		String errorBackup = "E:\\XXXERROR\\back";
		String host = "192.168.1.220";
		int port = 10404;
		String termId = "111111";
		String instCode ="HELLEO";
		String batchNo = "";
		String merchantId ="";
		try {
			FileUpLoadProductV1_1.UpLoadFile(host, port, list, srcDir, backup, errorBackup, termId, instCode, batchNo, merchantId);
		} catch (Exception e) {
			e.printStackTrace();
		}			
	
	}
}
