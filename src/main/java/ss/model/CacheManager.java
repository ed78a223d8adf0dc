package ss.model;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;

import app.ui.table.PanelKind;
import ss.library.Library;
import ss.sync.Entry;
import ss.ui.dnd.DragData;

/** The track store: flags, copies, counts and statistics; tells its TrackListeners on the UI thread. */
public class CacheManager
{
	public static CacheManager instance = new CacheManager();

	static final Channel[] NONE = new Channel[0];
	private final List<TrackListener> listeners = new CopyOnWriteArrayList<TrackListener>();
	private volatile Display display;
	private final int[] start = { -1, -1 };
	private final long[] offset = new long[2];

	public boolean accepts(Channel track)
	{
		return track != null && track.getLocalFile() != null;
	}

	/** Restarts the statistics and has every track shown again. */
	public void invalidate()
	{
		start[0] = start[1] = -1;
		final Channel[] all = Library.getInstance().getTracks();
		post(() -> {
			for (TrackListener l : listeners)
				l.onTracksUpdated(all, true);
		});
	}

	public void update(Channel[] tracks)
	{
		changed(NONE, tracks, NONE);
	}

	/** Each dropped file becomes a track of the library. */
	public void drop(DragData data)
	{
		for (File f : data.files)
			if (f.isFile())
				Library.getInstance().add(new Channel(f));
	}

	public void setFlag(Collection<Channel> tracks, CacheFlags flag, boolean on)
	{
		for (Channel track : tracks)
			track.setFlag(flag, on);
		update(tracks.toArray(NONE));
	}

	public void setTrackFlag(final Channel track, CacheFlags flag, boolean on)
	{
		if (track.setFlag(flag, on))
			post(() -> {
				for (TrackListener l : listeners)
					l.onTracksUpdated(new Channel[] { track }, false);
			});
	}

	/** Copies the track's file into the target endpoint's folder; "" on success, else the error. */
	public String copy(final Channel track, final Channel target, int mode)
	{
		File src = track.getLocalFile();
		track.setFlag(CacheFlags.kNotFound, src == null);
		String result = "";
		if (src == null) {
			result = "File not found: " + track.getPath();
		} else {
			File dir = new File(Entry.getTarget().getPath());
			try {
				dir.mkdirs();
				Files.copy(src.toPath(), new File(dir, src.getName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			} catch (IOException | RuntimeException e) {
				result = e.toString();
			}
		}
		final boolean ok = result.length() == 0;
		post(() -> {
			for (TrackListener l : listeners)
				l.onTrackSelected(track, target, ok);
		});
		return result;
	}

	public int count(CacheFlags flag)
	{
		return count(0, flag);
	}

	/** Tracks of endpoint index (0 source, 1 target) that have the flag. */
	public int count(int index, CacheFlags flag)
	{
		int n = 0;
		for (Channel track : tracksOf(index))
			if (track.hasFlag(flag))
				n++;
		return n;
	}

	public void addListener(final TrackListener listener)
	{
		if (Display.getCurrent() != null)
			display = Display.getCurrent();
		listeners.add(listener);
		// the new listener learns the tracks already in the store (after the caller's setup)
		Runnable run = () -> {
			Channel[] all = Library.getInstance().getTracks();
			listener.onTracksChanged(all, all, NONE);
			Library.getInstance().refresh(PanelKind.ALL);
		};
		if (display != null)
			display.asyncExec(run);
		else
			run.run();
	}

	/** How many tracks the endpoint had when its statistics started. */
	public int getStart(int index)
	{
		begin(index);
		return start[index];
	}

	/** When the endpoint's statistics started (ms). */
	public long getOffset(int index)
	{
		begin(index);
		return offset[index];
	}

	public String getSummary(int index)
	{
		Channel[] tracks = tracksOf(index);
		long size = 0L;
		for (Channel track : tracks)
			size += track.getSize();
		return tracks.length + " tracks, " + (size + 524288L) / 1048576L + " MB";
	}

	/**
	 * Tells the listeners; tracks added to the library come in both added and updated
	 * (MainWindow puts updated and removed tracks into its table).
	 */
	public void changed(final Channel[] added, final Channel[] updated, final Channel[] removed)
	{
		post(() -> {
			for (TrackListener l : listeners)
				l.onTracksChanged(added, updated, removed);
			if (added.length + removed.length > 0)
				Library.getInstance().refresh(PanelKind.ALL);
		});
	}

	private void begin(int index)
	{
		if (start[index] < 0) {
			offset[index] = System.currentTimeMillis();
			start[index] = tracksOf(index).length;
		}
	}

	/** The source's tracks are the library; the target's are the files in its folder. */
	private Channel[] tracksOf(int index)
	{
		if (index == 0)
			return Library.getInstance().getTracks();
		List<Channel> list = new ArrayList<Channel>();
		File[] files = Entry.get(index) == null ? null : new File(Entry.get(index).getPath()).listFiles();
		if (files != null)
			for (File f : files)
				if (f.isFile())
					list.add(new Channel(f));
		return list.toArray(NONE);
	}

	/** Runs on the UI thread: directly when on it or when there is no display, else later. */
	private void post(Runnable run)
	{
		Display d = display;
		try {
			if (d == null || d.isDisposed() || d.getThread() == Thread.currentThread())
				run.run();
			else
				d.asyncExec(run);
		} catch (SWTException e) {
			// the display went away meanwhile
		}
	}
}
