package ss.x.ui;

/** A shell or control that can re-apply its fonts after a font change. */
public interface CloseableShell
{
	void resetFont();

	default void updateFonts()
	{
		resetFont();
	}
}
