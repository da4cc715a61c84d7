package org.objectweb.util.launcher.launcherConfig;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A node of the element tree that reads itself from SAX events. While a node is current, its
 * parent forwards every event to it; at its own end tag it makes its parent current again.
 */
public interface Unmarshallable {

    /**
     * Getter for the node that gets control back at this node's end tag.
     */
    Unmarshallable getParentUNode();

    /**
     * Setter for the node that gets control back at this node's end tag.
     */
    void setParentUNode(Unmarshallable parent);

    /**
     * Getter for the node that receives the SAX events now.
     */
    Unmarshallable getCurrentUNode();

    /**
     * Setter for the node that receives the SAX events now.
     */
    void setCurrentUNode(Unmarshallable current);

    /**
     * SAX handler for the start of an element.
     */
    void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
        throws SAXException;

    /**
     * SAX handler for the end of an element.
     */
    void endElement(String namespaceURI, String localName, String qName) throws SAXException;

    /**
     * SAX handler for text within an element.
     */
    void characters(char[] chars, int start, int length) throws SAXException;
}
