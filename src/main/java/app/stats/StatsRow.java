package app.stats;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ui.images.FontFactory;

/**
 * One caption/value row of the statistics and viewer windows: `kind` says what is shown, `index` for
 * which endpoint; the window copies `text` into `valueLabel` when `changed` is set.
 */
class StatsRow {
    int kind;
    int index;
    Label valueLabel;
    boolean changed;
    String text;
    private final String caption;
    private final Color background;

    StatsRow(int kind, int index, String caption, Color background) {
        this.kind = kind;
        this.index = index;
        this.caption = caption;
        this.background = background;
    }

    void create(Composite parent, GridData data) {
        // room for values set after the first layout
        data.widthHint = 180;
        valueLabel = new Label(parent, SWT.NONE);
        valueLabel.setLayoutData(data);
        valueLabel.setFont(FontFactory.getValueFont());
        if (background != null) {
            valueLabel.setBackground(background);
        }
    }

    // Keeps the value as text; changed tells whether it differs from the last one
    void setValue(Object value) {
        String s = value == null ? "" : String.valueOf(value);
        changed = !s.equals(text);
        text = s;
    }

    @Override
    public String toString() {
        return caption + " (" + kind + "/" + index + ")";
    }
}
