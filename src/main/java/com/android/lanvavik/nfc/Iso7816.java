/*
 * Models ISO 7816 byte sequences around one shared data array, with size and match helpers.
 * Response wraps a reply and reads its status words, Tag wraps an IsoDep and builds command APDUs
 * that come back as Responses, ID holds the tag UID, and BerT, BerL, BerV and BerTLV parse BER-TLV
 * data taken from a Response's bytes. Tag.transceive never throws: on any exception it returns the
 * ERROR bytes 6F00, which Response reads as SW_UNKNOWN. connect must be called before sending
 * commands and close afterwards, and both ignore their own failures.
 */
package com.android.lanvavik.nfc;

import android.annotation.SuppressLint;
import android.nfc.tech.IsoDep;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import lanvavik.tools.util.StringUtil;

@SuppressLint("NewApi")
public class Iso7816 {
	
	/** A short describing the status of the command execution. <br/> The response APDU may contain optional data. */
	public final static class Response extends Iso7816
	{
		/**
		 * ERROR stands in for a missing or too-short reply, so the status getters always find two
		 * bytes.
		 */
		public final static byte[] EMPTY = new byte[0], ERROR = new byte[] { 0x6f, 0x00 };
		
		public Response(byte[] rep)
		{
			// A null reply or one shorter than two bytes becomes 6F 00. size is then 0 and isOkey
			// is false.
			super((null == rep || rep.length < 2) ? ERROR : rep);
		}
		
		/** Gets the first byte of the status of the command */
		public byte getSw1()
		{
			return data[data.length - 2];
		}
		
		/** Gets the second byte of the status of the command */
		public byte getSw2()
		{
			return data[data.length - 1];
		}
		
		/** Gets the processing of the command */
		public short getSw12()
		{
			System.out.println("\ufffd\ufffd\u01ac\ufffd\ufffd\ufffd\ufffd\u05b5\ufffd\ufffd" + StringUtil.bytesToHexString(data));
			
			// SW2 is masked with 0xff so a negative byte does not sign-extend over SW1. The reply
			// 90 00 gives the short 0x9000, which equals SW_NO_ERROR because both are cast to
			// short.
			return (short) ((data[data.length - 2] << 8) | ((int) data[data.length - 1] & 0xff));
		}
		
		/** Successful execution */
		public boolean isOkey()
		{
			return equalsSw12(SW_NO_ERROR);
		}
		
		public boolean equalsSw12(short sw)
		{
			return getSw12() == sw;
		}
		
		/** The optional data field, without the two status bytes */
		@Override
		public int size()
		{
			return data.length - 2;
		}
		
		@Override
		public byte[] getBytes()
		{
			// Returns a copy of the data without the status only when the status is 9000.
			// Otherwise it returns Response.EMPTY, which has length zero, unlike the one-byte
			// Iso7816.EMPTY.
			return isOkey() ? Arrays.copyOfRange(data, 0, size()) : EMPTY;
		}
	}
	
	/** Wraps an IsoDep tag and sends command APDUs to it */
	public final static class Tag
	{
		private final IsoDep nfcTag;
		private ID id;
		
		public Tag(IsoDep nfcTag)
		{
			this.nfcTag = nfcTag;
			// The ID is the UID of the underlying android Tag, read once here.
			id = new ID(nfcTag.getTag().getId());
		}
		
		public ID getID()
		{
			return id;
		}
		
		public Response verify()
		{
			// 00 20 00 00 02 12 34
			byte[] bytes = new byte[] { 0x00, 0x20, (byte) 0x00, 0x00, 2, 0x12, 0x34 };
			// VERIFY (INS 20) with Lc 2 and the two fixed data bytes 12 34.
			return new Response(transceive(bytes));
		}
		
		public Response initPurchase(byte b1, byte b2, byte b3, byte b4)
		{
			// 80500102 0b 01 <amount> 040000011013 0f
			byte[] bytes = new byte[] { (byte) 0x80, 0x50, 0x01, 0x02, 0x0b, 0x01, b1, b2, b3, b4, // cash
					0x04, 0x00, 0x00, 0x01, 0x10, 0x13, // terminal
					0x0f };
			return new Response(transceive(bytes));
		}
		
