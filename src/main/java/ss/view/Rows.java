package ss.view;

/** A loaded page of rows. */
public class Rows
{
	public boolean isValid()
	{
		return true;
	}
}
