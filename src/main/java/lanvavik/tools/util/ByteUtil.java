/*
 * Static helpers join two byte arrays and copy a half-open range out of one, both with index
 * loops. Private helpers turn chars into GBK bytes and bytes into UTF-8 chars through NIO buffers,
 * and main tries subByte on GBK text.
 */
package lanvavik.tools.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * 功能：字节处理工具集合
 */
public class ByteUtil {

	/**
	 * 功能：两个字节数组连接为一个数组
	 * @param one
	 * @param two
	 * @return 连接后的数组
	 * @throws Exception
	 */
	public static byte[] connectBytes(byte[] one, byte[] two) throws Exception
	{
		int len1 = one.length;
		int len2 = two.length;
		byte[] result = new byte[len1 + len2];
		for(int i = 0; i < len1; ++i)
		{
			result[i] = one[i];		
		}
		
		for(int j = 0; j < len2; ++j)
		{
			// Offset len1 puts two's bytes after one's: lengths 3 and 2 fill indices 0-2, then
			// 3-4.
			result[len1+j] = two[j];			
		}
		return result;
	}
	/**
	 *功能：数组截取，最好用0x00或ASCII码值，但不要是汉字
	 * @param in 源数组
	 * @param from 开始取值的位置
	 * @param to 结束取值的位置
	 * @return 截取后的数组
	 * @throws Exception
	 */
	public static byte[] subByte(byte[] in,int from,int to) throws Exception
	{
		if(from >= to)
		{
			throw new Exception("from can not larger than  or eaqual to offset");
		}
		// from is inclusive and to exclusive, so from 2 and to 23 copy 21 bytes.
		int len = to - from;
		byte[] out = new byte[len];
		for(int i = 0; i < len; ++i)
		{
			out[i] = in[from+i];
		}
		return out;
	}
	/**
	 * 功能：用GBK编码把字符数组转换为字节数组
	 * @param chars
	 * @return
	 */
	private byte[] getBytes(char [] chars){
		
		Charset cs = Charset.forName ("GBK");
		CharBuffer cb = CharBuffer.allocate (chars.length);
		cb.put (chars);
		((Buffer) cb).flip ();
		// The flip before this line moves the position back to 0, so encode reads the chars just
		// put.
		ByteBuffer bb = cs.encode (cb);

		return bb.array();

	}
	/**
	 * 功能：用UTF-8编码把字节数组转换为字符数组
	 * @param bytes
	 * @return
	 */
	private char[] getChars (byte[] bytes){

		Charset cs = Charset.forName ("UTF-8");

		ByteBuffer bb = ByteBuffer.allocate (bytes.length);

		bb.put (bytes);

		((Buffer) bb).flip ();

		CharBuffer cb = cs.decode (bb);

		return cb.array();

	}
	public static void main(String[] args) throws Exception
	{
		String test = "你就是谁呢，我去你妹...";
		// GBK uses two bytes per Chinese character, so offset 2 skips the first one, and 23 is the
		// string's full GBK length.
		byte[] result = ByteUtil.subByte(test.getBytes("GBK"),2,23);
		System.out.println(new String(result,"GBK"));
	}
}
