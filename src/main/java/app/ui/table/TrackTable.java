/*
 * rows holds one TrackRow for each library track the table knows about, and byTrack finds a row by
 * its track. shown is the sorted subset that the view flags let through, and each shown row's
 * index is its table item index. rebuild() recomputes shown and all indexes, resets the item
 * count, refills each item and restores the selection by row. refresh(Channel) repaints a single
 * item, or rebuilds when that track's hidden state flips. The Events pump calls refresh(), and
 * column resize or move events write the layout back into the settings.
 */
package app.ui.table;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import app.session.Settings;
import app.ui.MainWindow;
import ss.library.Library;
import ss.model.CacheFlags;
import ss.model.Channel;
import ss.sync.Refreshable;
import ss.ui.dnd.DragData;
import ss.ui.layout.LayoutState;
import ss.x.ui.Events;

/**
 * The main track table. Rows are the tracks that the library contains (update() keeps them so; the
 * library's contains() applies the filter panels), in their natural order; the table shows those that
 * the view flags (hidden, showMissing) let through. Files dropped on the table go to MainWindow.addDragged().
 */
public class TrackTable implements Refreshable
{
	/**
	 * NAMES and WIDTHS are parallel; setColumns() matches requested names against NAMES ignoring
	 * case, and cell() switches on these exact strings.
	 */
	private static final String[] NAMES = { "Name", "Artist", "Album", "Genre", "Size", "State" };
	private static final int[] WIDTHS = { 240, 150, 150, 100, 70, 80 };

	public boolean hidden = false;
	public boolean showMissing = true;

	private final Table table;
	private final List<TrackRow> rows = new ArrayList<TrackRow>();
	private final Map<Channel, TrackRow> byTrack = new HashMap<Channel, TrackRow>();
	private final List<TrackRow> shown = new ArrayList<TrackRow>();
	/**
	 * This starts empty, and setColumns() never ends with an empty list, so the first call always
	 * counts as a change and builds the columns.
	 */
	private String[] columns = {};
	private Channel current;
	/**
	 * These are the view flags in force at the last rebuild(); refresh() compares them with hidden
	 * and showMissing.
	 */
	private boolean shownHidden = false, shownMissing = true;

