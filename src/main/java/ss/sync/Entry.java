package ss.sync;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.widgets.Shell;

import app.dialogs.PathDialog;
import app.session.Settings;
import app.ui.Task;
import ss.model.Channel;
import ss.model.Group2;
import ss.transfer.CacheStats;
import ss.transfer.PlayQueue;

/** A sync endpoint: a folder on this machine (0 = source, 1 = target). */
public class Entry
{
	/** Path filter. */
	public interface Filter
	{
		boolean matches(String path);
	}

	private static final Entry[] entries = { make(new Entry(), 0), make(new LogSink(), 1) };

	private int index = -1;
	private int fileCount = -1;
	private int changeCount = 0;
	private boolean busy = false;

	private static Entry make(Entry entry, int index)
	{
		entry.index = index;
		return entry;
	}

	public static Entry get(int index)
	{
		return index == 0 || index == 1 ? entries[index] : null;
	}

	/** The endpoint of the track being played, null when nothing plays. */
	public static Entry current()
	{
		return forTrack(PlayQueue.instance.current());
	}

	public static Entry getSource()
	{
		return entries[0];
	}

	public static Entry getTarget()
	{
		return entries[1];
	}

	/** The endpoint whose folder is a symbolic link, or null. */
	public static Entry getLinked()
	{
		for (Entry e : entries)
			if (e.isLinked())
				return e;
		return null;
	}

	/** The target when the track's file lies in the target folder, else the source. */
	public static Entry forTrack(Channel track)
	{
		if (track == null)
			return null;
		File f = track.getLocalFile();
		return f != null && f.getAbsolutePath().startsWith(new File(entries[1].getPath()).getAbsolutePath() + File.separator)
				? entries[1] : entries[0];
	}

	/** The upload log, kept by the target endpoint. */
	public static LogSink getUploader()
	{
		return (LogSink) entries[1];
	}

	/** No endpoint downloads: both are folders on this machine. */
	public static Downloader getDownloader()
	{
		return null;
	}

	/** Where the track's copy goes in the target folder, "" when there is none. */
	public static String targetPath(Channel track, Entry entry)
	{
		File f = track.getLocalFile();
		if (f == null || entry == entries[1])
			return "";
		return new File(entries[1].getPath(), f.getName()).getPath();
	}

	public static String getDefaultName(int index)
	{
		return index == 0 ? "Source" : "Target";
	}

	public static boolean isConnected()
	{
		return new File(entries[0].getPath()).isDirectory() && new File(entries[1].getPath()).isDirectory();
	}

	public static boolean isSyncing()
	{
		return CacheStats.primary.getCount() + CacheStats.secondary.getCount() > 0;
	}

	public static Filter getFilter()
	{
		return null;
	}

	/** Matches the default folders, which are stored as the empty path. */
	public static Filter getDefaultFilter()
	{
		return path -> path.equals(defaultFolder(0).getPath()) || path.equals(defaultFolder(1).getPath());
	}

	private static File defaultFolder(int index)
	{
		return new File(Settings.getDataDirectory(), "endpoint" + index);
	}

	public String getMessage()
	{
		return new File(getPath()).isDirectory() ? "" : "Folder not found: " + getPath();
	}

	public String getName()
	{
		return getDefaultName(index);
	}

	/** The folder with links resolved. */
	public String getLabel()
	{
		try {
			return new File(getPath()).getCanonicalPath();
		} catch (IOException e) {
			return getPath();
		}
	}

	public String getPath()
	{
		String path = Settings.getInstance().entryPaths[index];
		if (path.length() > 0)
			return path;
		File dir = defaultFolder(index);
		dir.mkdirs();
		return dir.getPath();
	}

	public void setPath(String path)
	{
		Settings.getInstance().entryPaths[index] = path;
		fileCount = -1;
		poll();
	}

	public String getAccount()
	{
		return getLabel();
	}

	public int getIndex()
	{
		return index;
	}

	public int getChangeCount()
	{
		return changeCount;
	}

	/** True when the folder is given relative to the working directory. */
	public boolean isRelative()
	{
		return !new File(getPath()).isAbsolute();
	}

	public boolean isPrimary()
	{
		return index == 0;
	}

	public boolean isAuthorized()
	{
		File dir = new File(getPath());
		return dir.isDirectory() && dir.canWrite();
	}

	public boolean isBusy()
	{
		return isSyncing();
	}

	public boolean isLinked()
	{
		return java.nio.file.Files.isSymbolicLink(new File(getPath()).toPath());
	}

	public boolean isGroup()
	{
		return this instanceof Group2;
	}

	public File getTempFile()
	{
		return null;
	}

	public void resume()
	{
		poll();
	}

	/** Rescans the folder and tells the windows what changed. */
	public void poll()
	{
		File[] files = new File(getPath()).listFiles();
		int n = files == null ? -1 : files.length;
		boolean nowBusy = index == 0 && isSyncing();
		int old;
		boolean started, done;
		synchronized (this) {
			old = fileCount;
			fileCount = n;
			changeCount = old < 0 || n < 0 ? 0 : n - old;
			started = nowBusy && !busy;
			done = busy && !nowBusy;
			busy = nowBusy;
		}
		if (old < 0 && n >= 0)
			Registry.instance.fire(r -> { r.onEntryAdded(this); r.entryAdded(this); });
		else if (old >= 0 && n < 0)
			Registry.instance.fire(r -> r.entryRemoved(this));
		else if (old != n)
			Registry.instance.fire(r -> { r.onEntryUpdated(this); r.entryChanged(this); });
		if (started)
			Registry.instance.fire(r -> r.onCopyStarted(this));
		if (done)
			Registry.instance.fire(r -> { r.onEntryDone(this); r.entryChanged(this); });
	}

	/** Lets the user choose the folder, then runs the task. */
	public void prompt(Shell shell, Task task)
	{
		PathDialog.open(shell, index);
		Task.run(task);
	}

	/** "" when the track may be copied, else the reason. */
	public String checkTrack(Channel track)
	{
		File f = track.getLocalFile();
		return f != null && f.isFile() ? "" : "File not found: " + track;
	}

	public String describe()
	{
		return getName() + " " + getPath();
	}

	@Override
	public String toString()
	{
		return describe();
	}
}
