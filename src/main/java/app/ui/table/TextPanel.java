package app.ui.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import ui.images.FontFactory;

/*
 * Titled text panel: a caption line over an editable StyledText that collects appended lines.
 * Both widgets go straight into the parent's grid, so the owner can lay out and decorate the
 * text (menu, key listener) before build().
 */
public class TextPanel {
	// ids of the copy, cut and paste items of the text's context menu
	private static final int COPY = 0x0a, CUT = 0x0b, PASTE = 0x0c;

	private final Label title;
	private final StyledText text;
	private SelectionListener listener;

	public TextPanel(Composite parent) {
		title = new Label(parent, SWT.NONE);
		title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		text = new StyledText(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
	}

	public void setTitle(String caption) {
		title.setText(caption);
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	public StyledText getControl() {
		return text;
	}

	// Sets the fonts, hands text selections to the listener and makes the context menu's copy/cut/paste items work
	public void build() {
		title.setFont(FontFactory.label());
		text.setFont(FontFactory.text());
		if (listener != null)
			text.addSelectionListener(listener);
		Menu menu = text.getMenu();
		if (menu != null)
			for (final MenuItem item : menu.getItems())
				item.addListener(SWT.Selection, e -> edit(item.getData()));
	}

	private void edit(Object id) {
		switch (id instanceof Integer ? (Integer) id : -1) {
		case COPY:
			text.copy();
			break;
		case CUT:
			text.cut();
			break;
		case PASTE:
			text.paste();
			break;
		}
	}

	// Shows the end of the text again
	public void refresh() {
		text.setTopIndex(Math.max(0, text.getLineCount() - 1));
		text.redraw();
	}

	public void appendLine(String line) {
		text.append(line + text.getLineDelimiter());
		refresh();
	}
}
