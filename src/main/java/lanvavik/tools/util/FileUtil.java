/*
 * File helpers built on java.io.File and NIO. Instance methods, reached through the shared
 * getInstant object, create directories and empty files. Static methods move or delete one named
 * file.
 */
package lanvavik.tools.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 文件处理工具：建目录、建文件、移动和删除文件
 */
public class FileUtil
{
	private static final FileUtil INSTANT = new FileUtil();

	public static FileUtil getInstant()
	{
		return INSTANT;
	}

	/**
	 * 功能：目录不存在时建立（含上级目录）
	 */
	public void createDir(String dir)
	{
		// mkdirs also creates missing parent directories and does nothing if the directory already
		// exists.
		new File(dir).mkdirs();
	}

	/**
	 * 功能：在dir下建立空文件name，已存在则不动
	 */
	public void CreateFile(String dir, String name) throws IOException
	{
		createDir(dir);
		new File(dir, name).createNewFile();
	}

	/**
	 * 功能：把fromDir下的文件name移到toDir下，同名文件被替换；不是文件则不动
	 */
	public static void MoveFile(String fromDir, String toDir, String name) throws IOException
	{
		File from = new File(fromDir, name);
		if (!from.isFile())
		{
			return;
		}
		// The target directory is created first because Files.move needs it to exist.
		new File(toDir).mkdirs();
		// Without REPLACE_EXISTING, a file already at the target would make Files.move throw
		// FileAlreadyExistsException.
		Files.move(from.toPath(), new File(toDir, name).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * 功能：删除dir下的name
	 */
	public static void DeleteFile(String dir, String name)
	{
		new File(dir, name).delete();
	}
}
