package ss.util.build;

/**
 * Facts about this build.
 */
public class BuildInfo {
	/** Edition id of the build; blank for a plain build */
	public static String edition = "";
}
