package ss.sync;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;

import ss.library.Library;
import ss.model.Channel;
import ss.ui.tree.SearchBar;

/** Hands entry events to the windows, on the UI thread, and picks the transfer queue of a track. */
public class Registry
{
	public static Registry instance = new Registry();

	private final List<Refreshable> windows = new CopyOnWriteArrayList<Refreshable>();
	private SearchBar tree;
	private Library library;
	private Display display;
	private volatile boolean stopped = false;

	public void addTree(SearchBar tree)
	{
		this.tree = tree;
	}

	public void addLibrary(Library library)
	{
		this.library = library;
	}

	public void addWindow(Refreshable window)
	{
		addListener(window);
	}

	public void addListener(Refreshable window)
	{
		if (Display.getCurrent() != null)
			display = Display.getCurrent();
		windows.add(window);
	}

	public void removeListener(Refreshable window)
	{
		windows.remove(window);
	}

	/** New copies go to the primary queue. */
	public boolean isPrimaryTarget(Channel track)
	{
		return queueFor(track) == 0;
	}

	/** Copies that replace a different file of the same name go to the secondary queue. */
	public boolean isSecondaryTarget(Channel track)
	{
		return queueFor(track) == 1;
	}

	private int queueFor(Channel track)
	{
		File src = track.getLocalFile();
		String dst = Entry.targetPath(track, Entry.forTrack(track));
		if (src == null || dst.length() == 0 || (library != null && !library.contains(track)))
			return -1;
		File f = new File(dst);
		return !f.exists() ? 0 : f.length() != src.length() ? 1 : -1;
	}

	public void stop()
	{
		fire(r -> r.entryClosed(Entry.getSource()));
		fire(r -> r.entryClosed(Entry.getTarget()));
		stopped = true;
	}

	void fire(Consumer<Refreshable> event)
	{
		if (stopped)
			return;
		Runnable run = () -> {
			for (Refreshable r : windows)
				event.accept(r);
			if (tree != null && !tree.getTree().isDisposed())
				tree.refresh();
		};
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
