package ss.sync;

import java.io.File;

/** Finds a free name for a path that is already taken, and tells when two endpoints clash. */
public class ConflictNamer
{
	private final File file;
	private File free;

	public ConflictNamer(File file)
	{
		this.file = file;
	}

	/** A conflict text when both endpoints use the same folder, else "". */
	public static String describe(String accountA, String accountB)
	{
		return accountA.length() > 0 && accountA.equals(accountB)
				? "Source and target are the same folder: " + accountA : "";
	}

	/** Looks for a free name beside the file when the file exists: "name (2).ext" and so on. */
	public void prepare()
	{
		free = null;
		if (!file.exists())
			return;
		String name = file.getName();
		int dot = file.isDirectory() ? -1 : name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
		for (int n = 2; free == null || free.exists(); n++)
			free = new File(file.getParentFile(), base + " (" + n + ")" + ext);
	}

	public boolean isPending()
	{
		return free != null;
	}

	public String getText()
	{
		return free != null ? free.getPath() : file.getPath();
	}

	public boolean isDirectory()
	{
		return file.isDirectory();
	}
}
