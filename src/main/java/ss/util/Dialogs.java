/*
 * Wraps SWT message boxes and a small modal choice dialog. The overloads without a shell show
 * nothing and only write to the log. Message boxes go through open(), which borrows a temporary
 * shell when none is given and disposes it afterwards.
 */
package ss.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class Dialogs
{
	private static final Logger2 log = Logger2.getLogger(Dialogs.class.getName());

	/**
	 * Without a shell the message is only logged as a warning, not shown.
	 */
	public static void showError(String msg)
	{
		log.warn(msg);
	}

	public static void showError(Shell shell, String title, String msg)
	{
		show(shell, SWT.ICON_ERROR, title, msg);
	}

	public static void trace(String msg)
	{
		log.log(msg);
	}

	public static void showException(String msg, Throwable t)
	{
		log.logError(t, msg);
	}

	public static void notifyClosed(String name)
	{
		log.log("closed: " + name);
	}

	public static void show(String msg)
	{
		log.log(msg);
	}

	public static boolean confirm(Shell shell, String title, String msg, boolean cancel)
	{
		// Cancel is offered on request, but any answer except Yes, Cancel included, returns false.
		int style = SWT.ICON_QUESTION | SWT.YES | SWT.NO | (cancel ? SWT.CANCEL : 0);
		return open(shell, style, title, msg) == SWT.YES;
	}

	public static void showMessage(Shell shell, String msg)
	{
		show(shell, SWT.ICON_INFORMATION, "", msg);
	}

	public static void showInfo(Shell shell, String title, String msg)
	{
		show(shell, SWT.ICON_INFORMATION, title, msg);
	}

	public static void show(Shell shell, int icon, String title, String msg)
	{
		open(shell, icon | SWT.OK, title, msg);
	}

	public static int choose(Shell shell, String title, String msg, String[] choices, int defaultChoice)
	{
		final Shell dialog = new Shell(shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		dialog.setText(title);
		// One equal-width column per choice puts the buttons in a row, with at least one column
		// when there are no choices.
		dialog.setLayout(new GridLayout(Math.max(1, choices.length), true));
		Label label = new Label(dialog, SWT.WRAP);
		label.setText(msg);
		// The message label spans every column, above the buttons.
		label.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.FILL, true, true, Math.max(1, choices.length), 1));
		// An array lets the button listeners store the chosen index; closing the dialog without a
		// button keeps defaultChoice.
		final int[] result = { defaultChoice };
		for (int i = 0; i < choices.length; i++) {
			final int index = i;
			Button b = new Button(dialog, SWT.PUSH);
			b.setText(choices[i]);
			b.addListener(SWT.Selection, e -> {
				result[0] = index;
				dialog.close();
			});
			if (i == defaultChoice)
				dialog.setDefaultButton(b);
		}
		dialog.pack();
		Display display = dialog.getDisplay();
		dialog.open();
		// This nested event loop blocks the caller until the dialog is disposed, then the index is
		// returned.
		while (!dialog.isDisposed())
			if (!display.readAndDispatch())
				display.sleep();
		return result[0];
	}

	private static int open(Shell shell, int style, String title, String msg)
	{
		// Only a shell made here is disposed in the finally block; a caller's shell stays open.
		Shell parent = shell != null ? shell : new Shell(Display.getDefault());
		try {
			MessageBox box = new MessageBox(parent, style);
			// A null title or message is shown as empty text.
			box.setText(title == null ? "" : title);
			box.setMessage(msg == null ? "" : msg);
			return box.open();
		} finally {
			if (parent != shell)
				parent.dispose();
		}
	}
}
