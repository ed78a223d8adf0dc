/*
 * Small text helpers: English plurals, an MD5 checksum of a class file on the class path, and byte
 * counts in binary units.
 */
package ss.util;

import java.io.InputStream;
import java.security.MessageDigest;

public class Resources2
{
	public static String plural(int count, String noun)
	{
		// Only a count of exactly 1 drops the "s"; 0 gives "0 tracks".
		return count + " " + noun + (count == 1 ? "" : "s");
	}

	public static String checksum(String className)
	{
		// The resource path comes from the class name, "a.b.C" giving "/a/b/C.class"; a missing
		// class or any failure returns "".
		try (InputStream in = Resources2.class.getResourceAsStream("/" + className.replace('.', '/') + ".class")) {
			if (in == null)
				return "";
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			// The 16 digest bytes become 32 lowercase hex characters.
			for (byte b : md.digest(in.readAllBytes()))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String format(long value)
	{
		// Units step at powers of 1024 with one decimal; 1536 gives "1.5 KB".
		if (value < 1024)
			return value + " B";
		if (value < 1024 * 1024)
			return String.format("%.1f KB", value / 1024.0);
		if (value < 1024L * 1024 * 1024)
			return String.format("%.1f MB", value / (1024.0 * 1024));
		return String.format("%.1f GB", value / (1024.0 * 1024 * 1024));
	}
}