	public TrackTable(LayoutState layout, Composite parent)
	{
		table = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setData(this);

		DropTarget target = new DropTarget(table, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
		target.setTransfer(FileTransfer.getInstance());
		target.addDropListener(new DropTargetAdapter() {
			@Override
			public void dragEnter(DropTargetEvent e)
			{
				// A default drop becomes a copy.
				if (e.detail == DND.DROP_DEFAULT)
					e.detail = DND.DROP_COPY;
			}

			@Override
			public void drop(DropTargetEvent e)
			{
				// FileTransfer delivers an array of path strings, and anything else is ignored.
				if (!(e.data instanceof String[]))
					return;
				String[] paths = (String[]) e.data;
				File[] files = new File[paths.length];
				for (int i = 0; i < paths.length; i++)
					files[i] = new File(paths[i]);
				try {
					MainWindow.instance.addDragged(new DragData(files));
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
			}
		});

		// The table registers with the Events pump and leaves it when disposed.
		if (Events.instance != null) {
			Events.instance.add(this);
			table.addListener(SWT.Dispose, e -> Events.instance.remove(this));
		}
	}

	public void setName(String name)
	{
		table.setData("name", name);
	}

	/** Columns as the settings list them, or all columns when the settings name none of them. */
	public void createColumns()
	{
		Settings s = Settings.getInstance();
		setColumns(s.getColumns(), s.getColumnWidths(), s.getColumnOrder());
	}

	public boolean setColumns(String[] names, int[] widths, int[] order)
	{
		List<String> next = new ArrayList<String>();
		List<Integer> nextWidths = new ArrayList<Integer>();
		// Requested names are taken in their given order; unknown names and repeats are dropped,
		// and each width comes from the same index i, falling back to the default when missing or
		// not positive. For example, {"genre","Foo","Name"} with widths {90,50,0} gives Genre 90
		// and Name 240.
		for (int i = 0; names != null && i < names.length; i++) {
			for (int k = 0; k < NAMES.length; k++) {
				if (NAMES[k].equalsIgnoreCase(names[i]) && !next.contains(NAMES[k])) {
					next.add(NAMES[k]);
					nextWidths.add(widths != null && i < widths.length && widths[i] > 0 ? widths[i] : WIDTHS[k]);
				}
			}
		}
		if (next.isEmpty()) {
			next = Arrays.asList(NAMES);
			for (int w : WIDTHS)
				nextWidths.add(w);
		}
		// The change test compares names in order, so a reordered list counts as a change and
		// recreates the columns.
		boolean changed = !Arrays.equals(columns, next.toArray());
		if (changed) {
			for (TableColumn c : table.getColumns())
				c.dispose();
			columns = next.toArray(new String[0]);
			for (String name : columns) {
				TableColumn c = new TableColumn(table, SWT.LEFT);
				c.setText(name);
				c.setMoveable(true);
				c.addListener(SWT.Resize, e -> storeLayout());
				c.addListener(SWT.Move, e -> storeLayout());
			}
		}
		// Widths are applied even when the columns are kept.
		for (int i = 0; i < columns.length; i++)
			table.getColumn(i).setWidth(nextWidths.get(i));
		if (order != null && order.length == columns.length) {
			try {
				table.setColumnOrder(order);
			} catch (IllegalArgumentException e) {
				// not an order of these columns: keep the current one
			}
		}
		// A rebuild is needed after a column change, since every item's texts follow the columns.
		if (changed)
			rebuild();
		return changed;
	}

	public Table getTable()
	{
		return table;
	}

	public List<TrackRow> getRows()
	{
		return rows;
	}

	public Channel[] getSelectedTracks()
	{
		TableItem[] items = table.getSelection();
		Channel[] tracks = new Channel[items.length];
		for (int i = 0; i < items.length; i++)
			tracks[i] = ((TrackRow) items[i].getData()).track;
		return tracks;
	}

	public Channel[] getAllTracks()
	{
		// Only shown rows are returned, in table order.
		Channel[] tracks = new Channel[shown.size()];
		for (int i = 0; i < tracks.length; i++)
			tracks[i] = shown.get(i).track;
		return tracks;
	}

	public TableItem itemFor(TrackRow row)
	{
		// Rows that are not shown have index -1 and give null.
		return row.index >= 0 && row.index < table.getItemCount() ? table.getItem(row.index) : null;
	}

	public int getRowCount()
	{
		return table.getItemCount();
	}

	public TrackRow findRow(Comparable key)
	{
		// The map is keyed by Channel, so a key that is not a stored track gives null.
		return byTrack.get(key);
	}

	public int getVisibleCount()
	{
		return shown.size();
	}

	public TrackRow getRow(int index)
	{
		// The index counts shown rows only; an index out of range throws.
		return shown.get(index);
	}

	/** Marks the track that is playing; null clears the mark. */
	public void setCurrent(Channel track)
	{
		// Both the previous and the new row are repainted, so the highlight moves and never stays
		// on two rows.
		Channel previous = current;
		current = track;
		if (previous != null)
			refresh(previous);
		if (track != null)
			refresh(track);
	}

	public void refresh(Channel track)
	{
		TrackRow row = byTrack.get(track);
		if (row == null)
			return;
		// When the flags now hide or reveal the row, the indexes of other rows shift, so the whole
		// table is rebuilt; otherwise, a shown row is repainted in place.
		if (TrackRow.hides(track, hidden, showMissing) != row.hidden)
			rebuild();
		else if (row.index >= 0)
			fill(table.getItem(row.index), row);
	}

	/** Adds rows for library tracks without one, refreshes the others, removes those the library dropped. */
	public void update(Channel[] tracks)
	{
		if (tracks == null)
			return;
		boolean changed = false;
		Library library = Library.getInstance();
		for (Channel track : tracks) {
			TrackRow row = byTrack.get(track);
			// Library membership decides; a track outside the library that has no row is ignored.
			if (library.contains(track)) {
				if (row == null) {
					row = new TrackRow(track);
					rows.add(row);
					byTrack.put(track, row);
					changed = true;
				}
			} else if (row != null) {
				rows.remove(row);
				byTrack.remove(track);
				changed = true;
			}
		}
		// One rebuild covers all additions and removals; with none, each track is refreshed, and
		// such a refresh may still rebuild.
		if (changed) {
			rebuild();
		} else {
			for (Channel track : tracks)
				refresh(track);
		}
	}

	/** Re-applies the view flags once they have changed. */
	@Override
	public boolean refresh()
	{
		if (!table.isDisposed() && (hidden != shownHidden || showMissing != shownMissing))
			rebuild();
		return false;
	}

	/** Sorts the rows and shows those that the view flags let through. */
	private void rebuild()
	{
		shownHidden = hidden;
		shownMissing = showMissing;
		// The selection is kept by TrackRow rather than by position, so it survives the new sort
		// and filtering.
		Set<TrackRow> selected = new HashSet<TrackRow>();
		for (TableItem item : table.getSelection())
			selected.add((TrackRow) item.getData());

		// Rows are sorted by the tracks' compareTo.
		rows.sort((a, b) -> a.track.compareTo(b.track));
		shown.clear();
		for (TrackRow row : rows) {
			row.hidden = TrackRow.hides(row.track, hidden, showMissing);
			row.index = -1;
			if (row.hidden)
				continue;
			row.index = shown.size();
			shown.add(row);
		}

		// Redraw is turned off during the bulk update so the table paints once.
		table.setRedraw(false);
		table.deselectAll();
		// The item count now equals shown.size(), which makes each row.index a valid item index.
		table.setItemCount(shown.size());
		for (TrackRow row : shown) {
			fill(table.getItem(row.index), row);
			if (selected.contains(row))
				table.select(row.index);
		}
		table.setRedraw(true);
	}

	/** Keeps the columns, their widths and their order in the settings' layout, which the settings save. */
	private void storeLayout()
	{
		LayoutState layout = Settings.getInstance().layoutState;
		// This returns early while the table's column count and the column list differ, as while
		// setColumns() disposes and recreates columns.
		if (layout == null || table.getColumnCount() != columns.length)
			return;
		int[] widths = new int[columns.length];
		for (int i = 0; i < widths.length; i++)
			widths[i] = table.getColumn(i).getWidth();
		// The array is cloned so a later setColumns() does not change the stored layout.
		layout.columns = columns.clone();
		layout.widths = widths;
		layout.order = table.getColumnOrder();
	}

	private void fill(TableItem item, TrackRow row)
	{
		item.setData(row);
		for (int i = 0; i < columns.length; i++)
			item.setText(i, cell(row.track, columns[i]));
		// The current track is matched by identity and gets the info background; other rows get
		// the default.
		item.setBackground(row.track == current ? table.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND) : null);
	}

	private static String cell(Channel track, String column)
	{
		switch (column) {
		case "Artist":
			return track.artist;
		case "Album":
			return track.album;
		case "Genre":
			return track.genre;
		case "Size":
			// The size is rounded up to kilobytes: 1025 bytes gives (1025+1023)/1024 = 2 KB, and a
			// size of zero or less shows nothing.
			return track.getSize() > 0 ? (track.getSize() + 1023) / 1024 + " KB" : "";
		case "State":
			return state(track);
		default:
			// "Name", and any other column, shows String.valueOf(track).
			return String.valueOf(track);
		}
	}

	private static String state(Channel track)
	{
		// The first flag that matches wins, so copy states take precedence over Missing and Trash.
		if (track.hasFlag(CacheFlags.kCopyInProgress))
			return "Copying";
		if (track.hasFlag(CacheFlags.kCopyError))
			return "Failed";
		if (track.hasFlag(CacheFlags.kCopySuccess))
			return "Copied";
		if (track.hasFlag(CacheFlags.kCopySkipped))
			return "Skipped";
		if (track.hasFlag(CacheFlags.kNotFound))
			return "Missing";
		if (track.hasFlag(CacheFlags.kInTrash))
			return "Trash";
		return "";
	}
}
