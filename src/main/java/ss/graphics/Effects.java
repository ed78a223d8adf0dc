package ss.graphics;

/**
 * Switch for the visual effects (plugin 4 of the settings).
 */
public class Effects {
	private static boolean enabled;

	public static void setEnabled( boolean onOff ) {
		enabled = onOff;
	}
}
