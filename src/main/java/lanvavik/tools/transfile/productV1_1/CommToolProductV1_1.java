/*
 * Builds, reads and checks the length-prefixed frames used by the upload and download classes. A
 * frame is a four-digit byte length, then a fourteen-character header of twelve zeros and "00",
 * then the body. readDatagram returns the frame without its length prefix, so offsets used
 * elsewhere count from the header's first character.
 */
package lanvavik.tools.transfile.productV1_1;

import java.io.InputStream;

import lanvavik.tools.util.ByteUtil;
import lanvavik.tools.util.StringUtil;

/**
 * 通讯协议工具类
 *
 * */
public class CommToolProductV1_1 {
		

	
	/**
	  * 4008报文处理
	  * */
	public static boolean checkDatagram4008(byte[] datagram) throws Exception{
		if(datagram == null){
			throw new Exception("response error");
		}
		//校验是否接受成功
		String response = new String(datagram,20,2,"GBK");
		// Bytes 20-21 hold the reply code, and anything but "00" throws, so the method never
		// returns false.
		if(!response.equals("00")){
			throw new Exception("response code error:"+response);
		}
		return true;
	}
	/**
	  * 报文构造
	  * 
	  * @param body
	  *            报文体
     * @throws Exception 
	  * */
	public static byte[] builtDatagram(byte[] body) throws Exception {
				
		// The length prefix counts header plus body bytes: a 10-byte body gives 24 and the prefix
		// "0024".
		byte[] dataBody = ByteUtil.connectBytes(StringUtil.addLeftZero("", 12).concat("00").getBytes("GBK"), body);	    	    
	    return ByteUtil.connectBytes(StringUtil.addLeftZero(dataBody.length+"", 4).getBytes("GBK"), dataBody);					    				
	}
	/**
	  * 报文构造
	  * 
	  * @param body
	  *            报文体
     * @throws Exception 
	  * */
	public static byte[] builtDatagram(String messageType,byte[] body) throws Exception {
		// The message type goes after the header, and the body is decoded and re-encoded as GBK,
		// so the length is measured on the re-encoded bytes.
		String contentStr = StringUtil.addLeftZero("", 12).concat("00").concat(messageType)+new String(body,"GBK");			
	    return (StringUtil.addLeftZero(contentStr.getBytes("GBK").length+"", 4)+contentStr).getBytes("GBK");					    				
	}
	/**
	 * 读取报文
	 * @param in
	 * @return
	 * @throws Exception 
	 */
	public static byte[] readDatagram(InputStream in) throws Exception{
		byte [] b = new byte[4];
		//读取4位的报文长度值
		int i = in.read(b,0,4);
		// If the first read gives fewer than four bytes, including at end of stream, the method
		// returns null rather than throwing.
		if (i != 4) {
			System.out.println("i:"+i);
			return null;
		}
		
        int length = Integer.parseInt(new String(b));
        
        byte [] bytes = new byte[length];
        //读取length长度的报文
        int m = in.read(bytes,0,length);
        // A single read may fill only part of the body, so reading repeats until the buffer is
        // full or the stream ends.
        while(m!=bytes.length)
        {
           int n = in.read(bytes,m,bytes.length-m); 
           if(n==-1)
           {
		      break;
           }
           m+=n;     
         }
        // The stream ended before the whole message was read: null is returned.
        if(m!=bytes.length)
		{
			System.out.println("2");
			return null;
		}
		return bytes;

	}
	

}
