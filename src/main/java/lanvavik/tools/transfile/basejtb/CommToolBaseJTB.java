/*
 * Frames outgoing datagrams, reads incoming ones and checks acknowledgements for the transfer
 * classes. A frame is a four-digit length, fourteen fixed characters and the payload, so in a read
 * datagram the code sits at offsets 16-19 and fields start at 20.
 */
package lanvavik.tools.transfile.basejtb;

import java.io.InputStream;

import lanvavik.tools.util.ByteUtil;
import lanvavik.tools.util.StringUtil;

public class CommToolBaseJTB {
	//检查数据报4008，检查上次传输是否成功
	public static boolean checkDatagram4008(byte[] data) throws Exception{
		if (data == null) {		
			throw new Exception("response error");
		}
		String errorCode="";
		// Offsets 20-21 hold the result; anything but "00" throws, so callers only ever get true.
		errorCode=new String(data,20,2,"GBK");
		//00表示成功
		if(!errorCode.equals("00")){
			throw new Exception("response code error:"+errorCode);
		}
		return true;
	}

	//构建数据报
	public static byte[] builtDatagram(byte[] data) throws Exception{
		//为报文加12位的0和"00"
		data=ByteUtil.connectBytes((StringUtil.addLeftZero("", 12)+"00").getBytes("GBK"), data);
		//加4位长度前缀，不足四位的左补零
		data=ByteUtil.connectBytes(StringUtil.addLeftZero(data.length+"", 4).getBytes("GBK"), data);
		// The length counts the fourteen fixed characters but not its own four digits: a 12-byte
		// payload gives 26 and the prefix "0026".
		return data;
	}
	
	//构建带报文头的数据报
	public static byte[] builtDatagram(String head,byte[] data) throws Exception{
		//为报文加12位的0和"00"
		String str="";
		str=StringUtil.addLeftZero("",12)+"00";
		str=str+head;
		str=str+new String(data,"GBK");
		byte[] temp=str.getBytes("GBK");
		//加4位长度前缀，不足四位的左补零
		str=StringUtil.addLeftZero(temp.length+"", 4)+str;
		temp=str.getBytes("GBK");
		return temp;
	}
	
	public static byte[] readDatagram(InputStream in) throws Exception {		
			//接收数据报头信息
			byte[] data = new byte[4];
			int i = 0;
			int k=0;
			i = in.read(data, 0, 4);
			// A first read shorter than four bytes yields null with no retry.
			if(i!=4){
				System.out.println("i:"+i);
				return null;
			}
			
			// Length text that is not plain digits throws NumberFormatException.
			k =Integer.parseInt(new String(data));	
			data = new byte[k];
			//接收数据报信息
			i = in.read(data, 0, k);
			// The body is read until it is whole; if the stream ends first, null is returned.
			while (i != k) {
				int j = in.read(data, i, k - i);
				if (j == -1)
					break;
				i = i + j;
			}

			if (i != k) {
				System.out.println("2");
				return null;
			}
			return data;
	}
}
