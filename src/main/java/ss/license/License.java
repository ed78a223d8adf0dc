package ss.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The values of a licence key file (a properties file). A missing file gives
 * no values; a file that cannot be read is marked unreadable.
 */
public class License
{
	final Properties values = new Properties();
	final boolean unreadable;

	License(File file)
	{
		boolean failed = false;
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				values.load(in);
			} catch (IOException | IllegalArgumentException e) {
				failed = true;
			}
		}
		unreadable = failed;
	}
}
