/*
 * listFiles never returns null: a null directory or one that cannot be listed gives an empty
 * array. isValid accepts only an existing, writable directory.
 */
package ss.util;

import java.io.File;

public class FileUtils
{
	public static File[] listFiles(File dir)
	{
		File[] files = dir == null ? null : dir.listFiles();
		return files == null ? new File[0] : files;
	}

	public static boolean isValid(File file)
	{
		return file != null && file.isDirectory() && file.canWrite();
	}
}
