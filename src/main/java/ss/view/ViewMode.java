/*
 * Holds one shared instance with the list of row listeners. The copy-on-write list lets listeners
 * be added from any thread while another thread walks over the list.
 */
package ss.view;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Event hub for row listeners. */
public class ViewMode
{
	public static ViewMode instance = new ViewMode();

	private final List<RowListener> listeners = new CopyOnWriteArrayList<RowListener>();

	public void addListener(RowListener listener)
	{
		listeners.add(listener);
	}
}
