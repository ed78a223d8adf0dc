package ss.xml;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Makes the documents that settings are written to.
 */
public class XmlParser {

	/**
	 * Creates a document with a root element of the given name that records its settings group.
	 */
	public static Document createDocument( String root, String docType, String group ) {
		Element element = new Element( root );
		element.setAttribute( "group", group );
		return new Document( element, new DocType( docType ) );
	}
}
