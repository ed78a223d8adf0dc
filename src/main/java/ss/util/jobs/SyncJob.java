package ss.util.jobs;

import licenseserver.LicenseServer;
import app.session.Controller;
import ss.license.Checks;
import ss.util.Keys;

/**
 * The online licence check: asks the licence server about the key of the key
 * file for this machine (optionally asking to transfer the key to it) and logs
 * the answer. A refusal leaves the licence state as it is.
 */
public class SyncJob extends Thread
{
	private volatile boolean transfer;

	public SyncJob(boolean transfer)
	{
		super("licence check");
		this.transfer = transfer;
		setDaemon(true);
	}

	public void setTransfer(boolean transfer)
	{
		this.transfer = transfer;
	}

	@Override
	public void run()
	{
		String answer = LicenseServer.check(Checks.getInstance().getValue("key"), Keys.machineId(), transfer);
		Controller.instance.logObject("licence check" + (transfer ? " with key transfer" : "") + ": " + answer);
	}
}
