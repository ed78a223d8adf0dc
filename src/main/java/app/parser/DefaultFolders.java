package app.parser;

import java.io.File;

import app.session.Settings;

/** Default places of the library file and of the endpoint folders. */
public class DefaultFolders
{
    static final String LIBRARY_FILE = "library.xml";

    /** The user's music folder, or null if there is none. */
    public static File getPrimary()
    {
        File dir = new File(System.getProperty("user.home"), "Music");
        return dir.isDirectory() ? dir : null;
    }

    /** The program's data folder. */
    public static File getFallback()
    {
        return Settings.getDataDirectory();
    }

    /** The default library file: in the primary folder, or, with fallback set and no primary folder, in the fallback one. */
    public static File getFile(boolean fallback)
    {
        File dir = getPrimary();
        if (dir == null && fallback)
        {
            dir = getFallback();
        }
        return new File(dir, LIBRARY_FILE);
    }

    public static File getDefault(boolean fallback)
    {
        return getFile(fallback);
    }
}
