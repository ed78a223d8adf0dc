package ss.ui.layout;

import org.jdom.Element;

import ss.xml.XmlNode;

/**
 * Column layout of the track table: column names, their widths and their display order,
 * kept in the settings as {@code <layout columns=".." widths=".." order=".."/>}.
 */
public class LayoutState implements Cloneable {
	static final String NODE = "layout";
	public String[] columns = { "Name", "Artist", "Album", "Genre" };
	public int[] widths = { 220, 150, 150, 100 };
	public int[] order = { 0, 1, 2, 3 };

	public void load( XmlNode props ) {
		Element node = props.getElement( NODE );
		if ( node != null ) {
			columns = node.getAttributeValue( "columns", String.join( ",", columns ) ).split( "," );
			widths = XmlNode.parseIds( node.getAttributeValue( "widths", XmlNode.formatIds( widths ) ) );
			order = XmlNode.parseIds( node.getAttributeValue( "order", XmlNode.formatIds( order ) ) );
		}
	}

	public void save( Element root ) {
		root.addContent( new Element( NODE ).setAttribute( "columns", String.join( ",", columns ) )
				.setAttribute( "widths", XmlNode.formatIds( widths ) )
				.setAttribute( "order", XmlNode.formatIds( order ) ) );
	}

	@Override
	public Object clone() {
		LayoutState copy = new LayoutState();
		copy.columns = columns.clone();
		copy.widths = widths.clone();
		copy.order = order.clone();
		return copy;
	}
}
