package app.parser;

/** Text helpers of the library-file parsers. */
public class Settings
{
    private static final String[][] NAMED = { { "&lt;", "&#60;" }, { "&gt;", "&#62;" },
            { "&quot;", "&#34;" }, { "&apos;", "&#39;" }, { "&amp;", "&#38;" } };

    /** Turns the named XML entities into numeric ones, so that one pass decodes them all. */
    public static String normalize(String s)
    {
        for (String[] n : NAMED)
        {
            s = s.replace(n[0], n[1]);
        }
        return s;
    }
}
