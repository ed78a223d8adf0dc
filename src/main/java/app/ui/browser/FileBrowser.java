package app.ui.browser;

import java.io.File;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class FileBrowser {
	/*
	 * Lets the user pick a file and hands it (null when cancelled) to the selection, a Consumer<File>.
	 * On the UI thread the dialog runs at once: its modal loop keeps the display running, and a caller
	 * that then waits for the selection finds it done. From any other thread the dialog is passed to
	 * the UI thread and open() returns at once, so the caller may wait while the display runs.
	 */
	@SuppressWarnings("unchecked")
	public static void open(Object owner, Object selection) {
		final Consumer<File> result = (Consumer<File>) selection;
		final Display display = owner instanceof Shell ? ((Shell) owner).getDisplay() : Display.getDefault();
		Runnable show = () -> {
			File file = null;
			try {
				Shell parent = owner instanceof Shell ? (Shell) owner : display.getActiveShell();
				Shell shell = parent != null ? parent : new Shell(display);
				try {
					String path = new FileDialog(shell, SWT.OPEN).open();
					if (path != null)
						file = new File(path);
				} finally {
					if (shell != parent)
						shell.dispose();
				}
			} finally {
				result.accept(file);
			}
		};
		if (display.getThread() == Thread.currentThread())
			show.run();
		else
			display.asyncExec(show);
	}
}
