/*
 * A single live PlayerControl is kept in a static field set by the constructor, so the static
 * update() and the button handlers can refresh it from anywhere. init() must run after MainWindow
 * has its shell; until then, refresh(), select() and refreshFonts() touch no widgets. init() makes
 * one tab per View, in ordinal order, and keeps one wrapped label per tab. The current view, the
 * stored status texts and the playback state together decide that label's text. Only the label of
 * the selected view is rewritten, and only when its text changes.
 */
package app.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.parser.Config;
import ss.model.Channel;
import ss.sync.Refreshable;
import ss.transfer.CacheStats;
import ss.transfer.PlayQueue;
import ss.util.Durations;
import ss.util.SystemInfo;
import ui.images.FontFactory;

/**
 * The strip at the bottom of the main window with three views: the player (current track, position,
 * play buttons), the transfers and the system. A view shows the two texts given with setStatus(), or
 * its own information when they are blank or, on the player view, while a track is open; the Events
 * pump keeps it current.
 */
public class PlayerControl implements Refreshable
{
	/**
	 * The ordinals index TITLES, labels and status, and they also give the tab order, so a new
	 * view needs an entry in each of those arrays.
	 */
	public enum View
	{
		kPlayer, kTransfers, kSystemInfo
	}

	private static final String[] TITLES = { "Player", "Transfers", "System" };
	/**
	 * This is the last instance constructed; dispose() clears it only if it is still this object.
	 */
	private static PlayerControl instance;

	private TabFolder folder;
	private final Label[] labels = new Label[3];
	/**
	 * Each view has a pair of lines, and neither is ever null, because setStatus() replaces null
	 * with an empty string.
	 */
	private final String[][] status = { { "", "" }, { "", "" }, { "", "" } };
	private View view = View.kPlayer;

	public PlayerControl()
	{
		instance = this;
	}

	public static void update()
	{
		if (instance != null)
			instance.refresh();
	}

	/** Builds the views at the bottom of the main window, once its layout exists. */
	public void init()
	{
		Composite shell = MainWindow.instance.shell;
		folder = new TabFolder(shell, SWT.TOP);
		folder.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Tabs are added in ordinal order, so a tab's index equals its view's ordinal; the
		// selection listener relies on this when it maps the index back to a View.
		for (View v : View.values()) {
			Composite page = new Composite(folder, SWT.NONE);
			page.setLayout(new GridLayout(2, false));
			Label label = new Label(page, SWT.WRAP);
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			labels[v.ordinal()] = label;
			if (v == View.kPlayer)
				addButtons(page);
			TabItem tab = new TabItem(folder, SWT.NONE);
			tab.setText(TITLES[v.ordinal()]);
			tab.setControl(page);
		}
		folder.addListener(SWT.Selection, e -> {
			view = View.values()[folder.getSelectionIndex()];
			refresh();
		});
		refreshFonts();
		// The shell is laid out again so that the new folder takes its row in the shell's grid.
		shell.layout(true);
	}

	/** Switches to a view; it is filled on the next refresh. */
	public void select(View v)
	{
		// The view is recorded even before init(), so the first refresh after init() shows it,
		// although the folder's selection is only set here when the folder exists.
		view = v;
		if (folder != null && !folder.isDisposed())
			folder.setSelection(v.ordinal());
	}

	/** Switches to a view and fills it now. */
	public void show(View v)
	{
		select(v);
		refresh();
	}

	public void setStatus(View v, String first, String second)
	{
		// A fresh pair replaces the old one, and only a change to the visible view refreshes at
		// once.
		status[v.ordinal()] = new String[] { first == null ? "" : first, second == null ? "" : second };
		if (v == view)
			refresh();
	}

	@Override
	public boolean refresh()
	{
		if (folder == null || folder.isDisposed())
			return false;
		String[] s = status[view.ordinal()];
		// Since && binds tighter than ||, the view's own text is used when both lines are blank,
		// or on the player view while a track is open, even if status lines are set there.
		boolean own = s[0].length() == 0 && s[1].length() == 0 || view == View.kPlayer && PlayQueue.instance.current() != null;
		String text = own ? describe(view) : s[0] + "\n" + s[1];
		Label label = labels[view.ordinal()];
		// The Events pump calls this often, so the label is set and its page laid out only when
		// the text differs; the layout lets the wrapped label take its new height.
		if (!text.equals(label.getText())) {
			label.setText(text);
			label.getParent().layout();
		}
		return false;
	}

	public void refreshFonts()
	{
		if (folder == null || folder.isDisposed())
			return;
		Font font = FontFactory.getDefaultFont();
		folder.setFont(font);
		for (Label label : labels)
			label.setFont(font);
		folder.layout(true, true);
	}

	public void dispose()
	{
		if (folder != null && !folder.isDisposed())
			folder.dispose();
		if (instance == this)
			instance = null;
	}

	private static void addButtons(Composite page)
	{
		// Button i passes id i to press(), so the order of names must match the cases there.
		ToolBar bar = new ToolBar(page, SWT.FLAT | SWT.RIGHT);
		String[] names = { "Play", "Queue", "Next", "Stop" };
		for (int i = 0; i < names.length; i++) {
			final int id = i;
			ToolItem item = new ToolItem(bar, SWT.PUSH);
			item.setText(names[i]);
			item.addListener(SWT.Selection, e -> press(id));
		}
	}

	/**
	 * Ids 0 to 3 are Play, Queue, Next and Stop; default handles Stop and any other id.
	 */
	private static void press(int id)
	{
		MainWindow w = MainWindow.instance;
		switch (id) {
		case 0:
			w.playSelection();
			break;
		case 1:
			w.queueSelected();
			break;
		case 2:
			try {
				PlayQueue.instance.next(false);
			} catch (InterruptedException e) {
				// The interrupt is re-flagged on the thread instead of being swallowed.
				Thread.currentThread().interrupt();
			}
			break;
		default:
			w.stopPlayer();
			break;
		}
		// The strip refreshes right away, so the new state shows before the next pump.
		update();
	}

	private static String describe(View v)
	{
		switch (v) {
		case kPlayer:
			Channel track = PlayQueue.instance.current();
			Config playback = Config.current;
			if (track == null)
				return "Not playing\n";
			// With no Config the prefix is "Stopped: " and no position line follows; otherwise the
			// second line reads position " / " duration.
			String text = (playback != null && playback.isPlaying() ? "Playing: " : "Stopped: ") + track;
			if (playback != null)
				text += "\n" + Durations.format(playback.getPosition(), true) + " / " + Durations.format(playback.getDuration(), true);
			return text;
		case kTransfers:
			return transfers("Primary", CacheStats.primary) + "\n" + transfers("Secondary", CacheStats.secondary);
		default:
			// The trailing newline gives this view two lines, like "Not playing\n" and like the
			// status form first + "\n" + second.
			return SystemInfo.describe(true) + "\n";
		}
	}

	/**
	 * For example, "Primary: 2 pending, 5 copied, 0 failed".
	 */
	private static String transfers(String name, CacheStats stats)
	{
		return name + ": " + stats.getPendingCount() + " pending, " + stats.getDoneCount() + " copied, "
				+ stats.getErrorCount() + " failed";
	}
}
