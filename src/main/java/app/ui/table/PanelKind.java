package app.ui.table;

/** Slot of a filter panel; ALL stands for every panel and is no array index. */
public enum PanelKind
{
	RIGHT(0), LEFT(1), MIDDLE(2), ALL(-1);

	public final int index;

	PanelKind(int index)
	{
		this.index = index;
	}
}
