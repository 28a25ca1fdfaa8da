/*
 * Downloads files from the transfer server over one socket session, resuming partially received
 * files. After login the reply gives the file count; for each file the server sends its name, the
 * client answers with the bytes it already holds, and data packets are appended until the last
 * one. The finished file then moves from storePath to recvPath. Every received packet is read
 * through CommToolProductV1 and data packets are acknowledged with a fixed frame.
 */
package lanvavik.tools.transfile.productV1;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import lanvavik.tools.util.FileUtil;
import lanvavik.tools.util.StringUtil;

/**
 * 产品V1文件下载
 */
public class FileDownLoadProductV1 {

    /**
     * 产品V1下载文件方法
     * @param serverIp
     * @param serverPort
     * @param recvPath
     * @param storePath
     * @param loginName
     * @param loginPwd
     * @throws Exception
     */
    public static void DownLoadFile(String serverIp, int serverPort, String recvPath, String storePath, String loginName, String loginPwd) throws Exception {
        Socket socket = new Socket();
        InetAddress address = InetAddress.getByName(serverIp);
        InetSocketAddress socketAddress = new InetSocketAddress(address, serverPort);
        RandomAccessFile file = null;
        InputStream in = null;
        OutputStream out = null;
        // Fixed acknowledgement frame written after the login reply, after each data packet and
        // after each file's closing packet.
        byte checkSuccessBytes[] = "00220000000000000001400800".getBytes("GBK");

        try {
            FileUtil.getInstant().createDir(storePath);
            socket.connect(socketAddress, 5000);
            socket.setSoTimeout(20000);
            out = socket.getOutputStream();
            in = socket.getInputStream();
            loginName = StringUtil.addRightSpace(loginName, 15);
            loginPwd = StringUtil.addRightSpace(loginPwd, 40);
            String dir = "00000000";
            // Password and name are space-padded to 40 and 15 characters so the server reads them
            // by position.
            String content = "014002" + loginPwd + loginName + dir + StringUtil.addStringAsSomeMultipe("", 0, "F", 256);
            byte datas[] = CommToolProductV1.builtDatagram(content.getBytes("GBK"));

            /*4 发送登录请求*/
            out.write(datas);
            /*登录响应*/
            datas = CommToolProductV1.readDatagram(in);
            /*回包*/
            out.write(checkSuccessBytes);
            System.out.println(new String(datas, "GBK"));
            // The file count is 4 digits at index 20 of the login reply; a null reply makes these
            // reads throw, ending the session in the catch block.
            String fileCount = new String(datas, 20, 4, "GBK");
            int len = Integer.parseInt(fileCount);
            System.out.println("文件待下载数:" + len);
            for (int i = 0; i < len; i++) {
                Long beginTime = System.currentTimeMillis();
                /*读取文件名, 回复4005上次接收字节位数*/
                datas = CommToolProductV1.readDatagram(in);
                String fileName = new String(datas, 20, 50, "GBK").trim();
                // A name that resolves outside either directory, or to the directory itself,
                // aborts the whole session.
                if (!isInsideDir(storePath, fileName) || !isInsideDir(recvPath, fileName)) {
                    throw new Exception("file name error:" + fileName);
                }
                File tempfile = new File(storePath, fileName);
                if (!tempfile.exists()) {
                    FileUtil.getInstant().CreateFile(storePath, fileName);
                }
                // The local length is the resume point: 2048 bytes already held is sent as
                // "0000002048" and writing continues at offset 2048; a new file starts at 0.
                Long lastRecvDataLen = tempfile.length();
                out.write(CommToolProductV1.builtDatagram(("014005" + StringUtil.addLeftZero("" + lastRecvDataLen, 10) + "00").getBytes("GBK")));

                file = new RandomAccessFile(tempfile, "rw");
                /*从上次接收的位置续写*/
                file.seek(lastRecvDataLen);
                System.out.println("开始接收文件:" + fileName + "      上次接收:" + lastRecvDataLen);
                // Starting at "1" means a first packet with an unhandled code ends the loop
                // instead of waiting for more data.
                String lastrecv = "1";
                do {
                    /*4004*/
                    datas = CommToolProductV1.readDatagram(in);
                    String code = new String(datas, 16, 4);

                    if (code.equals("4004")) {
                        System.out.println(new String(datas, "GBK"));

                        // Index 20 is the last-packet flag: "0" keeps reading, anything else ends
                        // the loop; file data runs from index 21 to the end.
                        lastrecv = new String(datas, 20, 1);
                        file.write(datas, 21, datas.length - 21);
                        /*回包*/
                        out.write(checkSuccessBytes);
                    } else if (code.equals("4008")) {
                        // 4008 deletes the partial file and returns, so any remaining files are
                        // not handled.
                        file.close();
                        /*删除动作*/
                        FileUtil.DeleteFile(storePath, fileName);
                        return;
                    } else if (code.equals("4007")) {
                        // 4007 keeps the file as received and likewise returns without the
                        // remaining files.
                        file.close();
                        /*移动动作*/
                        FileUtil.getInstant().createDir(recvPath);
                        FileUtil.MoveFile(storePath, recvPath, fileName);
                        return;
                    }

                } while ("0".equals(lastrecv));
                // One more packet closes the file's transfer; it is acknowledged but not
                // inspected.
                datas = CommToolProductV1.readDatagram(in);
                /*回包*/
                out.write(checkSuccessBytes);
                file.close();

                /*移动动作*/
                FileUtil.getInstant().createDir(recvPath);
                FileUtil.MoveFile(storePath, recvPath, fileName);

                Long endTime = System.currentTimeMillis();
                System.out.println("耗时:" + (endTime - beginTime) + "ms");

            }
        } catch (Exception e) {
            // Exceptions are printed, not rethrown, so callers see a normal return after a failed
            // download.
            e.printStackTrace();
            System.out.println(e.getMessage());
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

    /**
     * Canonical paths resolve "..", so for base /data/down the name "../x" gives /data/x and fails
     * the element-wise prefix test, while "sub/a.txt" passes.
     */
    private static boolean isInsideDir(String dirPath, String fileName) throws IOException {
        File base = new File(dirPath).getCanonicalFile();
        File target = new File(base, fileName).getCanonicalFile();
        return !target.equals(base) && target.toPath().startsWith(base.toPath());
    }

    /**
     * 主函数
     * @param args
     * @throws Exception
     */
    public static void main(String args[]) throws Exception {
        try {
            // Runs one download with fixed server, directory and login values.
            DownLoadFile("192.168.1.220", 10201, "E:\\JavaProject\\NetbeansWorkspace\\JLOLDPOSCONVERT\\build\\DataFile\\recvDoc", "E:\\JavaProject\\NetbeansWorkspace\\JLOLDPOSCONVERT\\build\\DataFile\\downloadDoc", "111111", "HELLEO");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