		public Response initCLoad(byte t1, byte t2, byte t3, byte t4, byte[] args)
		{
			// 80500002 0b 01 <amount> <terminal> 0f
			byte[] bytes = new byte[] { (byte) 0x80, 0x50, (byte) 0x00, 0x02, 0x0b, 0x01, t1, t2, t3, t4, // cash
					args[0], args[1], args[2], args[3], args[4], args[5], // terminal
					0x0f };
			return new Response(transceive(bytes));
		}
		
		public Response cLoad(byte t1, byte t2, byte t3, byte t4, byte b1, byte b2, byte b3, byte b4, byte b5, byte b6, byte b7)
		{
			// 80520000 0b <11 data bytes> 04
			byte[] bytes = new byte[] { (byte) 0x80, 0x52, 0x00, 0x00, 0x0b, //
					t1, t2, t3, t4, //
					b1, b2, b3, b4, b5, b6, b7, 0x04 };
			return new Response(transceive(bytes));
		}
		
		public Response purchase(byte b1, byte b2, byte b3, byte b4, byte b5, byte b6, byte b7, byte b8, byte b9, byte b10, byte b11)
		{
			// 80540100 0f 00000001 <11 data bytes> 08
			byte[] bytes = new byte[] { (byte) 0x80, 0x54, 0x01, 0x00, 0x0f, 0x00, 0x00, 0x00, 0x01, //
					b1, b2, b3, b4, b5, b6, b7, b8, b9, b10, b11, //
					0x08 };
			return new Response(transceive(bytes));
		}
		
		public Response readRecord(int sfi, int p1)
		{
			// 00 b2 01 2c 00
			byte[] bytes = new byte[] { 0x00, (byte) 0xb2, (byte) p1, (byte) ((sfi << 3) | 0x4), 0x00 };
			return new Response(transceive(bytes));
		}
		
		public Response readRecord(int sfi)
		{
			// 00 b2 01 c5 00
			byte[] bytes = new byte[] { 0x00, (byte) 0xb2, (byte) 1, (byte) ((sfi << 3) | 0x5), 0x00 };
			// Here sfi is shifted into P2 while P1 stays 1, and the low bits are 101. sfi 0x18
			// gives 0xC5.
			return new Response(transceive(bytes));
		}
		
		public Response readBinary(int sfi)
		{
			// 00 B0 96 00 00
			byte[] bytes = new byte[] { 0x00, (byte) 0xb0, (byte) ((sfi & 0x1f) | 0x80), 0x00, 0x00 };
			return new Response(transceive(bytes));
		}
		
		public Response readData(int sfi)
		{
			// 80 CA 00 02 00
			byte[] bytes = new byte[] { (byte) 0x80, (byte) 0xca, 0x00, (byte) (sfi & 0x1f), 0x00 };
			return new Response(transceive(bytes));
		}
		
		public Response selectByID(byte... id)
		{
			// The five header bytes include Lc, followed by the id bytes and a final Le of 00. Lc
			// is id.length cast to a byte.
			ByteBuffer buf = ByteBuffer.allocate(1 + 1 + 1 + 1 + 1 + id.length + 1);
			buf.put((byte) 0x00).put((byte) 0xa4).put((byte) 0x00).put((byte) 0x00).put((byte) id.length).put(id).put((byte) 0x00);
			return new Response(transceive(buf.array()));
		}
		
		public Response selectByName(byte... name)
		{
			ByteBuffer buf = ByteBuffer.allocate(1 + 1 + 1 + 1 + 1 + name.length + 1);
			// P1 04 selects by DF name, where selectByID uses P1 00.
			buf.put((byte) 0x00).put((byte) 0xa4).put((byte) 0x04).put((byte) 0x00).put((byte) name.length).put(name).put((byte) 0x00);
			System.out.println("\u05b8\ufffd\ue8fa" + StringUtil.bytesToHexString(buf.array()));
			return new Response(transceive(buf.array()));
		}
		
