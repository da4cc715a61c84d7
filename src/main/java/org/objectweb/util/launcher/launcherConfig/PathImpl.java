/*
 * Maps a single path XML element, with optional classpath and url attributes, to an object and
 * back. The static unmarshal methods build a fresh instance and register it as the SAX content,
 * lexical and error handler, so parsing fills its fields, its DOCTYPE text and the namespace
 * prefixes it meets. marshal writes an XML declaration, that DOCTYPE and the element, with only
 * those attributes whose setters have run. During parsing, currentUNode decides which node
 * receives each event: events are passed on when it is not this instance, and endElement hands
 * control back to the parent node. The static resolver and error handler are shared by every
 * instance and must be set before unmarshal is called.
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

public class PathImpl extends DefaultHandler implements Unmarshallable,
                                                                LexicalHandler,
                                                                Path {

     /**
      * Holds the value last passed to setClasspath; classpathSet, not this value, decides whether
      * marshal writes the attribute.
      */
     private String classpath;
    private boolean classpathSet;

     private String url;
    private boolean urlSet;

    private String docTypeString;
    private String outputEncoding;

    /**
     * currentUNode is the node that receives SAX events, which is this instance while its own
     * element is open; parentUNode is the node that takes control back at this element's end tag,
     * and is null for the root.
     */
    private Unmarshallable currentUNode;
    private Unmarshallable parentUNode;


    /**
     * Becomes true once the first path element's attributes have been read, so any later path
     * element is ignored.
     */
    private boolean thisNodeHandled = false;




    /**
     * hasDTD becomes true once startDTD sees a non-empty name and is never reset; together with
     * validate it picks the branch taken in error and fatalError.
     */
    private boolean hasDTD;
    private boolean validate;
    /**
     * Holds the prefix-to-URI pairs the parser reports, which writeXMLRepresentation writes back
     * as xmlns attributes.
     */
    private Map namespaceMappings;


    /**
     * These are static, so one resolver and one handler apply to every parse done by this class.
     */
    private static EntityResolver entityResolver;
    private static ErrorHandler errorHandler;

    /**
     * No attribute counts as set and the DOCTYPE text is empty, so a fresh instance marshals as a
     * bare path element after an empty line.
     */
    public PathImpl() {
          classpathSet = false;
         urlSet = false;


        docTypeString = "";


        hasDTD = false;
        validate = false;

        namespaceMappings = new HashMap();

    }

    public String getClasspath() {
        return classpath;
    }

    /**
     * Sets the flag even when the new value equals the old one, so from then on marshal writes the
     * attribute.
     */
    public void setClasspath(String classpath) {
        this.classpath = classpath;
        classpathSet = true;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        urlSet = true;
    }


    /**
     * Goes through startDTD so that a DOCTYPE set by hand is stored and flagged just like one read
     * from a document; the shown startDTD throws nothing, so the catch stays empty.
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
     * The finally block closes the file stream even when writing fails before marshal(Writer) can
     * close its writer.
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
        // With no encoding set, the writer and the declaration both use UTF-8; after
        // setOutputEncoding("ISO-8859-1"), both use that encoding.
        marshal(new OutputStreamWriter(o, (outputEncoding != null) ? outputEncoding : "UTF-8"));
    }

    /**
     * Writes the declaration, a line holding the DOCTYPE text and then the element, and closes the
     * writer, so a caller's writer cannot be used afterwards. Example: with only classpath set to
     * lib/a.jar, the output is the declaration line, two empty lines, then <path
     * classpath="lib/a.jar"/>.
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
     * prefix is the indentation written before the tag. Each namespace mapping becomes an xmlns
     * attribute, and an empty or blank prefix gives the default xmlns="..." form. Each one is
     * followed by a newline and eight spaces, and they come out in the HashMap's order, which is
     * unspecified.
     */
    protected void writeXMLRepresentation(Writer w, String prefix) throws IOException {
        w.write(prefix);
        w.write("<path");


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

        // Each attribute appears only when its flag is set, and the element is always self-closing
        // because path has no content to write.
        if (classpathSet) {
            w.write(" classpath=\"");
 			w.write(escapeAttributeValue(classpath));
            w.write("\"");
        }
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

    /**
     * Replaces < and > with entities and leaves quotes and ampersands unchanged; for example, a<b
     * becomes a&lt;b.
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
     * The resolver is read when unmarshal sets up its reader, so it affects only parses started
     * after this call.
     */
    public static void setEntityResolver(EntityResolver resolver) {
        entityResolver = resolver;
    }

    /**
     * This handler receives the warnings and errors that warning, error and fatalError pass on.
     */
    public static void setErrorHandler(ErrorHandler handler) {
        errorHandler = handler;
    }

    /**
     * The finally block closes the file stream whether parsing succeeds or throws.
     */
    public static Path unmarshal(File f)
       throws IOException {

        InputStream i = new FileInputStream(f);
        try {
            return unmarshal(i);
        } finally {
            i.close();
        }
    }


    public static Path unmarshal(File f, boolean validate)
       throws IOException {
        InputStream i = new FileInputStream(f);
        try {
            return unmarshal(i, validate);
        } finally {
            i.close();
        }
    }



    /**
     * Parses without DTD validation.
     */
    public static Path unmarshal(InputStream i)
       throws IOException {
        return unmarshal(i, false);
    }


    /**
     * The parser reads the bytes, so it decodes them in the encoding the document declares.
     */
    public static Path unmarshal(InputStream i, boolean validate)
       throws IOException {
        return unmarshal(new InputSource(i), validate);
    }



    /**
     * The Reader's characters are already decoded, so the parser uses them as they are and the
     * document's declared encoding does not change them.
     */
    public static Path unmarshal(Reader r)
       throws IOException {
        return unmarshal(r, false);
    }


    public static Path unmarshal(Reader r, boolean validate)
       throws IOException {
        return unmarshal(new InputSource(r), validate);
    }


    private static Path unmarshal(InputSource source, boolean validate)
       throws IOException {


        // The new instance is its own current node and has no parent, so it receives every event
        // and its end tag hands control to nothing.
        PathImpl retObj = new PathImpl();
        retObj.setValidating(validate);
        retObj.setCurrentUNode(retObj);
        retObj.setParentUNode(null);


        XMLReader p = null;
        // The reader class comes from the org.xml.sax.driver system property, with the Xerces SAX
        // parser as the default.
        String pname = System.getProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");

        try {
            p = XMLReaderFactory.createXMLReader(pname);

            if (entityResolver != null) {
                p.setEntityResolver(entityResolver);
            }
            p.setErrorHandler(retObj);
            // Registering the lexical handler is what makes the parser call startDTD, which fills
            // docTypeString and hasDTD.
            p.setProperty("http://xml.org/sax/properties/lexical-handler", retObj);
            p.setContentHandler(retObj);
        } catch (SAXException s) {
            // Failures in creating or setting up the reader surface as an IOException that carries
            // only the SAX message.
            throw new IOException("Could not load XML parser: " + s.getMessage());
        }


        try {
            // Namespace processing is on so that localName is filled, and namespace-prefixes is
            // off so that xmlns declarations arrive through startPrefixMapping rather than as
            // attributes.
            p.setFeature("http://xml.org/sax/features/validation", validate);
            p.setFeature( "http://xml.org/sax/features/namespaces", true );
 			p.setFeature( "http://xml.org/sax/features/namespace-prefixes", false );
            // Do not resolve external general entities
            p.setFeature("http://xml.org/sax/features/external-general-entities", false);

            p.parse(source);
        } catch (SAXException s) {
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


    public void startPrefixMapping(String prefix, String uri)
           throws SAXException {
        // A prefix declared again replaces its earlier URI, and the mappings from every element in
        // the document end up in this one map.
        namespaceMappings.put(prefix, uri);
    }


    /**
     * When another node is current, the whole event is passed on to it. Otherwise only the first
     * path element is read. Its attributes are matched by local name, so both url and x:url set
     * the url. Other elements, and any later path elements, are ignored.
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

        if (localName.equals("path") &&
            !thisNodeHandled) {
            int length = attributes.getLength();
            for (int i = 0 ; i < length ; i ++) {
                String attrLocalName = attributes.getLocalName(i);
                value = attributes.getValue(i);


                // An attribute named neither classpath nor url is skipped, and the flags stay
                // false for any attribute that is absent.
                if (attrLocalName.equals("classpath")) {
                    setClasspath(value);
                }


                if (attrLocalName.equals("url")) {
                    setUrl(value);
                }


            }

            thisNodeHandled = true;

            return;
        }


    }

    /**
     * Events go to another node while it is current. When this node is current, its parent, if
     * there is one, is made current again. For a root built by unmarshal the parent is null, so
     * nothing changes.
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
     * Text is passed on only when another node is current; text read while this node is current is
     * dropped, because path keeps no content.
     */
    public void characters(char[] ch, int start, int length)
           throws SAXException {
        Unmarshallable cur = getCurrentUNode();
        if (cur != this) {
           cur.characters(ch, start, length);
        }
    }


    /**
     * Comments are not kept, so marshal output never contains them.
     */
    public void comment(char[] ch, int start, int length)
            throws SAXException {


    }


    /**
     * Warnings go to the static handler when one is set and are ignored otherwise.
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
     * Unlike error, this method throws nothing when no handler is set and the no-DOCTYPE case does
     * not apply.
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
     * Builds the DOCTYPE text that marshal writes. Example: name path, public ID P and system ID
     * path.dtd give <!DOCTYPE path PUBLIC "P" "path.dtd">; with no public ID the result is
     * <!DOCTYPE path SYSTEM "path.dtd">. A null or empty name clears the text but leaves hasDTD as
     * it was.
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
     * The remaining lexical callbacks do nothing, so DTD ends, entities and CDATA boundaries leave
     * no trace in the object.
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
