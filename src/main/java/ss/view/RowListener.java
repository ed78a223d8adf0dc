package ss.view;

import java.util.List;

/** Row and page notifications from ViewMode. */
public interface RowListener
{
	void onRowsLoaded(Rows[] pages);

	void onListUpdated(List<RowItem> items);
}
