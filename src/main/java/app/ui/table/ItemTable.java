package app.ui.table;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import ss.library.Library;
import ss.model.CacheManager;
import ss.model.Channel;
import ss.sync.Refreshable;
import ss.x.ui.Events;

/**
 * A filter panel: the distinct artists (LEFT), albums (MIDDLE) or genres (RIGHT), sorted, one per row
 * and each row's text is its value. The library reads the chosen rows as its filter.
 */
public class ItemTable implements Refreshable
{
	private static Color stripe;

	public boolean hidden = false;
	public boolean showMissingItems = true;

	private final Composite parent;
	private final PanelKind kind;
	private int style = SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION;
	private Table table;
	private final Set<String> pending = new TreeSet<String>();
	private List<String> values = new ArrayList<String>();
	private boolean loaded = false, loadedHidden = false, loadedMissing = true;

	public ItemTable(Composite parent, PanelKind kind, CacheManager store)
	{
		this.parent = parent;
		this.kind = kind;
	}

	/** Style of the table; it takes effect when the first getTable() makes the table. */
	public void setStyle(int style)
	{
		this.style = style;
	}

	public Table getTable()
	{
		if (table == null) {
			table = new Table(parent, style | SWT.VIRTUAL);
			table.setData(this);
			final TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(getName());
			column.setWidth(150);
			table.addListener(SWT.Resize, e -> column.setWidth(Math.max(50, table.getClientArea().width)));
			table.addListener(SWT.SetData, e -> show((TableItem) e.item));
			if (Events.instance != null) {
				Events.instance.add(this);
				table.addListener(SWT.Dispose, e -> Events.instance.remove(this));
			}
		}
		return table;
	}

	public String getName()
	{
		switch (kind) {
		case LEFT:
			return "Artist";
		case MIDDLE:
			return "Album";
		case RIGHT:
			return "Genre";
		default:
			return "";
		}
	}

	public void beginUpdate()
	{
		pending.clear();
	}

	public void addValue(String value)
	{
		if (value != null)
			pending.add(value);
	}

	/** Shows the values added since beginUpdate(); chosen values that remain stay chosen. */
	public void endUpdate()
	{
		Table t = getTable();
		Set<String> chosen = new HashSet<String>();
		for (TableItem item : t.getSelection())
			chosen.add(item.getText());
		values = new ArrayList<String>(pending);
		loaded = true;
		t.setItemCount(values.size());
		t.clearAll();
		t.deselectAll();
		for (int i = 0; i < values.size(); i++)
			if (chosen.contains(values.get(i)))
				t.select(i);
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	/** Refills the panel from the library's tracks that the view flags let through. */
	public void reload()
	{
		loadedHidden = hidden;
		loadedMissing = showMissingItems;
		beginUpdate();
		for (Channel track : Library.getInstance().getTracks()) {
			String value = kind == PanelKind.LEFT ? track.artist : kind == PanelKind.MIDDLE ? track.album : track.genre;
			if (value.length() > 0 && !TrackRow.hides(track, hidden, showMissingItems))
				addValue(value);
		}
		endUpdate();
	}

	/** Reloads once the view flags have changed. */
	@Override
	public boolean refresh()
	{
		if (table != null && !table.isDisposed() && (hidden != loadedHidden || showMissingItems != loadedMissing))
			reload();
		return false;
	}

	public static void disposeResources()
	{
		if (stripe != null)
			stripe.dispose();
		stripe = null;
	}

	private void show(TableItem item)
	{
		int i = table.indexOf(item);
		item.setText(values.get(i));
		item.setBackground(i % 2 == 1 ? stripe() : null);
	}

	/** Background of every second row: the list background, a shade darker. */
	private Color stripe()
	{
		if (stripe == null || stripe.isDisposed()) {
			RGB bg = table.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB();
			stripe = new Color(table.getDisplay(), Math.max(0, bg.red - 10), Math.max(0, bg.green - 10), Math.max(0, bg.blue - 6));
		}
		return stripe;
	}
}