		public Response readCardInfo()
		{
			// P2 0x14 is (2 << 3) | 4, which reads record 1 of SFI 2.
			byte[] bytes = new byte[] { (byte) 0x00, (byte) 0xb2, (byte) 0x01, (byte) 0x14, 0x00 };
			System.out.println("\u05b8\ufffd\ue8fa" + StringUtil.bytesToHexString(bytes));
			return new Response(transceive(bytes));
		}
		
		public Response getBalance()
		{
			byte[] bytes = new byte[] { (byte) 0x80, (byte) 0xca, (byte) 0x9f, (byte) 0x79, 0x00 };
			System.out.println("\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\u05b8\ufffd\ue8fa" + StringUtil.bytesToHexString(bytes));
			return new Response(transceive(bytes));
		}
		
		public Response getCnt()
		{
			// 80 CA 9F 36 00
			byte[] bytes = new byte[] { (byte) 0x80, (byte) 0xca, (byte) 0x9f, (byte) 0x36, 0x00 };
			System.out.println("\u05b8\ufffd\ue8fa" + StringUtil.bytesToHexString(bytes));
			return new Response(transceive(bytes));
		}
		
		/** Sends an APDU given as a hex string */
		public Response sendAPDU(String apduStr)
		{
			System.out.println("\u05b8\ufffd\ue8fa" + apduStr);
			byte[] bytes = StringUtil.hexStringToBytes(apduStr);
			return new Response(transceive(bytes));
		}
		
		public void connect()
		{
			try
			{
				// A failed connect is ignored, and later transceive calls then return ERROR.
				nfcTag.connect();
			}
			catch (Exception e)
			{
				
			}
		}
		
		public void close()
		{
			try
			{
				nfcTag.close();
			}
			catch (Exception e)
			{
				
			}
		}
		
		public byte[] transceive(byte[] cmd)
		{
			try
			{
				return nfcTag.transceive(cmd);
			}
			catch (Exception ex)
			{
				
			}
			// Any exception, such as a lost tag or no connection, returns the ERROR status instead
			// of data.
			return Response.ERROR;
		}
	}
	
	public final static class ID extends Iso7816
	{
		public ID(byte[] id)
		{
			super(id);
		}
	}
	
	public final static class BerTLV extends Iso7816
	{
		public final BerT t;
		public final BerL l;
		public final BerV v;
		
		public static int test(byte[] bytes, int index)
		{
			// Measures one TLV without creating objects. A negative or too-large length is clamped
			// to the bytes that remain, so a damaged length uses up the rest of the array.
			final int tSize = BerT.test(bytes, index);
			final int lSize = BerL.test(bytes, index + tSize);
			final int remain = Math.max(0, bytes.length - index - tSize - lSize);
			int vSize = BerL.calc(bytes, index + tSize);
			if (vSize < 0 || vSize > remain)
			{
				vSize = remain;
			}
			return tSize + lSize + vSize;
		}
		
		public static BerTLV read(Iso7816 t)
		{
			return read(t.getBytes(), 0);
		}
		
		public static BerTLV read(byte[] bytes, final int i)
		{
			int end, pos = i;
			
			// pos moves past the tag, then past the length bytes, and the value starts there with
			// the length decoded by BerL.
			final BerT t = BerT.read(bytes, pos);
			
			final BerL l = BerL.read(bytes, end = (pos += t.size()));
			
			final BerV v = BerV.read(bytes, pos = end + l.size(), l.toInt());
			
			final BerTLV result = new BerTLV(t, l, v);
			
			end = pos + v.size();
			
			// data holds the whole encoded TLV, so size() gives its full length, and readList
			// steps by that amount.
			result.data = Arrays.copyOfRange(bytes, i, end);
			
			return result;
		}
		
		public static ArrayList<BerTLV> readList(Iso7816 t)
		{
			return readList(t.getBytes());
		}
		
