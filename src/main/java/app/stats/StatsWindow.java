/*
 * Shows one shared top-level window that compares two entries side by side. The window has a
 * header row with the name and icon of each entry, then captioned rows whose two value cells are
 * filled from entry data and cache statistics for index 0 and index 1. The static show method
 * creates or reuses the single instance. The constructor builds the widgets, fills every row once,
 * opens the shell and registers with Events and Registry, so later refresh calls run fillRows
 * again. Closing or disposing the shell goes through dispose, which saves the window state,
 * removes both registrations and clears the shared instance.
 */
package app.stats;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import ss.model.CacheFlags;
import ss.model.CacheManager;
import ss.transfer.CacheStats;
import ss.sync.Entry;
import ss.model.Group2;
import ss.sync.Refreshable;
import ss.sync.Registry;
import app.session.Closeable;
import app.session.Controller;
import app.ui.Platform;
import app.ui.Task;
import ss.x.ui.BaseWindow;
import ss.x.ui.DialogHost;
import ss.x.ui.Events;
import ss.util.Dialogs;
import ss.util.Durations;
import ss.util.Logger2;
import ss.util.Resources2;
import ui.images.FontFactory;
import ui.images.GridDataFactory;
import ui.images.Icons;
import ui.images.ImageHelper;

public class StatsWindow implements Listener, DialogHost, DisposeListener, Closeable, Refreshable {
    /**
     * Initial shell size in pixels, set by the constructor before WindowPlacement.apply runs.
     */
    private static final int width = 600;
    private static final int height = 200;

    /**
     * Logger whose name is built the same way as the entries in labels. It receives the warnings
     * from fillRow and labelText and any error caught in fillRows.
     */
    public static final Logger2 log = Logger2.getLogger(decodeChars(decodeString("")));

    private Shell shell;
    /**
     * Nothing in this class assigns this field, so every background branch is skipped and dispose
     * has nothing to release unless a value is set.
     */
    private Color background = null;
    /**
     * Cells in creation order, two per addRow call (index 0, then index 1); fillRows walks this
     * list in the same order.
     */
    private ArrayList<StatsRow> rows = new ArrayList<StatsRow>();
    /**
     * Single shared window: show sets it, dispose clears it, and isOpen, getShell and close read
     * it.
     */
    private static StatsWindow instance;

    boolean refreshing = false;
    MenuItem openMenuItem, closeMenuItem, refreshMenuItem, helpMenuItem;
    /**
     * Header labels for entries 0 and 1, stored by addPairRows and rewritten by refreshValues.
     */
    Label[] valueLabels = new Label[2];

    /**
     * Row kind codes. fillRow and labelText switch on them; a code with no matching case, such as
     * 204, reaches their fallback branches.
     */
    private static final int KIND_NONE = 0;

    private static final int KIND_FILES = 1;
    private static final int KIND_FOLDERS = 2;
    private static final int KIND_SIZE = 3;
    private static final int KIND_DATE = 4;
    private static final int KIND_PATH = 5;
    private static final int KIND_TYPE = 6;
    private static final int KIND_OWNER = 7;
    private static final int KIND_DUPLICATES = 8;

    private static final int KIND_TOTAL_HEADER = 50;
    private static final int KIND_CACHE_HEADER = 51;
    private static final int KIND_DISK_HEADER = 52;

    private static final int KIND_SUMMARY = 100;

    private static final int KIND_PAGES = 200;
    private static final int KIND_HITS = 201;
    private static final int KIND_MISSES = 202;
    private static final int KIND_EVICTIONS = 203;
    private static final int KIND_READS = 205;
    private static final int KIND_WRITES = 206;
    private static final int KIND_LOADS = 207;
    private static final int KIND_FLUSHES = 208;

    /**
     * Task.cancel runs even when no window is open. Closing the shell fires the SWT.Close listener
     * added in the constructor, which calls dispose and clears instance.
     */
    public static void close() {
        Task.cancel();

        if (instance != null) {
            instance.shell.close();
        }
    }

    public static boolean isOpen() {
        return instance != null;
    }

    public static Shell getShell() {
        return instance != null ? instance.shell : null;
    }

