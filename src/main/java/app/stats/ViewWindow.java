/*
 * Builds and runs a stats window in SWT for one of two index slots. Each window has a header of
 * caption/value rows, two toolbars, a text panel with a popup menu, and a footer. getOrCreate
 * keeps at most one live window per slot in the static instances array. onDispose empties that
 * slot, detaches the window's listeners and saves its bounds. refreshControls sets each StatsRow
 * from the current session and the playback Config, and enables play or pause from the playback
 * state. It refreshes the text panel only on the first run or after scheduleRefresh. Tool items,
 * check buttons and menu items carry Integer ids in their widget data, and widgetSelected
 * dispatches on those ids. setupContent must run before refreshControls, because it creates the
 * toolItems and the textPanel that refreshControls uses.
 */
package app.stats;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.session.Closeable;
import app.session.Controller;
import app.session.Settings;
import ss.connection.ChangeListener;
import ss.connection.Connection;
import ss.sync.Entry;
import ss.sync.Refreshable;
import ss.sync.Registry;
import ss.model.Channel;
import app.parser.Config;
import app.ui.Platform;
import app.ui.Task;
import ss.x.ui.BaseWindow;
import ss.x.ui.DialogHost;
import ss.x.ui.Events;
import app.ui.MainWindow;
import app.ui.table.TextPanel;
import ss.util.Logger2;
import ui.images.FontFactory;
import ui.images.GridDataFactory;
import ui.images.ImageHelper;
import ui.images.Icons;

