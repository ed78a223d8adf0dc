package ss.ui.dnd;

import java.io.File;

/** Files dropped on the track table, handed to CacheManager.drop(). */
public class DragData
{
	public final File[] files;

	public DragData(File[] files)
	{
		this.files = files;
	}
}
