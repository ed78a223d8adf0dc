package app.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/*
 * Path display field: a read-only, multi-line Text in a Composite (SWT refuses subclasses of Text).
 * Of the given style it keeps WRAP, BORDER and LEFT.
 */
public class PathTextField extends Composite {
	private final Text text;

	public PathTextField(Composite parent, int style) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		text = new Text(this, (style & (SWT.WRAP | SWT.BORDER | SWT.LEFT)) | SWT.MULTI | SWT.READ_ONLY);
	}

	public void setText(String path) {
		text.setText(path);
	}
}
