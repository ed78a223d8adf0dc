/*
 * Shows a tree with one library node, its track count in the label, and two children with the
 * source and target endpoint paths. refresh() rewrites these labels, and the library's expanded or
 * collapsed state is written to a tree.state file in the data directory and read back on
 * construction.
 */
package ss.ui.tree;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.session.Settings;
import app.ui.MainWindow;
import ss.sync.Entry;
import ss.x.ui.BaseWindow;

/**
 * The navigation tree: the library with its track count, and below it the two endpoints with their
 * folders. Whether the library node is expanded is kept between runs.
 */
public class SearchBar
{
	private final Tree tree;
	private final TreeItem library;

	public SearchBar(Composite parent)
	{
		tree = new Tree(parent, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		library = new TreeItem(tree, SWT.NONE);
		// Both children must exist before refresh(), which addresses them as items 0 and 1.
		for (int i = 0; i < 2; i++)
			new TreeItem(library, SWT.NONE);
		refresh();
		try {
			File state = stateFile();
			// A missing state file means expanded; otherwise only the trimmed text "expanded"
			// expands the node.
			library.setExpanded(!state.exists() || Files.readString(state.toPath()).trim().equals("expanded"));
		} catch (IOException e) {
			BaseWindow.report(e, "tree state not read");
		}
	}

	public Tree getTree()
	{
		return tree;
	}

	public void reset()
	{
		tree.deselectAll();
		library.setExpanded(true);
		refresh();
	}

	public void saveState()
	{
		// After disposal the library item can no longer be asked for its state, so nothing is
		// written.
		if (tree.isDisposed())
			return;
		try {
			Files.writeString(stateFile().toPath(), library.getExpanded() ? "expanded" : "collapsed");
		} catch (IOException e) {
			BaseWindow.report(e, "tree state not saved");
		}
	}

	public void refresh()
	{
		MainWindow w = MainWindow.instance;
		// Counts as 0 until the main window and its track table exist; a count of 1 gives "Library
		// (1 track)".
		int count = w != null && w.trackTable != null ? w.trackTable.getRows().size() : 0;
		library.setText("Library (" + count + (count == 1 ? " track)" : " tracks)"));
		for (int i = 0; i < 2; i++)
			library.getItem(i).setText((i == 0 ? "Source: " : "Target: ") + Entry.get(i).getPath());
	}

	public void setTreeFont(Font font)
	{
		tree.setFont(font);
	}

	private static File stateFile()
	{
		return new File(Settings.getDataDirectory(), "tree.state");
	}
}
