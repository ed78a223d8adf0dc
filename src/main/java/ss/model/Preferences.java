package ss.model;

/** The preferences singleton; MainWindow keeps it from construction on. */
public class Preferences
{
	public static Preferences instance = new Preferences();
}
