/*
 * Maps a properties XML element, which holds an optional id attribute and a list of property
 * children, to an object and back. Unmarshal creates a root instance and registers it with a SAX
 * reader. Each property start tag creates a PropertyImpl that becomes the current node, and later
 * events are passed to it until control is handed back. marshal writes the declaration, the stored
 * DOCTYPE and an opening tag, has each child write itself indented two more spaces, and then
 * writes the closing tag. The static resolver and error handler apply to every parse and must be
 * set before it starts.
 */
package org.objectweb.util.launcher.launcherConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class PropertiesImpl extends DefaultHandler implements Unmarshallable,
                                                                LexicalHandler,
                                                                Properties {

     /**
      * For parsed input the children are in document order; the list is handed out and replaced by
      * reference, not copied.
      */
     private List propertyList;

     /**
      * idSet, not the id value, decides whether marshal writes the id attribute.
      */
     private String id;
    private boolean idSet;

    private String docTypeString;
    private String outputEncoding;

    /**
     * currentUNode is the node receiving SAX events, which is a child while a property element is
     * open; parentUNode is null for the root that unmarshal creates.
     */
    private Unmarshallable currentUNode;
    private Unmarshallable parentUNode;


    /**
     * Becomes true after the first properties element's attributes are read, so any later
     * properties element is ignored.
     */
    private boolean thisNodeHandled = false;




    /**
     * hasDTD becomes true when startDTD gets a non-empty name; together with validate it decides
     * how error and fatalError behave.
     */
    private boolean hasDTD;
    private boolean validate;
    private Map namespaceMappings;


    private static EntityResolver entityResolver;
    private static ErrorHandler errorHandler;

    /**
     * The list starts empty and the id starts unset, so a fresh instance marshals as an empty
     * properties element with an opening and a closing tag.
     */
    public PropertiesImpl() {
          propertyList = new LinkedList();
         idSet = false;


        docTypeString = "";


        hasDTD = false;
        validate = false;

        namespaceMappings = new HashMap();

    }

    /**
     * Returns the live list, so changes made through it show up in the next marshal.
     */
    public List getPropertyList() {
        return propertyList;
    }

    public void setPropertyList(List propertyList) {
        this.propertyList = propertyList;
    }

    public void addProperty(Property property) {
        propertyList.add(property);
    }

    /**
     * Removes the first element equal to the argument, if there is one, and leaves the list
     * unchanged otherwise.
     */
    public void removeProperty(Property property) {
        propertyList.remove(property);
    }

    public String getId() {
        return id;
    }

    /**
     * From here on marshal writes the id attribute, even if the same value was already held.
     */
    public void setId(String id) {
        this.id = id;
        idSet = true;
    }


    /**
     * Stores the DOCTYPE the same way parsing does, so hasDTD is set too; startDTD as shown never
     * throws, so the catch only satisfies the checked signature.
     */
    public void setDocType(String name,
                           String publicId,
                           String systemId) {
        try {
            startDTD(name, publicId, systemId);
        } catch (SAXException s) {}
    }

    public void setOutputEncoding(String outputEncoding) {
        this.outputEncoding = outputEncoding;
    }

    /**
     * The finally block closes the file stream even if writing throws partway through.
     */
    public void marshal(File f)
         throws IOException {
        OutputStream o = new FileOutputStream(f);
        try {
            marshal(o);
        } finally {
            o.close();
        }
    }

    /**
     * Encodes the characters in the encoding that the declaration names.
     */
    public void marshal(OutputStream o)
         throws IOException {
        // The same encoding name drives both this writer and the declaration that marshal(Writer)
        // writes; UTF-8 is used for both when none is set.
        marshal(new OutputStreamWriter(o, (outputEncoding != null) ? outputEncoding : "UTF-8"));
    }

    /**
     * Flushes and closes the writer at the end. Example with id p1 and no children: the
     * declaration, two empty lines, <properties id="p1">, then </properties>.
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
        w.write(docTypeString);
        w.write("\n");
        writeXMLRepresentation(w, "");
        w.flush();
        w.close();
    }


    /**
     * prefix indents both the opening and the closing tag, and children get prefix plus two
     * spaces, so a property under a root written with "" starts with two spaces.
     */
    protected void writeXMLRepresentation(Writer w, String prefix) throws IOException {
        w.write(prefix);
        w.write("<properties");


        // An empty or blank prefix key gives the default xmlns form, and the HashMap gives no
        // fixed order for these attributes.
        Iterator it = namespaceMappings.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String uri = (String) namespaceMappings.get(key);

            w.write(" xmlns");
            if (! key.trim().equals("")) {
                w.write(":");
                w.write(key);
            }
            w.write("=\"");
            w.write(escapeAttributeValue(uri));
            w.write("\"\n        ");
        }

        if (idSet) {
            w.write(" id=\"");
 			w.write(escapeAttributeValue(id));
            w.write("\"");
        }


        w.write(">");

        w.write("\n");



        // Every list entry must be a PropertyImpl, because the cast fails for any other Property
        // implementation.
        it = this.propertyList.iterator();
        while (it.hasNext()) {
            ((PropertyImpl) it.next()).writeXMLRepresentation(w, new StringBuffer(prefix).append("  ").toString());
        }

        w.write(prefix);
        w.write("</properties>\n");


    }

    /**
     * Escapes double quotes, ampersands and less-than signs.
     */
    private String escapeAttributeValue(String value) {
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

    /**
     * Escapes only < and >, leaving quotes and ampersands unchanged; for example, 1>0 becomes
     * 1&gt;0.
     */
    private String escapeTextValue(String value) {
        String r = value;

        for (int i = 0 ; i < r.length() ; i ++) {
            char c = r.charAt(i);
            if (c == '<')
                r = new StringBuffer().append(r.substring(0, i)).append("&lt;").append(r.substring(i + 1)).toString();
            else if (c == '>')
                r = new StringBuffer().append(r.substring(0, i)).append("&gt;").append(r.substring(i + 1)).toString();

        }
        return r;
    }


    /**
     * Shared by all PropertiesImpl instances, and read when unmarshal sets up its reader.
     */
    public static void setEntityResolver(EntityResolver resolver) {
        entityResolver = resolver;
    }

    /**
     * Receives the warnings and errors passed on by warning, error and fatalError.
     */
    public static void setErrorHandler(ErrorHandler handler) {
        errorHandler = handler;
    }

    public static Properties unmarshal(File f)
       throws IOException {

        InputStream i = new FileInputStream(f);
        try {
            return unmarshal(i);
        } finally {
            i.close();
        }
    }


    /**
     * The stream is closed in the finally block whether the parse succeeds or throws.
     */
    public static Properties unmarshal(File f, boolean validate)
       throws IOException {
        InputStream i = new FileInputStream(f);
        try {
            return unmarshal(i, validate);
        } finally {
            i.close();
        }
    }



    /**
     * Behaves like unmarshal(i, false), with no DTD validation.
     */
    public static Properties unmarshal(InputStream i)
       throws IOException {
        return unmarshal(i, false);
    }


    /**
     * The parser reads the bytes, so it decodes them in the encoding the document declares.
     */
    public static Properties unmarshal(InputStream i, boolean validate)
       throws IOException {
        return unmarshal(new InputSource(i), validate);
    }



    public static Properties unmarshal(Reader r)
       throws IOException {
        return unmarshal(r, false);
    }


    /**
     * Characters from a Reader are already decoded, so the document's encoding declaration does
     * not change them.
     */
    public static Properties unmarshal(Reader r, boolean validate)
       throws IOException {
        return unmarshal(new InputSource(r), validate);
    }


    private static Properties unmarshal(InputSource source, boolean validate)
       throws IOException {


        // As the root, this instance is its own current node and has no parent.
        PropertiesImpl retObj = new PropertiesImpl();
        retObj.setValidating(validate);
        retObj.setCurrentUNode(retObj);
        retObj.setParentUNode(null);


        XMLReader p = null;
        // Uses the reader class named by the org.xml.sax.driver system property, defaulting to the
        // Xerces SAX parser.
        String pname = System.getProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");

        try {
            p = XMLReaderFactory.createXMLReader(pname);

            if (entityResolver != null) {
                p.setEntityResolver(entityResolver);
            }
            p.setErrorHandler(retObj);
            // The lexical-handler property sends DOCTYPE events to startDTD, which is how a parsed
            // DOCTYPE is kept.
            p.setProperty("http://xml.org/sax/properties/lexical-handler", retObj);
            p.setContentHandler(retObj);
        } catch (SAXException s) {
            throw new IOException("Could not load XML parser: " + s.getMessage());
        }


        try {
            // localName is filled only because namespaces is on, and with namespace-prefixes off,
            // xmlns declarations reach startPrefixMapping instead of the attribute list.
            p.setFeature("http://xml.org/sax/features/validation", validate);
            p.setFeature( "http://xml.org/sax/features/namespaces", true );
 			p.setFeature( "http://xml.org/sax/features/namespace-prefixes", false );
            // Do not resolve external general entities
            p.setFeature("http://xml.org/sax/features/external-general-entities", false);

            p.parse(source);
        } catch (SAXException s) {
           // Parse errors, including those thrown by error and fatalError, come back as an
           // IOException carrying the SAX message.
           throw new IOException("Error parsing XML document: " + s.getMessage());
        }
        return retObj;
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

    public void setValidating(boolean validate) {
        this.validate = validate;
    }

    public void startDocument()
           throws SAXException {
    }

    public void setDocumentLocator(Locator loc) {
    }


    /**
     * Every mapping found anywhere in the document is stored here, and a later mapping replaces an
     * earlier one with the same prefix.
     */
    public void startPrefixMapping(String prefix, String uri)
           throws SAXException {
        namespaceMappings.put(prefix, uri);
    }


    /**
     * While a child is current, the whole event is passed to it. Otherwise the first properties
     * element supplies the id, matched by attribute local name, and each property element starts a
     * new child.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes)
           throws SAXException {

        // Delegate to the child node currently being unmarshalled
        Unmarshallable currentUnmarshaller = getCurrentUNode();
        if (currentUnmarshaller != this) {
            currentUnmarshaller.startElement(uri, localName, qName, attributes);
            return;
        }

        String value;

        if (localName.equals("properties") &&
            !thisNodeHandled) {
            int length = attributes.getLength();
            for (int i = 0 ; i < length ; i ++) {
                String attrLocalName = attributes.getLocalName(i);
                value = attributes.getValue(i);


                if (attrLocalName.equals("id")) {
                    setId(value);
                }


            }

            thisNodeHandled = true;

            return;
        }


        // The order matters: the child records this node as its parent, and this node makes the
        // child current before the child handles its own start tag, so the events nested inside it
        // reach the child. The child is appended afterwards, which keeps document order.
        if (localName.equals("property")) {
            PropertyImpl child = new PropertyImpl();

            child.setParentUNode(getCurrentUNode());
            child.setCurrentUNode(child);
            setCurrentUNode(child);

            child.startElement(uri, localName, qName, attributes);
            this.propertyList.add(child);

            return;
        }

    }

    /**
     * While a child is current, the end tag goes to it, and control returns only when the child
     * makes this node current again, as this method does for its own parent. When this root is
     * current, its parent is null and nothing changes.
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

        if (parent != null) {
            parent.setCurrentUNode(parent);
        }

    }

    /**
     * Text goes to the current child if there is one; text placed directly inside properties is
     * dropped.
     */
    public void characters(char[] ch, int start, int length)
           throws SAXException {
        Unmarshallable cur = getCurrentUNode();
        if (cur != this) {
           cur.characters(ch, start, length);
        }
    }


    /**
     * Comments are dropped, so they never reach marshal output.
     */
    public void comment(char[] ch, int start, int length)
            throws SAXException {


    }


    /**
     * Without a static handler, warnings are ignored.
     */
    public void warning(SAXParseException exception)
           throws SAXException {
         if (errorHandler != null) {
             errorHandler.warning(exception);
         }
    }

    public void error(SAXParseException exception)
            throws SAXException {

        // With validation requested and no DOCTYPE, both error and fatalError replace the parser's
        // message with this one. Otherwise the error goes to the static handler, if one is set;
        // without one it fails a validating parse and is dropped otherwise.
        if (validate && !hasDTD) {
            throw new SAXException("Validation is turned on, but no DTD has been specified" +
                              " in the input XML document. Please supply a DTD through a DOCTYPE " +
                              "reference.");
         } else {
             if (errorHandler != null) {
                 errorHandler.error(exception);
             } else if (validate) {
                 throw exception;
             }
         }

   }


    /**
     * When no handler is set and the no-DOCTYPE validation case does not apply, the fatal error is
     * not rethrown here.
     */
    public void fatalError(SAXParseException exception)
          throws SAXException {
        if (validate && !hasDTD) {
            throw new SAXException("Validation is turned on, but no DTD has been specified" +
                              " in the input XML document. Please supply a DTD through a DOCTYPE " +
                              "reference.");
        } else {
             if (errorHandler != null) {
                 errorHandler.fatalError(exception);
             }
         }
    }

    /**
     * Example: name properties with only system ID p.dtd gives <!DOCTYPE properties SYSTEM
     * "p.dtd">, and adding public ID Q gives <!DOCTYPE properties PUBLIC "Q" "p.dtd">. A null or
     * empty name empties the text and leaves hasDTD unchanged.
     */
    public void startDTD(String name, String publicId, String systemId)
                        throws SAXException {

        if ((name == null) ||
            (name.equals(""))) {
            docTypeString = "";
        } else {
            hasDTD = true;

            StringBuffer b = new StringBuffer();
            boolean hasPublicId = false;
            b.append("<!DOCTYPE ").append(name);
            if ((publicId != null) && (!publicId.equals(""))) {
                b.append(" PUBLIC \"").
                  append(publicId).
                  append("\"");

                hasPublicId = true;
            }

            if ((systemId != null) && (!systemId.equals(""))) {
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

    /**
     * DTD-end, entity and CDATA events are accepted and ignored.
     */
    public void endDTD()
                      throws SAXException {
    }

    public void startEntity(String name)
                          throws SAXException {

    }
    public void endEntity(String name)
                        throws SAXException {

    }

    public void startCDATA()
                          throws SAXException {

    }
    public void endCDATA()
                        throws SAXException {

    }



}
