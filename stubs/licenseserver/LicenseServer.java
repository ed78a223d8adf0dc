// Stand-in for the remote licence server that the program's online licence
// check (ss.util.jobs.SyncJob) asks. It holds no licences: every request is refused.
package licenseserver;

public final class LicenseServer
{
	public static final String REFUSED = "refused";

	private LicenseServer()
	{
	}

	/** Answers a check of a key (may be null) for a machine; transfer asks to move the key to it. */
	public static String check(String key, String machineId, boolean transfer)
	{
		return REFUSED;
	}
}
