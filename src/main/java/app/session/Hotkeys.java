package app.session;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.dialogs.PathDialog;
import app.stats.StatsWindow;
import app.stats.ViewWindow;
import app.ui.MainWindow;
import ss.license.Checks;
import ss.model.CacheFlags;
import ss.util.Debug;
import ss.util.Dialogs;
import ss.util.Shortcuts;

/**
 * Keyboard and menu command dispatcher of the main window. Menu items and
 * tool items carry a command id (their data, an Integer); the ids 6, 7, 119
 * and 120 are MainWindow's copy actions.
 */
public class Hotkeys
{
	public static final int COPY_CHECKED = 6, CANCEL_COPY = 7, COPY_UNCHECKED = 119, COPY_UNQUEUED = 120;
	public static final int PLAY = 200, QUEUE = 201, TOGGLE_TOOLBAR = 202, TOGGLE_HIDDEN = 203, SELECT_ALL = 204,
			CLEAR_SELECTION = 205, APPLY_SETTINGS = 206, STATISTICS = 207, VIEW_SOURCE = 208, VIEW_TARGET = 209,
			PATH_SOURCE = 210, PATH_TARGET = 211, QUIT = 212, MOVE_TO_TRASH = 213, RESTORE_FROM_TRASH = 214;

	private Shell shell;
	private int state;

	/** Key filter: keeps the modifier state and handles F3 and '/' outside the widgets MainWindow listens to. */
	private final Listener keys = e -> {
		int mod = e.keyCode & SWT.MODIFIER_MASK;
		state = e.type == SWT.KeyDown ? e.stateMask | mod : e.stateMask & ~mod;
		if (e.type != SWT.KeyDown || !(e.widget instanceof Control) || ((Control) e.widget).getShell() != shell)
			return;
		MainWindow mw = MainWindow.instance;
		if (e.widget == shell || mw == null || mw.trackTable != null && e.widget == mw.trackTable.getTable())
			return;
		if (e.keyCode == SWT.F3)
			findNext();
		else if (e.character == '/' && (e.stateMask | SWT.COMMAND) == SWT.COMMAND
				&& !(e.widget instanceof Text || e.widget instanceof Combo))
			focusSearch();
	};

	public void attach(Shell shell)
	{
		this.shell = shell;
		shell.getDisplay().addFilter(SWT.KeyDown, keys);
		shell.getDisplay().addFilter(SWT.KeyUp, keys);
		reload();
	}

	/** Re-reads what depends on the settings: the global shortcuts switch. */
	public void reload()
	{
		Controller.instance.keyboardHook = Shortcuts.enabled ? keys : null;
	}

	/** The current keyboard modifier state (SWT state mask). */
	public int queryState()
	{
		return state;
	}

	/** Selects the next item of the navigation tree (wrapping around). */
	public void findNext()
	{
		Tree tree = MainWindow.instance.treeView.getTree();
		ArrayList<TreeItem> items = new ArrayList<TreeItem>();
		collect(tree.getItems(), items);
		if (items.isEmpty())
			return;
		TreeItem[] sel = tree.getSelection();
		TreeItem next = items.get((sel.length > 0 ? items.indexOf(sel[0]) + 1 : 0) % items.size());
		tree.setSelection(next);
		tree.showItem(next);
		Event e = new Event();
		e.item = next;
		tree.notifyListeners(SWT.Selection, e);
	}

	private static void collect(TreeItem[] items, ArrayList<TreeItem> out)
	{
		for (TreeItem item : items) {
			out.add(item);
			if (item.getExpanded())
				collect(item.getItems(), out);
		}
	}

	public void focusSearch()
	{
		MainWindow.instance.treeView.getTree().setFocus();
	}

	public void handleMenu(MenuItem item)
	{
		if (item.getData() instanceof Integer)
			handleCommand((Integer) item.getData(), item);
	}

	public void handleCommand(int id, MenuItem item)
	{
		MainWindow mw = MainWindow.instance;
		switch (id) {
		case COPY_CHECKED:
		case CANCEL_COPY:
		case COPY_UNCHECKED:
		case COPY_UNQUEUED:
			mw.handleAction(id);
			break;
		case PLAY:
			mw.playSelection();
			break;
		case QUEUE:
			mw.queueSelected();
			break;
		case TOGGLE_TOOLBAR:
			mw.toggleLayout();
			break;
		case TOGGLE_HIDDEN:
			mw.toggleVisibility();
			break;
		case SELECT_ALL:
			mw.selectAll();
			break;
		case CLEAR_SELECTION:
			mw.clearSelection();
			break;
		case APPLY_SETTINGS:
			mw.onSettingsChanged(Settings.getInstance());
			mw.applyFont(Settings.getInstance());
			break;
		case STATISTICS:
			StatsWindow.show(true);
			break;
		case VIEW_SOURCE:
		case VIEW_TARGET:
			ViewWindow.getOrCreate(id - VIEW_SOURCE, true);
			break;
		case PATH_SOURCE:
		case PATH_TARGET:
			PathDialog.open(shell, id - PATH_SOURCE);
			break;
		case QUIT:
			mw.confirmExit();
			break;
		case MOVE_TO_TRASH:
		case RESTORE_FROM_TRASH:
			mw.applyFlag(CacheFlags.kInTrash, id == MOVE_TO_TRASH);
			break;
		default:
			Debug.warn("unknown command " + id);
		}
	}

	/** Asks before the program closes (when the settings say so); false cancels the close. */
	public boolean confirmQuit()
	{
		return !Settings.getInstance().promptOnExit || Dialogs.confirm(shell, "Quit", "Quit the program now?", true);
	}

	/**
	 * Asks for a licence key (offering the given text), stores an entered key
	 * in the key file and re-reads the licence. True when the licence is still
	 * not verified.
	 */
	public boolean verifyKey(String text)
	{
		InputDialog dialog = new InputDialog(shell, "Licence key", "Enter your licence key:", text == null ? "" : text, null);
		if (dialog.open() == Window.OK && dialog.getValue().trim().length() > 0) {
			Properties key = new Properties();
			key.setProperty("key", dialog.getValue().trim());
			try (OutputStream out = new FileOutputStream(Settings.getKeyFile())) {
				key.store(out, null);
			} catch (IOException e) {
				Dialogs.showError(shell, "Licence key", e.getMessage());
			}
			MainWindow.instance.reloadLicense();
		}
		return !Checks.getInstance().isVerified();
	}
}
