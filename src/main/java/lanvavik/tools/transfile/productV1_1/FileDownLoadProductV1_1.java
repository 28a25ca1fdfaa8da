/*
 * Downloads a batch of files over one socket connection and resumes any partial file left in
 * downloadDir. A request message is sent and its reply gives a file count. For each file, a name
 * message is read, the local length is sent as the resume offset, and 4004 chunk messages are
 * appended until one carries a flag other than "0"; then an end message is read and the file moves
 * to finishDir. A 4008 message deletes the partial file and a 4007 message moves it to finishDir,
 * and both end the method. raf is shared with the finally block, which closes it.
 */
package lanvavik.tools.transfile.productV1_1;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import lanvavik.tools.util.FileUtil;
import lanvavik.tools.util.StringUtil;

/**
 * 处理下载报文的工具类
 *
 * */
public class FileDownLoadProductV1_1 {

	/**
	 * 下载文件，收到失败或结束报文时结束本次下载
	 *
	 * @param host 要连接主机的IP
	 * @param port 要连接主机的端口号
	 * @param finishDir 下载结束文件夹
	 * @param downloadDir 下载中文件夹
	 * @param termId 终端号
	 * @param instCode 机构代码
	 * @param batchDate 批次日期
	 * @param merchantId 商户号
	 * @throws Exception
	 * */
	public static void DownLoadFile(String host, int port, String finishDir, String downloadDir, String termId,
			String instCode, String batchDate, String merchantId) throws Exception {
		
		Socket socket =null;
		OutputStream out =null;
		InputStream in = null;
		RandomAccessFile raf = null;
		socket = new Socket();
		InetAddress ip = InetAddress.getByName(host);
		InetSocketAddress socketAddr = new InetSocketAddress(ip, port);
		// Fixed acknowledgement, sent after the first reply, after each 4004 chunk and after each
		// end message.
		byte[] response = "00220000000000000001400800".getBytes("GBK");	
		try{
			FileUtil.getInstant().createDir(downloadDir);//创建文件夹
			socket.connect(socketAddr, 5000);
			// Each blocking read waits at most 20 seconds before it times out, and the timeout
			// ends the download through the catch below.
			socket.setSoTimeout(20000);	
			out = socket.getOutputStream();
			in = socket.getInputStream();	
			//下载文件确定
			instCode = StringUtil.addRightSpace(instCode, 40);//机构代码
			termId = StringUtil.addRightSpace(termId, 15);//终端号
			batchDate = StringUtil.addRightSpace(batchDate, 15);//批次日期
			merchantId = StringUtil.addRightSpace(merchantId, 200);//商户号
			String sendStr = "014002" + instCode + termId + batchDate + merchantId + "00000000"+ StringUtil.addStringAsSomeMultipe("",0, "F", 256);
			byte [] datagram = CommToolProductV1_1.builtDatagram(sendStr.getBytes("GBK"));		
			System.out.println(new String(datagram));
			out.write(datagram);
			byte [] recMsg = CommToolProductV1_1.readDatagram(in);
			out.write(response);
					
			//文件传输消息
			System.out.println(new String(recMsg,"GBK"));
			// Bytes 20-23 of the reply give how many files follow; a count of zero skips the loop.
			int recFileNum = Integer.parseInt(new String(recMsg,20,4,"GBK"));
			System.out.println("文件待下载数:"+recFileNum);
			
			for (int i = 0;i<recFileNum;i++) {
				Long startTime = System.currentTimeMillis();
				byte [] queueInfo = CommToolProductV1_1.readDatagram(in);
				// The file name sits at bytes 20-69 of the name message, and trim removes its
				// space padding.
				String fileNameStr = new String(queueInfo,20,50,"GBK").trim();
				//判断是否已在下载目录下，存在则开始续传，不存在则创建
				File f = resolveInDir(downloadDir, fileNameStr);
				if(!f.exists()){				
					FileUtil.getInstant().CreateFile(downloadDir, fileNameStr);
				}
				//读取当前文件大小
				Long posi = f.length();
				// The current length is the resume point: an existing 2048-byte partial file sends
				// 0000002048 and writing starts at byte 2048, while a new file sends all zeros.
				String positionMsg = "014005" + StringUtil.addLeftZero(posi+"", 10)+"00";
				datagram = CommToolProductV1_1.builtDatagram(positionMsg.getBytes("GBK"));
				out.write(datagram);
				raf = new RandomAccessFile(f, "rw");
				raf.seek(posi);
				System.out.println("开始接收文件:"+fileNameStr+"      上次接收:"+posi);
				String overFlag = "1";
				//overFlag为0时继续接收下一包
				do{
					queueInfo = CommToolProductV1_1.readDatagram(in);
					// The type is read at bytes 16-19, the body's third to sixth characters after
					// the 14-character header.
					String type = new String(queueInfo,16,4);
					if(type.equals("4004"))
					{
						System.out.println(new String(queueInfo,"GBK"));
						overFlag = new String(queueInfo,20,1);	
						// Byte 20 is the last-chunk flag, and file data starts at byte 21.
						raf.write(queueInfo, 21, queueInfo.length-21);
						//发送响应报文	
						out.write(response);
					}																
					else if(type.equals("4008"))
					{
						raf.close();
						//下载失败，删除下载的文件
						FileUtil.DeleteFile(downloadDir, fileNameStr);	
						// Returning here ends the whole download, so any files not yet received
						// are skipped.
						return;
					}	
					else if(type.equals("4007"))
					{
						raf.close();
						FileUtil.getInstant().createDir(finishDir);
						FileUtil.MoveFile(downloadDir, finishDir, fileNameStr);
						// As with 4008, this returns from the method instead of going on to the
						// next file.
						return;
					}	
				}while("0".equals(overFlag));
				//收完最后一包后读取结束报文,并发送响应报文
				CommToolProductV1_1.readDatagram(in);
				out.write(response);							
				raf.close();
				FileUtil.getInstant().createDir(finishDir);
				FileUtil.MoveFile(downloadDir, finishDir, fileNameStr);
				System.out.println("耗时:"+(System.currentTimeMillis()-startTime)+"ms");							
			}						
		}catch(Exception e){
			// Failures are printed and not rethrown, so a caller only sees exceptions raised while
			// closing.
			e.printStackTrace();
			System.out.println(e.getMessage());
		}finally{
			if(in !=null){
				in.close();
			}
			if(out !=null){
				out.close();
			}
			socket.close();
			if(raf !=null){
				raf.close();
			}

		}
	}

	/**
	 * Rejects names that are empty, contain a path separator or resolve outside dir. For example,
	 * "../x" fails the name check and ".." fails the parent check.
	 */
	private static File resolveInDir(String dir, String name) throws IOException {
		File base = new File(dir, ".").getCanonicalFile();
		File f = new File(dir, name);
		if (name.isEmpty() || !name.equals(f.getName())
				|| !base.equals(f.getCanonicalFile().getParentFile())) {
			throw new IOException("invalid file name: " + name);
		}
		return f;
	}

	/**
	 * Runs one download with fixed sample settings.
	 */
	public static void main(String[] args) throws Exception {

		String finishDir = "E:\\XXXERROR\\recv";
		String downloadDir = "E:\\XXXERROR\\download";
		String host = "192.168.1.220";
		int port = 10404;
		String termId = "88888888";
		String instCode ="HELLEOINST";
		String batchDate = "0519";
		String merchantId = "HELLEOMCHNT";
		
		try {
			FileDownLoadProductV1_1.DownLoadFile(host, port, finishDir, downloadDir, termId, instCode, batchDate, merchantId);
		} catch (Exception e) {
			e.printStackTrace();
		}			
	
		
	}
}
