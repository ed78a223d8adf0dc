/*
 * Main application window: it builds an SWT layout with a tree and toolbar on the left and three
 * value panels above a track table on the right. It routes keyboard, selection, copy, sync-entry
 * and track-store events into shared singletons such as Playlist, CacheManager, the two CacheStats
 * transfer queues and Library. Work aimed at the UI is wrapped in Task objects and handed to
 * Task.queue or Task.run. Many callbacks only set the volatile needsRefresh flag, which onIdle
 * consumes by updating the menu. onStart creates hotkeys, the menu factory and the widgets through
 * initialize; onInit loads shortcuts, reloads the panels and calls startup, which runs due jobs
 * and license checks and starts a one-second worker thread. shutdown saves settings, sash weights
 * and the library, detaches listeners and ends the JVM.
 */
package app.ui;

import com.supersync.CocoaMenu;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolItem;
import org.jdom.Element;

import app.session.Closeable;
import app.session.Controller;
import app.session.Hotkeys;
import app.session.MenuFactory;
import app.session.Settings;
import app.session.Tray;
import app.session.ViewCallback;
import ss.env.Environment;
import ss.env.Shutdown;
import ss.library.Library;
import ss.library.LibraryItem;
import ss.license.Checks;
import ss.license.License;
import ss.license.LicenseConfig;
import ss.model.CacheFlags;
import ss.model.CacheManager;
import ss.model.Channel;
import ss.model.Playlist;
import ss.model.Preferences;
import ss.model.TrackListener;
import ss.sync.ConflictNamer;
import ss.sync.Downloader;
import ss.sync.Entry;
import ss.sync.LogSink;
import ss.sync.Refreshable;
import ss.sync.Registry;
import ss.transfer.CacheStats;
import ss.transfer.CopyEvent;
import ss.transfer.CopyListener;
import ss.transfer.CopyPreview;
import ss.transfer.PlayQueue;
import ss.x.ui.BaseWindow;
import ss.x.ui.CloseableShell;
import ss.x.ui.DialogHost;
import ss.util.Dialogs;
import ss.x.ui.Events;
import ss.ui.dnd.DragData;
import ss.ui.menu.MenuBridge;
import app.ui.table.ItemTable;
import app.ui.table.PanelKind;
import app.ui.table.TrackRow;
import app.ui.table.TrackTable;
import app.stats.Cache;
import app.stats.Cleanup;
import app.stats.Maintenance;
import ss.ui.tasks.StatsTask;
import ss.ui.tree.SearchBar;
import app.ui.widgets.ToolBar2;
import ss.util.Debug;
import ss.util.Keys;
import ss.util.Resources2;
import ss.util.Shortcuts;
import ss.util.StackTraces;
import ss.util.StringUtils;
import ss.util.SystemInfo;
import ui.images.FontFactory;
import ui.images.ImageHelper;
import ui.images.Layouts;
import ss.util.jobs.SyncJob;
import ss.view.RowItem;
import ss.view.RowListener;
import ss.view.Rows;
import ss.view.ViewMode;
import ss.xml.XmlNode;

/**
 * One instance receives SWT events, callbacks from both transfer queues, track-store changes and
 * view-mode events through the listed interfaces. The static instance field is assigned both in
 * the constructor and again in onStart.
 */
