package ss.model;

/** Track-change notifications from CacheManager, delivered on the UI thread. */
public interface TrackListener
{
	void onTracksChanged(Channel[] added, Channel[] updated, Channel[] removed);

	void onTrackSelected(Channel track, Channel other, boolean complete);

	void onTracksUpdated(Channel[] tracks, boolean bForce);
}
