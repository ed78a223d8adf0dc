package ss.view;

/** One element of an updated row list (RowListener.onListUpdated). */
public class RowItem
{
}
