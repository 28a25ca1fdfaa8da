/*
 * Downloads one server-offered file like FileDownLoadSzt, but opens a fresh connection for every
 * chunk request and keeps any partial file, so a rerun resumes from its length. The connection
 * lives in static fields that connectServer replaces and disConnectServer closes. DownLoadFile,
 * those two helpers and the finally block therefore share one socket, and calls must not overlap.
 * The query goes on the first connection, and each chunk request first closes the current
 * connection and opens a new one. Exceptions are printed, not thrown.
 */
package lanvavik.tools.transfile.szt;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import lanvavik.tools.util.FileUtil;
import lanvavik.tools.util.StringUtil;

/**
 * 深圳通接口文件下载
 *
 */

//1、连接SZT文件交易服务器
//2、组织文件信息交易数据包（2101）
//3、发送2101数据包。
//4、获取返回数据包2102
//5、解析返回包数据
//6、断开连接
//7、判断是否收取完毕。
//a、未收取完毕，重头开始运行。返回1开始。
//b、已经收取完毕。
//8、移动文件目录。
public class FileDownLoadSztPublicNet {
		/**
		 * Shared by every call: set by connectServer and closed by disConnectServer and by
		 * DownLoadFile's finally.
		 */
		private static Socket socket;		
		private static InputStream in = null;
        private static OutputStream out = null;
        
	public static void DownLoadFile(String ip,int port,
			                  String fileServerSourceAfter,
			                  String fileServerSourceBefore,
			                  String appCode,
			                  String unitCode)
		throws Exception {
			String fileName = "";//文件名
			RandomAccessFile randomFile = null;
		try{
			
			//文件目录不存在的情况下，创造目录
			FileUtil.getInstant().createDir(fileServerSourceBefore);
			FileUtil.getInstant().createDir(fileServerSourceAfter);
			
			connectServer(ip,port);
			Long startTime = System.currentTimeMillis();
			String str = "21000300"  +  StringUtil.addLeftZero(appCode, 12) + "00000000";
			byte[] datagram = CommToolSzt.builtDatagram(str+"46464646");
			out.write(datagram);

			//可用文件信息查询
			String retStr2101 = StringUtil.bytesToHexString(CommToolSzt.readDatagram(in));
			System.out.println("retStr2101:"+retStr2101);
			
			// Hex offsets are twice byte offsets: chars 34-35 are reply byte 17, and the name
			// field is bytes 18-52.
			if(retStr2101.substring(34,36).equals("05")){//有数据回来
				//文件信息
				String nameField = retStr2101.substring(36, 106);//文件名
				String nameHex = removeLastTwoZero(nameField);
				fileName = new String(StringUtil.hexStringToBytes(nameHex),"GBK");
				if(!isPlainFileName(fileName)){
					throw new Exception("invalid file name:" + fileName);
				}
				
				File file = new File(fileServerSourceBefore, fileName);
				if(!file.exists()){
				    FileUtil.getInstant().CreateFile(fileServerSourceBefore, fileName);
				}
				
				// Resumes from the temp file's length: a 3072-byte leftover gives offset field
				// 0000003072 and a seek to 3072.
				Long fileSizeRd = file.length();
				
				// nameField is the unstripped name field. The offset follows as 10 decimal digits.
				String str2103 = "21020300" + StringUtil.addLeftZero(appCode, 12) + "00000000"+nameField+StringUtil.addLeftZero(""+fileSizeRd, 10);
				byte[] datagram2103 = CommToolSzt.builtDatagram(str2103+"46464646");
				randomFile = new RandomAccessFile(file, "rw");
				randomFile.seek(fileSizeRd);
				while(true){
					// Each chunk request uses its own connection, so the socket used for the query
					// or the previous chunk is closed first.
					disConnectServer();
					connectServer(ip,port);
					out.write(datagram2103);
					String retStr2103 = StringUtil.bytesToHexString(CommToolSzt.readDatagram(in));
					System.out.println("retStr2103:"+retStr2103);
					// "07" requests the next chunk and "00" ends the loop. Any other code throws, so
					// the partial file stays to be resumed.
					String retCode = retStr2103.substring(104, 106);
					if(retCode.equals("00")||retCode.equals("07")){
						String content = retStr2103.substring(106,retStr2103.length()-8);
						
						System.out.println("content:"+content);
						randomFile.write(StringUtil.hexStringToBytes(content));
						
						// Two hex characters per byte, so 2048 characters move the offset by 1024
						// for the next request.
						fileSizeRd += content.length()/2;
						str2103 = "21020300" + StringUtil.addLeftZero(appCode, 12) + "00000000"+nameField+StringUtil.addLeftZero(""+fileSizeRd, 10);
						datagram2103 = CommToolSzt.builtDatagram(str2103+"46464646");

						if("07".equals(retCode)){
							continue;
						}
						//退出
						break;
					}
					// Reached only when the code is neither "00" nor "07".
					throw new Exception("download error, retCode:" + retCode);
				}
				
			
			}
			if(randomFile != null) {
				randomFile.close();
			}
			//处理完毕的文件，搬移到指定的文件目录
			FileUtil.getInstant().createDir(fileServerSourceAfter);
			// If the first reply is not "05", fileName is still empty here.
			FileUtil.MoveFile(fileServerSourceBefore, fileServerSourceAfter, fileName);
			System.out.println("耗时:"+(System.currentTimeMillis()-startTime)+"ms");
			
		}catch(Exception ex){
			ex.printStackTrace();
			System.out.println(ex.getMessage());
		} finally {
			if(in!=null){
			   in.close();
			}
			if(out!=null){
				out.close();
		    }
			// socket is null only if no call has connected yet; otherwise this closes the last
			// connection, which may already be closed.
			if(socket!=null){
				socket.close();
			}
			if(randomFile != null) {
				randomFile.close();
			}
		}
	}
	
	/**
	 * Replaces the static fields without closing the old ones, so callers close first. Connect
	 * waits 5 s, and reads time out after 20 s.
	 */
	private static void connectServer(String ip,int port) throws Exception{
		socket = new Socket();
		InetAddress iAddress = InetAddress.getByName(ip);
        InetSocketAddress address = new InetSocketAddress(iAddress, port);
        
        socket.connect(address, 5000);
		socket.setSoTimeout(20000);
		out = socket.getOutputStream();
		in = socket.getInputStream();
	}
	
	private static void disConnectServer() throws Exception{
		if(in!=null){
			   in.close();
			}
			if(out!=null){
				out.close();
		    }
			if(socket!=null){
				socket.close();
			}
		
	}
	
	
	//文件名只能是目录下的单个名称
	private static boolean isPlainFileName(String name){
		// Rejects empty names, "." and "..", names with separators, and any name File.getName
		// alters, keeping the write inside fileServerSourceBefore.
		return name.length() > 0 && !".".equals(name) && !"..".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& new File(name).getName().equals(name);
	}
	
	//去除后端的00
	private static String removeLastTwoZero(String str){
		// Strips trailing "00" pairs, e.g. "41420000" to "4142". An all-00 field throws
		// StringIndexOutOfBoundsException once it is empty.
		while(true){
			if(!str.substring(str.length()-2,str.length()).equals("00"))
				break;
			str = str.substring(0,str.length()-2);
		}
		return str;
	}
	
	public static void main(String[] args) throws Exception {
		try {
			FileDownLoadSztPublicNet.DownLoadFile("203.0.113.20", 8000,
				                   "E:\\XXXERROR\\recv",
					"E:\\XXXERROR\\recvTemp",
					"990001", 
					"HELLEO");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
