package ss.model;

import java.io.File;
import java.util.EnumSet;

import ss.sync.Entry;

/** A track: a file with its tags, flags and copy state. */
public class Channel implements Comparable<Channel>
{
	/** Track status: error reports are suppressed for ignored and removed tracks. */
	public class Status
	{
		public boolean isIgnored()
		{
			return hasFlag(CacheFlags.kCopySkipped);
		}

		/** The file is gone from disk. */
		public boolean isRemoved()
		{
			return !file.exists();
		}
	}

	public String artist = "";
	public String album = "";
	public String genre = "";
	private final File file;
	private final EnumSet<CacheFlags> flags = EnumSet.noneOf(CacheFlags.class);
	private final Status status = new Status();
	volatile int progress = -1;
	volatile long bytesDone = -1L;

	public Channel(File file)
	{
		this.file = file.getAbsoluteFile();
	}

	/** The file, or null when it is not on this machine. */
	public File getLocalFile()
	{
		return file.isFile() ? file : null;
	}

	public boolean isRemote()
	{
		return getLocalFile() == null;
	}

	public boolean isValid()
	{
		return file.getName().length() > 0;
	}

	public boolean isReady()
	{
		return !hasFlag(CacheFlags.kCopyInProgress);
	}

	public void setProgress(int percent)
	{
		progress = percent;
	}

	public void setBytesDone(long bytes)
	{
		bytesDone = bytes;
	}

	public Status getStatus()
	{
		return status;
	}

	/** Sets or clears the flag; true when that changed it. */
	public synchronized boolean setFlag(CacheFlags flag, boolean on)
	{
		return on ? flags.add(flag) : flags.remove(flag);
	}

	public synchronized boolean hasFlag(CacheFlags flag)
	{
		return flags.contains(flag);
	}

	/** The endpoint whose folder holds the file. */
	public Entry getEntry()
	{
		return Entry.forTrack(this);
	}

	public String getPath()
	{
		return file.getPath();
	}

	public long getSize()
	{
		return file.length();
	}

	/** True for a source track whose file can go to the target. */
	public boolean isUploadable()
	{
		return getLocalFile() != null && getEntry() == Entry.getSource();
	}

	/** The track as it is (or will be) in the target folder. */
	public Channel getCopy()
	{
		Channel copy = new Channel(new File(Entry.getTarget().getPath(), file.getName()));
		copy.artist = artist;
		copy.album = album;
		copy.genre = genre;
		return copy;
	}

	public boolean isProtected()
	{
		return file.exists() && !file.canWrite();
	}

	@Override
	public int compareTo(Channel other)
	{
		int c = toString().compareToIgnoreCase(other.toString());
		return c != 0 ? c : getPath().compareTo(other.getPath());
	}

	@Override
	public String toString()
	{
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0)
			name = name.substring(0, dot);
		return artist.length() > 0 ? artist + " - " + name : name;
	}
}
