package org.objectweb.util.launcher.launcherConfig;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Data holder for one <include> element. It is only ever a child of a LauncherConfigImpl, which
 * forwards the SAX events to it while it is current; it hands control back on its end tag.
 */
public class IncludeImpl implements Unmarshallable, Include {

     /**
      * Null until setUrl is called or a url attribute is read.
      */
     private String url;
    /**
     * Set by setUrl, including during parsing. The url attribute is written only when this is
     * true, so an attribute missing on input stays missing on output.
     */
    private boolean urlSet;

    private Unmarshallable currentUNode;
    private Unmarshallable parentUNode;


    /**
     * Keeps a second <include> start tag from overwriting the url read from the first.
     */
    private boolean thisNodeHandled = false;

    public IncludeImpl() {
         urlSet = false;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        urlSet = true;
    }


    /**
     * Always an empty-element tag, since an include has no children. With no url it is <include/>.
     */
    protected void writeXMLRepresentation(Writer w, String prefix) throws IOException {
        w.write(prefix);
        w.write("<include");

        if (urlSet) {
            w.write(" url=\"");
            w.write(escapeAttributeValue(url));
            w.write("\"");
        }

        w.write("/>\n");
    }

    /**
     * Escapes double quotes, ampersands and less-than signs.
     */
    private String escapeAttributeValue(String value) {
        String r = value;

        // Scanning continues past each inserted entity, which contains no quote. Example: say "hi"
        // becomes say &quot;hi&quot;.
        for (int i = 0 ; i < r.length() ; i ++) {
            char c = r.charAt(i);
            if (c == '\"')
                r = new StringBuffer().append(r.substring(0, i)).append("&quot;").append(r.substring(i + 1)).toString();
            else if (c == '&')
                r = new StringBuffer().append(r.substring(0, i)).append("&amp;").append(r.substring(i + 1)).toString();
            else if (c == '<')
                r = new StringBuffer().append(r.substring(0, i)).append("&lt;").append(r.substring(i + 1)).toString();
        }
        return r;
    }

    public Unmarshallable getParentUNode() {
        return parentUNode;
    }

    public void setParentUNode(Unmarshallable parent) {
        this.parentUNode = parent;
    }

    public Unmarshallable getCurrentUNode() {
        return currentUNode;
    }

    public void setCurrentUNode(Unmarshallable child) {
        this.currentUNode = child;
    }


    public void startElement(String uri, String localName, String qName, Attributes attributes)
           throws SAXException {

        // Delegate to the child node currently being unmarshalled
        Unmarshallable currentUnmarshaller = getCurrentUNode();
        if (currentUnmarshaller != this) {
            currentUnmarshaller.startElement(uri, localName, qName, attributes);
            return;
        }

        // Unknown attributes and other element names are ignored.
        if (localName.equals("include") &&
            !thisNodeHandled) {
            // Only the url attribute is kept. Any other attribute is dropped and so is not written
            // back.
            int length = attributes.getLength();
            for (int i = 0 ; i < length ; i ++) {
                if (attributes.getLocalName(i).equals("url")) {
                    setUrl(attributes.getValue(i));
                }
            }

            // Set even when no url attribute was found, so a later include start tag cannot supply
            // one.
            thisNodeHandled = true;

            return;
        }


    }

    /**
     * With no child elements, the first end tag that reaches this node while it is current is its
     * own.
     */
    public void endElement(String uri, String localName, String name)
           throws SAXException {
        Unmarshallable cur = getCurrentUNode();
        if (cur != this) {
           cur.endElement(uri, localName, name);
           return;
        }


        // Hand control back to the parent node
        Unmarshallable parent = getCurrentUNode().getParentUNode();

        // Null when no parent was set, and control then stays here.
        if (parent != null) {
            parent.setCurrentUNode(parent);
        }

    }

    /**
     * Text is not stored, because the element carries its data in its attribute only.
     */
    public void characters(char[] ch, int start, int length)
           throws SAXException {
        Unmarshallable cur = getCurrentUNode();
        if (cur != this) {
           cur.characters(ch, start, length);
        }
    }

}