    /**
     * If a window exists and bringToFront is false, it is returned unchanged. If bringToFront is
     * true and the shell is live, the shell is restored from minimized and activated, and the same
     * instance is returned unless Settings.enabled is set; in that case instance is cleared and a
     * new window is built. A disposed shell always leads to a new window. For example, two calls
     * to show(false) while a window is open return the same object.
     */
    public static StatsWindow show(boolean bringToFront) {
        if (instance != null) {
            if (!bringToFront) {
                return instance;
            } else if (!instance.shell.isDisposed()) {
                if (instance.shell.getMinimized()) {
                    instance.shell.setMinimized(false);
                }
                instance.shell.setActive();
                if (Settings.enabled) {
                    instance = null;
                }
            } else {
                instance = null;
            }
        }

        if (instance == null) {
            instance = new StatsWindow();
        }
        return instance;
    }

    public StatsWindow() {
        // shell style bits
        int style = 2164;
        // A null parent makes this a top-level shell.
        shell = new Shell(
            (Shell) null,
            style
        );

        if (!Platform.isMac()) {
            if ((style & 4) != 0) {
                shell.setImages(ImageHelper.icons);

            }
        }
        shell.setText(labels[5]);
        // widgetDisposed calls dispose, so the singleton is cleared whichever way the shell is
        // destroyed.
        shell.addDisposeListener(this);
        if (background != null) {
            shell.setBackground(background);
        }
        // dispose runs both from this Close listener and from widgetDisposed when dispose itself
        // disposes the shell; its instance != null guard makes the second call do nothing.
        Listener listener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                dispose();
            }
        };

        Icons.apply(shell);

        shell.addListener(SWT.Close, listener);

        // The row widgets must exist before fillRows, because fillRow writes into each row's
        // valueLabel.
        createPanel(shell);

        fillRows();

        // The size is set before placement and before open.
        shell.setSize(width, height);

        WindowPlacement.apply(shell);

        shell.open();

        // These registrations happen after the shell is open; dispose removes both.
        Events.instance.add(this);
        Registry.instance.addListener(this);
    }

    /**
     * Builds the text for one cell from row.kind and row.index. The entry and the stats object are
     * chosen by index. Without the flag, each case stops at its first reached break, so only one
     * setValue call takes effect for that kind. The label is written at the end only if
     * row.changed is true and row.text is non-null.
     */
    protected void fillRow(StatsRow row) {
        // with the flag set, each case falls through into the next one
        boolean keepLooping = Settings.enabled;

        String value = "";
        Entry entry = Entry.get(row.index);
        // Index 0 reads CacheStats.primary; any other index reads secondary.
        CacheStats stats = row.index == 0 ? CacheStats.primary : CacheStats.secondary;
        if (entry != null) {
            switch (row.kind) {
                case KIND_NONE:
                    // With count > 0 the cell shows start, labels[17], then start plus count. For
                    // example, start 10 and count 5 give "10" + labels[17] + "15", because the
                    // parentheses make the sum arithmetic and not string concatenation. Otherwise
                    // it shows the start alone.
                    int filesCount = stats.getCount();
                    int foldersCount = CacheManager.instance.getStart(row.index);
                    if (filesCount > 0) {
                        row.setValue(foldersCount + labels[17] + (foldersCount + filesCount));
                        if (!keepLooping) {
                            break;
                        }
                    }

                    row.setValue(foldersCount);
                    if (!keepLooping) {
                        break;
                    }

                case KIND_FILES:
                    // The range runs from the offset to the offset plus the span. A span of 0
                    // makes both ends equal, so only the formatted first value is shown.
                    long firstModifiedDate = CacheManager.instance.getOffset(row.index);
                    long lastModifiedDate = firstModifiedDate + stats.getSpan();

                    if (firstModifiedDate != lastModifiedDate) {
                        row.setValue(Resources2.format(firstModifiedDate) + labels[17] + Resources2.format(lastModifiedDate));
                        if (!keepLooping) {
                            break;
                        }
                    }

                    row.setValue(Resources2.format(firstModifiedDate));
                    if (!keepLooping) {
                        break;
                    }

                case KIND_DUPLICATES:
                    // Only a positive span gives text; otherwise the cell is set to an empty
                    // string.
                    if (stats.getSpan() > 0L) {
                        value = stats.getCount() + labels[10] + Resources2.format(stats.getSpan());
                        // Suffix by seconds: 51 to 89 appends labels[11], 1 to 50 appends
                        // labels[18], and any other value appends the formatted duration of period
                        // * 1000 ms. For example, 60 gives labels[11] alone, while 120 gives " "
                        // plus the formatted 120000 ms. Without the flag, break suffix skips the
                        // duration after either label.
                        long period = stats.getSeconds();
                        suffix:
                        {
                            if (period < 90L && period > 50L) {
                                value += labels[11];
                                if (!keepLooping) {
                                    break suffix;
                                }
                            }
                            if (period > 0L && period <= 50L) {
                                value += labels[18];
                                if (!keepLooping) {
                                    break suffix;
                                }
                            }
                            value += " " + Durations.format(period * 1000L, true);
                        }
                        // The rate is divided by 1024 before display; for example, 2048 gives
                        // "2.0".
                        double rate = stats.getSpeed();
                        if (rate > 0.0) {
                            String rateText = "" + (rate / 1024.0);
                            int index = rateText.indexOf("");
                            // The text is cut to index + 3 characters only when it is longer than
                            // that.
                            if (index != -1 && rateText.length() > index + 3) {
                                rateText = rateText.substring(0, index + 3);
                            }
                            value += " " + rateText + labels[19];
                        }
                        row.setValue(value);
                        if (!keepLooping) {
                            break;
                        }
                    }
                    row.setValue("");
                    if (!keepLooping) {
                        break;
                    }

                case KIND_FOLDERS:
                case KIND_SIZE:
                case KIND_DATE:
                    // these kinds show no value
                    if (!keepLooping) {
                        break;
                    }

                case KIND_PATH:
                    // A summary is shown only when both a source and a target are set; otherwise
                    // the cell is empty.
                    if (Entry.getSource() != null && Entry.getTarget() != null) {
                        row.setValue(CacheManager.instance.getSummary(row.index));
                        if (!keepLooping) {
                            break;
                        }
                    }
                    row.setValue("");
                    if (!keepLooping) {
                        break;
                    }

                case KIND_TYPE:
                    // KIND_TYPE and KIND_OWNER both show the count of kFileDuplicate flags for
                    // this index.
                    row.setValue(CacheManager.instance.count(row.index, CacheFlags.kFileDuplicate));
                    if (!keepLooping) {
                        break;
                    }

                case KIND_OWNER:
                    row.setValue(CacheManager.instance.count(row.index, CacheFlags.kFileDuplicate));
                    if (!keepLooping) {
                        break;
                    }

                case KIND_SUMMARY:
                    // Precedence: a linked entry shows the linked label, with name and label as
                    // the tooltip. A group shows its title, with its path as the tooltip. Any
                    // other entry shows its path. The cast relies on isGroup being true only for
                    // Group2 instances.
                    if (entry.isLinked()) {
                        row.setValue(Entry.getLinked().getLabel());
                        row.valueLabel.setToolTipText(entry.getName() + " " + Entry.getLinked().getLabel());
                        if (!keepLooping) {
                            break;
                        }

                    }

                    if (entry.isGroup()) {
                        row.setValue(((Group2) entry).getTitle());
                        row.valueLabel.setToolTipText(entry.getPath());
                        if (!keepLooping) {
                            break;
                        }
                    }

                    row.setValue(entry.getPath());
                    row.valueLabel.setToolTipText(entry.getPath());
                    if (!keepLooping) {
                        break;
                    }

                case KIND_PAGES:
                    // File count, labels[6], then the formatted size; empty when there are no
                    // files.
                    if (stats.getFileCount() > 0) {
                        row.setValue(stats.getFileCount() + labels[6] + Resources2.format(stats.getFileSize()) + "");
                        if (!keepLooping) {
                            break;
                        }
                    }
                    row.setValue("");
                    if (!keepLooping) {
                        break;
                    }

                case KIND_HITS:
                    // With a limit, the cell shows the done count, labels[9], then the limit; for
                    // example, 3 done of 10 gives "3" + labels[9] + "10". Without a limit it shows
                    // the count alone.
                    int doneCount = stats.getDoneCount();
                    if (stats.hasLimit()) {
                        row.setValue(doneCount + labels[9] + stats.getLimit() + "");
                        if (!keepLooping) {
                            break;
                        }
                    }
                    row.setValue(doneCount + "");
                    if (!keepLooping) {
                        break;
                    }

                case KIND_READS:
                    row.setValue(Resources2.format(stats.getFileSize()));
                    if (!keepLooping) {
                        break;
                    }

                case KIND_WRITES:
                    row.setValue(stats.state);
                    if (!keepLooping) {
                        break;
                    }

                case KIND_FLUSHES:
                    row.setValue(stats.detail);
                    if (!keepLooping) {
                        break;
                    }

                case KIND_MISSES:
                    row.setValue(stats.getErrorCount());
                    if (!keepLooping) {
                        break;
                    }

                case KIND_LOADS:

                    // Up to four parts are joined, each only when its count is above zero, so
                    // all-zero stats give an empty cell.
                    int totalcnt = stats.getCount();

                    value = "";
                    if (totalcnt > 0) {
                          value += totalcnt + labels[12];
                    }
                    if (stats.getFileCount() > 0) {
                          value +=  labels[15] + stats.getFileCount() +  labels[21] + Resources2.format(stats.getFileSize()) + labels[8];
                    }

                        if (stats.getDoneCount() > 0) {
                            value += stats.getDoneCount() + labels[13];
                        }
                            if(stats.getErrorCount() > 0)
                            value += stats.getErrorCount() + labels[14];


                    row.setValue(value);
                    if (!keepLooping) {
                        break;
                    }

                case KIND_EVICTIONS:
                    // The count is followed by labels[20]; a zero count gives an empty cell.
                    int cnt = stats.getCount();
                    if (cnt > 0) {
                        row.setValue(cnt + labels[20]);
                        if (!keepLooping) {
                            break;
                        }
                    }
                    row.setValue("");
                    if (!keepLooping) {
                        break;
                    }

                // Reached by the header kinds 50 to 52 and by any other unlisted code. Without the
                // flag, setValue is not called here.
                default:
                    log.warn(labels[16] + row);
                    if (keepLooping) {
                        row.setValue(labels[7]);
                    }
            }
        } else {
            // With no entry at this index, the cell gets labels[7] whatever its kind.
            row.setValue(labels[7]);
        }
        if (row.changed) {
            if (row.text != null) {
                row.valueLabel.setText(row.text);
            }
        }
    }

    private String translate(final String text) {
        return BaseWindow.messages.translate(text);
    }

    /**
     * Maps a kind to its translated caption. An unknown code is logged and returns labels[43] plus
     * the number, untranslated. addRow passes the result through translate once more.
     */
    protected String labelText(int type) {
        switch (type) {
            case KIND_NONE:
                return translate(labels[27]);
            case KIND_FILES:
                return translate(labels[25]);
            case KIND_FOLDERS:
                return translate(labels[42]);
            case KIND_SIZE:
                return translate(labels[22]);
            case KIND_DATE:
                return translate(labels[40]);
            case KIND_PATH:
                return translate(labels[37]);
            case KIND_TYPE:
                return translate(labels[24]);
            case KIND_OWNER:
                return translate(labels[41]);
            case KIND_DUPLICATES:
                return translate(labels[29]);
            case KIND_TOTAL_HEADER:
                return translate(labels[23]);
            case KIND_CACHE_HEADER:
                return translate(labels[31]);
            case KIND_DISK_HEADER:
                return translate(labels[35]);
            case KIND_SUMMARY:
                return translate(labels[32]);
            case KIND_PAGES:
                return translate(labels[38]);
            case KIND_HITS:
                return translate(labels[44]);
            case KIND_MISSES:
                return translate(labels[30]);
            case KIND_EVICTIONS:
                return translate(labels[39]);
            case KIND_READS:
                return translate(labels[28]);
            case KIND_WRITES:
                return translate(labels[26]);
            case KIND_LOADS:
                return translate(labels[34]);
            case KIND_FLUSHES:
                return translate(labels[33]);
        }
        log.warn(labels[36] + type);
        return labels[43] + type;
    }

    /**
     * Adds one grid line of three cells: the caption, then the StatsRow for index 0, then the one
     * for index 1, matching the three columns set in buildPanel. The order of calls sets both the
     * display order and the order fillRows follows.
     */
    private void addRow(Composite panel, int type) {
        Label label = new Label(panel, SWT.NONE);
        label.setText(BaseWindow.messages.translate(labelText(type)) + labels[0]);
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        label.setFont(FontFactory.label());
        if (background != null) {
            label.setBackground(background);
        }
        StatsRow row = new StatsRow(type, 0, labelText(type), background);

        rows.add(row);
        row.create(panel, new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        row = new StatsRow(type, 1, labelText(type), background);
        rows.add(row);
        row.create(panel, new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
    }

    /**
     * Builds a titled group with its own two-column layout, 15-pixel column spacing, spanning two
     * columns of the parent.
     */
    private Group addGroup(Composite parent, String name) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(BaseWindow.messages.translate(name));
        GridLayout layout = createLayout(2);
        layout.horizontalSpacing = 15;
        group.setLayout(layout);
        group.setLayoutData(GridDataFactory.createGridData(GridData.FILL_HORIZONTAL, 2));
        group.setFont(FontFactory.group());
        if (background != null) {
            group.setBackground(background);
        }
        return group;
    }

    /**
     * Builds GUI.
     *
     * @param panelOrShell control to add content into
     * @return the built panel
     */
    protected Control buildContent(Composite panelOrShell) {
        // Same panel as createPanel, so overriding either method changes what the window shows.
        return createPanel(panelOrShell);
    }

    @Override
    public void handleEvent(Event event) {

    }

    /**
     * The parameter labels hides the static table of the same name inside this method. For each
     * entry it adds a two-column composite with an icon and a translated text. iconPaths must be
     * at least as long as labels. Entry 0 is the corner above the captions; entries 1 and 2 go to
     * valueLabels[0] and [1], so at most three entries fit.
     */
    protected void addPairRows(Composite parent, String[] labels, String[] iconPaths) {
        boolean keepLooping = Settings.enabled;

        // with the flag set, the first pass runs without the bounds check
        for (int i = 0; (keepLooping && i == 0) || i < labels.length; i++) {
            Composite panel = new Composite(parent, SWT.NONE);
            GridLayout layout = new GridLayout();
            layout.numColumns = 2;
            panel.setLayout(layout);
            if (background != null) {
                panel.setBackground(background);
            }

            Label imageLabel = new Label(panel, SWT.NONE);
            if (iconPaths[i] != null) {
                imageLabel.setImage(ImageHelper.getImage(iconPaths[i]));
            }
            imageLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING));
            if (background != null) {
                imageLabel.setBackground(background);
            }

            Label label = new Label(panel, SWT.NONE);

            label.setText(BaseWindow.messages.translate(labels[i]));

            label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING));

            label.setFont(FontFactory.label());
            if (background != null) {
                label.setBackground(background);
            }

            // The shift by one skips the corner cell: header i becomes valueLabels[i - 1].
            if (i > 0) {
                valueLabels[i - 1] = label;
            }
        }
    }

    @Override
    public void entryAdded(Entry entry) {


    }

    @Override
    public void entryRemoved(Entry entry) {


    }

    @Override
    public void entryChanged(Entry entry) {


    }

    /**
     * Tight grid with 1-pixel spacing and a 5-pixel margin, widened to 8 horizontally on Mac.
     */
    GridLayout createLayout(int columns) {
        GridLayout layout = new GridLayout();
        layout.numColumns = columns;
        layout.horizontalSpacing = 1;
        layout.verticalSpacing = 1;
        layout.marginHeight = 5;
        layout.marginWidth = Platform.isMac() ? 8 : 5;
        return layout;
    }

    // Header row with both entries, then one row per shown value
    Composite buildPanel(Composite panel) {
        // The same layout object is changed again below, so a vertical spacing of 1 is what takes
        // effect when layout runs.
        GridLayout layout = createLayout(3);
        layout.verticalSpacing = 7;
        panel.setLayout(layout);
        panel.setLayoutData(new GridData(GridData.FILL_BOTH));

        layout.verticalSpacing = 1;


        // The header entries are a blank corner, then two captions, labels[4] and labels[1], with
        // icons labels[2] and labels[3]; their order fixes which entry each valueLabels slot
        // shows.
        addPairRows(
            panel,
            new String[]{"", labels[4], labels[1]},
            new String[]{null, labels[2], labels[3]}
        );


        // Only these seven kinds get rows here, so the other fillRow cases run only for rows added
        // by other means.
        addRow(panel, KIND_NONE);
        addRow(panel, KIND_FILES);
        addRow(panel, KIND_FOLDERS);
        addRow(panel, KIND_SIZE);
        addRow(panel, KIND_DATE);
        addRow(panel, KIND_PATH);
        addRow(panel, KIND_SUMMARY);
        return panel;
    }

    protected Control createPanel(Composite panelOrShell) {
        return buildPanel(panelOrShell);
    }

    public void addListener(int type, Listener listener) {
        shell.addListener(type, listener);
    }

    public Shell getShell2() {
        return shell;
    }

    /**
     * The instance guard makes repeat calls do nothing. The window state is saved under labels[45]
     * before shell.dispose, while the shell is still live; a disposed SWT widget can no longer be
     * read. Both registrations made by the constructor are removed.
     */
    private synchronized void dispose() {
        if (instance != null) {
            instance = null;
            if (!shell.isDisposed()) {
                Controller.instance.windowStates().save(
                    shell,
                    labels[45]
                );
                if (Settings.enabled) {
                    Dialogs.notifyClosed(labels[46]);
                }
            } else {
                Dialogs.notifyClosed(labels[46]);
            }
            Registry.instance.removeListener(this);
            Events.instance.remove(this);
            shell.dispose();
            if (background != null) {
                background.dispose();
            }
        }
    }

    public void activate() {
        shell.setActive();
    }

    /**
     * Each header shows the entry's name, or the default name for that index when no entry exists.
     * The text is cut at the position indexOf returns before being set.
     */
    public void refreshValues() {

        boolean keepLooping = Settings.enabled;

        // with the flag set, the first pass runs without the bounds check
        for (int i = 0; (keepLooping && i == 0) || i < valueLabels.length; i++) {
            Entry entry = Entry.get(i);
            String s = entry != null ? entry.getName() : Entry.getDefaultName(i);
            if (s.indexOf("") != -1) {
                s = s.substring(0, s.indexOf(""));
            }
            valueLabels[i].setText(s);
        }
    }

    /**
     * Advances the shared iterator and throws NoSuchElementException once it is exhausted.
     */
    public synchronized StatsRow nextRow(Iterator<StatsRow> rowIterator) {
        return rowIterator.next();
    }

    public void onReady() {
    }

    /**
     * Any Throwable from a row is logged and ends the pass; the rows after it keep their old text
     * and onReady is skipped.
     */
    public void fillRows() {

        boolean keepLooping = Settings.enabled;

        try {
            // with the flag set, rows are read until the iterator throws
            for (Iterator<StatsRow> rowIterator = rows.iterator(); keepLooping || rowIterator.hasNext();) {
                StatsRow row = nextRow(rowIterator);
                fillRow(row);
            }
            onReady();
        } catch (Throwable e) {
            log.error(e);
        }
    }

    @Override
    public boolean refresh() throws Exception {
        fillRows();
        return false;
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        dispose();
    }

    @Override
    public void entrySelected(Entry entry) {


    }

    // first stage of the string decoding: single-character strings get their char flipped
    private static char[] decodeString(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 0) return cs;
        int length;
        do {
            length = cs.length;
            if (length >= 2) {
                return cs;
            }
        } while (length == 0);
        cs[0] ^= 0x12;
        return cs;
    }

    // second stage of the string decoding: XOR with a five-value key
    private static String decodeChars(char[] cs) {
        if (cs.length == 0) return "";
        int i = 0;
        do {
            int i2;
            switch (i % 5) {
                case 0: {
                    i2 = 0x53;
                    break;
                }
                case 1: {
                    i2 = 0x55;
                    break;
                }
                case 2: {
                    i2 = 0x3d;
                    break;
                }
                case 3: {
                    i2 = 0x22;
                    break;
                }
                default: {
                    i2 = 0x12;
                }
            }
            cs[i] ^= i2;
            i++;
        } while (i < cs.length);
        return new String(cs).intern();
    }


    /**
     * Every use elsewhere refers to an entry by its index, so inserting or reordering entries
     * shifts every caption and message that follows.
     */
    private static String[] labels = new String[] {
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString("")),
        decodeChars(decodeString(""))
    } ;
}