		public static ArrayList<BerTLV> readList(byte[] bytes)
		{
			final ArrayList<BerTLV> list = new ArrayList<BerTLV>();
			
			BerTLV tlv;
			
			// A new element is started only while more than three bytes remain after i.
			for (int i = 0, len = bytes.length - 3; i < len; i += tlv.size())
			{
				list.add(tlv = read(bytes, i));
			}
			return list;
		}
		
		public BerTLV(BerT t, BerL l, BerV v)
		{
			this.t = t;
			this.l = l;
			this.v = v;
		}
		
		public BerTLV getChildByTag(BerT tag)
		{
			// Only constructed tags (bit 0x20 set) are searched. A primitive tag returns null.
			if (t.hasChild())
			{
				byte[] bytes = v.getBytes();
				int i = 0, len = bytes.length;
				while (i < len)
				{
					if (tag.match(bytes, i))
					{
						return read(bytes, i);
					}
					// Children that do not match are skipped by their full TLV length.
					i += BerTLV.test(bytes, i);
				}
			}
			return null;
		}
		
		public BerTLV getChild(int index)
		{
			if (t.hasChild())
			{
				byte[] bytes = v.getBytes();
				int i = 0, j = 0, len = bytes.length;
				while (i < len)
				{
					// index counts from zero over the direct children.
					if (j++ == index)
					{
						return read(bytes, i);
					}
					i += BerTLV.test(bytes, i);
				}
			}
			return null;
		}
	}
	
	/**
	 * A null passed to the constructors becomes this single zero byte, so size() is 1 and not 0.
	 */
	public static final byte[] EMPTY = new byte[1];
	/**
	 * Values above 0x7FFF are cast to short and become negative, which matches the short that
	 * getSw12 returns.
	 */
	public static final short //
	SW_NO_ERROR = (short) 0x9000,//
			SW_BYTES_REMAINING_00 = 0x6100,// response bytes still available
			SW_CORRECT_LENGTH_00 = 0x6c00, SW_UNKNOWN = 0x6f00,//
			SW_CLA_NOT_SUPPORTED = 0x6e00, SW_INS_NOT_SUPPORTED = (short) 0x6d00,//
			SW_WRONG_LENGTH = 0x6700, SW_WRONG_P1P2 = 0x6b00,//
			SW_FILE_FULL = 0x6a84, SW_FILE_NOT_FOUND = 0x6a82,//
			SW_RECORD_NOT_FOUND = 0x6a83, SW_FUNC_NOT_SUPPORTED = 0x6a81,//
			SW_WRONG_DATA = 0x6a80, SW_INCORRECT_P1P2 = 0x6a86,//
			SW_APPLET_SELECT_FAILED = 0x6999,//
			SW_COMMAND_NOT_ALLOWED = (short) 0x6986,//
			SW_CONDITIONS_NOT_SATISFIED = (short) 0x6985, SW_DATA_INVALID = 0x6984,//
			SW_FILE_INVALID = 0x6983,//
			SW_SECURITY_STATUS_NOT_SATISFIED = 0x6982;
	
	/* tag field */
	public final static class BerT extends Iso7816
	{
		public static final BerT CLASS_PRI = new BerT((byte) 0xA5);
		public static final BerT CLASS_SFI = new BerT((byte) 0x88);
		public static final BerT CLASS_DFN = new BerT((byte) 0x84);
		public static final BerT CLASS_ADO = new BerT((byte) 0x61);
		public static final BerT CLASS_AID = new BerT((byte) 0x4F);
		
		/**
		 * Template tags are kept as raw bytes, unlike the BerT constants above.
		 */
		public static final byte TMPL_FCI = 0x6F;// file control information
		public static final byte TMPL_FMD = 0x64;// file management data
		public static final byte TMPL_FCP = 0x62;// file control parameters
		
		public static int test(byte[] bytes, int index)
		{
			// A tag is multi-byte when its low five bits are all 1. The following bytes with bit 8
			// set continue it, and the first byte with bit 8 clear ends it and is included. For 9F
			// 36 this returns 2.
			if ((bytes[index] & 0x1F) == 0x1F)// is multiple byte
			{
				int id = index + 1;
				while (id < bytes.length && (bytes[id] & 0x80) == 0x80)
				{
					id++;
				}
				return id - index + 1;
			}
			return 1;
		}
		
