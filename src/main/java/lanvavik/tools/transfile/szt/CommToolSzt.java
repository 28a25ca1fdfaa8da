package lanvavik.tools.transfile.szt;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import lanvavik.tools.util.ByteUtil;
import lanvavik.tools.util.StringUtil;

public class CommToolSzt {

	public static void connectServer(Socket socket,OutputStream out,InputStream in)
	{	
	}
	public static byte[] builtDatagram(String msg) throws Exception {
		String str = "000000";//6位lrc不计算
		str += msg;
		// msg is hex text, and the lrc "000000" becomes three zero bytes. The header is the byte
		// count, low byte first. For example, 40 hex chars (20 bytes) give "0014", sent as 0x14
		// 0x00.
		String head = StringUtil.addLeftZero(Integer.toHexString(str.getBytes("GBK").length/2), 4);//头标头4位
		String swappedHead = head.substring(2, 4) + head.substring(0, 2);
		String send = swappedHead + str;
		
		System.out.println("CommToolSzt.builtDatagram datagram:"+send);
		return StringUtil.hexStringToBytes(send);
	}
	
	/**
	 * 生成请求报文
	 * @param msg
	 * @return
	 * @throws Exception
	 */
	public static byte[] builtDatagram(byte[] msg) throws Exception {
		String lrc = "000000";//6位lrc不计算
		
		byte[] body = ByteUtil.connectBytes(StringUtil.hexStringToBytes(lrc),msg);
		// msg is raw bytes: the frame is the one builtDatagram(String) makes from its hex text, the
		// lrc three zero bytes and the header the byte count in two bytes, low byte first.
		String head = StringUtil.addLeftZero(Integer.toHexString(body.length), 4);//头标头4位
		String swappedHead = head.substring(2, 4) + head.substring(0, 2);
		byte[] send = ByteUtil.connectBytes(StringUtil.hexStringToBytes(swappedHead),body);
		System.out.println("CommToolSzt.builtDatagram datagram111:"+new String(send,"GBK"));
		return send;
	}
	
	/**
	 * 读取文件传输通讯报文
	 * @param in
	 * @return
	 * @throws Exception
	 */
	public static byte[] readDatagram( InputStream in ) throws Exception {
		byte[] lengthBytes = new byte[2];
		int r = in.read(lengthBytes, 0, 2);
		if ( 2 != r ) {
			return null;
		}
		
		// The header is a two-byte little-endian length, so 0x14 0x00 gives 20. The body is read
		// until it is whole; null is returned if the stream ends first.
		String headLength = StringUtil.bytesToHexString(lengthBytes);
		headLength = headLength.substring(2,4)+headLength.substring(0,2);
		int length = Integer.valueOf(headLength, 16);
		
		byte[] rMessage = new byte[length];
		int i = in.read(rMessage, 0, length);
		
		while( i != length ) {
			int c = in.read(rMessage, i, length-i);
			if(c == -1){
				break;
			}else{
				i += c;
			}
		}
		
		if ( i != length ) {
			return null;
		}
		return rMessage;
	}

}
