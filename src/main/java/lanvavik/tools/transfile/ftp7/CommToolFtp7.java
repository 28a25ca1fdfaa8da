/*
 * Opens and closes sun.net.ftp sessions for the ftp7 transfer classes; an IOException from either
 * step is printed and rethrown wrapped in a RuntimeException.
 */
package lanvavik.tools.transfile.ftp7;

import java.io.IOException;
import java.net.InetSocketAddress;

import sun.net.ftp.FtpClient;

/**
 * 通过ftp传输文件的公共工具
 *
 */
public class CommToolFtp7 {
	
	/**
	 * 连接到指定ip后登录
	 * @param serverIp 要连接的ftp服务器地址
	 * @param serverPort 要连接的服务器ftp端口
	 * @param strServerUser 登录用户
	 * @param strServerPasswd 登录密码
	 * @param remoteDir 连接后要进入的文件夹
	 * @return 若登录成功则返回连接到的ftpclient
	 * @throws Exception
	 */
	public static FtpClient connectServer(String serverIp,int serverPort,String strServerUser,String strServerPasswd,String remoteDir) throws Exception{
		FtpClient ftpClient = FtpClient.create();
		try {
			InetSocketAddress serverAddr = new InetSocketAddress(serverIp,serverPort);
			
			ftpClient.connect(serverAddr);
			ftpClient.login(strServerUser,strServerPasswd.toCharArray());
			// The timeout is set after connect has returned, so the 1000 ms limit does not govern
			// that first connection.
			ftpClient.setConnectTimeout(1000);
			ftpClient.setBinaryType();
			System.out.println("login success!");
			// An empty remoteDir leaves the client in the directory the login starts in.
			if(remoteDir.length()!=0){
				ftpClient.changeDirectory(remoteDir);
			}
			return ftpClient;
		} catch (IOException e) {
			e.printStackTrace();
			// The original IOException stays as the cause, which FileDownLoadFtp7 inspects to
			// single out connection timeouts.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 在遵循ftp协议正常的情况关闭并断开已连接的ftpclient
	 * @param ftpClient
	 */
	public static void closeConnect(FtpClient ftpClient){
		try {
			ftpClient.close();
			System.out.println("disconnect success");
		} catch (IOException e) {
			System.out.println("not disconnect");
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
