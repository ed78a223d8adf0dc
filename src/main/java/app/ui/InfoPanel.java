package app.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

import app.session.Controller;
import app.ui.table.TrackTable;
import ss.sync.Refreshable;
import ss.x.ui.StatusPanel;

/**
 * The information strip below the track table: the track counts on the first line, the trial state
 * and the upload/download states on the second. The Events pump keeps it current.
 */
public class InfoPanel extends StatusPanel implements Refreshable
{
	public InfoPanel(Controller controller, GridData layoutData)
	{
		super(MainWindow.instance.shell, SWT.BORDER);
		setLayoutData(layoutData);
		loadBackground("info.png");
		setLine(0, "");
		setLine(1, "");
		refresh();
	}

	@Override
	public boolean refresh()
	{
		MainWindow w = MainWindow.instance;
		if (isDisposed() || w == null || w.trackTable == null)
			return false;
		TrackTable tracks = w.trackTable;
		String first = tracks.getVisibleCount() + " tracks shown, " + tracks.getTable().getSelectionCount() + " selected";
		String second = (w.isTrialMode() ? "Trial mode, " + w.getRemainingDays() + " days left.  " : "")
				+ (w.getUploadStatus() + " " + w.getDownloadStatus()).trim();
		if (setLine(0, first) | setLine(1, second))
			redraw();
		return false;
	}

	public void close()
	{
		disposeBackground();
		dispose();
	}
}
