/*
 * Keeps the target endpoint's recent log lines, taking appends from any thread and dropping the
 * oldest past the cap.
 */
package ss.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The upload endpoint's log: the latest lines, appended from any thread. */
public class LogSink extends Entry
{
	static final int MAX_LINES = 500;

	public int debugCount;
	public int actionCount;
	public int errorCount;
	private final List<Object> queue = Collections.synchronizedList(new ArrayList<Object>());

	public void append(Object line)
	{
		synchronized (queue) {
			queue.add(line);
			// The size check runs inside the same lock as the add, so at 500 lines the 501st add
			// removes index 0.
			if (queue.size() > MAX_LINES)
				queue.remove(0);
		}
	}

	public List<Object> getQueue()
	{
		return queue;
	}
}
