package ss.xml;

import java.util.Hashtable;
import java.util.Map;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.jdom.Element;

import ss.util.config.ConfigFiles;

/**
 * Reads typed values from the settings document, and (statically) writes them.
 * A value is a child element: {@code <name value="..."/>} for flags, numbers and
 * colours, {@code <name>text</name>} for text. A node made with {@code new XmlNode()}
 * is the root of the settings file as last saved (see ConfigFiles); when there is no
 * such file it holds nothing and every getter returns its default.
 */
public class XmlNode {
	static final String VALUE = "value";
	static final String TABLE = "table";
	static final String ENTRY = "entry";
	static final String KEY = "key";

	private final Element root;

	public XmlNode() {
		root = ConfigFiles.load();
	}

	/** Returns the child element of that name, or null */
	public Element getElement( String name ) {
		return root == null ? null : root.getChild( name );
	}

	public boolean getBoolean( String name, boolean def ) {
		String value = valueOf( name, root );
		return value == null ? def : Boolean.parseBoolean( value );
	}

	public int getInt( String name, int def ) {
		return readInt( name, def, root );
	}

	public long getLong( String name, long def ) {
		try {
			return Long.parseLong( valueOf( name, root ) );
		} catch ( NumberFormatException e ) {
			return def;
		}
	}

	public RGB getColor( String name, RGB def ) {
		try {
			int[] rgb = parseIds( valueOf( name, root ) );
			return rgb.length == 3 ? new RGB( rgb[ 0 ], rgb[ 1 ], rgb[ 2 ] ) : def;
		} catch ( IllegalArgumentException e ) {
			return def;
		}
	}

	/** Returns the attribute of the named child element, or def */
	public String getAttribute( String name, String attribute, String def ) {
		Element node = getElement( name );
		String value = node == null ? null : node.getAttributeValue( attribute );
		return value == null ? def : value;
	}

	/** Returns the table written by putTable (empty when there is none) */
	public Hashtable<String, int[]> getTable() {
		Hashtable<String, int[]> table = new Hashtable<String, int[]>();
		Element node = getElement( TABLE );
		if ( node != null ) {
			for ( Object entry : node.getChildren( ENTRY ) ) {
				Element e = (Element) entry;
				table.put( e.getAttributeValue( KEY ), parseIds( e.getAttributeValue( VALUE ) ) );
			}
		}
		return table;
	}

	private static String valueOf( String name, Element parent ) {
		Element node = parent == null ? null : parent.getChild( name );
		return node == null ? null : node.getAttributeValue( VALUE );
	}

	/** Reads an int value from a child of parent, or def */
	public static int readInt( String name, int def, Element parent ) {
		try {
			return Integer.parseInt( valueOf( name, parent ) );
		} catch ( NumberFormatException e ) {
			return def;
		}
	}

	public static void putAttribute( String name, String attribute, String value, Element parent ) {
		parent.addContent( new Element( name ).setAttribute( attribute, value ) );
	}

	public static void putBoolean( String name, boolean value, Element parent ) {
		putAttribute( name, VALUE, String.valueOf( value ), parent );
	}

	public static void putInt( String name, int value, Element parent ) {
		putAttribute( name, VALUE, String.valueOf( value ), parent );
	}

	public static void putLong( String name, long value, Element parent ) {
		putAttribute( name, VALUE, String.valueOf( value ), parent );
	}

	public static void putText( String name, String text, Element parent ) {
		parent.addContent( new Element( name ).setText( text ) );
	}

	public static void putColor( Element parent, String name, RGB color ) {
		putAttribute( name, VALUE, formatIds( new int[] { color.red, color.green, color.blue } ), parent );
	}

	public static void putTable( Hashtable<String, int[]> table, Element parent ) {
		Element node = new Element( TABLE );
		for ( Map.Entry<String, int[]> entry : table.entrySet() ) {
			node.addContent( new Element( ENTRY ).setAttribute( KEY, entry.getKey() )
					.setAttribute( VALUE, formatIds( entry.getValue() ) ) );
		}
		parent.addContent( node );
	}

	/** Parses comma-separated numbers ("" gives none) */
	public static int[] parseIds( String text ) {
		if ( text == null || text.trim().length() == 0 ) {
			return new int[ 0 ];
		}
		String[] parts = text.split( "," );
		int[] ids = new int[ parts.length ];
		for ( int i = 0 ; i < parts.length ; ++i ) {
			ids[ i ] = Integer.parseInt( parts[ i ].trim() );
		}
		return ids;
	}

	public static String formatIds( int[] ids ) {
		String text = "";
		for ( int i = 0 ; ids != null && i < ids.length ; ++i ) {
			text += ( i > 0 ? "," : "" ) + ids[ i ];
		}
		return text;
	}

	/** Parses "x,y,width,height,maximized,shown" (flags as 0/1); null when malformed */
	public static WindowState parseWindowState( String text ) {
		try {
			int[] v = parseIds( text );
			WindowState state = new WindowState( new Rectangle( v[ 0 ], v[ 1 ], v[ 2 ], v[ 3 ] ), v[ 4 ] != 0 );
			state.shown = v[ 5 ] != 0;
			return state;
		} catch ( NumberFormatException | ArrayIndexOutOfBoundsException e ) {
			return null;
		}
	}

	/** Formats a state for parseWindowState; "" for none */
	public static String formatWindowState( WindowState state ) {
		if ( state == null || state.bounds == null ) {
			return "";
		}
		Rectangle b = state.bounds;
		return formatIds( new int[] { b.x, b.y, b.width, b.height, state.maximized ? 1 : 0, state.shown ? 1 : 0 } );
	}
}
