package ss.library;

import java.io.File;

/** A file to add to the library through Library.add(kind, items). */
public class LibraryItem
{
	final File file;

	public LibraryItem(File file)
	{
		this.file = file;
	}
}
