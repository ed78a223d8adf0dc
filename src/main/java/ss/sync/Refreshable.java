package ss.sync;

/** Entry events that Registry delivers to windows; every method is optional. */
public interface Refreshable
{
	default void onEntryAdded(Entry entry)
	{
	}

	default void onCopyStarted(Entry entry)
	{
	}

	default void onEntryDone(Entry entry)
	{
	}

	default void onEntryPrompt(Entry entry)
	{
	}

	default void onEntryUpdated(Entry entry)
	{
	}

	default void entryAdded(Entry entry)
	{
	}

	default void entryRemoved(Entry entry)
	{
	}

	default void entryChanged(Entry entry)
	{
	}

	default void entrySelected(Entry entry)
	{
	}

	default void entryClosed(Entry entry)
	{
	}

	/** Repaints the window. */
	default boolean refresh() throws Exception
	{
		return false;
	}
}
