package ss.sync;

/** A download endpoint (Entry.getDownloader()); the folder endpoints have none. */
public class Downloader extends Entry
{
	public boolean isLoggedIn()
	{
		return false;
	}
}
