/*
 * Builds fixed-width text fields and converts between hex and bytes. Widths are measured in GBK
 * bytes through gbkLength, so one Chinese character counts as two; the three padding helpers share
 * fill. For even-length input, the two hex converters undo each other. The serial number starts
 * with a millisecond timestamp and is filled up with random characters.
 */
package lanvavik.tools.util;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 字符串处理工具：定长字段的填充、十六进制与字节的互转、流水号
 */
public class StringUtil
{
	/** Fixed-width fields go out as GBK bytes and are read by byte position: widths count GBK bytes. */
	private static final String CHARSET = "GBK";

	private static final Random RANDOM = new Random();

	/**
	 * 功能：左补0到规定长度，如 addLeftZero("12", 4) 为 "0012"
	 */
	public static String addLeftZero(String str, int length)
	{
		// The left-padding helper shares fill; for example, addRightSpace("中", 4) gives "中" plus
		// two spaces.
		return fill(str, length, '0', true);
	}

	/**
	 * 功能：右补空格到规定长度
	 */
	public static String addRightSpace(String str, int length)
	{
		return fill(str, length, ' ', false);
	}

	/**
	 * 功能：右补0到规定长度
	 */
	public static String addRightZero(String str, int length)
	{
		return fill(str, length, '0', false);
	}

	/**
	 * 功能：在str后以fill补齐到multiple的整数倍，至少到minLength；("", 0, "F", n) 为n个F的填充字段
	 */
	public static String addStringAsSomeMultipe(String str, int multiple, String fill, int minLength)
	{
		StringBuilder sb = new StringBuilder(str);
		// Keeps appending until the length is at least minLength and, when multiple is above 0, a
		// multiple of it. For example, ("ABC", 8, "F", 0) appends five Fs to reach 8 bytes.
		while (gbkLength(sb.toString()) < minLength
				|| (multiple > 0 && gbkLength(sb.toString()) % multiple != 0))
		{
			sb.append(fill);
		}
		return sb.toString();
	}

	/**
	 * 功能：字节数组转十六进制字符串（大写）
	 */
	public static String bytesToHexString(byte[] src)
	{
		if (src == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(src.length * 2);
		for (byte b : src)
		{
			// Shifting a negative byte sign-extends it, so & 0x0F keeps only the high nibble;
			// (byte) 0xAB gives 'A' then 'B'.
			sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0x0F, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(b & 0x0F, 16)));
		}
		return sb.toString();
	}

	/**
	 * 功能：十六进制字符串转字节数组，大小写均可
	 */
	public static byte[] hexStringToBytes(String hex)
	{
		if (hex == null)
		{
			return null;
		}
		// An odd-length string loses its last character, and a pair that is not hex throws
		// NumberFormatException.
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++)
		{
			// parseInt gives 0–255 and the cast wraps values above 127, so "FF" becomes -1.
			out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}

	/**
	 * 功能：按系统时间生成规定长度的随机流水号；flag为0时只含数字，否则含数字和大写字母
	 */
	public static String getRandomStringAccordingSystemtimeForNumberFlag(int length, int flag)
	{
		String chars = flag == 0 ? "0123456789" : "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		// The timestamp is 17 characters long, so random characters only fill positions after it.
		StringBuilder sb = new StringBuilder(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
		while (sb.length() < length)
		{
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		// Cuts to length, so a length under 17 returns just a prefix of the time.
		return sb.substring(0, length);
	}

	private static String fill(String str, int length, char c, boolean left)
	{
		String s = str == null ? "" : str;
		// missing counts GBK bytes. The pad characters are single-byte, so adding missing of them
		// reaches exactly length.
		int missing = length - gbkLength(s);
		if (missing <= 0)
		{
			// A string already at or over length comes back uncut.
			return s;
		}
		StringBuilder pad = new StringBuilder(missing);
		for (int i = 0; i < missing; i++)
		{
			pad.append(c);
		}
		return left ? pad + s : s + pad;
	}

	private static int gbkLength(String s)
	{
		try
		{
			return s.getBytes(CHARSET).length;
		}
		catch (UnsupportedEncodingException e)
		{
			// If GBK is unavailable, the code falls back to counting chars.
			return s.length();
		}
	}
}
