/*
 * Appends to a transfer log in place and returns the same buffer; only an empty buffer gets no
 * separator before the new line.
 */
package lanvavik.tools.transfile;

/**
 * 文件传输的公共方法
 */
public class FileTransHelper
{
	/**
	 * 功能：在传输日志后追加一行，条目之间以"\r\n"分隔
	 */
	public static StringBuffer assembleLog(StringBuffer log, String line)
	{
		if (log.length() > 0)
		{
			log.append("\r\n");
		}
		return log.append(line);
	}
}
