/*
 * Builds and reads the length-prefixed frames of a file-exchange link. Each frame is a 4-digit
 * decimal byte count, then six '0' characters and the payload. readDatagram returns the body after
 * those 4 digits, and checkDatagram4008 then requires the two characters at body offset 12 to be
 * "00".
 */
package lanvavik.tools.transfile.sys4;

import java.io.InputStream;

import lanvavik.tools.util.ByteUtil;
import lanvavik.tools.util.StringUtil;

/**
 * 学工文件接口通用函数
 */
public class CommToolSys4 {
	
	/**
	 * Builds a frame from code "1" and 100 bytes and prints its size: 4 + 6 + 1 + 100 = 111.
	 */
	public static void main(String[] args) throws Exception {
		byte[] busiCon = new byte[100];
		busiCon[0] = 1;
		byte[] sendBytes = builtDatagram("1", busiCon);
		System.out.println(sendBytes.length + "|" + new String(sendBytes));
	}
	
	/**
	 * 学工接口请求，返回值检查
	 * @param retByte
	 * @return
	 * @throws Exception
	 */
	public static boolean checkDatagram4008(byte[] retByte) throws Exception {
		boolean rtnFlg = false;
		if ( retByte == null ) throw new Exception("response error");

		// Reads body bytes 12 and 13 as GBK. The method returns true or throws, never false, and a
		// body under 14 bytes throws IndexOutOfBoundsException.
		String sCode = new String( retByte, 12, 2, "GBK");
		if ( !sCode.equals("00") ) throw new Exception("response code error:" + sCode);
		
		rtnFlg = true;
		return rtnFlg;
	}
	
	/**
	 * 生成学工请求报文
	 * @param msg
	 * @return
	 * @throws Exception
	 */
	public static byte[] builtDatagram(String msg) throws Exception {
		String str = "000000";//6位lrc不计算
		str += msg;
		byte[] sendBytes = str.getBytes("GBK");//发送信息
		int msgLength = sendBytes.length;//发送信息长度
		// The header counts GBK bytes, not characters: "000000" + "0140060001" is 16 bytes, giving
		// header "0016" and a 20-byte frame.
		String send = StringUtil.addLeftZero(msgLength+"", 4);//头标头4位
		send += str;
		return send.getBytes("GBK");
	}
	
	/**
	 * 生成学工请求报文
	 * @param busiCode
	 * @param busiCon
	 * @return
	 * @throws Exception
	 */
	public static byte[] builtDatagram(String busiCode, byte[] busiCon) throws Exception {
		String str = "000000";//6位lrc不计算
		str += busiCode;
		// busiCon's bytes follow unchanged; the 4-digit header counts bytes.
		byte[] sendBytes = ByteUtil.connectBytes(str.getBytes("GBK"), busiCon);//发送信息
		int msgLength = sendBytes.length;//发送信息长度
		String send = StringUtil.addLeftZero(msgLength+"", 4);//头标头4位
		return ByteUtil.connectBytes(send.getBytes("GBK"), sendBytes);
	}
	
	/**
	 * 读取文件传输通讯报文
	 * @param in
	 * @return
	 * @throws Exception
	 */
	public static byte[] readDatagram( InputStream in ) throws Exception {
		
		byte[] lengthBytes = new byte[4];

		int r = in.read(lengthBytes, 0, 4);

		if ( 4 != r ) {
			System.out.println("i:"+r);
			return null;
		}
		// Parsed as decimal text in the platform charset, so non-digit header bytes throw
		// NumberFormatException.
		int length = Integer.parseInt(new String(lengthBytes));

		byte[] rMessage = new byte[length];
		int i = in.read(rMessage, 0, length);
		
		int j = 0;
		// After the first read, at most three more reads fill the body; a body still short after
		// these, or end of stream, returns null.
		while( i != length ) {//重试3次
			if(j >=3)
				break;

			j++;
			int c = in.read(rMessage, i, length-i);
			if(c == -1)
				break;
			else
				i += c;
		}
		if ( i != length ) {
			System.out.println("2");
			return null;
		}else
		    return rMessage;
	}

}
