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

/**
 * Each instance is both the data object and its own SAX handler. unmarshal registers the new
 * instance as content, lexical and error handler, so parsing fills its fields directly. Parse
 * state lives in instance fields, so an instance takes part in only one parse at a time.
 */
public class ArgumentImpl extends DefaultHandler implements Unmarshallable, LexicalHandler, Argument {

    /**
     * This is the arguments passed to the tool
     */
    private String arguments;

    /**
     * Boolean to indicate whether the value of property "arguments" has been set.
     */
    private boolean zeus_ArgumentsSet;

    /**
     * This is the value associated to the argument
     */
    private String value;

    /**
     * Boolean to indicate whether the value of property "value" has been set.
     */
    private boolean zeus_ValueSet;

    /** 
     * Contains the complete contents of the DOCTYPE definition in the 
     * input XML document.  This used when marshaling the class to XML.
     */
    private String docTypeString;

    /**
     * Output encoding to use.  If left unset, UTF-8 is declared.
     */
    private String outputEncoding;

    /**
     * Current node being handled by SAX.
     */
    private Unmarshallable zeus_currentUNode;

    /**
     * Parent to the current node being handled by SAX.
     */
    private Unmarshallable zeus_parentUNode;

    /**
     * Set once the element of this node itself has been handled.
     */
    private boolean zeus_thisNodeHandled = false;

    /**
     * Indicates whether this document supplied its own DTD reference.
     */
    private boolean hasDTD;

    /**
     * Indicates whether this unmarshaller will enable validation 
     * of an input XML document against its DTD.
     */
    private boolean validate;

    /**
     * Namespace mappings. Prefixes as keys and URIs as values.
     */
    private Map namespaceMappings;

    /**
     * This allows applications to change the SAX EntityResolver used 
     * when unmarshalling a document.  If not supplied,
     * the default EntityResolver provided by the parser is used.
     */
    private static EntityResolver entityResolver;

    /**
     * This allows applications to receive the warnings and errors 
     * reported when unmarshalling a document.  If not supplied,
     * warnings are ignored, and so are errors unless validation is on.
     */
    private static ErrorHandler errorHandler;

    /**
     * Default constructor.  Sets up initial state.
     */
    public ArgumentImpl() {
        this.zeus_ArgumentsSet = false;
        this.zeus_ValueSet = false;
        // With an empty DOCTYPE, marshal writes only a blank line between the XML declaration and
        // the element.
        this.docTypeString = "";
        this.hasDTD = false;
        this.validate = false;
        // Filled by startPrefixMapping during parsing and written back as xmlns declarations when
        // marshalling.
        this.namespaceMappings = new HashMap();
    }

    /**
     * Getter for property arguments.
     */
    public String getArguments() {
        return this.arguments;
    }

    /**
     * Setter for property arguments.
     */
    public void setArguments(String arguments) {
        this.arguments = arguments;
        // This flag, not whether the field is null, decides if the attribute is written by
        // writeXMLRepresentation.
        this.zeus_ArgumentsSet = true;
    }

    /**
     * Getter for property value.
     */
    public String getValue() {
        return this.value;
    }

    /**
     * Setter for property value.
     */
    public void setValue(String value) {
        this.value = value;
        this.zeus_ValueSet = true;
    }

    public void setDocType(String doctypeRootElement, String publicID, String systemID) {
        try {
            // Reuses the parser callback, so this also sets hasDTD. A null or empty root name
            // clears the DOCTYPE instead of building one.
            startDTD(doctypeRootElement, publicID, systemID);
        } catch (SAXException e) {
            /* Shouldn't happen */
        }
    }

    public void setOutputEncoding(String encoding) {
        this.outputEncoding = encoding;
    }

