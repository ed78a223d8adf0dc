package app.ui.table;

import ss.model.CacheFlags;
import ss.model.Channel;

/** A row of the TrackTable: its track, its position among the shown rows (-1 when not shown), its hidden flag. */
public class TrackRow
{
	public final Channel track;
	int index = -1;
	boolean hidden;

	TrackRow(Channel track)
	{
		this.track = track;
	}

	public int getIndex()
	{
		return index;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public Channel getTrack()
	{
		return track;
	}

	/** Whether the view flags hide a track: trashed tracks when hiding, missing files unless shown. */
	static boolean hides(Channel track, boolean hidden, boolean showMissing)
	{
		return (hidden && track.hasFlag(CacheFlags.kInTrash)) || (!showMissing && track.hasFlag(CacheFlags.kNotFound));
	}
}
