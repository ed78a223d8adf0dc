package app.session;

import org.jdom.Element;

import ss.xml.XmlNode;

/**
 * Receives the parts of an XML view document: raw elements and wrapped nodes.
 */
public interface ViewCallback
{
	void onXml(Element element);

	void onNode(XmlNode node);
}
