/*
 * Uploads the named files from sendPath to the transfer server over one socket session, resuming
 * each where the server stopped. After login and a message giving the file count, each file is
 * announced with its name and length, the server replies with the bytes it already holds, and the
 * rest goes in 1024-byte packets carrying a last-packet flag, followed by an end marker. Replies
 * to login, count, data and end messages pass through checkDatagram4008, and each finished file
 * moves to storePath.
 */
package lanvavik.tools.transfile.productV1;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import lanvavik.tools.util.ByteUtil;
import lanvavik.tools.util.FileUtil;
import lanvavik.tools.util.StringUtil;

/**
 *产品V1文件上传
 */
public class FileUpLoadProductV1 {

    /**
     *产品上传文件
     * @param serverIp
     * @param serverPort
     * @param fileList
     * @param sendPath
     * @param storePath
     * @param errorPath
     * @param loginName
     * @param loginPwd
     * @throws Exception
     */
    public static void UpLoadFile(String serverIp, int serverPort, List<String> fileList, String sendPath, String storePath, String errorPath, String loginName, String loginPwd) throws Exception {
        Socket socket = new Socket();
        InetAddress address = InetAddress.getByName(serverIp);
        InetSocketAddress socketAddress = new InetSocketAddress(address, serverPort);
        RandomAccessFile file = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            socket.connect(socketAddress, 5000);
            socket.setSoTimeout(20000);
            out = socket.getOutputStream();
            in = socket.getInputStream();
            /*登录报文*/
            loginName = StringUtil.addRightSpace(loginName, 15);
            loginPwd = StringUtil.addRightSpace(loginPwd, 40);
            String dir = "";
            String content = "014001" + loginPwd + loginName + dir + StringUtil.addStringAsSomeMultipe("", 0, "F", 256);
            byte datas[] = CommToolProductV1.builtDatagram(content.getBytes("GBK"));

            /*4 发送登录请求*/
            out.write(datas);
            /*读取登录结果*/
            datas = CommToolProductV1.readDatagram(in);
            // checkDatagram4008 throws on a null reply or a result other than "00", which sends
            // control to the catch block.
            CommToolProductV1.checkDatagram4008(datas);
            /*发送待传送文件个数*/
            int len = fileList.size();
            // The count is sent as 4 digits, e.g. two files give "0002".
            out.write(CommToolProductV1.builtDatagram(("014006" + StringUtil.addLeftZero(len + "", 4) + "00").getBytes("GBK")));
            datas = CommToolProductV1.readDatagram(in);
            CommToolProductV1.checkDatagram4008(datas);

            /*循环按名称传文件*/
            for (String fileName : fileList) {
                Long beginTime = System.currentTimeMillis();
                File sendFile = new File(sendPath, fileName);
                Long fileLength = sendFile.length();
                // File.length returns 0 for a missing file as well as an empty one, so either ends
                // the session.
                if (fileLength == 0) {
                    throw new Exception(sendFile.getName() + "file not exsists");
                }
                System.out.println("file to send:" + fileName + "     file length:" + fileLength);
                file = new RandomAccessFile(sendFile, "r");
                // Fixed-width fields: name padded to 50, a 256-space field, then the length as 10
                // digits, e.g. 2500 bytes as "0000002500".
                String sendStr = "014003" + StringUtil.addRightSpace(sendFile.getName(), 50) + StringUtil.addRightSpace("", 256) + StringUtil.addLeftZero(fileLength + "", 10) + StringUtil.addStringAsSomeMultipe("", 0, "F", 256);
                out.write(CommToolProductV1.builtDatagram(sendStr.getBytes("GBK")));
                /*获取远程服务器已接收的文件长度*/
                datas = CommToolProductV1.readDatagram(in);
                if (datas == null) {
                    throw new Exception("4005 exception");
                }
                // The server's received length is 10 digits at index 20 of its reply. If it equals
                // fileLength, sendLen is 0, the first read returns -1 and only the end marker is
                // sent.
                Long sendOffset = Long.parseLong(new String(datas, 20, 10, "GBK"));
                file.seek(sendOffset);//从服务器已接收的位置续传
                Long sendLen = fileLength - sendOffset;
                System.out.println("length to send:" + sendLen);
                int readLen = 0;
                byte buff[] = new byte[1024];
                while ((readLen = file.read(buff, 0, buff.length)) != -1) {
                    sendLen = sendLen - readLen;
                    // The flag is "1" only on the packet that brings sendLen to 0: a 2500-byte
                    // file from offset 0 goes as 1024 (flag 0), 1024 (flag 0) and 452 (flag 1).
                    String flag = sendLen == 0 ? "1" : "0";
                    // Only the first readLen bytes of buff are sent, so the short last chunk
                    // carries no stale bytes; a full chunk frames to 1045 bytes, header "1045".
                    byte datagram4004[] = ByteUtil.connectBytes(("014004" + flag).getBytes("GBK"), ByteUtil.subByte(buff, 0, readLen));
                    datagram4004 = CommToolProductV1.builtDatagram(datagram4004);
                    System.out.println(new String(datagram4004, "GBK"));
                    /*发出文件数据*/
                    out.write(datagram4004);
                    datas = CommToolProductV1.readDatagram(in);
                    CommToolProductV1.checkDatagram4008(datas);
                }
                /*发送0400 7  文件传送完成*/
                String str = "014007" + "**TEOF**";
                datas = CommToolProductV1.builtDatagram(str.getBytes("GBK"));
                System.out.println(str);
                
                out.write(datas);
                datas = CommToolProductV1.readDatagram(in);
                CommToolProductV1.checkDatagram4008(datas);
                file.close();
                /*移动*/
                FileUtil.getInstant().createDir(storePath);
                // The file moves only after the server accepted the end marker.
                FileUtil.MoveFile(sendPath, storePath, fileName);
                Long endTime = System.currentTimeMillis();
                System.out.println("time:" + (endTime - beginTime) + "ms");
            }
        } catch (Exception e) {
            // Only a refused connection and a connect timeout (matched by message text) are
            // rethrown, and in this case the files stay in sendPath.
            if (e instanceof java.net.ConnectException || "connect timed out".equalsIgnoreCase(e.getMessage())) {
                throw new Exception("连接服务器" + serverIp + ":" + serverPort + "失败");
            }
            // Any other failure, such as a read timeout after 20 seconds, closes the open file and
            // moves every listed name from sendPath to errorPath.
            if (file != null) {
                file.close();
            }
            for (String fileName : fileList) {
                //移动
                FileUtil.getInstant().createDir(errorPath);
                FileUtil.MoveFile(sendPath, errorPath, fileName);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            socket.close();
            if (file != null) {
                file.close();
            }
        }
    }

    public static void main(String args[]) throws Exception {

        // Runs one upload of a single file with fixed server, directory and login values.
        String loginName = "111111";
        String loginPwd = "HELLEO";
        List<String> fileList = new ArrayList<>();
        fileList.add("1111.txt");
        try {
            UpLoadFile("203.0.113.38", 10201, fileList, "F:\\exepro\\jlcollect\\datafile\\upload", "F:\\exepro\\jlcollect\\datafile\\back", "F:\\exepro\\jlcollect\\datafile\\back\\error", loginName, loginPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
