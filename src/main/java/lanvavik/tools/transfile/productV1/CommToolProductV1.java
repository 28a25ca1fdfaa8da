/*
 * Frames and unframes the packets exchanged with the transfer server. Each frame is a 4-digit byte
 * length, then twelve zeros and "00", then the message, and readDatagram returns everything after
 * the length. In a returned frame the message therefore starts at index 14, its 4-character code
 * sits at 16–19 and its first field at index 20.
 */
package lanvavik.tools.transfile.productV1;

import java.io.InputStream;

import lanvavik.tools.util.ByteUtil;
import lanvavik.tools.util.StringUtil;

public class CommToolProductV1 {

    /**
     *验证返回包结果
     * @param srcBytes
     * @return
     * @throws Exception
     */
    public static boolean checkDatagram4008(byte[] srcBytes) throws Exception {
        if (srcBytes == null) {
            throw new Exception("response error");
        }
        // Index 20 is the first byte after the 6-character message code that follows the 14-byte
        // prefix; a result other than "00", or a frame shorter than 22 bytes, throws.
        String responseCode = new String(srcBytes, 20, 2, "GBK");
        if (!responseCode.equals("00")) {
            throw new Exception("response code error:" + responseCode);
        }
        return true;
    }

    /**
     * 生成报文方法
     * [长度:4字节][服务器id:12字节块][升级类型:2字节块][数据包体:不定长度]
     * 获取数据包
     * @param datagramMsg [升级类型][数据包体]
     * @return
     */
    public static byte[] builtDatagram(byte[] datagramMsg) throws Exception {
        //默认00
        String cleanStr = StringUtil.addLeftZero("", 12) + "00";
        // Example: a 10-byte message gives a 24-byte body, so the header is "0024"; the length
        // counts the prefix but not the header itself.
        byte[] dataBody = ByteUtil.connectBytes(cleanStr.getBytes("GBK"), datagramMsg);
        //数据包体长度   
        String headerStr = StringUtil.addLeftZero(dataBody.length + "", 4);

        return ByteUtil.connectBytes(headerStr.getBytes("GBK"), dataBody);
    }

    public static byte[] builtDatagram(String reqCode, byte[] datagramMsg) throws Exception {
        String serverId = StringUtil.addLeftZero("", 12);
        //默认00
        String flag = "00";
        String flagStr = serverId + flag + reqCode;
        // The message bytes pass through a GBK string, so the length is taken from the re-encoded
        // bytes rather than from datagramMsg.
        String datagramStr = flagStr + new String(datagramMsg, "GBK");
        byte[] datagramBytes = datagramStr.getBytes("GBK");
        String datagramLen = StringUtil.addLeftZero(datagramBytes.length + "", 4);
        return (datagramLen + datagramStr).getBytes("GBK");
    }

    /**
     *读取响应包数据
     * @param in
     * @return
     * @throws Exception
     */
    public static byte[] readDatagram(InputStream in) throws Exception {
        byte bodyLengthBuff[] = new byte[4];
        /*读取包长度*/
        int i = in.read(bodyLengthBuff, 0, bodyLengthBuff.length);
        // A short read of the header, or -1 at end of stream, yields null instead of an exception.
        if (i != bodyLengthBuff.length) {
            System.out.println("i:" + i);
            return null;
        }
        // The header is parsed as decimal digits in the platform charset; anything else throws
        // NumberFormatException.
        int bodyLength = Integer.parseInt(new String(bodyLengthBuff));
        byte datagramBytes[] = new byte[bodyLength];
        /*读取包主体*/
        int bytesRead = in.read(datagramBytes, 0, datagramBytes.length);
        // The body is read until it is whole; a body cut off by end of stream yields null.
        while (bytesRead != datagramBytes.length) {
            int readCount = in.read(datagramBytes, bytesRead, datagramBytes.length - bytesRead);
            if (readCount == -1) {
                break;
            }
            bytesRead += readCount;
        }
        if (bytesRead != datagramBytes.length) {
            System.out.println("2");

            return null;
        }
        return datagramBytes;
    }
}
