package ss.util.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import app.session.Settings;
import ss.util.Dialogs;

/**
 * The settings file: one per settings group, "group.xml" in the data directory.
 */
public class ConfigFiles {

	static File fileOf( String group ) {
		return new File( Settings.getDataDirectory(), group + ".xml" );
	}

	/** A version tag is numbers separated by dots, e.g. 2.1.0 */
	public static boolean isValidVersion( String version ) {
		return version.matches( "\\d+(\\.\\d+)*" );
	}

	/** Writes the settings document of the group to its file */
	public static void save( Document doc, String group ) throws IOException {
		try ( OutputStream out = new FileOutputStream( fileOf( group ) ) ) {
			new XMLOutputter( Format.getPrettyFormat() ).output( doc, out );
		}
	}

	/**
	 * Reads back the root element of the settings file of the current group
	 * (Settings.pendingRoot); null when there is no file or it cannot be read.
	 */
	public static Element load() {
		File file = fileOf( Settings.pendingRoot );
		if ( ! file.isFile() ) {
			return null;
		}
		try {
			return new SAXBuilder().build( file ).getRootElement();
		} catch ( Exception e ) {
			Dialogs.showException( file.getPath(), e );
			return null;
		}
	}
}
