/*
 * Downloads one file offered by the server over a single socket. A query message, built from hex
 * text by CommToolSzt, asks for available files; a reply code "05" carries a name field and a
 * total length. The file is recreated empty in fileServerSourceBefore. Chunk requests carrying the
 * name field and the current byte offset then repeat until the reply code ends the transfer, and
 * each chunk is appended to the file. The finished file moves to fileServerSourceAfter, and any
 * exception is printed rather than thrown.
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
//6、判断是否收取完毕。
//a、未收取完毕，组织2103数据包发送并收取返回信息。解析返回包数据，写入本地文件。返回a继续。
//b、已经收取完毕。
//7、移动文件目录。
public class FileDownLoadSzt {

	public static void DownLoadFile(String ip,int port,
			                  String fileServerSourceAfter,
			                  String fileServerSourceBefore,
			                  String appCode,
			                  String unitCode)
		throws Exception {
		
		Socket socket = new Socket();
        InetAddress iAddress = InetAddress.getByName(ip);
        InetSocketAddress address = new InetSocketAddress(iAddress, port);
        InputStream in = null;
        OutputStream out = null;
        RandomAccessFile randomFile = null;
        String fileName = "";//文件名

		try{
			FileUtil.getInstant().createDir(fileServerSourceBefore);
			FileUtil.getInstant().createDir(fileServerSourceAfter);
			
			socket.connect(address, 5000);
			socket.setSoTimeout(20000);

			//可用文件信息查询
			out = socket.getOutputStream();
			in = socket.getInputStream();
			
			Long startTime = System.currentTimeMillis();
			String str = "21000300"  +  StringUtil.addLeftZero(appCode, 12) + "00000000";
			byte[] datagram = CommToolSzt.builtDatagram(str+"46464646");
			out.write(datagram);
			
			// Replies are handled as hex text, so character index n is byte n/2: chars 34-35 are
			// byte 17, the name spans bytes 18-52, and the length spans bytes 53-57.
			String retStr2101 = StringUtil.bytesToHexString(CommToolSzt.readDatagram(in));
			System.out.println("retStr2101:"+retStr2101);
			
			
			if(retStr2101.substring(34,36).equals("05")){
				//文件信息
				String nameField = retStr2101.substring(36, 106);//文件名
				// Trailing 00 bytes are stripped before GBK decoding, e.g. 41420000 gives 4142.
				String nameHex = removeLastTwoZero(nameField);
				fileName = new String(StringUtil.hexStringToBytes(nameHex),"GBK");
				// Rejecting names with separators or dot segments keeps the write inside
				// fileServerSourceBefore; the catch then prints the message.
				if(!isPlainFileName(fileName)){
					throw new Exception("invalid file name:" + fileName);
				}
				
				File file = new File(fileServerSourceBefore, fileName);
				// Any earlier partial file is deleted, so the first request normally asks for
				// offset 0.
				if(file.exists())
					file.delete();
				if(!file.exists()){
				    FileUtil.getInstant().CreateFile(fileServerSourceBefore, fileName);
				}
				
				long fileSizeRd = file.length();
				// The total is not kept; parsing only makes a field that is not a decimal int
				// throw.
				Integer.parseInt(retStr2101.substring(106, 116));//总长度
				
				
				// nameField is echoed without stripping. The read offset follows
				// as 10 decimal digits.
				String str2103 = "21020300" + StringUtil.addLeftZero(appCode, 12) + "00000000"+nameField+StringUtil.addLeftZero(""+fileSizeRd, 10);
				byte[] datagram2103 = CommToolSzt.builtDatagram(str2103+"46464646");
				randomFile = new RandomAccessFile(file, "rw");
				randomFile.seek(fileSizeRd);
				while(true){
					out.write(datagram2103);
					String retStr2103 = StringUtil.bytesToHexString(CommToolSzt.readDatagram(in));
					System.out.println("retStr2103:"+retStr2103);
					// "07" means more data follows and "00" marks the last chunk. Any other code
					// throws, so the partial file is not moved. Content drops the last 8 hex chars.
					String retCode = retStr2103.substring(104, 106);
					if(retCode.equals("00")||retCode.equals("07")){
						String content = retStr2103.substring(106,retStr2103.length()-8);
						System.out.println("content:"+content);
						randomFile.write(StringUtil.hexStringToBytes(content));
						
						// Each byte is two hex characters, so 2048 characters advance the offset
						// by 1024, which the next request carries.
						fileSizeRd += content.length()/2;
						str2103 = "21020300" + StringUtil.addLeftZero(appCode, 12) + "00000000"+nameField+StringUtil.addLeftZero(""+fileSizeRd, 10);
						datagram2103 = CommToolSzt.builtDatagram(str2103+"46464646");

						if("07".equals(retCode)){
							continue;
						}
					}else{
						throw new Exception("download error, retCode:" + retCode);
					}
					// Reached only for "00", which ends the loop.
					break;
				}
			}
			
			//处理完毕的文件，搬移到指定的文件目录
			if(randomFile != null) {
				randomFile.close();
			}
			// If no "05" reply came, fileName is still empty when MoveFile is called.
			FileUtil.getInstant().createDir(fileServerSourceAfter);
			FileUtil.MoveFile(fileServerSourceBefore, fileServerSourceAfter, fileName);
			System.out.println("耗时:"+(System.currentTimeMillis()-startTime)+"ms");
					
		}catch(Exception ex){
			// Failures are printed, not rethrown, so callers see a normal return.
			ex.printStackTrace();
			System.out.println(ex.getMessage());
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
	//文件名只能是目录下的单个名称
	private static boolean isPlainFileName(String name){
		return name.length() > 0 && !".".equals(name) && !"..".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& new File(name).getName().equals(name);
	}
	//去除后端的00
	private static String removeLastTwoZero(String str){
		// Strips trailing "00" pairs: "41420000" becomes "4142". A field of only 00 pairs throws
		// StringIndexOutOfBoundsException once it is empty, which the caller's catch prints.
		while(true){
			if(!str.substring(str.length()-2,str.length()).equals("00"))
				break;
			str = str.substring(0,str.length()-2);
		}
		return str;
	}
	/**
	 * Runs one download against a sample server.
	 */
	public static void main(String[] args) throws Exception {
		try {
			FileDownLoadSzt.DownLoadFile("203.0.113.20", 61000,
				                   "E:\\XXXERROR\\recv",
					"E:\\XXXERROR\\recvTemp",
					"320021", 
					"HELLEO");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
