/*
 * Downloads each file listed in a remote FTP directory and then moves it into a backup directory
 * on the server. Listed names are cut to their last path part and must resolve directly inside
 * both local directories. Each one is written to the temporary directory and moved to localDir
 * before the remote rename. A failed rename is ignored; other errors end the run, with connection
 * timeouts rethrown as a plain Exception and the rest wrapped in RuntimeException.
 */
package lanvavik.tools.transfile.ftp7;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lanvavik.tools.util.FileUtil;

import sun.net.ftp.FtpClient;

/**
 * 使用本地ftpclient从ftp服务器下载文件的工具类
 *
 */
public class FileDownLoadFtp7 {
	
	/**
	 * 从指定的ftp服务端下载指定远程路径下的文件。<br>
	 * 成功下载的文件将在远程服务器上移至备份文件夹<br>
	 * 
	 * @param serverIp 服务器地址
	 * @param serverPort 服务器端口
	 * @param strServerUser 服务器用户
	 * @param strserverPasswd 服务器密码
	 * @param remoteDir 远程文件夹路径
	 * @param backDir 远程备份文件夹路径
	 * @param localDir 本地接收文件夹路径
	 * @param tmpLocalPath 本地接收文件的临时路径
	 * @throws Exception
	 */
	public static void DownLoadFile(String serverIp,int serverPort,String strServerUser,String strserverPasswd,String remoteDir, String backDir, String localDir,String tmpLocalPath) throws Exception{
		FtpClient ftpClient = null;
		try {
			FileUtil.getInstant().createDir(localDir);
			ftpClient = CommToolFtp7.connectServer(serverIp, serverPort, strServerUser, strserverPasswd,remoteDir);
			DataInputStream nlist = new DataInputStream(ftpClient.nameList(remoteDir));
			String filename = null;
			List<String> filelist = new ArrayList<String>();
			while ((filename = nlist.readLine()) != null) {
				int startIndex = 0;
				// The cut starts at the last '/' or, failing that, the last '\\', and substring
				// keeps the separator: "a/b/x.txt" gives "/x.txt", while a bare "x.txt" is kept
				// whole.
				int ifullslash = filename.lastIndexOf("/");
				if(ifullslash==-1)
				{
					startIndex=filename.lastIndexOf("\\");
				}
				else
				{
					startIndex=ifullslash;
				}			
				if(startIndex==-1){
					startIndex=0;	
				}			
				filelist.add(filename.substring(startIndex));
			}
			nlist.close();
			Iterator<String> it = filelist.iterator();
			while(it.hasNext()){
				String strFileName=it.next();
				// A name is downloaded only if it resolves directly inside both the temporary and
				// the final directory; other names are printed and skipped.
				if(!isDirectChild(tmpLocalPath, strFileName) || !isDirectChild(localDir, strFileName)){
					System.out.println("file "+strFileName+" skipped");
					continue;
				}
				Long startTime = System.currentTimeMillis();
				String strFilePath=remoteDir+"/"+strFileName;
				InputStream inputStream=null;
				FileOutputStream outputStream=null;
				inputStream= ftpClient.getFileStream(strFilePath);
				String strFileTempPath=tmpLocalPath+File.separator+strFileName;   
				File newFile = new File(strFileTempPath);
			    // An existing temporary file is deleted and a new one created, so each download
			    // starts from an empty file.
			    if (newFile.exists())
			       newFile.delete();
			    if(!newFile.exists()){    
			    	FileUtil.getInstant().CreateFile(tmpLocalPath, strFileName);
			    }
			    outputStream=new FileOutputStream(newFile);
				byte[] buffer = new byte[1024];
				int len = 1;
				while ((len = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, len);
				}
				System.out.println("file "+strFileName+" ftp download success");
				try{
					if(inputStream!=null)
					{
						inputStream.close();
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}finally{
					try{
						outputStream.flush();
						outputStream.close();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				// localDir receives the file only after both streams have been closed.
				FileUtil.MoveFile(tmpLocalPath, localDir, strFileName);
				try{
					ftpClient.rename(remoteDir + "/" + strFileName, backDir+ "/" + strFileName);//改名
				}catch(Exception ex){
					// 改名失败时忽略
				}
				System.out.println("耗时:"+(System.currentTimeMillis() - startTime)+"ms");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// connectServer wraps IOExceptions, so the ConnectException is found as the cause;
			// String.valueOf turns a null message into "null" so startsWith does not throw.
			if(e.getCause() instanceof java.net.ConnectException && String.valueOf(e.getCause().getMessage()).startsWith("Connection timed out")){
				throw new Exception("连接服务器"+serverIp+":"+serverPort+"失败");
			}
			else
			{
				throw new RuntimeException(e);
			}
			
		}finally{
			if(ftpClient!=null){
				CommToolFtp7.closeConnect(ftpClient);
			}
		}
	}	
	
	/**
	 * Compares canonical paths: with dir "E:\\recv", "x.txt" has parent E:\\recv and passes, while
	 * "..\\x.txt" has parent E:\\ and fails.
	 */
	private static boolean isDirectChild(String dir, String fileName) throws IOException {
		File base = new File(dir + File.separator).getCanonicalFile();
		File target = new File(dir + File.separator + fileName).getCanonicalFile();
		return base.equals(target.getParentFile());
	}
	
	/**
	 * Runs one download with sample server, login and directory values.
	 */
	public static void main(String[] args) throws Exception {
		try{
			FileDownLoadFtp7.DownLoadFile("192.168.145.128", 21, "ftpuser", "<password>", "/JSOFFLINE/JSSETT/download", "/JSOFFLINE/JSSETT/back","E:\\XXXERROR\\recv","E:\\XXXERROR\\recvTemp");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
