/*
 * Receives queue events from CacheStats; for each finished copy a listener gets onCopySucceeded or
 * onCopyFailed, then onCopyReport, then onCopyComplete if the queue emptied.
 */
package ss.transfer;

/** Transfer events from CacheStats, delivered on the UI thread. */
public interface CopyListener
{
	void onCopyCancelled(CopyEvent event);

	void onCopySucceeded(CopyEvent event);

	void onCopyProgress(CopyEvent event, long current, long skipped, long size, long total, String title, double progress, String msg);

	void onCopyFailed(CopyEvent event);

	void onCopyReport(CopyEvent event);

	void onCopyComplete(CopyEvent event);

	void onCopyPaused(CopyEvent event);

	void onCopyPreview(CopyPreview preview);
}
