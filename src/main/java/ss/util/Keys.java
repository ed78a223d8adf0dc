/*
 * Builds a machine id from the user name and the hex bytes of every hardware address, hashed into
 * a name-based UUID, so the same inputs always give the same id.
 */
package ss.util;

import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

public class Keys
{
	public static String machineId()
	{
		StringBuilder sb = new StringBuilder(System.getProperty("user.name", ""));
		try {
			Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
			while (all != null && all.hasMoreElements()) {
				byte[] mac = all.nextElement().getHardwareAddress();
				// Interfaces without a hardware address add nothing to the text.
				if (mac != null)
					for (byte b : mac)
						sb.append(String.format("%02x", b));
			}
		} catch (Exception e) {
			// no network interfaces: the user name alone
		}
		// The bytes come from the platform's default charset.
		return UUID.nameUUIDFromBytes(sb.toString().getBytes()).toString();
	}
}