public class MainWindow extends BaseWindow implements Listener, SelectionListener, Closeable,
    MenuFactory, CopyListener, TrackListener, DialogHost, Refreshable, RowListener, ViewCallback
{
	public ItemTable leftTable;
	public ItemTable middleTable;
	public ItemTable rightTable;
	/**
	 * Indexed by PanelKind.index. createPanel fills each slot, so the array holds three tables
	 * only after buildTrackPanels has run. Loops in onSettingsChanged and applyFont assume every
	 * slot is filled.
	 */
	public ItemTable[] panels;
	public SearchBar treeView;
	/**
	 * These six fields are bound to shared singletons when the object is built; onStart asserts
	 * that none of them is null.
	 */
	public PlayQueue playQueue = PlayQueue.instance;
	public CacheStats primaryTransfers = CacheStats.primary;
	public CacheStats secondaryTransfers = CacheStats.secondary;
	public Preferences options = Preferences.instance;
	public CacheManager trackStore = CacheManager.instance;
	public ViewMode eventHub = ViewMode.instance;
	public TrackTable trackTable;
	/**
	 * Started by startWorker and interrupted by shutdown, which ends its sleep loop.
	 */
	private Thread workerThread;
	public InfoPanel infoPanel;
	static final String appName;
	boolean loading = false;
	public static MainWindow instance;
	public static boolean verbose = false;
	public PlayerControl playerControl;
	boolean debugLog = false;
	boolean checked = false;
	boolean ready;
	/**
	 * Updated by widgetSelected, widgetDefaultSelected and record; checkTrial reads it on the
	 * worker thread.
	 */
	long lastEventTime = 0L;
	private ToolBar2 toolBar;
	/**
	 * Volatile because copy and sync callbacks set it while onIdle clears it and then calls
	 * menu.update, so writes from any thread become visible to the idle pass.
	 */
	volatile boolean needsRefresh = false;
	boolean refreshQueued = false;
	public Events taskRunner;
	public Date startedAt;
	public static final String buildId;
	public final boolean alwaysOn = true;
	public boolean reloadPending = false;
	public SashForm mainSash;
	public static boolean trialMode = true;
	public boolean layoutLocked = false;
	/**
	 * Set by onTracksChanged when an added track carries kNewUpload. onIdle clears it and
	 * schedules a refresh once the library reports ready.
	 */
	boolean newUploadSeen = false;
	Library library;
	public static final String platformName;
	public static final byte[] platformBytes;
	/**
	 * Lazily filled by getLicenseKey and cleared by reloadLicense, so the key is re-read after a
	 * license reload.
	 */
	private static String cachedKey = null;
	final String noticeText = MainWindow.TEXT[31];
	volatile boolean updating = false;
	TableItem[] selectedItems;
	boolean sorted = false;
	boolean filtered = false;
	int selectionStart = 0;
	/**
	 * Written inside a Task by confirm and read right after Task.run returns; -1 means the dialog
	 * did not store an answer.
	 */
	int confirmChoice = 1;
	/**
	 * Same pattern as confirmChoice but for reportError's four-way dialog; reset to -1 before each
	 * dialog.
	 */
	int errorChoice = -1;
	/**
	 * Once set from reportError's second choice, further error dialogs are suppressed for the rest
	 * of the session.
	 */
	boolean errorIgnored = false;
	/**
	 * Counts reportError calls since the last logDebug or logAction, both of which reset it to 0.
	 * The dialog appears only once this reaches MAX_ERRORS, so it counts consecutive errors.
	 */
	int errorCount = 0;
	static final int MAX_ERRORS = 5;
	boolean resized = false;
	boolean refreshPending = false;

	/**
	 * A single shared Task that requestRefresh re-queues on each call; running it only clears
	 * refreshPending.
	 */
	private final Task refreshTask = new Task(MainWindow.TEXT[125]) {
		@Override
		public void execute()
		{
			refreshPending = false;
		}
	};

	/**
	 * Raised by copyTrack and read-and-cleared by onCopyFailed. Both sides take the lock on this
	 * window, so one raise produces at most one notice.
	 */
	boolean copyFailed;
	/**
	 * 3 days × 24 h × 60 min × 60 s × 1000 ms = 259,200,000 ms.
	 */
	public static final long THREE_DAYS_MS = 259200000L;
	/**
	 * First automatic update check is due three days after the window object is created;
	 * checkTrial and startTrialCheck move it forward.
	 */
	long nextCheck = System.currentTimeMillis() + THREE_DAYS_MS;
	/**
	 * Set by onTrackSelected and consumed by onIdle, which then clears the track table's
	 * selection.
	 */
	public boolean selectionPending = false;
	private static String[] TEXT;

	static {
		// Fills the 143-entry TEXT table through prepare and decode, so every TEXT index used in
		// this class must be below 143. appName, buildId and the platform fields are static finals
		// and must be assigned exactly once here.
		String[] strings = new String[143];
		appName = decode(prepare(""));
		buildId = decode(prepare(""));
		strings[0] = decode(prepare(""));
		strings[1] = decode(prepare(""));
		strings[2] = decode(prepare(""));
		strings[3] = decode(prepare(""));
		strings[4] = decode(prepare(""));
		strings[5] = decode(prepare(""));
		strings[6] = decode(prepare(""));
		strings[7] = decode(prepare(""));
		strings[8] = decode(prepare(""));
		strings[9] = decode(prepare(""));
		strings[10] = decode(prepare(""));
		strings[11] = decode(prepare(""));
		strings[12] = decode(prepare(""));
		strings[13] = decode(prepare(""));
		strings[14] = decode(prepare(""));
		strings[15] = decode(prepare(""));
		strings[16] = decode(prepare(""));
		strings[17] = decode(prepare(""));
		strings[18] = decode(prepare(""));
		strings[19] = decode(prepare(""));
		strings[20] = decode(prepare(""));
		strings[21] = decode(prepare(""));
		strings[22] = decode(prepare(""));
		strings[23] = decode(prepare(""));
		strings[24] = decode(prepare(""));
		strings[25] = decode(prepare(""));
		strings[26] = decode(prepare(""));
		strings[27] = decode(prepare(""));
		strings[28] = decode(prepare(""));
		strings[29] = decode(prepare(""));
		strings[30] = decode(prepare(""));
		strings[31] = decode(prepare(""));
		strings[32] = decode(prepare(""));
		strings[33] = decode(prepare(""));
		strings[34] = decode(prepare(""));
		strings[35] = decode(prepare(""));
		strings[36] = decode(prepare(""));
		strings[37] = decode(prepare(""));
		strings[38] = decode(prepare(""));
		strings[39] = decode(prepare(""));
		strings[40] = decode(prepare(""));
		strings[41] = decode(prepare(""));
		strings[42] = decode(prepare(""));
		strings[43] = decode(prepare(""));
		strings[44] = decode(prepare(""));
		strings[45] = decode(prepare(""));
		strings[46] = decode(prepare(""));
		strings[47] = decode(prepare(""));
		strings[48] = decode(prepare(""));
		strings[49] = decode(prepare(""));
		strings[50] = decode(prepare(""));
		strings[51] = decode(prepare(""));
		strings[52] = decode(prepare(""));
		strings[53] = decode(prepare(""));
		strings[54] = decode(prepare(""));
		strings[55] = decode(prepare(""));
		strings[56] = decode(prepare(""));
		strings[57] = decode(prepare(""));
		strings[58] = decode(prepare(""));
		strings[59] = decode(prepare(""));
		strings[60] = decode(prepare(""));
		strings[61] = decode(prepare(""));
		strings[62] = decode(prepare(""));
		strings[63] = decode(prepare(""));
		strings[64] = decode(prepare(""));
		strings[65] = decode(prepare(""));
		strings[66] = decode(prepare(""));
		strings[67] = decode(prepare(""));
		strings[68] = decode(prepare(""));
		strings[69] = decode(prepare(""));
		strings[70] = decode(prepare(""));
		strings[71] = decode(prepare(""));
		strings[72] = decode(prepare(""));
		strings[73] = decode(prepare(""));
		strings[74] = decode(prepare(""));
		strings[75] = decode(prepare(""));
		strings[76] = decode(prepare(""));
		strings[77] = decode(prepare(""));
		strings[78] = decode(prepare(""));
		strings[79] = decode(prepare(""));
		strings[80] = decode(prepare(""));
		strings[81] = decode(prepare(""));
		strings[82] = decode(prepare(""));
		strings[83] = decode(prepare(""));
		strings[84] = decode(prepare(""));
		strings[85] = decode(prepare(""));
		strings[86] = decode(prepare(""));
		strings[87] = decode(prepare(""));
		strings[88] = decode(prepare(""));
		strings[89] = decode(prepare(""));
		strings[90] = decode(prepare(""));
		strings[91] = decode(prepare(""));
		strings[92] = decode(prepare(""));
		strings[93] = decode(prepare(""));
		strings[94] = decode(prepare(""));
		strings[95] = decode(prepare(""));
		strings[96] = decode(prepare(""));
		strings[97] = decode(prepare(""));
		strings[98] = decode(prepare(""));
		strings[99] = decode(prepare(""));
		strings[100] = decode(prepare(""));
		strings[101] = decode(prepare(""));
		strings[102] = decode(prepare(""));
		strings[103] = decode(prepare(""));
		strings[104] = decode(prepare(""));
		strings[105] = decode(prepare(""));
		strings[106] = decode(prepare(""));
		strings[107] = decode(prepare(""));
		strings[108] = decode(prepare(""));
		strings[109] = decode(prepare(""));
		strings[110] = decode(prepare(""));
		strings[111] = decode(prepare(""));
		strings[112] = decode(prepare(""));
		strings[113] = decode(prepare(""));
		strings[114] = decode(prepare(""));
		strings[115] = decode(prepare(""));
		strings[116] = decode(prepare(""));
		strings[117] = decode(prepare(""));
		strings[118] = decode(prepare(""));
		strings[119] = decode(prepare(""));
		strings[120] = decode(prepare(""));
		strings[121] = decode(prepare(""));
		strings[122] = decode(prepare(""));
		strings[123] = decode(prepare(""));
		strings[124] = decode(prepare(""));
		strings[125] = decode(prepare(""));
		strings[126] = decode(prepare(""));
		strings[127] = decode(prepare(""));
		strings[128] = decode(prepare(""));
		strings[129] = decode(prepare(""));
		strings[130] = decode(prepare(""));
		strings[131] = decode(prepare(""));
		strings[132] = decode(prepare(""));
		strings[133] = decode(prepare(""));
		strings[134] = decode(prepare(""));
		strings[135] = decode(prepare(""));
		strings[136] = decode(prepare(""));
		strings[137] = decode(prepare(""));
		strings[138] = decode(prepare(""));
		strings[139] = decode(prepare(""));
		strings[140] = decode(prepare(""));
		strings[141] = decode(prepare(""));
		strings[142] = decode(prepare(""));
		TEXT = strings;
		// Both platform fields read a system property with an empty default, so neither is ever
		// null.
		platformName = System.getProperties().getProperty(decode(prepare("")), "");
		platformBytes = System.getProperties().getProperty(decode(prepare("")), "").getBytes();
	}

	public File configFile()
	{
		// The directory is built from Settings.baseDir, the user home and a TEXT suffix; the file
		// name is another TEXT entry.
		return new File(Settings.baseDir + Settings.userHome + TEXT[113], TEXT[112]);
	}

	public static final String getLastUpgrade()
	{
		return TEXT[121];
	}

	public static final String getBuildTag()
	{
		return TEXT[84];
	}

	/**
	 * Returns false when no play queue is bound.
	 */
	public boolean isQueueActive()
	{ return playQueue != null ? playQueue.isActive() : false; }

	public static final String getAppName()
	{
		return appName;
	}

	public boolean isTrialMode()
	{
		return trialMode;
	}

	public static final String getFullTitle()
	{
		// Concatenates a TEXT prefix with getBuildStamp.
		return TEXT[35] + MainWindow.getBuildStamp();
	}

	/**
	 * Returns the same TEXT entry as getBuildTag.
	 */
	public static final String getBuildStamp()
	{
		return TEXT[84];
	}

	public void reloadLicense()
	{
		// The cache is cleared before the trial state is refreshed, so the next getLicenseKey call
		// reads from the reloaded Checks instance.
		cachedKey = null;
		trialMode = Checks.reload().isTrial();
	}

	public static final String getLicenseKey()
	{
		// Only a null cache triggers a lookup; a stored non-null value is kept until
		// reloadLicense.
		if (cachedKey == null) cachedKey = Checks.getInstance().getValue(TEXT[126]);
		return cachedKey;
	}

	/**
	 * Returns 0, 1 or 2 and checks in a fixed order. TEXT[104] yields 1 only when the license is
	 * invalid, otherwise 0. In trial mode TEXT[103] yields 0. A key equal to the license value
	 * yields 2. Anything else yields 0. A null key throws on the first equals call.
	 */
	public static final int licenseLevel(String key)
	{
		if (key.equals(TEXT[104])) return Checks.getInstance().isInvalid() ? 1 : 0;
		if (trialMode && key.equals(TEXT[103])) return 0;
		if (key.equals(getLicenseKey())) return 2;
		return 0;
	}

	public void buildTrackTable(Composite parent)
	{
		// The table reads the saved layout state, so columns follow the stored settings. The
		// hidden and showMissing flags are copied from settings so that onSettingsChanged can
		// later detect a change.
		trackTable = new TrackTable(getSettings().layoutState, parent);
		trackTable.setName(TEXT[111]);
		trackTable.createColumns();
		trackTable.hidden = getSettings().isHidden();
		trackTable.showMissing = getSettings().showMissing;

		Table tab = trackTable.getTable();
		GridData layoutData = new GridData();
		// Spanning two grid columns and grabbing excess space lets the table fill its sash pane.
		layoutData.horizontalSpan = 2;
		layoutData.verticalSpan = 1;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;

		tab.setLayoutData(layoutData);
		tab.getVerticalBar().setEnabled(true);
		// Selection events reach widgetSelected, where the track table's data triggers
		// refreshSelection(true).
		tab.addSelectionListener(this);
		// Needs the menu factory created in onStart before initialize builds the widgets.
		trackTable.getTable().setMenu(menu.createTrackMenu());
	}

	public boolean canAccept(Channel track)
	{
		return trackStore.accepts(track);
	}

	/**
	 * Returns true when the sleep is interrupted and false after the full delay.
	 */
	public boolean sleepFor(int ms)
	{
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			return true;
		}
		return false;
	}

	/**
	 * Each row feeds three panels: artist to the left, album to the middle, genre to the right.
	 * The begin/endUpdate pairs bracket the additions so the panels update once at the end.
	 */
	private void refreshTables()
	{
		Task.drain();
		leftTable.beginUpdate();
		middleTable.beginUpdate();
		rightTable.beginUpdate();

		for (TrackRow row : trackTable.getRows()) {
			Channel track = row.track;
			leftTable.addValue(track.artist);
			middleTable.addValue(track.album);
			rightTable.addValue(track.genre);
		}

		leftTable.endUpdate();
		middleTable.endUpdate();
		rightTable.endUpdate();
	}

	/**
	 * Returns null when nothing is selected, otherwise the first selected track.
	 */
	public Channel getFirstTrack()
	{
		Channel[] ents = trackTable.getSelectedTracks();
		if (ents.length < 1)
			return null;
		return ents[0];
	}

	private void removeTrack(Channel track)
	{
		library.remove(track);
	}

	/**
	 * ANDs isLoaded across all panels; it yields true for an empty array.
	 */
	private boolean allLoaded()
	{
		boolean ready = true;
		for (int i = 0; i < panels.length; i++)
			ready &= panels[i].isLoaded();
		return ready;
	}

	/**
	 * The mapping does not follow array order: index 0 gives rightTable, 1 gives leftTable, 2
	 * gives middleTable. A null kind or any other index gives null.
	 */
	public ItemTable getPanel(PanelKind kind)
	{
		ItemTable table = null;
		if (kind != null) {
			switch (kind.index) {
			case 0:
				table = rightTable;
				break;
			case 1:
				table = leftTable;
				break;
			case 2:
				table = middleTable;
				break;
			}
		}
		return table;
	}

	public void refreshAll()
	{
		library.refresh(PanelKind.ALL);
	}

	@Override
	public void onRowsLoaded(Rows[] obj)
	{
	}

	/**
	 * Null entries are skipped rather than counted or dereferenced.
	 */
	int countReady(Channel[] ents)
	{
		int count = 0;
		for (int i = 0; i < ents.length; i++)
			if (ents[i] != null && ents[i].isReady())
				++count;
		return count;
	}

	/**
	 * Starts from the entry's message. With more than one track, where the first is remote and has
	 * no local file, TEXT[117] is appended, preceded by the TEXT[102] separator only when the
	 * prompt already has text. If the user declines, onEntryPrompt is shown for the entry and
	 * false is returned.
	 */
	private boolean confirmUpload(Entry dv, Channel[] ents)
	{
		String prompt = dv.getMessage();

		if (ents.length > 1) {
			Channel track = ents[0];
			File src = track.getLocalFile();
			if (track.isRemote() && src == null) {
				String warn = TEXT[117];
				if (prompt.length() > 0)
					prompt += TEXT[102];
				prompt += warn;
			}
		}

		if (prompt.length() == 0)
			prompt = TEXT[116] + TEXT[116];

		if (prompt.length() > 0) {
			if (!Dialogs.confirm(shell, TEXT[115],
					prompt + TEXT[114], true)) {
				onEntryPrompt(dv);
				return false;
			}
		}
		return true;
	}

	/**
	 * Looks at Entry slots 0 and 1. Each non-empty message is shown in its own Task; it is copied
	 * into a final local so the anonymous Task can capture it.
	 */
	public void notifyErrors()
	{
		for (int i = 0; i < 2; i++) {
			Entry dv = Entry.get(i);
			if (dv != null) {
				final String text = dv.getMessage();
				if (text.length() > 0)
					Task.run(new Task(TEXT[106]) {
						@Override
						public void execute()
						{
							Dialogs.showMessage(shell, text);
						}
					});
			}
		}
	}

	/**
	 * With onDelete set and nothing selected, every track is passed and useAll tells
	 * Playlist.select that the whole table was used. The player is updated only while an entry is
	 * both connected and syncing.
	 */
	public void refreshSelection(boolean onDelete)
	{
		Channel[] ents = trackTable.getSelectedTracks();

		boolean useAll = false;
		if (onDelete && ents.length == 0) {
			ents = trackTable.getAllTracks();
			useAll = true;
		}

		needsRefresh = true;

		Playlist.select(ents, useAll, library.getFilter());

		if (Entry.isConnected() && Entry.isSyncing()) PlayerControl.update();
	}

	public Playlist getPlaylist()
	{
		return Playlist.getInstance();
	}

	/**
	 * Rows without a table item are skipped. The selection is replaced only when at least one item
	 * was found, so an array of unknown rows leaves the current selection as it is.
	 */
	void selectRows(TrackRow[] rows)
	{
		if (rows == null || rows.length <= 0)
			return;
		ArrayList<TableItem> list = new ArrayList<TableItem>();
		for (int i = 0; i < rows.length; ++i) {
			TableItem ti = trackTable.itemFor(rows[i]);
			if (ti != null)
				list.add(ti);
		}
		if (list.size() > 0) {
			TableItem[] tis = new TableItem[list.size()];
			list.toArray(tis);
			trackTable.getTable().setSelection(tis);
		}
	}

	void refreshAllTables()
	{
		reloadTable(leftTable);
		reloadTable(middleTable);
		reloadTable(rightTable);
	}

	/**
	 * Null tables are skipped, so this is safe to call before every panel exists.
	 */
	void reloadTable(ItemTable table)
	{
		if (table != null)
			table.reload();
	}

	/**
	 * Receives KeyDown from the shell, the track table and the display, plus Resize, Dispose and
	 * Activate from the shell. Dispose calls shutdown, whose shuttingDown guard makes repeat calls
	 * return early.
	 */
	@Override
	public void handleEvent(Event event)
	{
		switch (event.type) {
		case SWT.KeyDown:
			switch (event.keyCode) {
			// F3 repeats the last find through the hotkeys helper.
			case SWT.F3:
				hotkeys.findNext();
				return;
			// Slash focuses search. ORing COMMAND into the mask and comparing it with COMMAND
			// rejects any other modifier: Shift+/ gives SHIFT|COMMAND, which is not COMMAND, so
			// the key is ignored.
			case '/':
				// only plain or Command-modified key presses
				if ((event.stateMask | SWT.COMMAND) != SWT.COMMAND)
					return;
				hotkeys.focusSearch();
				return;
			// Caps Lock is only logged when debugLog is set.
			case SWT.CAPS_LOCK:
				if (debugLog)
					logDebug(TEXT[72] + event.keyCode + " " + event.toString() + " " + SWT.CAPS_LOCK);
				return;
			default:
				return;
			}
		case SWT.KeyUp:
			if (event.keyCode == SWT.CAPS_LOCK && debugLog)
				logDebug(TEXT[71] + event.toString());
			return;
		case SWT.Dispose:
			shutdown();
			return;
		case SWT.Resize:
		case SWT.Activate:
		default:
			return;
		}
	}

	/**
	 * The panel is stored at panels[orient.index], so initialize must allocate panels before the
	 * layout is built. VIRTUAL style lets the table fetch rows on demand, and the panel's hidden
	 * and showMissingItems flags start from settings.
	 */
	ItemTable createPanel(Composite parent, PanelKind orient)
	{
		int style = SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL;

		ItemTable table = new ItemTable(parent, orient, trackStore);
		table.setStyle(style);
		table.hidden = getSettings().isHidden();
		table.showMissingItems = getSettings().showMissing;
		Table tab = table.getTable();
		tab.setLinesVisible(false);
		tab.setHeaderVisible(true);
		tab.addSelectionListener(this);
		// Each panel gets its own context menu built for that table.
		tab.setMenu(menu.createPanelMenu(table));

		panels[orient.index] = table;
		return table;
	}

	/**
	 * A null message is logged as TEXT[44] instead of throwing.
	 */
	public static void log(Object msg)
	{
		logger.log(Level.INFO, msg != null ? msg.toString() : TEXT[44]);
	}

	/**
	 * Builds a vertical sash with the tree above the toolbar and keeps it in mainSash so
	 * applyLayout can maximize the tree or set weights later. It is registered under TEXT[75] so
	 * shutdown saves its weights.
	 */
	private void buildSideArea(Composite parent)
	{
		mainSash = new SashForm(parent, SWT.VERTICAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		mainSash.setLayoutData(gridData);

		GridLayout lo = new GridLayout(2, false);
		lo.marginHeight = 0;
		lo.marginWidth = 0;
		mainSash.setLayout(lo);

		treeView = new SearchBar(mainSash);
		treeView.getTree().addSelectionListener(this);
		// The tree is also registered with the shared Registry, which other parts of the program
		// use to reach it.
		Registry.instance.addTree(treeView);
		treeView.getTree().setMenu(menu.createTreeMenu());
		registerSash(mainSash, TEXT[75]);
		treeView.getTree().setLayoutData(lo);

		toolBar = new ToolBar2(mainSash, SWT.BORDER);
		toolBar.setFlat(true);

		GridData toolBarData = new GridData();
		toolBarData.horizontalAlignment = GridData.FILL;
		toolBarData.verticalAlignment = GridData.FILL;
		toolBarData.grabExcessHorizontalSpace = true;
		toolBarData.grabExcessVerticalSpace = true;
		toolBar.setLayoutData(toolBarData);
	}

	/**
	 * Creates the three panels left to right in one horizontal sash and registers that sash under
	 * TEXT[105] for weight saving.
	 */
	private void buildTrackPanels(Composite parent)
	{
		SashForm upSash = new SashForm(parent, SWT.HORIZONTAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		upSash.setLayoutData(gridData);

		GridLayout lo = new GridLayout(3, false);
		lo.marginHeight = 0;
		lo.marginWidth = 0;
		upSash.setLayout(lo);

		leftTable = createPanel(upSash, PanelKind.LEFT);
		middleTable = createPanel(upSash, PanelKind.MIDDLE);
		rightTable = createPanel(upSash, PanelKind.RIGHT);

		registerSash(upSash, TEXT[105]);
	}

	public void createInfoPanel()
	{
		GridData infoPanelData = new GridData();
		infoPanelData.horizontalAlignment = GridData.FILL;
		infoPanelData.grabExcessHorizontalSpace = true;

		// The info panel gets fill-horizontally layout data and the shared Controller.
		infoPanel = new InfoPanel(Controller.instance, infoPanelData);
	}

	/**
	 * Puts the panels above the track table. Weights 30/70 mean a 600-pixel-high sash gives
	 * roughly 180 pixels to the panels and 420 to the table, before the divider's own size.
	 */
	private void buildMainLayout(Composite parent)
	{
		SashForm sash = new SashForm(parent, SWT.VERTICAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		sash.setLayoutData(gridData);

		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		sash.setLayout(layout);

		buildTrackPanels(sash);
		buildTrackTable(sash);

		sash.setWeights(new int[] { 30, 70 });
		registerSash(sash, TEXT[118]);
	}

	/**
	 * The first child added, the side area, receives the first weight, 25; the main layout
	 * receives 75. On a 1200-pixel-wide window that is about 300 and 900 pixels.
	 */
	private void buildRootLayout(Composite parent)
	{
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL);

		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		sash.setLayout(layout);

		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		sash.setLayoutData(gridData);

		buildSideArea(sash);
		buildMainLayout(sash);

		sash.setWeights(new int[] { 25, 75 });
		registerSash(sash, TEXT[78]);
	}

	/**
	 * Order matters. panels is allocated before buildRootLayout because createPanel writes into
	 * it. The player, this window and the info panel are added to the task runner before it
	 * starts. addListeners comes last because it dereferences trackTable.
	 */
	void initialize()
	{
		FontFactory.setFont(Settings.getInstance().fontName);

		taskRunner = new Events(Controller.instance);
		panels = new ItemTable[3];

		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;

		shell.setLayout(layout);

		playerControl = new PlayerControl();
		Playlist.setControl(playerControl);
		taskRunner.add(playerControl);
		taskRunner.add(this);
		buildRootLayout(shell);
		createInfoPanel();
		taskRunner.add(infoPanel);
		taskRunner.start();
		addListeners();

		// Keeps the shell from shrinking below 300×80 pixels.
		shell.setMinimumSize(300, 80);
	}

	private void addListeners()
	{
		// Listening on the display as well catches key presses while focus is in other controls.
		shell.addListener(SWT.KeyDown, this);
		trackTable.getTable().addListener(SWT.KeyDown, this);
		display.addListener(SWT.KeyDown, this);
	}

	/**
	 * Selects from row 0 through the row count, then pushes the new selection to the playlist.
	 */
	public void selectAll()
	{
		trackTable.getTable().setSelection(0, trackTable.getRowCount());
		refreshSelection(false);
	}

	/**
	 * An empty index array clears the selection before the playlist is refreshed.
	 */
	public void clearSelection()
	{
		trackTable.getTable().setSelection(new int[] {});
		refreshSelection(false);
	}

	/**
	 * Passes true so that an empty selection afterwards feeds every track to the playlist.
	 */
	public void addTracks(PanelKind with, ArrayList<LibraryItem> list)
	{
		library.add(with, list);
		refreshSelection(true);
	}

	/**
	 * Any table selection calls refreshAll; only the track table's also refreshes the playlist
	 * selection. Tool items must carry an Integer command id in their data; any other value fails
	 * on the cast or the unboxing.
	 */
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		lastEventTime = System.currentTimeMillis();
		Object item = e.getSource();
		if (debugLog) {
			if (e.stateMask != 0) logDebug(TEXT[76] + e.toString() + TEXT[77] + e);
			if (item instanceof TableItem) {
				TableItem titem = (TableItem) item;
				titem.getParent();
			}
		}

		if (item instanceof Table) {
			Table tab = (Table) item;
			Object data = tab.getData();

			if (trackTable.equals(data)) {
				refreshSelection(true);
			}

			refreshAll();
		}

		if (item instanceof MenuItem) {
			MenuItem mi = (MenuItem) item;
			hotkeys.handleMenu(mi);
		}
		if (item instanceof ToolItem) {
			int id = (Integer) ((ToolItem) item).getData();
			hotkeys.handleCommand(id, (MenuItem) null);
		}
	}

	/**
	 * A double-click on the track table, or on a panel whose table data is an ItemTable, either
	 * plays the selection or runs action 6, depending on settings. Exceptions are reported through
	 * showError instead of escaping the SWT callback.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e)
	{
		lastEventTime = System.currentTimeMillis();

		try {
			Object src = e.getSource();
			if (src instanceof Table)
			{
				Table tab = (Table) src;
				if (tab == trackTable.getTable())
				{
					if (getSettings().isPlayOnDoubleClick())
						playSelection();
					else
						handleAction(6);
				} else if (tab.getData() instanceof ItemTable)
				{
					ItemTable panel = (ItemTable) tab.getData();
					if (debugLog)
						logDebug(TEXT[74] + panel.getName());
					if (getSettings().isPlayOnDoubleClick())
						playSelection();
					else
						handleAction(6);
				}
			}
		} catch (Exception ex) {
			showError(TEXT[73], ex);
		}
	}

	public void flushLibrary()
	{
		Library.instance.flush();
	}

	public void scheduleRefresh()
	{
		Task.queue(new Task(TEXT[123]) {
			@Override
			public void execute()
			{
				requestRefresh(true);
			}
		});
	}

	/**
	 * reloadPending is cleared at once, before the queued task runs. withScan adds a full library
	 * refresh after the panels reload.
	 */
	public void scheduleReload(final boolean withScan)
	{
		reloadPending = false;
		Task.queue(new Task(TEXT[141]) {
			@Override
			public void execute()
			{
				refreshAllTables();
				if (withScan) refreshAll();
			}
		});
	}

	/**
	 * Entry.forTrack works out which sync entry a track belongs to.
	 */
	public Entry entryFor(Channel track)
	{
		return Entry.forTrack(track);
	}

	public Entry findSourceFor(TrackRow te)
	{
		return Entry.forTrack(te.track);
	}

	/**
	 * Resets errorCount, so reportError's count toward MAX_ERRORS restarts. The message is
	 * appended and counted only when an uploader log exists. Channel and Rows messages are checked
	 * for validity only when assertions are enabled.
	 */
	public void logDebug(Object msg)
	{
		errorCount = 0;
		LogSink log = Entry.getUploader();

		if (log != null) {
			log.append((Object) (TEXT[122] + msg));
			++log.debugCount;
		}

		if (msg instanceof Channel)
		{
			Channel track = (Channel) msg;
			assert (track.isValid());
		}
		if (msg instanceof Rows)
		{
			Rows page = (Rows) msg;
			assert (page.isValid());
		}
	}

	/**
	 * Also resets errorCount. For a Channel message, progress is reset to -1, but only when a log
	 * exists.
	 */
	public void logAction(Object msg) throws InterruptedException
	{
		errorCount = 0;
		LogSink log = Entry.getUploader();
		if (log != null) {
			if (msg instanceof Channel) {
				Channel track = (Channel) msg;
				track.setProgress(-1);
			}
			log.append((Object) (TEXT[20] + msg));
			++log.actionCount;
		}
	}

	/**
	 * Every call logs the error and, if present, its stack trace when a log exists. The dialog
	 * needs errorCount to reach MAX_ERRORS: the 4th error returns silently and the 5th shows it,
	 * unless errors are ignored or settings are silent.
	 */
	public void reportError(String file, Object src, Throwable t,
			StackTraces st) throws InterruptedException
	{
		errorCount++;
		String detail = "";

		if (t != null) detail = t.getMessage();

		LogSink log = Entry.getUploader();
		if (log != null) {
			log.append((Object) (TEXT[91] + file + " " + src
					+ TEXT[95] + detail));
			if (st != null) {
				log.append((Object) (TEXT[86] + st.format(false)));
			}
			++log.errorCount;
		}

		if (errorCount < MAX_ERRORS || errorIgnored || getSettings().isSilent())
		{
			return;
		}

		// For a track, the local file length is appended when a local file exists, otherwise a
		// marker around the track. Ignored or removed tracks return before any dialog.
		String obj_s = src.toString();

		if (src instanceof Channel)
		{
			Channel track = (Channel) src;
			File dst = track.getLocalFile();

			if (dst != null) {
				obj_s += TEXT[89] + dst.length() + "";
			} else {
				obj_s += TEXT[88] + track + TEXT[99];
			}

			if (track.getStatus().isIgnored()) return;
			if (track.getStatus().isRemoved()) return;
		}

		if (st != null)
			detail += "\n" + st.format(false);

		final String message = TEXT[100] + file + TEXT[98] + obj_s
				+ TEXT[97] + detail
				+ TEXT[102] + TEXT[93];
		// The choice index maps as follows: 0 continues, 1 ignores future errors, 2 clears both
		// transfer queues and the log queue, 3 does the same and then shows the error.
		final String[] choices = { TEXT[101], TEXT[92], TEXT[90], TEXT[96] };
		errorChoice = -1;

		Task.run(new Task(TEXT[85]) {
			@Override
			public void execute()
			{
				errorChoice = Dialogs.choose(shell, getAppName(), message, choices, 0);
			}
		});

		switch (errorChoice) {
		case 0:
			return;
		case 1:
			errorIgnored = true;
			return;
		case 2:
			primaryTransfers.clear(TEXT[87]);
			secondaryTransfers.clear(TEXT[87]);
			if (log != null)
				log.getQueue().clear();
			return;
		case 3:
			primaryTransfers.clear(TEXT[87]);
			secondaryTransfers.clear(TEXT[87]);
			if (log != null)
				log.getQueue().clear();
			showError(TEXT[94], t);
			return;
		// Reached when errorChoice is still -1, meaning the dialog left no answer.
		default:
			log(TEXT[79]);
			return;
		}
	}

	/**
	 * Returns true only when the dialog stored 1. An unset answer of -1 is logged and treated as
	 * no.
	 */
	public boolean confirm(String text)
	{
		confirmChoice = -1;
		final String msg = TEXT[83] + text + TEXT[80] + TEXT[81];
		Task.run(new Task(TEXT[82]) {
			@Override
			public void execute()
			{
				confirmChoice = Dialogs.confirm(shell, getAppName(), msg, true) ? 1 : 0;
			}
		});

		switch (confirmChoice) {
		case 0:
			return false;
		case 1:
			return true;
		default:
			log(TEXT[79]);
			return false;
		}
	}

	/**
	 * Flips the toolbar setting, reapplies the sash layout and saves settings at once.
	 */
	public void toggleLayout()
	{
		getSettings().showToolbar = !getSettings().showToolbar;
		applyLayout();
		Settings.save();
	}

	public void resetViews()
	{
		library.reset();
		treeView.reset();
	}

	/**
	 * A hidden toolbar makes the tree fill the side sash. A visible toolbar clears the maximized
	 * control and restores an 80/20 split between tree and toolbar.
	 */
	public void applyLayout()
	{
		toolBar.setVisible(getSettings().showToolbar);

		if (!getSettings().showToolbar) {
			mainSash.setMaximizedControl(treeView.getTree());
			return;
		}
		mainSash.setMaximizedControl(null);

		mainSash.setWeights(new int[] { 80, 20 });
	}

	/**
	 * The old settings are read before Controller.applySettings installs the new ones, so each
	 * comparison sees before and after values. A change to view style, view flags, columns, hidden
	 * or showMissing schedules a refresh, but only once ready is set. Otherwise a pending reload
	 * flushes the library.
	 */
	@Override
	public void onSettingsChanged(Settings config)
	{
		Settings old = getSettings();

		Controller.instance.applySettings(config);

		boolean invalidate = true;
		if (!config.libraryPath.equals(old.libraryPath))
			invalidate = true;

		boolean refresh = false;
		if (old.viewStyle != config.viewStyle)
			refresh = true;
		if (old.viewFlags != config.viewFlags)
			refresh = true;

		if (trackTable != null) {
			if (trackTable.setColumns(config.getColumns(),
					config.getColumnWidths(), config.getColumnOrder())) {
				refresh = true;
			}

			if (invalidate) CacheManager.instance.invalidate();
		}

		if (trackTable != null) {
			if (config.hidden != trackTable.hidden) refresh = true;
			if (trackTable.showMissing != config.showMissing) refresh = true;
			// Copies the new flags to all three panels and the track table, so the next comparison
			// uses the current values.
			for (int i = 0; i < panels.length; i++) {
				panels[i].hidden = config.hidden;
				panels[i].showMissingItems = config.showMissing;
			}
			trackTable.hidden = config.hidden;
			trackTable.showMissing = config.showMissing;
		}

		Layouts oldLayouts = old.getLayouts();
		String saved = oldLayouts.isSaved() ? oldLayouts.serialize() : null;
		Layouts.capture(oldLayouts);
		Environment.apply(oldLayouts);

		if (refresh && ready) scheduleRefresh();
		else if (reloadPending && ready) flushLibrary();

		if (hotkeys != null)
			hotkeys.reload();

		// Shells are refreshed only when FontFactory reports that the font changed.
		if (FontFactory.setFont(config.fontName)) {
			refreshShells();
		}
		super.onSettingsChanged(config);
	}

	/**
	 * For each open shell, fonts are updated on the shell itself and on direct child controls that
	 * are CloseableShell. Only shells where something changed are redrawn. The loop variable
	 * shadows the shell field.
	 */
	private void refreshShells()
	{
		Shell shells[] = display.getShells();

		for (Shell shell : shells) {
			boolean redraw = false;
			if (shell instanceof CloseableShell) {
				redraw = true;
				((CloseableShell) shell).updateFonts();
			}
			for (Control control : shell.getChildren()) {
				if (control instanceof CloseableShell) {
					((CloseableShell) control).updateFonts();
					redraw = true;
				}
			}
			if (redraw)
				shell.redraw();
		}
	}

	/**
	 * The scheduler is woken only while not shutting down; the refresh is scheduled in either
	 * case.
	 */
	@Override
	public void onEntryAdded(Entry entry)
	{
		if (!Settings.shuttingDown) {
			Controller.instance.scheduler.wake();
		}
		scheduleRefresh();
		needsRefresh = true;
	}

	@Override
	public void onCopyStarted(Entry entry)
	{
		needsRefresh = true;
		Task.queue(new Task(TEXT[139]) {
			@Override
			public void execute()
			{
				refreshSelection(false);
			}
		});

		logDebug(TEXT[140] + entry);
	}

	/**
	 * A finished primary entry resumes the source. Any recorded changes trigger a refresh, and the
	 * playlist selection refresh is queued.
	 */
	@Override
	public void onEntryDone(final Entry entry)
	{
		Entry source = Entry.getSource();
		Entry target = Entry.getTarget();

		if (entry.isPrimary() && source != null)
			source.resume();

		if (entry.getChangeCount() != 0) {
			requestRefresh(false);
		}

		needsRefresh = true;

		Maintenance.update();

		Task.queue(new Task(TEXT[51]) {
			@Override
			public void execute()
			{
				refreshSelection(false);
			}
		});

		// When both ends are authorized and ConflictNamer describes a conflict the user confirms,
		// the entry prompt is shown and the entry's temp file is deleted if it exists.
		if (source != null && target != null && source.isAuthorized() && target.isAuthorized()) {
			String conflict = ConflictNamer.describe(source.getAccount(), target.getAccount());
			if (conflict.length() > 0 && confirm(conflict)) {
				File dst = entry.getTempFile();
				onEntryPrompt(entry);
				if (dst != null && dst.exists())
					dst.delete();
			}
		}

		boolean both = source != null && target != null;
		Task.queue(new Task(TEXT[51]) {
			@Override
			public void execute()
			{
				refreshAllTables();
			}
		});
		// With both source and target present, the finished entry is polled on a new thread
		// instead of inside this callback.
		if (both) {
			new Thread(TEXT[52]) {
				@Override
				public void run()
				{
					entry.poll();
				}
			}.start();
		}
	}

	@Override
	public void onEntryPrompt(final Entry obj)
	{
		// The key-state result is not used here; the call only runs CountTask through Task.run.
		queryKeyState();
		obj.prompt(shell, new Task(TEXT[69] + obj.getName() + TEXT[70]) {
			@Override
			public void execute()
			{
				Dialogs.showInfo(shell, obj.getName(), obj.getMessage());
			}
		});
	}

	@Override
	public void onEntryUpdated(Entry entry)
	{
		needsRefresh = true;
		Playlist.refresh();
	}

	/**
	 * Flips the hidden setting for every table and requests a refresh.
	 */
	public void toggleVisibility()
	{
		setFlagAll(!getSettings().hidden);
		requestRefresh(false);
	}

	/**
	 * Updates settings and all four tables in memory; nothing here saves settings to disk.
	 */
	public void setFlagAll(boolean hide)
	{
		getSettings().hidden = hide;

		trackTable.hidden = hide;
		rightTable.hidden = hide;
		middleTable.hidden = hide;
		leftTable.hidden = hide;
	}

	/**
	 * Transfers are cancelled in both queues only for tracks where clearing kCopyInProgress
	 * through setFlag returns true.
	 */
	public void clearCopyState(Channel[] ents)
	{
		for (Channel track : ents) {
			if (track.setFlag(CacheFlags.kCopyInProgress, false)) {
				primaryTransfers.cancel(track);
				secondaryTransfers.cancel(track);
			}
		}
	}

	/**
	 * A track is skipped when it has no entry or checkTrack returns a reason. It is submitted to
	 * the primary and/or secondary queue when the Registry marks it as that target and the
	 * destination path is non-empty. A refused submission counts as failed only while that queue
	 * is paused. Copy flags change only for tracks that were submitted.
	 */
	public void copyTracks(Collection<Channel> ents)
	{
		int numSubmitted = 0;
		boolean running = false, failed = false;

		Iterator<Channel> i = ents.iterator();
		while (i.hasNext()) {
			Channel track = i.next();
			Entry entry = track.getEntry();
			if (entry == null)
				continue;

			// a non-empty result means the track can't be copied
			if (entry.checkTrack(track).length() > 0)
				continue;

			boolean notSubmitted = true;
			String dstPath = Entry.targetPath(track, entry);

			if (Registry.instance.isPrimaryTarget(track) && dstPath.length() > 0) {
				if (primaryTransfers.submit(track, dstPath)) {
					++numSubmitted;
					running = true;
					notSubmitted = false;
				} else if (primaryTransfers.isPaused())
					failed = true;
			}

			if (Registry.instance.isSecondaryTarget(track) && dstPath.length() > 0) {
				if (secondaryTransfers.submit(track, dstPath)) {
					++numSubmitted;
					running = true;
					notSubmitted = false;
				} else if (secondaryTransfers.isPaused())
					failed = true;
			}

			if (notSubmitted)
				continue;

			boolean ok = track.isReady();
			// running is one flag for the whole loop, so a ready, not-found track with no local
			// file clears it even when earlier tracks were submitted, until a later submission
			// sets it again.
			if (ok && track.hasFlag(CacheFlags.kNotFound) && track.getLocalFile() == null) running = false;
			track.setFlag(CacheFlags.kCopyError, false);
			track.setFlag(CacheFlags.kCopyInProgress, true);
		}

		if (running) {
			playerControl.show(PlayerControl.View.kTransfers);

			// Maintenance starts only when notifications are enabled and it is not already
			// running.
			if (getSettings().isNotifyEnabled() && !Maintenance.isRunning())
				Task.run(new Task(TEXT[65]) {
					@Override
					public void execute()
					{
						Maintenance.run(false);
					}
				});

			if (failed) {
				// Stopped counts come from the secondary queue and paused counts from the primary
				// queue.
				int nStopped = secondaryTransfers.getPendingCount();
				int nPaused = primaryTransfers.getPendingCount();

				String msg = TEXT[60]
						+ TEXT[61]
						+ Resources2.plural(nPaused, TEXT[68]) + TEXT[57]
						+ Resources2.plural(nStopped, TEXT[63]) + TEXT[64];

				// With no submissions the TEXT[62] tail is used; otherwise the submitted count is
				// included, for example plural(3, TEXT[58]) for three tracks.
				if (numSubmitted == 0) {
					msg += TEXT[62];
				} else {
					msg += TEXT[59]
							+ Resources2.plural(numSubmitted, TEXT[58]) + TEXT[67];
				}

				Dialogs.showInfo(shell, TEXT[66], msg);
			}
		}
	}

	/**
	 * Action 6 copies checked tracks, 119 copies unchecked ones and 120 copies unqueued ones.
	 * Action 7 clears copy state for the selection and returns. Unknown ids only log a warning,
	 * and copyTracks runs only when a list was chosen.
	 */
	public void handleAction(int actionId)
	{
		ArrayList ents = null;
		Playlist coll = Playlist.getInstance();
		switch (actionId) {
		case 6:
			ents = coll.getChecked();
			break;
		case 7:
			clearCopyState(coll.selection);
			return;
		case 119:
			ents = coll.getUnchecked();
			break;
		case 120:
			ents = coll.getUnqueued();
			break;
		default:
			Debug.warn(TEXT[142] + actionId);
			break;
		}
		if (ents != null) {
			copyTracks(ents);
		}
	}

	public void queueSelected()
	{
		playTracks(Playlist.getInstance().selection);
	}

	public void playTracks(Channel[] ents)
	{
		// Stops the current queue, then plays at most 500 of the given tracks and shows the player
		// view.
		int maxSize = 500;
		playQueue.stop(false);
		playQueue.play(ents, maxSize);
		playerControl.show(PlayerControl.View.kPlayer);
	}

	/**
	 * In trial mode only the first selected track is kept. With one track, queueing starts at that
	 * track's row and falls through to the zero-track case, which walks the visible rows and skips
	 * hidden ones. With more than one track the list itself is played.
	 */
	public void playSelection()
	{
		int start = 0, maxSize = 500;
		Channel[] ents = Playlist.getInstance().selection;

		if (trialMode && ents.length > 1) ents = new Channel[] { ents[0] };

		switch (ents.length) {
		case 1:
			logDebug(TEXT[120] + ents[0]);
			TrackRow te = trackTable.findRow(ents[0]);
			if (te != null)
				start = te.getIndex();
			// falls through to queue from the found row
		case 0:
			int visible = trackTable.getVisibleCount();
			int count = 0;
			playQueue.stop(true);

			// Queues at most 500 tracks: from row 10 of 1000 visible rows with none hidden, rows
			// 10 through 509 are added. The i >= 0 test stops the loop when the row index is
			// negative.
			for (int i = start; i < visible && i >= 0; ++i) {
				TrackRow row = trackTable.getRow(i);

				if (row.isHidden())
					continue;

				playQueue.add(row.getTrack());
				if (++count >= maxSize) break;
			}

			playQueue.start();
			break;

		default:
			playTracks(ents);
			break;
		}
		playerControl.show(PlayerControl.View.kPlayer);
	}

	/**
	 * isFilter is not used. Each call marks a refresh pending and queues the same shared
	 * refreshTask.
	 */
	public void requestRefresh(boolean isFilter)
	{
		refreshPending = true;
		Task.queue(refreshTask);
	}

	/**
	 * Keeps only uploadable tracks and collects getCopy results rather than the originals.
	 */
	Channel[] filterUploadable(Channel[] ents)
	{
		ArrayList<Channel> list = new ArrayList<Channel>();
		for (int i = 0; i < ents.length; i++) {
			if (ents[i].isUploadable())
				list.add(ents[i].getCopy());
		}
		Channel[] result = new Channel[list.size()];
		list.toArray(result);
		return result;
	}

	/**
	 * The store is updated twice, first with every track and then with copies of the uploadable
	 * ones, before the table rows are redrawn.
	 */
	public void moveTracks(Channel[] ents)
	{
		trackStore.update(ents);
		trackStore.update(this.filterUploadable(ents));
		refreshTracks(ents);
	}

	/**
	 * If the current track is in the trash, the queue moves to the next track before the dropped
	 * data reaches the store.
	 */
	public void addDragged(DragData data) throws InterruptedException
	{
		Channel track = playQueue.current();
		if (track != null && track.hasFlag(CacheFlags.kInTrash))
			playQueue.next(false);
		trackStore.drop(data);
	}

	public void applyFlag(CacheFlags flag, boolean enable)
	{
		trackStore.setFlag(Playlist.getInstance().getChecked(), flag, enable);
	}

	/**
	 * Clears the table's current track, redraws the given one and blanks the player status text;
	 * it does nothing during shutdown.
	 */
	public void selectTrack(Channel track)
	{
		if (track != null && !Settings.shuttingDown)
		{
			trackTable.setCurrent((Channel) null);
			trackTable.refresh(track);
			playerControl.setStatus(PlayerControl.View.kPlayer, "", "");
		}
	}

	public void showTrack(Channel track)
	{
		if (track != null) {
			trackTable.setCurrent(track);
			trackTable.refresh(track);
		}
	}

	/**
	 * The row is redrawn only if the library still contains the track.
	 */
	public void hideTrack(Channel track)
	{
		if (track != null) {
			trackTable.setCurrent((Channel) null);
			if (library.contains(track))
				trackTable.refresh(track);
		}
	}

	public static final String getBuildVersion()
	{
		return buildVersion;
	}

	/**
	 * Joins the name, the build tag and the last-upgrade text with spaces.
	 */
	public static String getDisplayTitle()
	{
		return getAppName() + " " + getBuildTag() + " " + getLastUpgrade();
	}

	/**
	 * super.onStart runs first. The menu factory is chosen per platform before initialize, because
	 * the panels and tables request their context menus from it. On the Mac the Cocoa menu classes
	 * are printed to stderr.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		assert (playQueue != null);
		assert (primaryTransfers != null);
		assert (secondaryTransfers != null);
		assert (options != null);
		assert (trackStore != null);
		assert (eventHub != null);

		trialMode = Checks.getInstance().isTrial();

		instance = this;

		startedAt = new Date();

		Environment.configure(getSettings().networkConfig);

		trackStore.addListener(this);
		eventHub.addListener(this);

		library = Library.getInstance();
		Registry.instance.addLibrary(library);

		hotkeys = new Hotkeys();
		hotkeys.attach(shell);

		if (Platform.isMac()) {
			System.err.println(TEXT[134] + CocoaMenu.class.getName());
			System.err.println(TEXT[133] + CocoaMenu.MenuHookObject.class.getName());
			assert (Platform.hasCocoa());
			menu = new CocoaMenu();
			System.err.println(TEXT[136] + menu.getClass().getName());
		} else {
			menu = new MenuBridge(shell, hotkeys);
		}

		if (!Platform.isMac())
			shell.setImages(ImageHelper.icons);
		shell.setText(MainWindow.getAppName());
		initialize();
		shell.pack();

		shell.addListener(SWT.Resize, this);
		shell.addListener(SWT.Dispose, this);

		// The window takes 75% of the primary monitor, capped at 1400×1100. For a 1920×1080
		// monitor that is 1440×810, so the width is capped to 1400 and the height stays 810,
		// placed at (20, 25).
		Rectangle dimensions = display.getPrimaryMonitor().getBounds();

		int width = (int) (dimensions.width * 0.75), height = (int) (dimensions.height * 0.75);

		if (width > 1400)
			width = 1400;
		if (height > 1100)
			height = 1100;
		if (dimensions.width < width - 20)
			width = dimensions.width - 20;
		if (dimensions.height < height - 25)
			height = dimensions.height - 50;

		shell.setBounds(20, 25, width, height);

		// Listeners on both transfer queues are added after initialize, once trackTable exists for
		// the copy callbacks to refresh.
		secondaryTransfers.addListener(this);
		primaryTransfers.addListener(this);
		playerControl.init();
		playerControl.select(PlayerControl.View.kSystemInfo);

		applyLayout();

		shell.addListener(SWT.Activate, this);
		Registry.instance.addWindow(this);
		// Logs a startup entry with the identity string and a system description.
		Controller.instance.logEntry((Object) TEXT[138],
				TEXT[135] + getIdentityString() + TEXT[137] + SystemInfo.describe(true));
	}

	/**
	 * Adds the build tag, the build version, the SWT platform name and a fixed numeric suffix to
	 * the app name.
	 */
	public static String getIdentityString()
	{
		return getAppName() + " " + TEXT[84] + " " + buildVersion + " "
				+ SWT.getPlatform() + TEXT[132] + 20130815;
	}

	/**
	 * isNew discards the stored id. A missing id is replaced by Keys.machineId and kept in
	 * settings, so later calls return the same value.
	 */
	public String getSession(boolean isNew)
	{
		if (isNew)
			getSettings().sessionId = null;
		if (getSettings().sessionId == null)
			getSettings().sessionId = Keys.machineId();
		return getSettings().sessionId;
	}

	@Override
	public String toString()
	{
		return TEXT[124];
	}

	public long getRemainingDays()
	{
		return Checks.getInstance().getRemainingDays();
	}

	/**
	 * Runs the three periodic jobs whose settings entries are due. In trial mode or with
	 * auto-update on, an update check starts unless a trial user who was not yet prompted picks
	 * option 1. An invalid license shows a message and shuts down before anything else runs.
	 */
	@Override
	protected void startup()
	{
		Task.drain();
		if (getSettings().isDue(TEXT[25]))
			Cleanup.run();
		if (getSettings().isDue(TEXT[22]))
			Maintenance.run(true);
		if (getSettings().isDue(TEXT[33]))
			StatsTask.run();

		if (trialMode || getSettings().isAutoUpdate()) {
			boolean check = true;

			if (trialMode && !getSettings().trialPrompted) {
				String options[] = { TEXT[26], TEXT[32] };
				if (Dialogs.choose(shell, TEXT[27], TEXT[23], options, 1) == 1)
					check = false;
			}

			if (check)
				startTrialCheck(false);
		}

		Checks lic = Checks.getInstance();

		if (lic.isInvalid())
		{
			Dialogs.showMessage(shell, TEXT[30]);
			shutdown();
			return;
		}

		trialMode = lic.isTrial();

		// Licensed runs compare the session id with two license values. doRefresh is true about 5%
		// of the time (Math.random() < 0.05), and then a new session id is generated first.
		if (!trialMode) {
			boolean doRefresh = Math.random() < 0.05;
			String match1 = lic.getValue(TEXT[28]);
			String match2 = lic.getValue(TEXT[24]);
			String session = getSession(doRefresh);

			if (!session.equals(match1) && !session.equals(match2)) {

				// If nothing matched and no new id was made yet, one is generated now and stored,
				// then compared again.
				if (!doRefresh) {
					session = getSession(true);
					getSettings().sessionId = session;
				}

				// For an unverified license that still does not match, the key file is deleted and
				// the user is asked through hotkeys.verifyKey. Afterwards the reloaded values are
				// compared again; any remaining mismatch shows a message and ends the process with
				// System.exit(0).
				if (!lic.isVerified() && !session.equals(match1)
						&& !session.equals(match2)) {
					File file = Settings.getKeyFile();

					if (file.exists())
						file.delete();

					Dialogs.showMessage(shell, TEXT[31]);

					boolean noMatch = hotkeys.verifyKey(lic.getValue(TEXT[34]));

					Checks current = Checks.getInstance();
					String match12 = current.getValue(TEXT[28]);
					String match22 = current.getValue(TEXT[24]);
					String session2 = getSession(doRefresh);

					if (!session2.equals(match12) && !session2.equals(match22))
						noMatch = true;

					if (noMatch) {
						Dialogs.showMessage(shell, TEXT[29]);
						System.exit(0);
					}
				}
			}
		}

		try {
			// checked takes verifyChecksums' result. An IOException leaves it false and prints the
			// trace.
			if (verifyChecksums(getCheckedClasses()))
				checked = true;
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		shell.setActive();

		// The worker starts after the shell is activated. ready, which gates scheduled refreshes
		// in onSettingsChanged, is set inside a Task only when checked is false.
		startWorker();
		if (!checked)
			Task.run(new Task("") {
				@Override
				public void execute()
				{
					ready = true;
				}
			});

		// A final filtered refresh is queued once startup has finished.
		Task.queue(new Task("") {
			@Override
			public void execute()
			{
				requestRefresh(true);
			}
		});
	}

	/**
	 * Order matters: verifyChecksums compares the class at index i with the property named by i,
	 * so "0" is checked against Controller and "6" against Tray.
	 */
	public static String[] getCheckedClasses()
	{
		return new String[] { Controller.class.getName(),
				Closeable.class.getName(),
				Entry.class.getName(), License.class.getName(), Checks.class.getName(),
				LicenseConfig.class.getName(),
				Tray.class.getName() };
	}

	public MainWindow(Display display)
	{
		super(display);
		// Publishes the instance as soon as the base window exists, before onStart runs.
		MainWindow.instance = this;
	}

	@Override
	public void onInit()
	{
		// Shortcuts are loaded before startup so that hotkeys used during the license steps are
		// available.
		Shortcuts.load(Settings.getShortcutsFile());
		refreshAllTables();
		startup();
	}

	/**
	 * Stops playback, lets the Controller prepare to exit, requests garbage collection and waits
	 * one second before asking. The message pieces differ between the Mac and other platforms, and
	 * only a confirmed dialog calls shutdown.
	 */
	@Override
	public void confirmExit()
	{
		stopPlayer();
		Controller.instance.prepareExit();
		System.gc();
		try {
			Thread.sleep(1000L);
		} catch (Throwable t) {
		}

		String msg = TEXT[9];

		if (Platform.isMac())
			msg += TEXT[4] + TEXT[7] + TEXT[15] + TEXT[10] + TEXT[12]
					+ TEXT[8] + TEXT[17] + TEXT[14];
		else
			msg += TEXT[3] + TEXT[5] + TEXT[2] + TEXT[11] + TEXT[1]
					+ TEXT[13];

		msg += TEXT[16] + TEXT[6];

		if (Dialogs.confirm(shell, TEXT[0], msg, true)) shutdown();
	}

	/**
	 * Returns CountTask's result after Task.run; it stays -1 if execute did not run.
	 */
	private int queryKeyState()
	{
		CountTask task = new CountTask();
		Task.run(task);
		return task.result;
	}

	/**
	 * Releases fonts, images, player resources, the info panel and the shared table resources.
	 */
	@Override
	protected void onDispose()
	{
		FontFactory.dispose();
		ImageHelper.disposeAll();
		playerControl.dispose();
		infoPanel.close();
		ItemTable.disposeResources();
	}

	/**
	 * The synchronized check lets only the first caller proceed. Later calls return at once,
	 * including the Dispose event that display.dispose raises further down.
	 */
	public void shutdown()
	{
		synchronized (this)
		{
			if (Settings.shuttingDown) return;
			Settings.shuttingDown = true;
		}

		exiting = true;

		Registry.instance.stop();

		// Last-run times of the three periodic jobs are saved under the same keys that startup
		// reads through isDue.
		getSettings().setValue(TEXT[25], Cleanup.lastRun());
		getSettings().setValue(TEXT[22], Maintenance.lastRun());
		getSettings().setValue(TEXT[33], StatsTask.lastRun());
		getSettings().saveBounds(shell, TEXT[46]);

		// Weights are saved for every registered sash under its key; disposed sashes are skipped
		// because reading their weights would fail.
		if (sashes != null) {
			Iterator<String> i = sashes.keySet().iterator();
			while (i.hasNext()) {
				String key = i.next().toString();
				SashForm sash = (SashForm) sashes.get(key);
				if (sash.isDisposed()) continue;
				getSettings().setWeights(key, sash.getWeights());
			}
		}

		if (treeView != null)
			treeView.saveState();

		// Interrupting the worker breaks its sleep loop so it stops calling checkTrial.
		if (workerThread != null) workerThread.interrupt();

		if (playerControl != null)
			taskRunner.remove(playerControl);

		if (infoPanel != null) taskRunner.remove(infoPanel);

		primaryTransfers.removeListener(this);
		secondaryTransfers.removeListener(this);
		taskRunner.remove(this);

		Maintenance.stop();
		Cache.stop();
		logDebug(TEXT[49]);

		Cleanup.stop();
		// The shell is hidden before settings and the library are saved.
		if (!shell.isDisposed())
			shell.setVisible(false);

		reportStage(null, TEXT[47]);
		Settings.save();
		saveLibrary();
		reportStage(null, TEXT[48]);
		// Task.closing is raised only after settings and the library are saved and before the task
		// runner is halted.
		Task.closing = true;

		if (taskRunner != null)
			taskRunner.halt();

		reportStage(null, TEXT[45]);

		Shutdown.run(true);
		Shell[] shells = display.getShells();

		for (Shell shell : shells) {
			if (!shell.isDisposed())
				shell.setVisible(false);
		}

		Controller.instance.shutdown();

		// Threads waiting on the display's monitor are woken before the display is disposed.
		if (display != null) {
			synchronized (display) {
				display.notifyAll();
			}
		}

		if (display != null && !display.isDisposed())
			display.dispose();

		Runtime.getRuntime().exit(0);

		System.exit(0);
	}

	private void reportStage(Object obj, String msg)
	{
	}

	/**
	 * When the hotkeys helper declines the quit, setting doit to false cancels the SWT close.
	 */
	@Override
	public void onClose(Event event, boolean unresponsive)
	{
		if (!hotkeys.confirmQuit()) {
			if (event != null)
				event.doit = false;
			return;
		}

		exiting = true;
		shutdown();
	}

	/**
	 * Marks the track as current inside a queued Task.
	 */
	public void scheduleTrack(final Channel track)
	{
		Task.queue(new Task(TEXT[127]) {
			@Override
			public void execute()
			{
				trackTable.setCurrent(track);
			}
		});
	}

	public void hideAll()
	{
		requestRefresh(false);
	}

	/**
	 * Loads a properties resource through Resources2's class loader; a missing or unreadable
	 * resource marks a failure. Each class at index i is compared, ignoring case, with property i,
	 * and a missing property also fails because equalsIgnoreCase(null) is false. Returns true when
	 * anything failed.
	 */
	public boolean verifyChecksums(final String fileNames[])
			throws IOException
	{
		final String filename = TEXT[21];
		boolean anyFailed = false;

		Properties properties = new Properties();

		try {
			InputStream is = Resources2.class.getResourceAsStream(filename);
			if (is != null) {
				properties.load(is);
				is.close();
			} else
				anyFailed = true;
		} catch (Exception e) {
			anyFailed = true;
		}

		// The loop runs even when loading failed, so every class is still checksummed.
		for (int i = 0; i < fileNames.length; i++) {
			String expectedHash = (String) properties.get("" + i);
			if (!Resources2.checksum(fileNames[i]).equalsIgnoreCase(expectedHash)) {
				anyFailed = true;
			}
		}

		return anyFailed;
	}

	public CacheStats getPrimaryTransfers()
	{
		return primaryTransfers;
	}

	public CacheStats getSecondaryTransfers()
	{
		return secondaryTransfers;
	}

	public void stopPlayer()
	{
		if (playQueue != null)
			playQueue.stop(true);
	}

	@Override
	public void onListUpdated(List<RowItem> obj)
	{
	}

	/**
	 * Clears both copy flags and redraws the row.
	 */
	@Override
	public void onCopyCancelled(CopyEvent obj)
	{
		Channel track = obj.track;
		trackStore.setTrackFlag(track, CacheFlags.kCopyError, false);
		trackStore.setTrackFlag(track, CacheFlags.kCopyInProgress, false);
		trackTable.refresh(track);
	}

	/**
	 * The success flag is set, the error and skipped flags are cleared, bytes done goes back to
	 * -1, and the in-progress flag is cleared before the redraw.
	 */
	@Override
	public void onCopySucceeded(CopyEvent obj)
	{
		Channel track = obj.track;
		trackStore.setTrackFlag(track, CacheFlags.kCopyError, false);
		trackStore.setTrackFlag(track, CacheFlags.kCopySkipped, false);
		trackStore.setTrackFlag(track, CacheFlags.kCopySuccess, true);
		track.setBytesDone(-1L);
		trackStore.setTrackFlag(track, CacheFlags.kCopyInProgress, false);
		trackTable.refresh(track);
	}

	@Override
	public void onCopyProgress(CopyEvent obj, long current, long skipped, long size, long total, String title, double progress, String msg)
	{
	}

	/**
	 * The error flag is set on every path, and bytes done is reset. A notice appears only when the
	 * message contains TEXT[55] and copyFailed was raised; it is wrapped to 50 columns. Trial mode
	 * uses showInfo, otherwise an information-icon dialog.
	 */
	@Override
	public void onCopyFailed(CopyEvent obj)
	{
		Channel track = obj.track;
		switch (obj.type) {
		case 0:
			trackStore.setTrackFlag(track, CacheFlags.kCopyError, true);
			break;
		default:
			break;
		}
		trackStore.setTrackFlag(track, CacheFlags.kCopyInProgress, false);
		trackStore.setTrackFlag(track, CacheFlags.kCopyError, true);
		track.setBytesDone(-1L);
		trackTable.refresh(track);

		if (obj.getMessage().indexOf(TEXT[55]) != -1) {
			logDebug(obj.toString());
			String message = StringUtils.wrap(TEXT[56] + TEXT[53], 50);
			boolean notify;
			synchronized (this) {
				notify = copyFailed;
				copyFailed = false;
			}
			if (notify) {
				if (isTrialMode()) {
					Dialogs.showInfo(shell, TEXT[54], message + "\n");
					return;
				}
				Dialogs.show(shell, SWT.ICON_INFORMATION, TEXT[54], message + "\n");
			}
		}
	}

	/**
	 * An empty result from the store counts as success. The target is then removed from the
	 * library, and copyFailed is raised when the target is protected and a downloader exists. The
	 * track is then scheduled as current. Every attempt is logged with its path, size and result.
	 */
	public String copyTrack(Channel track, Channel target, int mode, long size)
	{
		String result = trackStore.copy(track, target, mode);
		String msg = TEXT[109] + track + TEXT[110] + track.getPath() + TEXT[107]
				+ track.getSize() + TEXT[108] + result;
		Controller.instance.logTrack(track, msg);
		if (result.length() == 0) {
			if (target != null) {
				removeTrack(target);
				if (!copyFailed && target.isProtected() && Entry.getDownloader() != null) {
					synchronized (this) {
						copyFailed = true;
					}
				}
			}
			scheduleTrack(track);
		}
		return result;
	}

	/**
	 * Logs the track, message, destination and peer description to the controller's track log.
	 */
	@Override
	public void onCopyReport(CopyEvent obj)
	{
		logDebug(obj.toString());
		String msg = TEXT[129] + obj.track + TEXT[128] + obj.getMessage() + TEXT[130] + obj.destination
				+ TEXT[131] + obj.peer.describe();
		Controller.instance.logTrack(obj.track, msg);
	}

	@Override
	public void onCopyComplete(CopyEvent obj)
	{
	}

	@Override
	public void onCopyPaused(CopyEvent obj)
	{
	}

	@Override
	public void onCopyPreview(CopyPreview obj)
	{
	}

	/**
	 * Removed and updated tracks are pushed to the table and the tree is refreshed. Added tracks
	 * are only scanned for kNewUpload, and the scan is skipped once one has been seen.
	 */
	@Override
	public void onTracksChanged(Channel[] added, Channel[] updated,
			Channel[] removed)
	{
		trackTable.update(removed);
		trackTable.update(updated);
		treeView.refresh();

		if (!newUploadSeen) {
			for (int i = 0; i < added.length; i++) {
				if (added[i].hasFlag(CacheFlags.kNewUpload)) {
					newUploadSeen = true;
					break;
				}
			}
		}

		needsRefresh = true;
	}

	private void refreshTracks(Channel[] tracks)
	{
		trackTable.update(tracks);
	}

	/**
	 * Consumes three one-shot flags: a new upload schedules a refresh once the library is ready,
	 * needsRefresh updates the menu, and selectionPending clears the track selection. Always
	 * returns false.
	 */
	@Override
	public boolean onIdle()
	{
		if (newUploadSeen && library.isReady()) {
			newUploadSeen = false;
			scheduleRefresh();
		}

		if (needsRefresh) {
			needsRefresh = false;
			menu.update();
		}

		if (selectionPending) {
			selectionPending = false;
			trackTable.getTable().setSelection(new int[] {});
		}
		return false;
	}

	/**
	 * The loop sleeps one second and then calls checkTrial. It ends on interrupt or when shutdown
	 * is flagged.
	 */
	private void startWorker()
	{
		workerThread = new Thread(TEXT[50]) {
			@Override
			public void run()
			{
				while (!Settings.shuttingDown) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						break;
					}
					checkTrial();
				}
			}
		};
		workerThread.start();
	}

	/**
	 * Runs on the worker thread. Both Entry slots are polled. When nextCheck has passed, it moves
	 * three days ahead and an update check starts if auto-update is on. shuttingDown is tested
	 * again after polling, before shortcuts are saved and the Controller ticks.
	 */
	public void checkTrial()
	{
		long now = System.currentTimeMillis();
		long timePast = (now - lastEventTime);

		if (Settings.shuttingDown) return;

		for (int i = 0; i < 2; ++i) {
			Entry dv = Entry.get(i);
			if (dv != null) {
				dv.poll();
			}
		}

		if (now > nextCheck)
		{
			nextCheck = now + THREE_DAYS_MS;
			if (getSettings().isAutoUpdate()) startTrialCheck(false);
		}

		if (Settings.shuttingDown) return;

		if (Controller.instance.getKeyboardHook() != null) Shortcuts.save();

		Controller.instance.tick();
	}

	public int countNewUploads()
	{
		return trackStore.count(CacheFlags.kNewUpload);
	}

	/**
	 * Checks run in order: sync disabled, upload disabled, no uploader, uploader busy. An empty
	 * string means none applied.
	 */
	public String getUploadStatus()
	{
		if (!getSettings().syncEnabled)
			return TEXT[37];
		if (!getSettings().uploadEnabled)
			return TEXT[42];

		Entry entry = Entry.getUploader();
		if (entry == null)
			return TEXT[41];

		if (entry.isBusy())
			return TEXT[43];
		return "";
	}

	/**
	 * Same order as the upload status, with an extra not-logged-in check after busy.
	 */
	public String getDownloadStatus()
	{
		if (!getSettings().syncEnabled)
			return TEXT[37];
		if (!getSettings().downloadEnabled)
			return TEXT[38];

		Downloader entry = Entry.getDownloader();
		if (entry == null)
			return TEXT[40];

		if (entry.isBusy())
			return TEXT[39];

		if (!entry.isLoggedIn())
			return TEXT[36];

		return "";
	}

	/**
	 * Applies the font only when it differs from the track table's current font. Then the tree,
	 * every panel and the player get the new fonts, and the shell is redrawn.
	 */
	public void applyFont(Settings settings)
	{
		FontFactory.setFont(settings.fontName);
		Font newFont = FontFactory.getFont();

		if (!newFont.equals(trackTable.getTable().getFont())) {
			trackTable.getTable().setFont(newFont);
			treeView.setTreeFont(FontFactory.getTreeFont());
			for (int i = 0; i < panels.length; i++) {
				panels[i].getTable().setFont(newFont);
			}
			playerControl.refreshFonts();
			shell.redraw();
		}
	}

	/**
	 * When the change is complete and the playlist has 1 to 99 selected tracks, is not updating
	 * and contains either track, onIdle is asked to clear the table selection.
	 */
	@Override
	public void onTrackSelected(Channel track, Channel other,
			boolean complete)
	{
		needsRefresh = true;

		if (complete) {
			Playlist coll = Playlist.getInstance();
			if (coll.selectedCount > 0 && coll.selectedCount < 100 && !coll.updating
					&& (coll.contains(track) || coll.contains(other))) selectionPending = true;
		}
	}

	public void saveLibrary()
	{
		library.save();
	}

	public void onTracksUpdated(Channel[] tracks, boolean bForce)
	{
		needsRefresh = true;
	}

	/**
	 * Creates the map on first use. A duplicate key is logged and replaced by the new sash.
	 * Returns the sash's current weights.
	 */
	@Override
	public int[] registerSash(SashForm sash, String key)
	{
		int[] weights = sash.getWeights();
		if (sashes == null)
			sashes = new Hashtable<String, Object>();
		if (sashes.get(key) != null)
			log(TEXT[119]);
		sashes.put(key, sash);
		return weights;
	}

	@Override
	public void unregisterSash(String key)
	{
		sashes.remove(key);
	}

	/**
	 * Picks one of two TEXT entries depending on whether the platform is the Mac.
	 */
	public static String getOsLabel()
	{
		return Platform.isMac() ? TEXT[18] : TEXT[19];
	}

	/**
	 * Resets nextCheck, so the worker's three-day timer counts from this call. The job gets the
	 * flag both in its constructor and through setTransfer.
	 */
	public void startTrialCheck(boolean tokenXfer)
	{
		nextCheck = System.currentTimeMillis() + THREE_DAYS_MS;
		SyncJob job = new SyncJob(tokenXfer);
		job.setTransfer(tokenXfer);
		job.start();
	}

	@Override
	public void onXml(Element element)
	{
	}

	@Override
	public void onNode(XmlNode node)
	{
	}

	/**
	 * Only single-character arrays get an extra XOR with 0x1e before decode; longer arrays pass
	 * through unchanged.
	 */
	private static char[] prepare(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x1e;
		return chars;
	}

	/**
	 * XORs each character in place with one of five constants picked by index mod 5; index 7, for
	 * example, uses the case-2 constant. The result is interned, so equal decoded strings share
	 * one instance.
	 */
	private static String decode(char[] chars)
	{
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 87;
				break;
			case 1:
				key = 86;
				break;
			case 2:
				key = 68;
				break;
			case 3:
				key = 73;
				break;
			default:
				key = 30;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * An inner class, so execute can reach this window's hotkeys through MainWindow.this. result
	 * stays -1 until execute runs.
	 */
	class CountTask extends Task
	{
		int result = -1;
		private static String taskName;

		static {
			char[] chars = "".toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 53;
					break;
				case 1:
					key = 126;
					break;
				case 2:
					key = 63;
					break;
				case 3:
					key = 31;
					break;
				default:
					key = 125;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			taskName = new String(chars).intern();
		}

		CountTask()
		{
			super(taskName);
		}

		@Override
		public void execute()
		{
			result = MainWindow.this.hotkeys.queryState();
		}
	}

	/**
	 * Updates the last-event time without any other effect.
	 */
	public void record()
	{
		lastEventTime = System.currentTimeMillis();
	}
}
