package ss.options;

/**
 * Indexed boolean options. Each has a name (its element in the settings) and a
 * default: 0 play on double-click, 1 silent (no error dialogs), 2 automatic update check.
 */
public class Options implements Cloneable {
	private static final String[] NAMES = { "playOnDoubleClick", "silent", "autoUpdate" };
	private static final boolean[] DEFAULTS = { true, false, true };
	private boolean[] values = DEFAULTS.clone();

	public static int count() {
		return NAMES.length;
	}

	public static String nameOf( int index ) {
		return NAMES[ index ];
	}

	public static boolean defaultOf( int index ) {
		return DEFAULTS[ index ];
	}

	public boolean isSet( int index ) {
		return values[ index ];
	}

	public void set( int index, boolean onOff ) {
		values[ index ] = onOff;
	}

	@Override
	public Object clone() {
		Options copy = new Options();
		copy.values = values.clone();
		return copy;
	}
}