		public static BerT read(byte[] bytes, int i)
		{
			return new BerT(Arrays.copyOfRange(bytes, i, i + test(bytes, i)));
		}
		
		public BerT(byte b)
		{
			this(new byte[] { b });
		}
		
		public BerT(short s)
		{
			// The high byte comes first, so 0x9F36 becomes 9F 36.
			this(new byte[] { (byte) ((s >> 8) & 0xFF), (byte) (s & 0xFF) });
		}
		
		public BerT(byte[] bs)
		{
			super(bs);
		}
		
		public boolean hasChild()
		{
			// Bit 0x20 marks a constructed tag: 6F and A5 have it set, and 88 does not.
			return (data[0] & 0x20) == 0x20;
		}
	}
	
	/* present the length of the value field */
	public static final class BerL extends Iso7816
	{
		public static int test(byte[] bytes, int index)
		{
			if ((bytes[index] & 0x80) == 0x80)
			{
				// In the long form, the low three bits count the length bytes that follow, so 81
				// xx gives a size of 2.
				return 1 + (bytes[index] & 0x07);
			}
			else
			{
				return 1;
			}
		}
		
		public static int calc(byte[] bytes, int index)
		{
			int result = 0;
			if ((bytes[index] & 0x80) == 0x80)
			{
				// last index of the long-form length bytes
				int i = index + (bytes[index] & 0x07);
				while (++index <= i && index < bytes.length)
				{
					// The length bytes are added big-endian, so 82 01 00 gives 256.
					result = (result << 8) | ((int) bytes[index] & 0xFF);
				}
			}
			else
			{
				// In the short form the byte itself is the length.
				result = bytes[index];
			}
			return result;
		}
		
		private final int val;
		
		public static BerL read(byte[] bytes, int i)
		{
			return new BerL(Arrays.copyOfRange(bytes, i, i + test(bytes, i)));
		}
		
		public BerL(byte[] bs)
		{
			super(bs);
			// The length value is decoded once, when the object is built.
			val = calc(bs, 0);
		}
		
		public int toInt()
		{
			return val;
		}
	}
	
	/* value presents main information */
	public static final class BerV extends Iso7816
	{
		public static BerV read(byte[] bytes, int index, int rang)
		{
			// The start is clamped to the array end. A negative or too-large range takes the rest
			// of the array, so index 2 with range 10 on 5 bytes gives bytes 2 to 4.
			final int from = Math.min(index, bytes.length);
			final int to = (rang < 0 || rang > bytes.length - from) ? bytes.length : from + rang;
			return new BerV(Arrays.copyOfRange(bytes, from, to));
		}
		
		public BerV(byte[] bs)
		{
			super(bs);
		}
	}
	
	protected byte[] data;
	
	protected Iso7816()
	{
		data = EMPTY;
	}
	
	protected Iso7816(byte[] bs)
	{
		this.data = (bs == null) ? EMPTY : bs;
	}
	
	public byte[] getBytes()
	{
		return data;
	}
	
	public boolean match(byte[] bytes)
	{
		return match(bytes, 0);
	}
	
	public boolean match(byte[] bytes, int index)
	{
		// The match fails at once if data would run past the end of bytes. Otherwise each byte is
		// compared from index on.
		if (data.length <= bytes.length - index)
		{
			for (byte b : data)
			{
				if (b != bytes[index++])
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	public boolean match(byte t)
	{
		// Only a one-byte value can match a single byte.
		return data.length == 1 && data[0] == t;
	}
	
	public boolean match(short s)
	{
		if (data.length == 2)
		{
			byte[] bs = data;
			// High byte first, as BerT(short) builds it.
			return (bs[0] == (byte) ((s >> 8) & 0xFF)) && (bs[1] == (byte) (s & 0xFF));
		}
		return false;
	}
	
	public int size()
	{
		// For Response this is overridden to leave out the two status bytes.
		return data.length;
	}
}