    public void marshal(File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            marshal(out);
        } finally {
            out.close();
        }
    }

    public void marshal(OutputStream out) throws IOException {
        // The characters are encoded in the encoding that the declaration names.
        marshal(new OutputStreamWriter(out, (this.outputEncoding != null) ? this.outputEncoding : "UTF-8"));
    }

    /**
     * Steps run in a fixed order: XML declaration, DOCTYPE line, then the element. The writer is
     * flushed and closed at the end, so the caller cannot write to it afterwards.
     */
    public void marshal(Writer writer) throws IOException {
        writer.write("<?xml version=\"1.0\" ");
        if (this.outputEncoding != null) {
            writer.write("encoding=\"");
            writer.write(this.outputEncoding);
            writer.write("\"?>\n\n");
        } else {
            writer.write("encoding=\"UTF-8\"?>\n\n");
        }
        writer.write(this.docTypeString);
        writer.write("\n");
        writeXMLRepresentation(writer, "");
        writer.flush();
        writer.close();
    }

    /**
     * This method is used internally to write an object to an XML format.
     * It writes out the XML representation of this object to the provided 
     * writer.  The second parameter is a string containing ignorable XML 
     * whitespace that is piped in front of each line to provide nice 
     * formatting in the XML output.
     */
    protected void writeXMLRepresentation(Writer writer, String space) throws IOException {
        writer.write(space);
        writer.write("<argument");
        // Namespace declarations seen while parsing are replayed on the element. An empty prefix
        // is written as a plain xmlns="..." declaration. HashMap order decides the order of the
        // declarations.
        Iterator iter = this.namespaceMappings.keySet().iterator();
        while (iter.hasNext()) {
            String nspfx = (String) iter.next();
            String url = (String) this.namespaceMappings.get(nspfx);
            writer.write(" xmlns");
            if (!nspfx.trim().equals("")) {
                writer.write(":");
                writer.write(nspfx);
            }
            writer.write("=\"");
            writer.write(escapeAttributeValue(url));
            writer.write("\"\n        ");
        }
        // Attributes that were never set are left out entirely rather than written empty.
        if (this.zeus_ArgumentsSet) {
            writer.write(" arguments=\"");
            writer.write(escapeAttributeValue(this.arguments));
            writer.write("\"");
        }
        if (this.zeus_ValueSet) {
            writer.write(" value=\"");
            writer.write(escapeAttributeValue(this.value));
            writer.write("\"");
        }
        writer.write("/>\n");
    }

    /**
     * Escape attribute values so they can be written.
     */
    private String escapeAttributeValue(String val) {
        // Double quotes, ampersands and less-than signs are replaced, which keeps the value inside
        // its quoted attribute. For example, a"b becomes a&quot;b and a&b becomes a&amp;b.
        // Scanning carries on past the inserted entity's own ampersand.
        String escapedVal = val;
        for (int i = 0; i < escapedVal.length(); i++) {
            char c = escapedVal.charAt(i);
            if (c == '"') {
                escapedVal = escapedVal.substring(0, i) + "&quot;" + escapedVal.substring(i + 1);
            } else if (c == '&') {
                escapedVal = escapedVal.substring(0, i) + "&amp;" + escapedVal.substring(i + 1);
            } else if (c == '<') {
                escapedVal = escapedVal.substring(0, i) + "&lt;" + escapedVal.substring(i + 1);
            }
        }
        return escapedVal;
    }

    /**
     * Escape regular text values so they can be written.
     */
    private String escapeTextValue(String val) {
        // Replaces only < and >. For example, a<b becomes a&lt;b.
        String escapedVal = val;
        for (int i = 0; i < escapedVal.length(); i++) {
            char c = escapedVal.charAt(i);
            if (c == '<') {
                escapedVal = escapedVal.substring(0, i) + "&lt;" + escapedVal.substring(i + 1);
            } else if (c == '>') {
                escapedVal = escapedVal.substring(0, i) + "&gt;" + escapedVal.substring(i + 1);
            }
        }
        return escapedVal;
    }

    /**
     * This static method sets the SAX EntityResolver that will be used 
     * during unmarshalling an object from XML.  By default this is 
     * not set.  If this is supplied, it will be passed to the SAX 
     * parser so it can use it in resolving references to external 
     * DTDs, etc.
     */
    public static void setEntityResolver(EntityResolver resolver) {
        // Static, so this setting applies to every later unmarshal call of this class, from any
        // thread.
        entityResolver = resolver;
    }

    /**
     * This static method sets the SAX ErrorHandler that will be used 
     * during unmarshalling an object from XML.  By default, this is 
     * not set.  If this is supplied, warnings and errors reported by 
     * the parser are forwarded to it.
     */
    public static void setErrorHandler(ErrorHandler handler) {
        // Static and shared like the resolver. Warnings and errors are reported to it from the
        // instance's own error callbacks.
        errorHandler = handler;
    }

    /**
     * This static method creates a new instance of this class and 
     * initializes it from the contents of
     * a XML document.
     */
    public static Argument unmarshal(File inFile) throws IOException {
        InputStream in = new FileInputStream(inFile);
        try {
            return unmarshal(in);
        } finally {
            in.close();
        }
    }

    /**
     * This static method creates a new instance of this class and 
     * initializes it from the contents of
     * a XML document.  This method also allows you to turn on 
     * validation of your XML document against it's DTD.
     */
    public static Argument unmarshal(File inFile, boolean validate) throws IOException {
        InputStream in = new FileInputStream(inFile);
        try {
            return unmarshal(in, validate);
        } finally {
            in.close();
        }
    }

    /**
     * This static method creates a new instance of this class 
     * and initializes it from the contents of
     * a XML document.
     */
    public static Argument unmarshal(InputStream in) throws IOException {
        return unmarshal(in, false);
    }

    /**
     * This static method creates a new instance of this class and 
     * initializes it from the contents of
     * a XML document.  This method also allows you to turn on 
     * validation of your XML document against it's DTD.
     */
    public static Argument unmarshal(InputStream in, boolean validate) throws IOException {
        // The parser reads the bytes, so it decodes them in the encoding the document declares.
        return unmarshal(new InputSource(in), validate);
    }

    /**
     * This static method creates a new instance of this class and 
     * initializes it from the contents of
     * a XML document.
     */
    public static Argument unmarshal(Reader in) throws IOException {
        return unmarshal(in, false);
    }

    /**
     * This method creates a new instance of this class and 
     * initializes it from the contents of
     * a XML document.  This method also allows you to turn on 
     * validation of your XML document against it's DTD.
     */
    public static Argument unmarshal(Reader in, boolean validate) throws IOException {
        return unmarshal(new InputSource(in), validate);
    }

    private static Argument unmarshal(InputSource source, boolean validate) throws IOException {
        // The new instance is its own current node and has no parent. Every SAX event is therefore
        // handled by it, and its closing tag hands control to no one.
        ArgumentImpl newArgument = new ArgumentImpl();
        newArgument.setValidating(validate);
        newArgument.setCurrentUNode(newArgument);
        newArgument.setParentUNode(null);
        XMLReader xr = null;
        // The parser class comes from the org.xml.sax.driver system property, with the Xerces SAX
        // parser as the default.
        String parserName = System.getProperty("org.xml.sax.driver", 
                "org.apache.xerces.parsers.SAXParser");
        try {
            xr = XMLReaderFactory.createXMLReader(parserName);
            if (entityResolver != null) {
                xr.setEntityResolver(entityResolver);
            }
            // The instance itself is the error handler, so that the missing-DTD check in error and
            // fatalError runs before anything reaches the static errorHandler.
            xr.setErrorHandler(newArgument);
            // Registered as lexical handler so that startDTD receives the DOCTYPE and hasDTD is
            // set.
            xr.setProperty("http://xml.org/sax/properties/lexical-handler", newArgument);
            xr.setContentHandler(newArgument);
        } catch (SAXException e) {
            // Only the message is kept; the original SAXException is not attached as the cause.
            throw new IOException("Could not load XML parser: " + e.getMessage());
        }
        try {
            // Features are set just before parsing. A feature the parser does not recognise throws
            // a SAXException, which is reported below as a parse error.
            xr.setFeature("http://xml.org/sax/features/validation", validate);
            xr.setFeature("http://xml.org/sax/features/namespaces", true);
            // With prefixes off, xmlns attributes do not appear in the attribute list; they arrive
            // only through startPrefixMapping.
            xr.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
            // External general entities are not loaded while parsing.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.parse(source);
        } catch (SAXException e) {
            throw new IOException("Error parsing XML document: " + e.getMessage());
        }
        return newArgument;
    }

    /**
     * Accessor for zeus_parentUNode.
     */
    public Unmarshallable getParentUNode() {
        return this.zeus_parentUNode;
    }

    /**
     * Mutator for zeus_parentUNode.
     */
    public void setParentUNode(Unmarshallable parent) {
        this.zeus_parentUNode = parent;
    }

    /**
     * Accessor for zeus_currentUNode.
     */
    public Unmarshallable getCurrentUNode() {
        return this.zeus_currentUNode;
    }

    /**
     * Mutator for zeus_currentUNode.
     */
    public void setCurrentUNode(Unmarshallable child) {
        this.zeus_currentUNode = child;
    }

    /**
     * This metod sets whether or not a parser implementing this 
     * interface will validate a document
     * against its DTD.
     */
    public void setValidating(boolean flag) {
        this.validate = flag;
    }

    /**
     * SAX handler for signalling start of an XML document.
     */
    public void startDocument() throws SAXException {
    }

    /**
     * Locator is not used.
     */
    public void setDocumentLocator(Locator locator) {
    }

    /**
     * SAX handler for notification of namespace mappings.
     */
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        this.namespaceMappings.put(prefix, uri);
    }

    /**
     * SAX handler for notification of class-specific XML elements.
     */
    public void startElement(String namespaceURI, String localName, String qName, 
            Attributes list) throws SAXException {
        // Events are delegated to whichever node currently owns parsing. This class has no child
        // nodes of its own, so in practice it is always itself.
        Unmarshallable child = getCurrentUNode();
        /* If not handled by this class then pass on to current child */
        if (child != this) {
            child.startElement(namespaceURI, localName, qName, list);
            return;
        }
        // Only the first argument element is read. Later start tags at this level are ignored
        // because of zeus_thisNodeHandled. Attributes are matched by local name regardless of
        // namespace, and unknown ones are skipped.
        if (localName.equals("argument") && !this.zeus_thisNodeHandled) {
            /* Handle all attributes */
            int numAtts = list.getLength();
            for (int i = 0; i < numAtts; i++) {
                String attrName = list.getLocalName(i);
                String attrValue = list.getValue(i);
                if (attrName.equals("arguments")) {
                    this.setArguments(attrValue);
                }
                if (attrName.equals("value")) {
                    this.setValue(attrValue);
                }
            }
            this.zeus_thisNodeHandled = true;
            return;
        }
    }

    /**
     * SAX handler for termination of class-specific XML elements.
     */
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        Unmarshallable child = getCurrentUNode();
        /* If not handled by this class then pass on to current child */
        if (child != this) {
            child.endElement(namespaceURI, localName, qName);
            return;
        }
        /* This element is finished: hand parsing back to the parent node. */
        Unmarshallable parent = getCurrentUNode().getParentUNode();
        if (null != parent) {
            parent.setCurrentUNode(parent);
        }
    }

    /**
     * SAX handler for inline characters within an element.
     */
    public void characters(char[] chars, int offset, int length) throws SAXException {
        Unmarshallable child = getCurrentUNode();
        /* If not handled by this class then pass on to current child */
        if (child != this) {
            child.characters(chars, offset, length);
            return;
        }
        // Text content is discarded; this element carries data only in its attributes.
        /* At this point, do nothing */
    }

    /**
     * SAX handler for inline SGML comments within the document.
     */
    public void comment(char[] chars, int offset, int length) throws SAXException {
        /* Just ignore comments. */
    }

    /**
     * SAX handler for warnings issued while parsing.
     */
    public void warning(SAXParseException e) throws SAXException {
        // Without a registered errorHandler, warnings are dropped.
        if (errorHandler != null) {
            errorHandler.warning(e);
        }
    }

    /**
     * SAX handler for errors issued while parsing.
     */
    public void error(SAXParseException e) throws SAXException {
        // When validation is on and no DOCTYPE was seen, any error aborts the parse with this
        // message instead of being forwarded. hasDTD is set only by startDTD with a non-empty
        // name.
        if (validate && !hasDTD) {
            throw new SAXException("Validation is turned on, but no DTD " 
                    + "has been specified in the input XML document. Please supply a DTD "
                    + "through a DOCTYPE reference.");
        }
        // Without a registered errorHandler, an error fails a validating parse and is dropped
        // otherwise.
        if (errorHandler != null) {
            errorHandler.error(e);
        } else if (validate) {
            throw e;
        }
    }

    /**
     * SAX handler for fatal errors issued while parsing.
     */
    public void fatalError(SAXParseException e) throws SAXException {
        // The same missing-DTD rule applies to fatal errors.
        if (validate && !hasDTD) {
            throw new SAXException("Validation is turned on, but no DTD " 
                    + "has been specified in the input XML document. "
                    + "Please supply a DTD through a DOCTYPE reference.");
        }
        if (errorHandler != null) {
            errorHandler.fatalError(e);
        }
    }

    /**
     * Records the DOCTYPE declaration that marshal() writes out.
     */
    public void startDTD(String name, String publicId, String systemId)
            throws SAXException {
        // A null or empty name clears the stored DOCTYPE but leaves hasDTD unchanged.
        if ((name == null) || name.equals("")) {
            this.docTypeString = "";
            return;
        }
        hasDTD = true;
        StringBuffer buf = new StringBuffer();
        buf.append("<!DOCTYPE ").append(name);
        boolean publicIdNotEmpty = false;
        // A root element a with public P and system S gives <!DOCTYPE a PUBLIC "P" "S">. With only
        // S it gives <!DOCTYPE a SYSTEM "S">, and with only P it gives <!DOCTYPE a PUBLIC "P">.
        // The identifiers are inserted unescaped.
        if ((publicId != null) && !publicId.equals("")) {
            buf.append(" PUBLIC \"").append(publicId).append("\"");
            publicIdNotEmpty = true;
        }
        if ((systemId != null) && !systemId.equals("")) {
            if (!publicIdNotEmpty) {
                buf.append(" SYSTEM");
            }
            buf.append(" \"").append(systemId).append("\"");
        }
        buf.append(">");
        this.docTypeString = buf.toString();
    }

    /**
     * The remaining LexicalHandler callbacks are required by the interface and do nothing.
     */
    public void endDTD() throws SAXException {
    }

    public void startEntity(String name) throws SAXException {
    }

    public void endEntity(String name) throws SAXException {
    }

    public void startCDATA() throws SAXException {
    }

    public void endCDATA() throws SAXException {
    }

}
