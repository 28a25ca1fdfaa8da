/*
 * Frames and reads messages for both upload classes in these files. builtDatagram wraps a body in
 * a 14-char zero header and a 4-digit length prefix. readDatagram returns one frame without its
 * prefix. checkDatagram4008 rejects a null frame or a non-"00" status.
 */
package lanvavik.tools.transfile.sys12filename100;

import java.io.InputStream;

import lanvavik.tools.util.ByteUtil;
import lanvavik.tools.util.StringUtil;

public class CommToolSys12FileName100 {
	public static boolean checkDatagram4008(byte[] data)throws Exception {//检查到的异常可以临时换一个exception子类,但是方法运行错误,一定要抛异常,返回true应该不判断
		if (data == null) {
			throw new Exception("response error");
		}
		// The status sits at bytes 20-21 of the frame returned by readDatagram, after the 14-char
		// header.
		String responseCode = new String(data, 20, 2, "GBK");
		if (!responseCode.equals("00")) {
			throw new Exception("response code error:"+responseCode);
		}
		return true;
	}
	
	public static byte[] builtDatagram(byte[] data)throws Exception {
		//报文头为12byte的0再加00
		byte[] headData = StringUtil.addLeftZero("", 12).concat("00").getBytes("GBK");
		//添加报文头
		data= ByteUtil.connectBytes(headData, data);
		//添加报文体长度 长度4byte
		byte[] length=StringUtil.addLeftZero(data.length + "", 4).getBytes("GBK");
		//拼接长度
		data= ByteUtil.connectBytes(length, data);
		return data;
	}
	
	//给数据加报文头报文体和体长度
	public static byte[] builtDatagram(String command, byte[] data)throws Exception {
		//报文头为12byte的0再加00
		String result = StringUtil.addLeftZero("", 12).concat("00");
		//添加命令码
		result += command;
		//添加报文体
		result += new String(data, "GBK");
		//添加报文体长度4byte
		result = StringUtil.addLeftZero(result
				.getBytes("GBK").length + "", 4)
				+ result;
		return result.getBytes("GBK");
	}

	public static byte[] readDatagram(InputStream in)throws Exception {
		byte[] lengthData = new byte[4];
		//读取报文的长度
		int  i = in.read(lengthData, 0, 4);
		if (i != 4) {
			System.out.println("i:"+i);
			return null;
		}
		//获取长度
		int dataLength = Integer.parseInt(new String(lengthData));
		byte[] data = new byte[dataLength];
		//获取报文内容
		i=in.read(data, 0, dataLength);
		//数据未收全时最多再读3次
		int j=0;
		// Up to three extra reads fill the rest. If the stream ends or bytes are still missing,
		// null is returned, which checkDatagram4008 turns into "response error".
		while(i!=dataLength&&j<3){
			j++;
			int x=in.read(data, i, dataLength-i);
			if (x==-1) {
				break;
			}
			i=i+x;
		}
		if (i != dataLength) {
			System.out.println("2");
			return null;
		}
		return data;
	}
}
