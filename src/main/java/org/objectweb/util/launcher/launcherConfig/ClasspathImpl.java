package org.objectweb.util.launcher.launcherConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Data holder for a <classpath> element and its <path> children. It is read only as a child of a
 * LauncherConfigImpl, which forwards the SAX events to it while it is current; each path child is
 * parsed by a PathImpl, which takes over the event stream in turn.
 */
public class ClasspathImpl implements Unmarshallable, Classpath {

     /**
      * Live list: getPathList returns this reference and setPathList replaces it without copying.
      */
     private List pathList;

     private String id;
    /**
     * Set by setId, including during parsing. The id attribute is written only when this is true.
     */
    private boolean idSet;

    /**
     * Empty until setDocType gets a name. marshal writes it followed by a newline either way.
     */
    private String docTypeString;
    /**
     * Null means UTF-8, both in the declaration and for the bytes written to a stream.
     */
    private String outputEncoding;

    /**
     * Starts null. Whoever starts parsing this node must make it current first, as startElement
     * does for each PathImpl child.
     */
    private Unmarshallable currentUNode;
    private Unmarshallable parentUNode;


    /**
     * Makes the first <classpath> start tag the only one that reads attributes.
     */
    private boolean thisNodeHandled = false;

    public ClasspathImpl() {
          pathList = new LinkedList();
         idSet = false;


        docTypeString = "";
    }

    public List getPathList() {
        return pathList;
    }

    public void setPathList(List pathList) {
        this.pathList = pathList;
    }

    public void addPath(Path path) {
        pathList.add(path);
    }

    public void removePath(Path path) {
        pathList.remove(path);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
        idSet = true;
    }


    /**
     * A null or empty name clears the DOCTYPE, so marshal writes only a blank line before the
     * root. Name classpath and system id c.dtd give <!DOCTYPE classpath SYSTEM "c.dtd">.
     */
    public void setDocType(String name,
                           String publicId,
                           String systemId) {
        if ((name == null) ||
            (name.equals(""))) {
            docTypeString = "";
        } else {
            StringBuffer b = new StringBuffer();
            boolean hasPublicId = false;
            b.append("<!DOCTYPE ").append(name);
            // A public id makes the keyword PUBLIC, and the system id then follows it bare. Public
            // -//P and system c.dtd give <!DOCTYPE classpath PUBLIC "-//P" "c.dtd">.
            if ((publicId != null) && (!publicId.equals(""))) {
                b.append(" PUBLIC \"").
                  append(publicId).
                  append("\"");

                hasPublicId = true;
            }

            if ((systemId != null) && (!systemId.equals(""))) {
                // SYSTEM is written only when there is a system id but no public id. A public id
                // alone gives PUBLIC with one quoted string.
                if (!hasPublicId)
                    b.append(" SYSTEM");

                b.append(" \"").
                  append(systemId).
                  append("\"");
            }
            b.append(">");
            this.docTypeString = b.toString();
        }
    }

    public void setOutputEncoding(String outputEncoding) {
        this.outputEncoding = outputEncoding;
    }

    public void marshal(File f)
         throws IOException {
        OutputStream o = new FileOutputStream(f);
        try {
            marshal(o);
        } finally {
            // Runs even if marshal throws before it closes the writer itself, so the file is not
            // left open.
            o.close();
        }
    }

    /**
     * Encodes the characters in the encoding that the declaration names.
     */
    public void marshal(OutputStream o)
         throws IOException {
        // If the platform does not support the encoding name, OutputStreamWriter throws
        // UnsupportedEncodingException, an IOException, before anything is written.
        marshal(new OutputStreamWriter(o, (outputEncoding != null) ? outputEncoding : "UTF-8"));
    }

    /**
     * Closes the writer when done. With no encoding set, the declaration names UTF-8.
     */
    public void marshal(Writer w)
         throws IOException {
        w.write("<?xml version=\"1.0\" ");
        if (outputEncoding != null) {
            w.write("encoding=\"");
            w.write(outputEncoding);
            w.write("\"?>\n\n");
        } else {
            w.write("encoding=\"UTF-8\"?>\n\n");
        }
        // With no DOCTYPE, this and the next line leave a blank line, so the declaration is
        // followed by three newlines in all.
        w.write(docTypeString);
        w.write("\n");
        writeXMLRepresentation(w, "");
        w.flush();
        w.close();
    }


    /**
     * prefix is written before both the start and end tags, and each path child gets it plus two
     * spaces.
     */
    protected void writeXMLRepresentation(Writer w, String prefix) throws IOException {
        w.write(prefix);
        w.write("<classpath");

        if (idSet) {
            w.write(" id=\"");
            w.write(escapeAttributeValue(id));
            w.write("\"");
        }


        // Always written with a separate end tag, even when the list is empty.
        w.write(">");

        w.write("\n");



        // Every entry must be a PathImpl, or this cast throws ClassCastException. Children are
        // indented two spaces more than this element.
        Iterator it = this.pathList.iterator();
        while (it.hasNext()) {
            ((PathImpl) it.next()).writeXMLRepresentation(w, new StringBuffer(prefix).append("  ").toString());
        }

        w.write(prefix);
        w.write("</classpath>\n");


    }

    /**
     * Escapes double quotes, ampersands and less-than signs.
     */
    private String escapeAttributeValue(String value) {
        // The greater-than sign is left as is, which a quoted attribute value allows.
        String r = value;

        // Scanning continues past each inserted entity, which contains no quote. Example: a"b
        // becomes a&quot;b.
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
        // While a child is current, all events go to it. This node resumes only after something
        // calls setCurrentUNode on it.
        if (currentUnmarshaller != this) {
            currentUnmarshaller.startElement(uri, localName, qName, attributes);
            return;
        }

        // Only the first <classpath> start tag sets the id; unknown attributes are ignored.
        if (localName.equals("classpath") &&
            !thisNodeHandled) {
            int length = attributes.getLength();
            for (int i = 0 ; i < length ; i ++) {
                if (attributes.getLocalName(i).equals("id")) {
                    setId(attributes.getValue(i));
                }
            }

            thisNodeHandled = true;

            return;
        }


        // This node is current here, so it becomes the child's parent. The child is made current
        // before its own startElement runs, and it is added at its start tag, so list order
        // follows document order.
        if (localName.equals("path")) {
            PathImpl child = new PathImpl();

            child.setParentUNode(getCurrentUNode());
            child.setCurrentUNode(child);
            setCurrentUNode(child);

            child.startElement(uri, localName, qName, attributes);
            // Added after the child's own startElement, so a child whose start tag throws is not
            // in the list.
            this.pathList.add(child);

            return;
        }

    }

    /**
     * Each path end tag is consumed by its path child, which makes this node current again. With
     * only path children, the end tag that reaches this point is this node's own.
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

        // Null when this classpath is the root of its own document, and control then stays here.
        if (parent != null) {
            parent.setCurrentUNode(parent);
        }

    }

    /**
     * Text between the path children is not stored.
     */
    public void characters(char[] ch, int start, int length)
           throws SAXException {
        Unmarshallable cur = getCurrentUNode();
        if (cur != this) {
           cur.characters(ch, start, length);
        }
    }

}
