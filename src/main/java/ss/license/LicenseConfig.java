package ss.license;

/**
 * Fixed figures of the licence handling.
 */
public class LicenseConfig
{
	/** Length of the trial period, in days. */
	static final int TRIAL_DAYS = 30;

	/** File in the data folder whose date marks the start of the trial. */
	static final String TRIAL_FILE = "trial";
}
