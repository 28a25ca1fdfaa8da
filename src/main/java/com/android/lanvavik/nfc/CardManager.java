/*
 * Reads a transit card over ISO-DEP with a fixed series of command APDUs and collects the results
 * in a CardBaseInfo. It also provides the NFC tech lists and intent filter for tag discovery, an
 * HTML result builder, and helpers that send a raw hex APDU or read a binary file by SFI. Each
 * exchange turns a hex string into bytes, calls IsoDep.transceive, upper-cases the hex reply and
 * compares its last four characters with 9000. The caller must connect the IsoDep before readCard,
 * because transceive needs an open connection.
 */
package com.android.lanvavik.nfc;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;

import com.android.lanvavik.nfc.form.CardBaseInfo;
import com.android.lanvavik.nfc.form.CardTradeDtl;

import java.util.ArrayList;
import java.util.List;

import lanvavik.tools.util.StringUtil;

/**
 * NFC 卡片管理
 */
@SuppressLint({ "NewApi", "DefaultLocale" })
public final class CardManager {

	/**
	 * 分割线
	 */
	private static final String SP = "<br/><img src=\"spliter\"/><br/>";

	// Each inner array names one technology, so under Android tech-list rules a tag with any one
	// of IsoDep, NfcV, NfcF or MifareClassic matches.
	public static String[][] TECHLISTS;
	public static IntentFilter[] FILTERS;

	static {
		// The IntentFilter constructor with a MIME type declares a checked exception, so the
		// static block needs this try; if it were thrown, FILTERS would stay null.
		try {
			TECHLISTS = new String[][] { new String[] { IsoDep.class.getName() }, new String[] { NfcV.class.getName() }, new String[] { NfcF.class.getName() }, new String[] { MifareClassic.class.getName() } };
			FILTERS = new IntentFilter[] { new IntentFilter("android.nfc.action.TECH_DISCOVERED", "*/*") };
		} catch (Exception e) {
		}
	}

	/**
	 * build result information<br/>
	 * format: &lt;br/&gt;&lt;b&gt;title&lt;/b&gt;, followed by comment,
	 * linkSpan and info (each non-null part preceded by the spliter line),
	 * ending with &lt;br/&gt;&lt;br/&gt;
	 * 
	 * @param title
	 *            标题
	 * 
	 * @param comment
	 *            备注
	 * 
	 * @param linkSpan
	 *            链接
	 * 
	 * @param info
	 *            数据
	 * 
	 * @return null if title is null
	 */
	public static String buildResult(String title, String comment, String linkSpan, String info) {
		// A null title gives null. With title "T" and the other three null, the result is
		// "<br/><b>T</b><br/><br/>".
		String result = null;
		if (null != title) {
			final StringBuilder sb = new StringBuilder();
			sb.append("<br/>");

			sb.append("<b>");
			sb.append(title);
			sb.append("</b>");

			if (null != comment) {
				sb.append(SP);
				sb.append(comment);
			}
			if (null != linkSpan) {
				sb.append(SP);
				sb.append(linkSpan);
			}
			if (null != info) {
				sb.append(SP);
				sb.append(info);
			}

			sb.append("<br/><br/>");
			result = sb.toString();
		}
		return result;
	}

