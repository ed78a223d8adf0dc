/*
 * Builds the window's menu bar (File, Edit, Tracks and View) and the popup menus from arrays of
 * label and command id pairs. Every created item gets its id as data and the same listener, which
 * hands the chosen item to the hotkeys. Each item is also kept in a list so that update() can
 * later set check marks and enablement from the settings and the playlist selection.
 */
package ss.ui.menu;

import static app.session.Hotkeys.*;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import app.session.Hotkeys;
import app.session.Settings;
import app.ui.MainWindow;
import app.ui.table.ItemTable;
import ss.model.Playlist;

/**
 * Builds the main window's menu bar and context menus. Every item carries its
 * command id as data; choosing it hands the item to Hotkeys.handleMenu.
 */
public class MenuBridge
{
	/**
	 * Entries are a label followed by its Integer command id, and a null adds a separator; the
	 * Tracks submenu and the track popup both use this array.
	 */
	private static final Object[] TRACK_ITEMS = { "Play selection", PLAY, "Queue selected", QUEUE, null,
			"Copy checked tracks", COPY_CHECKED, "Copy unchecked tracks", COPY_UNCHECKED,
			"Copy unqueued tracks", COPY_UNQUEUED, "Cancel copies", CANCEL_COPY, null, "Move to trash", MOVE_TO_TRASH,
			"Restore from trash", RESTORE_FROM_TRASH };
	private static final Object[] WINDOW_ITEMS = { "Statistics", STATISTICS, "Source viewer", VIEW_SOURCE,
			"Target viewer", VIEW_TARGET, null, "Source folder...", PATH_SOURCE, "Target folder...", PATH_TARGET };

	protected final Shell shell;
	protected final Hotkeys hotkeys;
	private final ArrayList<MenuItem> items = new ArrayList<MenuItem>();
	private final Listener listener;

	/** For a platform menu that builds on the main window's shell and hotkeys. */
	protected MenuBridge()
	{
		this(MainWindow.instance.shell, MainWindow.instance.hotkeys);
	}

	public MenuBridge(Shell shell, Hotkeys hotkeys)
	{
		this.shell = shell;
		this.hotkeys = hotkeys;
		// One listener serves every item, since the command id travels in the item's data rather
		// than in the listener.
		listener = e -> hotkeys.handleMenu((MenuItem) e.widget);
		Menu bar = new Menu(shell, SWT.BAR);
		// fill returns the menu it filled, so the File submenu gets the window items first and
		// then a separator and Quit.
		fill(fill(submenu(bar, "&File"), WINDOW_ITEMS), null, "Quit", QUIT);
		fill(submenu(bar, "&Edit"), "Select all", SELECT_ALL, "Clear selection", CLEAR_SELECTION);
		fill(submenu(bar, "&Tracks"), TRACK_ITEMS);
		fill(submenu(bar, "&View"), "Show toolbar", TOGGLE_TOOLBAR, "Hide hidden tracks", TOGGLE_HIDDEN, null,
				"Apply settings", APPLY_SETTINGS);
		shell.setMenuBar(bar);
		// Runs once at the end so the check items show the current settings as soon as the bar
		// appears.
		update();
	}

	private static Menu submenu(Menu bar, String label)
	{
		MenuItem item = new MenuItem(bar, SWT.CASCADE);
		item.setText(label);
		Menu menu = new Menu(item);
		item.setMenu(menu);
		return menu;
	}

	/** Adds items given as label/id pairs; a null entry adds a separator. */
	private Menu fill(Menu menu, Object... entries)
	{
		for (int i = 0; i < entries.length; i++) {
			if (entries[i] == null) {
				new MenuItem(menu, SWT.SEPARATOR);
				continue;
			}
			// A label must be followed by its id, because the entry after it is read and cast as
			// the id.
			int id = (Integer) entries[i + 1];
			// The two toggle commands become check items so update() can show their state; all
			// others are push items.
			MenuItem item = new MenuItem(menu, id == TOGGLE_TOOLBAR || id == TOGGLE_HIDDEN ? SWT.CHECK : SWT.PUSH);
			// The i++ steps past the id, so the loop resumes at the next label; for (null, "Quit",
			// QUIT) i=0 adds a separator, i=1 reads id from index 2, and the loop ends at 3.
			item.setText((String) entries[i++]);
			item.setData(id);
			item.addListener(SWT.Selection, listener);
			items.add(item);
		}
		return menu;
	}

	public Menu createTrackMenu()
	{
		// The track popup repeats the Tracks items and appends a separator with the two selection
		// commands.
		Menu menu = fill(new Menu(shell, SWT.POP_UP), TRACK_ITEMS);
		return fill(menu, null, "Select all", SELECT_ALL, "Clear selection", CLEAR_SELECTION);
	}

	public Menu createPanelMenu(ItemTable table)
	{
		// This menu belongs to the panel table's own control instead of the shell.
		return fill(new Menu(table.getTable()), "Play selection", PLAY, "Queue selected", QUEUE,
				"Copy checked tracks", COPY_CHECKED, null, "Hide hidden tracks", TOGGLE_HIDDEN);
	}

	public Menu createTreeMenu()
	{
		return fill(new Menu(shell, SWT.POP_UP), WINDOW_ITEMS);
	}

	/** Brings check marks and enablement up to date with the settings and the selection. */
	public void update()
	{
		Settings settings = Settings.getInstance();
		boolean selected = Playlist.getInstance().selectedCount > 0;
		// Items of disposed popup menus are dropped first, since SWT throws when a disposed widget
		// is touched.
		items.removeIf(MenuItem::isDisposed);
		for (MenuItem item : items) {
			int id = (Integer) item.getData();
			if (id == TOGGLE_TOOLBAR)
				item.setSelection(settings.showToolbar);
			else if (id == TOGGLE_HIDDEN)
				item.setSelection(settings.hidden);
			else if (id == QUEUE || id == CANCEL_COPY)
				item.setEnabled(selected);
		}
	}
}
