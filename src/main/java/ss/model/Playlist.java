package ss.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import app.ui.PlayerControl;
import ss.library.Library;

/**
 * The selection of the track table. Its tracks are the checked ones; the unchecked ones are the
 * other tracks shown; the unqueued ones are the checked tracks neither being copied nor copied.
 */
public class Playlist
{
	private static final Playlist instance = new Playlist();

	public Channel[] selection = new Channel[0];
	public int selectedCount = 0;
	public boolean updating = false;
	private String filter = "";
	private PlayerControl control;

	public static Playlist getInstance()
	{
		return instance;
	}

	/** Takes the table's selection; with all, nothing was selected and sel is every track shown. */
	public static void select(Channel[] sel, boolean all, String filter)
	{
		instance.updating = true;
		instance.selection = sel != null ? sel : new Channel[0];
		instance.selectedCount = all ? 0 : instance.selection.length;
		instance.filter = filter;
		instance.updating = false;
		instance.show();
	}

	public static void setControl(PlayerControl control)
	{
		instance.control = control;
	}

	/** Drops the tracks that left the library from the selection. */
	public static void refresh()
	{
		ArrayList<Channel> kept = new ArrayList<Channel>();
		for (Channel track : instance.selection)
			if (Library.getInstance().contains(track))
				kept.add(track);
		if (instance.selectedCount > 0)
			instance.selectedCount = kept.size();
		instance.selection = kept.toArray(CacheManager.NONE);
		instance.show();
	}

	public ArrayList<Channel> getChecked()
	{
		return new ArrayList<Channel>(Arrays.asList(selection));
	}

	public ArrayList<Channel> getUnchecked()
	{
		HashSet<Channel> checked = new HashSet<Channel>(Arrays.asList(selection));
		ArrayList<Channel> list = new ArrayList<Channel>();
		for (Channel track : Library.getInstance().getTracks())
			if (!checked.contains(track) && Library.getInstance().contains(track))
				list.add(track);
		return list;
	}

	public ArrayList<Channel> getUnqueued()
	{
		ArrayList<Channel> list = new ArrayList<Channel>();
		for (Channel track : selection)
			if (!track.hasFlag(CacheFlags.kCopyInProgress) && !track.hasFlag(CacheFlags.kCopySuccess))
				list.add(track);
		return list;
	}

	public boolean contains(Channel track)
	{
		return Arrays.asList(selection).contains(track);
	}

	private void show()
	{
		if (control != null)
			control.setStatus(PlayerControl.View.kPlayer, selectedCount + " selected", filter);
	}
}