public class ViewWindow implements Listener, DialogHost, SelectionListener, DisposeListener, Closeable, ChangeListener,
		Refreshable {
	/**
	 * Default shell size, used only when the settings hold no saved bounds for this window.
	 */
	private static final int WINDOW_WIDTH = 500;
	private static final int WINDOW_HEIGHT = 442;

	public static Logger2 LOG = Logger2.getLogger(decodeString(toCharsXor("")));

	private Shell shell;
	private Color background;
	/**
	 * Set by scheduleRefresh and cleared at the end of a full refreshControls pass; together with
	 * firstRun it decides whether that pass refreshes the text panel and tool tips.
	 */
	private boolean needsRefresh = true;
	/**
	 * Makes the first refreshControls call take the full path even if needsRefresh has already
	 * been cleared.
	 */
	private boolean firstRun = true;
	TextPanel textPanel;
	/**
	 * One StatsRow per header value row, added by addRow in creation order; refreshControls
	 * refreshes them in that same order.
	 */
	private ArrayList<StatsRow> items = new ArrayList<StatsRow>();
	/**
	 * One slot per window index, so index must be 0 or 1; any other value throws
	 * ArrayIndexOutOfBoundsException in getOrCreate.
	 */
	private static ViewWindow[] instances = new ViewWindow[2];
	boolean closing = false;
	boolean selectingAll = false;
	private Menu menu;
	MenuItem copyItem, cutItem, pasteItem;
	/**
	 * Serves both as the slot in instances and as the Entry index whose changes this window
	 * follows.
	 */
	int index = 0;
	/**
	 * Fixed once in the constructor: Config.current when a current entry exists, otherwise null;
	 * every use checks for null.
	 */
	final Config playback;
	/**
	 * Replaced by entryChanged only for events on this window's index; while it is null,
	 * refreshItem shows a placeholder instead of values.
	 */
	Entry currentSession;
	/**
	 * Row kinds passed to addRow and switched on in refreshItem; STATE_TWO to STATE_FOUR also
	 * serve as toolItems positions and as tool ids.
	 */
	static final int STATE_ONE = 1;
	static final int STATE_TWO = 2;
	static final int STATE_THREE = 3;
	static final int STATE_FOUR = 4;

	/**
	 * The id for which createMenuItem makes a separator.
	 */
	static final int ID_ALL = 999;
	/**
	 * Play and pause double as toolItems positions 0 and 1 and as their selection ids.
	 */
	private static final int ACTION_PLAY = 0;
	private static final int ACTION_PAUSE = 1;
	private static final int ACTION_TWO = 2;
	private static final int ACTION_THREE = 3;
	private static final int ACTION_FOUR = 4;
	private static final int ACTION_FIVE = 5;
	private static final int ACTION_SIX = 6;
	private static final int ACTION_SEVEN = 7;

	/**
	 * Ids carried by the popup menu items; widgetSelected lets them through without action.
	 */
	private static final int COPY_ACTION = 0x0a;
	private static final int CUT_ACTION = 0x0b;
	private static final int PASTE_ACTION = 0x0c;
	private static final int ACTION_THIRTEEN = 0x0d;
	static final int ID_FIRST = 900;
	static final int ID_SECOND = 901;
	static final int ID_THIRD = 902;
	Button firstButton, secondButton, thirdButton;
	/**
	 * toolLabels, toolIds and toolIcons are parallel arrays: createToolItem reads entry i of each
	 * for tool position i.
	 */
	private static final String[] toolLabels = { decodeString(toCharsXor("")), decodeString(toCharsXor("")),
			decodeString(toCharsXor("")), decodeString(toCharsXor("")), decodeString(toCharsXor("")),
			decodeString(toCharsXor("")), decodeString(toCharsXor("")) };
	/**
	 * Position 0 yields ACTION_PLAY (0), position 1 ACTION_PAUSE (1), and position 3 STATE_THREE
	 * (3), so the ids of positions 0 to 4 match the positions.
	 */
	private static final int[] toolIds = { ACTION_PLAY, ACTION_PAUSE, STATE_TWO, STATE_THREE, STATE_FOUR, ACTION_FIVE,
			ACTION_SIX };
	private static final String[] toolIcons = { decodeString(toCharsXor("")), decodeString(toCharsXor("")),
			decodeString(toCharsXor("")), decodeString(toCharsXor("")), decodeString(toCharsXor("")),
			decodeString(toCharsXor("")), decodeString(toCharsXor("")) };
	/**
	 * toolItems has slots 0 to 4; createToolbars fills 2 to 4 in the first toolbar and 0 to 1 in
	 * the second.
	 */
	private static final int TOOL_COUNT = 5;
	ToolItem[] toolItems = new ToolItem[TOOL_COUNT];
	boolean toolsEnabled = true;

	/**
	 * Text table addressed by fixed index throughout the class; its 31 entries cover indices 0 to
	 * 30, and index 30 is the key for saved bounds.
	 */
	private static String strings[] = { decodeString(toCharsXor("")), decodeString(toCharsXor("")),
			decodeString(toCharsXor("")), decodeString(toCharsXor("")), decodeString(toCharsXor("")),
			decodeString(toCharsXor("")), decodeString(toCharsXor("")), decodeString(toCharsXor("")),
			decodeString(toCharsXor("")), decodeString(toCharsXor("")), decodeString(toCharsXor("")),
			decodeString(toCharsXor("")), decodeString(toCharsXor("")), decodeString(toCharsXor("")),
			decodeString(toCharsXor("")), decodeString(toCharsXor("")), decodeString(toCharsXor("")),
			decodeString(toCharsXor("")), decodeString(toCharsXor("")), decodeString(toCharsXor("")),
			decodeString(toCharsXor("")), decodeString(toCharsXor("")), decodeString(toCharsXor("")),
			decodeString(toCharsXor("")), decodeString(toCharsXor("")), decodeString(toCharsXor("")),
			decodeString(toCharsXor("")), decodeString(toCharsXor("")), decodeString(toCharsXor("")),
			decodeString(toCharsXor("")), decodeString(toCharsXor("")), };

	/**
	 * Flushes queued tasks first, then closes each open shell; each close fires the SWT.Close
	 * listener, whose onDispose empties that slot.
	 */
	public static void closeAll() {
		Task.flush();
		for (int i = 0; i < instances.length; i++)
			if (instances[i] != null)
				instances[i].shell.close();
	}

	/**
	 * With no window in the slot a new one is built. With activate set, a live shell is restored
	 * from minimized and activated, and a disposed one is replaced. Without activate, the stored
	 * window is returned as is. The store at the end registers the window, and onDispose does its
	 * cleanup only while the slot is non-null.
	 */
	public static ViewWindow getOrCreate(int index, boolean activate) {
		ViewWindow window = instances[index];
		if (window == null)
			window = new ViewWindow(index);
		else if (activate)
			if (!window.shell.isDisposed()) {
				// Un-minimizing first lets setActive bring the window into view.
				if (window.shell.getMinimized())
					window.shell.setMinimized(false);
				window.shell.setActive();
			} else
				window = new ViewWindow(index);
		instances[index] = window;
		return window;
	}

	public ViewWindow(int index) {
		// Must precede entryChanged, which compares the event's index with this field.
		this.index = index;
		entryChanged(Entry.get(index));
		Registry.instance.addListener(this);
		// A top-level shell with no parent shell.
		shell = new Shell((Shell) null, SWT.BORDER | SWT.MIN | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
		if (!Platform.isWindows())
			shell.setImages(ImageHelper.icons);

		shell.setText(strings[15]);
		shell.addDisposeListener(this);
		// Playback is chosen from Entry.current(), not from this window's own entry.
		if (Entry.current() != null) {
			playback = Config.current;
			playback.addListener(this);
		} else {
			playback = null;
		}

		if (!Platform.isWindows())
			shell.setImages(ImageHelper.icons);
		shell.setBackground(background);
		// Closing runs onDispose here, and the dispose listener runs it again; the slot check in
		// onDispose makes the second call do nothing.
		Listener onClose = new Listener() {
			@Override
			public void handleEvent(Event arg0) {
				onDispose();

			}
		};
		shell.addListener(SWT.Close, onClose);
		Icons.apply(shell);
		// Creates toolItems and textPanel, which refreshControls needs further down.
		setupContent(shell);
		shell.pack();
		// restoreBounds returns false when nothing was restored, and only then are the fixed size
		// and centering applied.
		if (!Controller.instance.getSettings().restoreBounds(shell, strings[30])) {
			shell.setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
			WindowHelper.center(shell);
		}
		refreshControls();
		shell.layout();
		shell.open();
		// Paired with Events.instance.remove in onDispose.
		Events.instance.add(this);
	}

	@SuppressWarnings("boxing")
	protected void refreshItem(StatsRow item) {
		String msg = item.kind + "" + item.index + strings[20] + item.valueLabel;
		if (currentSession != null)
			switch (item.kind) {
			case STATE_ONE:
			case STATE_TWO:
				item.setValue(0L);
				break;
			case STATE_THREE:
				// With no playback the row keeps its previous value.
				if (playback != null)
					item.setValue(playback.getPosition());
				break;
			case STATE_FOUR:
				if (playback != null)
					item.setValue(playback.getDuration());
				break;
			default:
				LOG.warn(strings[21] + item);
			}
		else
			item.setValue(strings[19]);

		if (item.changed && item.text != null)
			item.valueLabel.setText(item.text);
	}

	private String translate(String string) {
		return BaseWindow.messages.translate(string);
	}

	/**
	 * The caption label and the StatsRow value widget fill two cells side by side in the
	 * container's two-column grid. The label shows the translated caption plus a suffix, while the
	 * StatsRow gets the raw caption.
	 */
	void addRow(Composite container, int fragmentId, int kind, String caption) {

		Label label = new Label(container, SWT.None);
		label.setText(BaseWindow.messages.translate(caption) + strings[0]);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		label.setFont(FontFactory.label());
		label.setBackground(background);
		StatsRow item = new StatsRow(kind, fragmentId, caption, background);
		items.add(item);
		item.create(container, new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
	}

	/**
	 * Read-only styled text with fixed size hints of 460 by 80 pixels.
	 */
	StyledText createText(Composite parent, String w) {
		StyledText text = new StyledText(parent, SWT.READ_ONLY);
		text.setText(strings[11]);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.heightHint = 80;
		layoutData.widthHint = 460;
		layoutData.verticalAlignment = GridData.CENTER;
		text.setEditable(false);
		text.setLayoutData(layoutData);
		text.setFont(FontFactory.text());
		text.setBackground(background);
		return text;
	}

	/**
	 * Two columns with 15 pixels between them, spanning two parent columns; several callers
	 * replace this layout right after the call.
	 */
	protected Group createGroup(Composite parent, String string) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(BaseWindow.messages.translate(string));
		GridLayout layout = createLayout(2);
		layout.horizontalSpacing = 15;
		group.setLayout(layout);
		group.setLayoutData(GridDataFactory.createGridData(GridData.FILL_HORIZONTAL, 2));
		group.setFont(FontFactory.group());
		group.setBackground(background);
		return group;
	}

	protected Control createContent(Composite parent) {
		return setupContent(parent);
	}

	@Override
	public void handleEvent(Event e) {
		onDispose();
	}

	/**
	 * icons needs at least as many entries as names; a null icon gives a row with an empty image
	 * label. Each name gets its own two-column composite.
	 */
	protected void addIconRows(Composite parent, String[] names, String icons[]) {
		for (int i = 0; i < names.length; i++) {
			Composite row = new Composite(parent, SWT.None);
			GridLayout rowLayout = new GridLayout();
			rowLayout.numColumns = 2;
			row.setLayout(rowLayout);
			row.setBackground(background);

			Label label = new Label(row, SWT.None);
			if (icons[i] != null) {
				label.setImage(ImageHelper.getImage(icons[i]));
			}
			label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
			label.setBackground(background);

			label = new Label(row, SWT.None);
			label.setText(BaseWindow.messages.translate(names[i]));
			label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
			label.setFont(FontFactory.label());
			label.setBackground(background);
		}
	}

	/**
	 * The Integer id in the button's data is what widgetSelected dispatches on.
	 */
	private Button addLabeledButton(Composite container, String name, int id, boolean enabled) {
		Label label = new Label(container, SWT.WRAP);
		label.setText(Controller.defaultHandler.checkLevel(name));
		label.setFont(FontFactory.text());
		Button button = new Button(container, SWT.CHECK);
		button.setData(new Integer(id));
		button.setEnabled(enabled);
		button.addSelectionListener(this);
		return button;
	}

	public synchronized void unusedStringPair(String string, String string1) throws InterruptedException {

	}

	public void unusedString(String string) throws InterruptedException {

	}

	/**
	 * An outer two-column composite holds two groups. The first toolbar gets tool positions 2 to
	 * 4, and the second gets positions 0 and 1 (play and pause).
	 */
	private void createToolbars(Composite parent) {
		Composite actions = new Composite(parent, SWT.NONE);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 3;
		actions.setLayoutData(data);
		actions.setLayout(createLayout(2));

		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 1;
		Group group = createGroup(actions, strings[6]);
		group.setLayoutData(data);
		group.setLayout(createLayout(1));
		ToolBar toolBar = new ToolBar(group, SWT.FLAT | SWT.NO_FOCUS);
		toolBar.setLayoutData(data);
		toolBar.setBackground(background);

		for (int i = STATE_TWO; i < TOOL_COUNT; i++)
			toolItems[i] = createToolItem(toolBar, i);
		data = new GridData(GridData.FILL_HORIZONTAL);
		group = createGroup(actions, strings[7]);
		group.setLayoutData(data);
		group.setLayout(createLayout(1));
		toolBar = new ToolBar(group, SWT.FLAT | SWT.NO_FOCUS);
		toolBar.setLayoutData(data);
		toolBar.setBackground(background);
		for (int i = ACTION_PLAY; i < STATE_TWO; i++)
			toolItems[i] = createToolItem(toolBar, i);
	}

	/**
	 * Builds the tool at one position from the three parallel tables, using the label as text and
	 * as tool tip, and routes its selection to widgetSelected.
	 */
	private ToolItem createToolItem(ToolBar toolBar, int index) {

		String label = toolLabels[index];
		int id = toolIds[index];
		Image image = ImageHelper.getImage(toolIcons[index]);
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setImage(image);
		item.setText(label);
		item.setToolTipText(label);
		item.setData(new Integer(id));
		item.addSelectionListener(this);
		image.getBounds();
		return item;
	}

	/**
	 * Margins are 8 pixels wide on Windows and 5 elsewhere.
	 */
	GridLayout createLayout(int columns) {
		GridLayout layout = new GridLayout();
		layout.numColumns = columns;
		layout.horizontalSpacing = 1;
		layout.verticalSpacing = 1;
		layout.marginHeight = 5;
		layout.marginWidth = Platform.isWindows() ? 8 : 5;
		return layout;
	}

	void createEditor(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// textPanel must exist before getMenu, which stores it as the menu's data.
		textPanel = new TextPanel(composite);
		textPanel.setTitle(strings[8]);
		textPanel.setListener(this);
		textPanel.getControl().setMenu(getMenu());
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.widthHint = 600;
		data.heightHint = 200;

		textPanel.getControl().setLayoutData(data);
		textPanel.build();
		textPanel.refresh();
	}

	/**
	 * The first icon row has an empty name and no icon, since icons[0] stays null. Then come four
	 * value rows, one per kind, all bound to this window's index.
	 */
	Composite createHeader(Composite parent) {
		Group group = this.createGroup(parent, strings[16]);
		group.setLayout(createLayout(2));
		String[] names = { "", strings[15] };
		String[] icons = new String[2];
		icons[1] = strings[17];
		addIconRows(group, names, icons);
		addRow(group, this.index, STATE_ONE, strings[12]);
		addRow(group, this.index, STATE_TWO, strings[14]);
		addRow(group, this.index, STATE_THREE, strings[18]);
		addRow(group, this.index, STATE_FOUR, strings[13]);
		return group;
	}

	Composite createFooter(Composite parent) {
		Composite footer = new Composite(parent, SWT.None);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		footer.setLayout(layout);
		footer.setBackground(background);

		Label label = new Label(footer, SWT.None);
		label.setImage(ImageHelper.getImage(strings[9]));
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		label.setBackground(background);

		label = new Label(footer, SWT.None);
		label.setText(BaseWindow.messages.translate(strings[10]));
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		label.setFont(FontFactory.label());
		label.setBackground(background);
		return footer;
	}

	private void createNotes(Composite parent) {
		StyledText text = new StyledText(parent, SWT.None);
		text.setEditable(false);
		text.setText(strings[5]);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 3;
		text.setLayoutData(data);
	}

	protected Control setupContent(Composite parent) {
		Composite outer = parent.getParent();
		if (outer != null)
			outer.setBackground(background);
		parent.setBackground(background);
		GridLayout layout = createLayout(1);
		layout.verticalSpacing = 7;
		parent.setLayout(layout);
		createHeader(parent);
		createToolbars(parent);
		createEditor(parent);
		layout.verticalSpacing = 1;
		createFooter(parent);
		this.textPanel.getControl().addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent arg0) {

			}

			@Override
			public void keyPressed(KeyEvent event) {
				// Ctrl+A selects the whole text
				boolean control = (event.stateMask & SWT.CTRL) != 0;
				// 97 is the character code of lowercase a, which SWT reports as keyCode for the A
				// key.
				if (event.keyCode == 97 && control)
					textPanel.getControl().selectAll();
			}
		});

		return parent;
	}

	public void addShellListener(int i, Listener listener) {
		shell.addListener(i, listener);
	}

	public Shell getShell() {
		return shell;
	}

	/**
	 * The slot is emptied first, so the widgetDisposed callback fired by shell.dispose() re-enters
	 * and returns at once. Bounds are saved before the shell is disposed, because saving reads the
	 * shell. Calls from the Close listener, handleEvent and widgetDisposed all end up here.
	 */
	synchronized private void onDispose() {
		if (instances[index] != null) {
			instances[index] = null;
			Registry.instance.removeListener(this);
			Settings.getInstance().saveBounds(shell, strings[30]);
			Events.instance.remove(this);
			shell.dispose();
			if (background != null)
				background.dispose();
			if (playback != null)
				playback.removeListener(this);
		}
	}

	public void activate() {
		shell.setActive();
	}

	public synchronized StatsRow nextItem(Iterator<StatsRow> iter) {
		return iter.next();
	}

	public void onLoaded() {

	}

	/**
	 * The first part comes from the count: 0 picks one text, 1 another, and 3 builds prefix + "3"
	 * + suffix. The second part depends on the position, and other positions add nothing. The item
	 * is enabled only for a count above zero, and index must be a filled toolItems position.
	 */
	private void updateToolTips(int index, int queuedTasks) {
		String tip = "";
		switch (queuedTasks) {
		case 0:
			tip = strings[27];
			break;
		case 1:
			tip = strings[22];
			break;
		default:
			tip = strings[28] + queuedTasks + strings[24];
		}
		String tip2 = "";
		switch (index) {
		case STATE_TWO:
			tip2 = strings[23];
			break;
		case STATE_THREE:
			tip2 = strings[25];
			break;
		case STATE_FOUR:
			tip2 = strings[26];
			break;
		}
		toolItems[index].setToolTipText(tip + tip2);
		toolItems[index].setEnabled(queuedTasks > 0);
	}

	/**
	 * Rows and the play/pause state are refreshed on every call; the text panel and tool tips only
	 * on the first run or when a refresh is pending. Any Throwable is logged, so callers never see
	 * it.
	 */
	public void refreshControls() {
		try {

			for (Iterator<StatsRow> iter = items.iterator(); iter.hasNext();) {
				refreshItem(nextItem(iter));
			}
			onLoaded();
			// Null playback disables both items; otherwise exactly one of play and pause is
			// enabled.
			toolItems[ACTION_PLAY].setEnabled(playback != null && !playback.isPlaying());
			toolItems[ACTION_PAUSE].setEnabled(playback != null && playback.isPlaying());
			if (firstRun == false && needsRefresh == false)
				return;

			int queuedTasks = 0;
			int visitedNodes = 0;
			int processedNodes = 0;
			firstRun = false;
			if (needsRefresh)
				textPanel.refresh();

			updateToolTips(STATE_TWO, queuedTasks);
			updateToolTips(STATE_THREE, visitedNodes);
			updateToolTips(STATE_FOUR, processedNodes);
			needsRefresh = false;
		} catch (Throwable t) {
			LOG.error(t);
		}
	}

	/**
	 * The queued task refreshes the text panel, and the flag makes the next refreshControls call
	 * refresh it again and update the tool tips.
	 */
	public void scheduleRefresh() {
		needsRefresh = true;
		Task.queue(new Task(strings[1]) {
			@Override
			public void execute() {
				textPanel.refresh();
			}
		});
	}

	@Override
	public boolean refresh() throws Exception {
		refreshControls();
		return false;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		MainWindow.instance.record();
		if (event.getSource() instanceof Table)
			return;
		Object data = event.widget.getData();
		if (data instanceof Integer) {
			int id = (Integer) data;
			switch (id) {
			case ACTION_PLAY:
				if (playback != null)
					playback.play();
				break;
			case ACTION_PAUSE:
				if (playback != null)
					playback.pause();
				break;
			case COPY_ACTION:
			case CUT_ACTION:
			case PASTE_ACTION:
				break; // the text panel copies, cuts and pastes (TextPanel.build)
			default:
				this.textPanel.appendLine(strings[29] + id);
			}
			refreshControls();
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		LOG.error(e);
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		onDispose();
	}

	private MenuItem createMenuItem(Menu parent, int id, String string) {
		MenuItem menuItem;
		// ID_ALL yields a separator instead of a push item
		if (id == ID_ALL)
			menuItem = new MenuItem(parent, SWT.SEPARATOR);
		else {
			// Push items carry their id in data and route selection to widgetSelected.
			menuItem = new MenuItem(parent, SWT.PUSH);
			menuItem.setData(new Integer(id));
			menuItem.setText(string);
			menuItem.addSelectionListener(this);
		}
		return menuItem;
	}

	public Menu getMenu() {
		// Built once on first call; later calls return the same menu.
		if (menu == null) {
			menu = new Menu(shell, SWT.POP_UP);
			menu.setData(this.textPanel);
			copyItem = createMenuItem(menu, COPY_ACTION, strings[2]);
			cutItem = createMenuItem(menu, CUT_ACTION, strings[4]);
			pasteItem = createMenuItem(menu, PASTE_ACTION, strings[3]);
		}
		return menu;
	}

	@Override
	public void entryRemoved(Entry session) {
	}

	@Override
	public void entryClosed(Entry session) {

	}

	@Override
	public void entryChanged(Entry s) {
		// Events for other indexes are ignored; the entry is re-read through Entry.get instead of
		// using s.
		if (s.getIndex() == this.index)
			currentSession = Entry.get(index);
	}

	@Override
	public void entryAdded(Entry session) {

	}

	@Override
	public void dataReceived(Connection connection, Channel channel, int code, int position, String data) {

	}

	// Decodes the entries of the string tables
	private static char[] toCharsXor(String string) {
		// Only a one-character input has its character XORed with 0xd; inputs of other lengths
		// come back unchanged.
		char[] chars = string.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0xd;
		return chars;
	}

	/**
	 * Each character is XORed with one of five keys, chosen by its position mod 5; position 7, for
	 * example, gives 7 % 5 = 2 and key 22. The result is interned, so equal results share one
	 * instance.
	 */
	private static String decodeString(final char[] chars) {
		char[] decoded = new char[chars.length];
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 77;
				break;
			case 1:
				key = 1;
				break;
			case 2:
				key = 22;
				break;
			case 3:
				key = 45;
				break;
			default:
				key = 13;
				break;
			}
			decoded[i] = (char) (chars[i] ^ key);
		}
		return new String(decoded).intern();
	}
}