	/**
	 * 吉林通卡读通卡方法
	 */
	public static CardBaseInfo readCard(IsoDep idp) throws Exception {

		CardBaseInfo cardBaseInfo = new CardBaseInfo();

		// 2、选主目录
		System.out.println("send APDU:" + "00A40000023f00");
		// SELECT with P1 00 picks file 3F00 by identifier. If this status is not 9000 it is only
		// printed, and reading goes on.
		byte[] rep = idp.transceive(StringUtil.hexStringToBytes("00A40000023f00"));
		String responseStr = StringUtil.bytesToHexString(rep).toUpperCase();
		System.out.println("responseStr:" + responseStr);
		// The status word is the last two reply bytes, which are the last four hex characters.
		// substring throws if the reply is shorter than two bytes.
		String sw = responseStr.substring(responseStr.length() - 4, responseStr.length());
		if (!sw.equals("9000")) {
			System.out.println("错误!");
		}

		System.out.println("哈尔滨卡！");

		// 2.1、读押金
		System.out.println("send APDU:" + "00B0850701");
		// READ BINARY with P1 0x85 (bit 8 set, SFI 5), offset 07 and Le 01 asks for one byte. Its
		// two hex characters are stored as is, not converted.
		rep = idp.transceive(StringUtil.hexStringToBytes("00B0850701"));
		responseStr = StringUtil.bytesToHexString(rep).toUpperCase();
		System.out.println("responseStr:" + responseStr);
		sw = responseStr.substring(responseStr.length() - 4, responseStr.length());
		if (!sw.equals("9000")) {
			System.out.println("错误!");
			// A failed deposit read, application select, file 15 read or balance read returns
			// early, leaving the later fields unset.
			return cardBaseInfo;
		}
		cardBaseInfo.setCardDeposit(responseStr.substring(0, 2));

		// 3、选应用目录
		System.out.println("send APDU:" + "00A40000023F01");
		rep = idp.transceive(StringUtil.hexStringToBytes("00A40000023F01"));
		responseStr = StringUtil.bytesToHexString(rep).toUpperCase();
		System.out.println("responseStr:" + responseStr);
		sw = responseStr.substring(responseStr.length() - 4, responseStr.length());
		if (!sw.equals("9000")) {
			System.out.println("错误!");
			return cardBaseInfo;
		}

		// 4、读15文件
		System.out.println("=============3、读15文件=============");
		System.out.println("send APDU:" + "00B0950000");
		// P1 0x95 is 0x80 | 0x15, so this reads file SFI 0x15 from offset 0 with Le 00.
		rep = idp.transceive(StringUtil.hexStringToBytes("00B0950000"));
		responseStr = StringUtil.bytesToHexString(rep).toUpperCase();
		System.out.println("responseStr:" + responseStr);
		sw = responseStr.substring(responseStr.length() - 4, responseStr.length());
		if (!sw.equals("9000")) {
			System.out.println("错误!");
			return cardBaseInfo;
		}
		// Hex characters 24 to 31 (bytes 12 to 15) are kept as hex. Bytes 16 to 19 are read as a
		// hex number and passed to addLeftZero with width 8, so "0000012C" becomes 300 before
		// padding. parseInt throws for values above 7FFFFFFF.
		cardBaseInfo.setCardNo(responseStr.substring(24, 32) + StringUtil.addLeftZero(String.valueOf(Integer.parseInt(responseStr.substring(32, 40), 16)), 8));
		// The card status is byte 8 of the file, at hex characters 16 and 17.
		cardBaseInfo.setCardStatus(responseStr.substring(16, 18));
		// The issuer is always set to this constant, whatever the file holds.
		cardBaseInfo.setCardIssue(CardBaseInfo.CARDISSUECODE_SELF_HEB);
		cardBaseInfo.setCardIssueDesc(CardBaseInfo.cardCityMap.get(CardBaseInfo.CARDISSUECODE_SELF_HEB));

		// 5、读余额
		System.out.println("=============4、读余额=============");
		System.out.println("send APDU:" + "805C000204");
		rep = idp.transceive(StringUtil.hexStringToBytes("805C000204"));
		responseStr = StringUtil.bytesToHexString(rep).toUpperCase();
		System.out.println("responseStr:" + responseStr);
		sw = responseStr.substring(responseStr.length() - 4, responseStr.length());
		if (!sw.equals("9000")) {
			System.out.println("错误!");
			return cardBaseInfo;
		}
		// The first four reply bytes are read as one hex number and stored as a decimal string, so
		// "00000064" becomes "100". parseInt throws above 7FFFFFFF.
		cardBaseInfo.setCardSrc(Integer.parseInt(responseStr.substring(0, 8), 16) + "");

		// 6、读交易十次
		System.out.println("=============5、读交易记录=============");

		// Records that fail are skipped, so the list can hold fewer than ten entries. Each
		// record's data is parsed without its status word.
		List<CardTradeDtl> cardTradeDtls = new ArrayList<CardTradeDtl>();
		for (int i = 1; i <= 10; i++) {
			// Records are numbered from 1. P1 is the record number in hex padded to two characters,
			// so record 10 is sent as 0A. P2 comes from SFI 18: (0x18 << 3) | 0x04 = 0xC4.
			String apduStr = "00B2" + StringUtil.addLeftZero(Integer.toHexString(i), 2) + calsfiStrWhenReadRecord("18") + "00";
			System.out.println("send APDU:" + apduStr);
			rep = idp.transceive(StringUtil.hexStringToBytes(apduStr));
			responseStr = StringUtil.bytesToHexString(rep).toUpperCase();
			System.out.println("responseStr:" + responseStr);
			sw = responseStr.substring(responseStr.length() - 4, responseStr.length());
			if (!sw.equals("9000")) {
				System.out.println("错误!");
				continue;
			}
			cardTradeDtls.add(new CardTradeDtl().generalFromAPDUResJilinLocal(responseStr.substring(0, responseStr.length() - 4)));
		}
		cardBaseInfo.setCardTradeDtls(cardTradeDtls);

		return cardBaseInfo;
	}

	// The status is not checked, and the returned hex still ends with the four status characters.
	public static String sendAPDU(IsoDep idp, String apduStr) throws Exception {
		byte[] rep = idp.transceive(StringUtil.hexStringToBytes(apduStr));
		return StringUtil.bytesToHexString(rep).toUpperCase();

	}

	// Sends READ BINARY (INS B0) with the SFI in P1, not a SELECT. It returns the data without the
	// status word even when the status is not 9000.
	public static String selectFile(IsoDep idp, String fileSfi) throws Exception {
		System.out.println("=============开始选择" + fileSfi + "文件=============");
		String apduStr = "00B0" + calsfiStrWhenReadFile(fileSfi) + "0000";
		System.out.println("send APDU:" + apduStr);
		byte[] rep = idp.transceive(StringUtil.hexStringToBytes(apduStr));
		String responseStr = StringUtil.bytesToHexString(rep).toUpperCase();
		System.out.println("responseStr:" + responseStr);
		String sw = responseStr.substring(responseStr.length() - 4, responseStr.length());
		if (!sw.equals("9000")) {
			System.out.println("错误!");
		}
		return responseStr.substring(0, responseStr.length() - 4);
	}

	private static String calsfiStrWhenReadFile(String fileSfi) {
		byte[] bytes = StringUtil.hexStringToBytes(fileSfi);
		// Keeps the low five bits and sets bit 8, so "15" becomes "95". Only the first byte of
		// fileSfi is used.
		return StringUtil.bytesToHexString(new byte[] { (byte) ((bytes[0] & 0x1f) | 0x80) });
	}

	// Shifts the SFI into bits 4 to 8 and sets the low bits to 100, which means P1 holds the
	// record number. "18" gives "C4". Only the first byte of fileSfi is used.
	private static String calsfiStrWhenReadRecord(String fileSfi) {
		byte[] bytes = StringUtil.hexStringToBytes(fileSfi);
		return StringUtil.bytesToHexString(new byte[] { (byte) ((bytes[0] << 3) | 0x04) });
	}

}
