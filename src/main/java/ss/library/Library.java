package ss.library;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.TreeSet;

import org.eclipse.swt.widgets.TableItem;

import app.parser.DefaultListener;
import app.parser.XmlReader;
import app.session.Settings;
import app.ui.MainWindow;
import app.ui.table.ItemTable;
import app.ui.table.PanelKind;
import ss.model.CacheFlags;
import ss.model.CacheManager;
import ss.model.Channel;
import ss.util.Logger2;

/**
 * The source endpoint's tracks: those of the library file and the files dropped on the track table.
 * The three panels (artist, album, genre) filter it: contains() is true for the tracks that pass.
 */
public class Library
{
	public static Library instance = new Library();

	private static final Logger2 log = Logger2.getLogger("library");
	private static final Channel[] NONE = new Channel[0];
	private final LibraryEntry[] entries = new LibraryEntry[Source.size()];
	private final LinkedHashMap<String, Channel> tracks = new LinkedHashMap<String, Channel>();
	private final HashSet<String> names = new HashSet<String>();
	private final ArrayList<Channel> dropped = new ArrayList<Channel>();
	private boolean loaded = false;
	private boolean parsing = false;
	private boolean quiet = false;
	private final String[][] filter = { {}, {}, {} };
	private final boolean[] stale = { true, true, true };

	Library()
	{
		for (Source source : Source.values())
			entries[source.ordinal()] = new LibraryEntry(source.name);
	}

	public static Library getInstance()
	{
		return instance;
	}

	public LibraryEntry[] getEntries()
	{
		return entries;
	}

	/** All tracks; the library file is read on the first call. */
	public synchronized Channel[] getTracks()
	{
		if (!loaded)
			load();
		return tracks.values().toArray(NONE);
	}

	/** Adds a source track (a record of the library file or a dropped file). */
	public void add(Channel track)
	{
		synchronized (this) {
			if (tracks.containsKey(track.getPath()))
				return;
			if (!names.add(nameKey(track)))
				track.setFlag(CacheFlags.kFileDuplicate, true);
			tracks.put(track.getPath(), track);
			if (!parsing)
				dropped.add(track);
			Arrays.fill(stale, true);
			if (quiet)
				return;
		}
		Channel[] one = { track };
		CacheManager.instance.changed(one, one, NONE);
	}

	public void add(PanelKind kind, ArrayList<LibraryItem> items)
	{
		for (LibraryItem item : items)
			add(new Channel(item.file));
		refresh(kind);
	}

	public void remove(Channel track)
	{
		synchronized (this) {
			if (track == null || tracks.get(track.getPath()) != track)
				return;
			tracks.remove(track.getPath());
			if (!track.hasFlag(CacheFlags.kFileDuplicate))
				names.remove(nameKey(track));
			dropped.remove(track);
			Arrays.fill(stale, true);
		}
		CacheManager.instance.changed(NONE, NONE, new Channel[] { track });
	}

	/** True for a track of the library that passes the panels' filter. */
	public synchronized boolean contains(Channel track)
	{
		return track != null && tracks.get(track.getPath()) == track && matches(track);
	}

	public synchronized boolean isReady()
	{
		return loaded && !quiet;
	}

	/**
	 * Refills the panel(s) whose values changed and takes the filter from their selection;
	 * a changed filter has every track shown again. UI thread.
	 */
	public void refresh(PanelKind kind)
	{
		Channel[] all = getTracks();
		MainWindow mw = MainWindow.instance;
		if (mw == null || mw.panels == null)
			return;
		boolean changed = false;
		for (int i = 0; i < mw.panels.length; i++) {
			ItemTable panel = mw.panels[i];
			if (panel == null || panel.getTable().isDisposed())
				continue;
			if (stale[i] && (kind == null || kind == PanelKind.ALL || kind.index == i)) {
				stale[i] = false;
				TreeSet<String> values = new TreeSet<String>();
				for (Channel track : all)
					values.add(valueOf(track, i));
				values.remove("");
				panel.beginUpdate();
				for (String value : values)
					panel.addValue(value);
				panel.endUpdate();
			}
			TableItem[] items = panel.getTable().getSelection();
			String[] chosen = new String[items.length];
			for (int j = 0; j < items.length; j++)
				chosen[j] = items[j].getText();
			Arrays.sort(chosen);
			synchronized (this) {
				if (!Arrays.equals(chosen, filter[i])) {
					filter[i] = chosen;
					changed = true;
				}
			}
		}
		if (changed)
			CacheManager.instance.changed(NONE, all, NONE);
	}

	/** The panels' chosen values, as text. */
	public synchronized String getFilter()
	{
		StringBuilder text = new StringBuilder();
		for (String[] values : filter)
			if (values.length > 0)
				text.append(text.length() > 0 ? " / " : "").append(String.join(", ", values));
		return text.toString();
	}

	/** Clears the panels' filter. UI thread. */
	public void reset()
	{
		MainWindow mw = MainWindow.instance;
		if (mw != null && mw.panels != null)
			for (ItemTable panel : mw.panels)
				if (panel != null && !panel.getTable().isDisposed())
					panel.getTable().deselectAll();
		refresh(PanelKind.ALL);
	}

	/** Reads the library file again. */
	public synchronized void flush()
	{
		load();
	}

	/** Stores the list of dropped files in the data folder. */
	public synchronized void save()
	{
		ArrayList<String> paths = new ArrayList<String>();
		for (Channel track : dropped)
			paths.add(track.getPath());
		try {
			Files.write(listFile().toPath(), paths);
		} catch (Exception e) {
			log.warn("library list not saved: " + e);
		}
	}

	private synchronized void load()
	{
		loaded = true;
		quiet = true;
		try {
			String path = Settings.getInstance().libraryPath;
			parsing = true;
			new XmlReader(path == null || path.length() == 0 ? null : new File(path), new DefaultListener()).load();
		} catch (Throwable e) {
			log.warn("library file not read: " + e);
		} finally {
			parsing = false;
		}
		try {
			File list = listFile();
			if (list.isFile())
				for (String path : Files.readAllLines(list.toPath()))
					if (new File(path).isFile())
						add(new Channel(new File(path)));
		} catch (Exception e) {
			log.warn("library list not read: " + e);
		}
		quiet = false;
		Channel[] all = tracks.values().toArray(NONE);
		if (all.length > 0)
			CacheManager.instance.changed(all, all, NONE);
	}

	private boolean matches(Channel track)
	{
		for (int i = 0; i < filter.length; i++)
			if (filter[i].length > 0 && Arrays.binarySearch(filter[i], valueOf(track, i)) < 0)
				return false;
		return true;
	}

	/** The track's value in panel i (MainWindow: left artist, middle album, right genre). */
	private static String valueOf(Channel track, int i)
	{
		return i == PanelKind.LEFT.index ? track.artist : i == PanelKind.MIDDLE.index ? track.album : track.genre;
	}

	private static String nameKey(Channel track)
	{
		return new File(track.getPath()).getName().toLowerCase() + "|" + track.getSize();
	}

	private static File listFile()
	{
		return new File(Settings.getDataDirectory(), "library.txt");
	}
}
