/*
 * Keeps shortcut key properties loaded from a file and remembers that file so save() can write
 * them back.
 */
package ss.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class Shortcuts
{
	public static boolean enabled;
	private static Properties keys = new Properties();
	private static File file;

	public static void load(File from)
	{
		file = from;
		// Cleared before reading, so a missing file leaves no keys from an earlier load.
		keys.clear();
		if (from != null && from.isFile()) {
			try (FileInputStream in = new FileInputStream(from)) {
				keys.load(in);
			} catch (Exception e) {
				// A read failure is only warned about; keys read before it stay.
				Debug.warn(e.toString());
			}
		}
	}

	public static void save()
	{
		// Nothing is written before load() named a file, or while enabled is false.
		if (file == null || !enabled)
			return;
		try (FileOutputStream out = new FileOutputStream(file)) {
			keys.store(out, null);
		} catch (Exception e) {
			Debug.warn(e.toString());
		}
	}
}
