/*
 * Holds a parsed launcherConfig XML document as five ordered lists of child element objects, and
 * converts between those objects and XML text. Reading runs a SAX parse in which this root object
 * is the content, lexical and error handler. It keeps a current-node pointer and forwards start
 * tags, end tags and text to whichever child object is open, so each child builds its own nested
 * content. Writing emits an XML declaration, the captured DOCTYPE, the root element with its
 * namespace declarations, and then each list's children in turn. The namespace mappings and
 * DOCTYPE seen while parsing are kept so that marshalling reproduces them.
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

public class LauncherConfigImpl
    extends DefaultHandler
    implements Unmarshallable, LexicalHandler, LauncherConfig
{
    /**
     * Each list keeps its children in the order they were parsed or added. writeXMLRepresentation
     * casts every entry to the matching Impl class, so storing any other implementation fails at
     * marshal time with a ClassCastException.
     */
    private List includeList;
    private List runList;
    private List classpathList;
    private List argumentsList;
    private List propertiesList;
    /**
     * The full DOCTYPE declaration, written verbatim after the XML declaration. When it is empty,
     * only a blank line appears in that place.
     */
    private String docTypeString;
    /**
     * When this is null, UTF-8 is used both as the byte encoding and as the encoding named in the
     * XML declaration.
     */
    private String outputEncoding;
    /**
     * The node that receives forwarded SAX events; it equals this while no child element is open.
     * Together with parentUNode it forms the link that lets control climb back up when an element
     * closes.
     */
    private Unmarshallable currentUNode;
    private Unmarshallable parentUNode;
    /**
     * Set by the first launcherConfig start tag so that tag is consumed once. A later
     * launcherConfig met while this object is current falls through every check and is ignored.
     */
    private boolean thisNodeHandled = false;
    /**
     * Set by startDTD when a non-empty name arrives. error and fatalError read it to reject
     * validating parses of documents that have no DOCTYPE.
     */
    private boolean hasDTD;
    private boolean validate;
    /**
     * Maps each prefix to its URI, with the empty prefix standing for the default namespace.
     * Declarations from every depth land here because startPrefixMapping is not forwarded to
     * children, so on output they all sit on the root element.
     */
    private Map namespaceMappings;
    /**
     * Both fields are static, so one resolver and one handler serve every parse in the process
     * until they are replaced. LauncherConfigUnmarshaller writes them before it parses.
     */
    private static EntityResolver entityResolver;
    private static ErrorHandler errorHandler;

    public LauncherConfigImpl() {
        this.includeList = new LinkedList();
        this.runList = new LinkedList();
        this.classpathList = new LinkedList();
        this.argumentsList = new LinkedList();
        this.propertiesList = new LinkedList();
        this.docTypeString = "";
        this.hasDTD = false;
        this.validate = false;
        this.namespaceMappings = new HashMap();
    }

    public List getIncludeList() {
        return this.includeList;
    }

    /**
     * Each list setter stores the given list itself, so later add and remove calls act on that
     * caller-owned list.
     */
    public void setIncludeList(List includeList) {
        this.includeList = includeList;
    }

    public void addInclude(Include include) {
        this.includeList.add(include);
    }

    public void removeInclude(Include include) {
        this.includeList.remove(include);
    }

    public List getRunList() {
        return this.runList;
    }

    public void setRunList(List runList) {
        this.runList = runList;
    }

    public void addRun(Run run) {
        this.runList.add(run);
    }

    public void removeRun(Run run) {
        this.runList.remove(run);
    }

    public List getClasspathList() {
        return this.classpathList;
    }

    public void setClasspathList(List classpathList) {
        this.classpathList = classpathList;
    }

    public void addClasspath(Classpath classpath) {
        this.classpathList.add(classpath);
    }

    public void removeClasspath(Classpath classpath) {
        this.classpathList.remove(classpath);
    }

    public List getArgumentsList() {
        return this.argumentsList;
    }

    public void setArgumentsList(List argumentsList) {
        this.argumentsList = argumentsList;
    }

    public void addArguments(Arguments arguments) {
        this.argumentsList.add(arguments);
    }

    public void removeArguments(Arguments arguments) {
        this.argumentsList.remove(arguments);
    }

    public List getPropertiesList() {
        return this.propertiesList;
    }

    public void setPropertiesList(List propertiesList) {
        this.propertiesList = propertiesList;
    }

    public void addProperties(Properties properties) {
        this.propertiesList.add(properties);
    }

    public void removeProperties(Properties properties) {
        this.propertiesList.remove(properties);
    }

    /**
     * Routed through startDTD, so a non-empty documentType also sets hasDTD. The catch is never
     * reached, because startDTD's body throws nothing.
     */
    public void setDocType(String documentType, String publicId,
                           String systemId) {
        try {
            this.startDTD(documentType, publicId, systemId);
        } catch (SAXException e) {
        }
    }

    public void setOutputEncoding(String outputEncoding) {
        this.outputEncoding = outputEncoding;
    }

    /**
     * The finally block closes the file stream when writing throws before marshal(Writer) gets to
     * close it through its wrapper.
     */
    public void marshal(File file) throws IOException {
        OutputStream os = new FileOutputStream(file);

        try {
            marshal(os);
        } finally {
            os.close();
        }
    }

    /**
     * The characters are encoded in the encoding that the XML declaration names.
     */
    public void marshal(OutputStream os)
        throws IOException {
        // An unknown outputEncoding makes the OutputStreamWriter constructor throw
        // UnsupportedEncodingException, which is an IOException, before anything is written.
        marshal(new OutputStreamWriter(os, (this.outputEncoding != null) ? this.outputEncoding : "UTF-8"));
    }

    public void marshal(Writer writer)
        throws IOException {
        // Output starts with the declaration line, then a blank line, then the DOCTYPE line, then
        // the root element at zero indent.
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

        // Closing the writer also closes the stream or file it wraps, so nothing more can be
        // appended after marshal returns.
        writer.flush();
        writer.close();
    }

    protected void writeXMLRepresentation(Writer writer, String indent)
        throws IOException {
        writer.write(indent);
        writer.write("<launcherConfig");

        // HashMap order is unspecified, so the declarations can come out in any order. Each one
        // ends with a newline and eight spaces; for example, a single mapping of "" to u gives
        // <launcherConfig xmlns="u" with the closing > on the next line.
        Iterator iter = this.namespaceMappings.keySet().iterator();

        while (iter.hasNext()) {
            String key = (String) iter.next();
            String value = (String) this.namespaceMappings.get(key);
            writer.write(" xmlns");

            // A prefix that is blank after trimming is the default namespace and is written as a
            // plain xmlns attribute.
            if (!key.trim().equals("")) {
                writer.write(":");
                writer.write(key);
            }

            writer.write("=\"");
            writer.write(escapeAttributeValue(value));
            writer.write("\"\n        ");
        }

        writer.write(">");
        writer.write("\n");

        // Children are written grouped by type: all includes, then runs, classpaths, arguments and
        // properties. A document that interleaved them therefore comes back reordered. Each child
        // is indented two spaces deeper than the root.
        Iterator elementsIter = this.includeList.iterator();

        while (elementsIter.hasNext()) {
            IncludeImpl includeObj = (IncludeImpl) elementsIter.next();

            includeObj.writeXMLRepresentation(writer,
                                                           new StringBuffer(indent)
                                                           .append("  ")
                                                           .toString());
        }

        elementsIter = this.runList.iterator();

        while (elementsIter.hasNext()) {
            RunImpl runObj = (RunImpl) elementsIter.next();

            runObj.writeXMLRepresentation(writer,
                                                       new StringBuffer(indent)
                                                       .append("  ").toString());
        }

        elementsIter = this.classpathList.iterator();

        while (elementsIter.hasNext()) {
            ClasspathImpl classpathObj = (ClasspathImpl) elementsIter.next();

            classpathObj.writeXMLRepresentation(writer,
                                                             new StringBuffer(indent)
                                                             .append("  ")
                                                             .toString());
        }

        elementsIter = this.argumentsList.iterator();

        while (elementsIter.hasNext()) {
            ArgumentsImpl argumentsObj = (ArgumentsImpl) elementsIter.next();

            argumentsObj.writeXMLRepresentation(writer,
                                                             new StringBuffer(indent)
                                                             .append("  ")
                                                             .toString());
        }

        elementsIter = this.propertiesList.iterator();

        while (elementsIter.hasNext()) {
            PropertiesImpl propertiesObj = (PropertiesImpl) elementsIter.next();

            propertiesObj.writeXMLRepresentation(writer,
                                                              new StringBuffer(indent)
                                                              .append("  ")
                                                              .toString());
        }

        writer.write(indent);
        writer.write("</launcherConfig>\n");
    }

    /**
     * After a replacement the loop resumes past the entity's '&', and the rest of it holds no '"',
     * '&' or '<', so the rescan cannot loop. For example a"b becomes a&quot;b.
     */
    private String escapeAttributeValue(String text) {
        String returnMe = text;

        for (int i = 0; i < returnMe.length(); i++) {
            switch (returnMe.charAt(i)) {
            case '"':
                returnMe = new StringBuffer().append(returnMe.substring(0, i)).append("&quot;")
                                             .append(returnMe.substring(i + 1)).toString();

                break;
            case '&':
                returnMe = new StringBuffer().append(returnMe.substring(0, i)).append("&amp;")
                                             .append(returnMe.substring(i + 1)).toString();

                break;
            case '<':
                returnMe = new StringBuffer().append(returnMe.substring(0, i)).append("&lt;")
                                             .append(returnMe.substring(i + 1)).toString();

                break;
            }
        }

        return returnMe;
    }

    /**
     * The replacement texts contain no '<' or '>', so the scan ends. For example a<b becomes
     * a&lt;b.
     */
    private String escapeTextValue(String text) {
        String returnMe = text;

        for (int i = 0; i < returnMe.length(); i++) {
            switch (returnMe.charAt(i)) {
            case '<':
                returnMe = new StringBuffer().append(returnMe.substring(0, i)).append("&lt;")
                                             .append(returnMe.substring(i + 1)).toString();

                break;
            case '>':
                returnMe = new StringBuffer().append(returnMe.substring(0, i)).append("&gt;")
                                             .append(returnMe.substring(i + 1)).toString();

                break;
            }
        }

        return returnMe;
    }

    /**
     * Replaces the resolver for every later parse by any caller. Passing null removes it, because
     * unmarshal only installs a non-null resolver.
     */
    public static void setEntityResolver(EntityResolver resolver) {
        LauncherConfigImpl.entityResolver = resolver;
    }

    /**
     * With a null handler, error falls back to rethrowing in validating parses and to ignoring the
     * error otherwise.
     */
    public static void setErrorHandler(ErrorHandler handler) {
        LauncherConfigImpl.errorHandler = handler;
    }

    /**
     * The stream is closed in finally whether parsing succeeds or throws.
     */
    public static LauncherConfig unmarshal(
        File file)
        throws IOException {
        InputStream inputStream = new FileInputStream(file);

        try {
            return unmarshal(inputStream);
        } finally {
            inputStream.close();
        }
    }

    public static LauncherConfig unmarshal(
        File file, boolean validating)
        throws IOException {
        InputStream inputStream = new FileInputStream(file);

        try {
            return unmarshal(inputStream, validating);
        } finally {
            inputStream.close();
        }
    }

    /**
     * With no flag given, the parse does not validate.
     */
    public static LauncherConfig unmarshal(
        InputStream inputStream)
        throws IOException {
        return unmarshal(inputStream, false);
    }

    public static LauncherConfig unmarshal(
        InputStream inputStream, boolean validating)
        throws IOException {
        // The parser reads the bytes, so it decodes them in the encoding the document declares.
        return unmarshal(new InputSource(inputStream), validating);
    }

    public static LauncherConfig unmarshal(
        Reader reader)
        throws IOException {
        return unmarshal(reader, false);
    }

    public static LauncherConfig unmarshal(
        Reader inputReader, boolean validating)
        throws IOException {
        return unmarshal(new InputSource(inputReader), validating);
    }

    /**
     * The package-private entry point that every unmarshal overload reaches. The new object starts
     * as its own current node with no parent, so the first events are handled here rather than
     * forwarded.
     */
    static LauncherConfig unmarshal(
        InputSource xmlDocSource, boolean validating)
        throws IOException {
        LauncherConfigImpl unmarshalled = new LauncherConfigImpl();

        unmarshalled.setValidating(validating);

        unmarshalled.setCurrentUNode(unmarshalled);
        unmarshalled.setParentUNode(null);

        XMLReader parser = null;
        // The SAX driver class comes from the org.xml.sax.driver system property, with the Xerces
        // parser as the fallback. A class that cannot be loaded surfaces as the IOException below.
        String parserClass = System.getProperty("org.xml.sax.driver",
                "org.apache.xerces.parsers.SAXParser");

        try {
            // create parser object
            parser = XMLReaderFactory.createXMLReader(parserClass);

            if (entityResolver != null) {
                parser.setEntityResolver(entityResolver);
            }

            // The instance is registered rather than the static handler, so its error methods can
            // apply the validation and DOCTYPE rule before delegating.
            parser.setErrorHandler(unmarshalled);

            // The lexical handler is what lets startDTD capture the DOCTYPE and set hasDTD. A
            // parser that does not recognise this property throws a SAXException, which is
            // reported as a load failure.
            parser.setProperty("http://xml.org/sax/properties/lexical-handler",
                               unmarshalled);

            parser.setContentHandler(unmarshalled);
        } catch (SAXException se) {
            throw new IOException(new StringBuffer().append("Could not load XML parser: ")
                                                    .append(se.getMessage()).toString());
        }

        // parse the xml document
        try {
            parser.setFeature("http://xml.org/sax/features/validation",
                              validating);

            // Namespace processing must be on: startElement matches on localName, which SAX may
            // leave empty without it, and startPrefixMapping only fires when it is on.
            parser.setFeature("http://xml.org/sax/features/namespaces", true);

            // With prefixes off, xmlns attributes are not reported among element attributes and
            // arrive only through startPrefixMapping.
            parser.setFeature("http://xml.org/sax/features/namespace-prefixes",
                              false);

            // Any SAXException raised during the parse, including the DTD check in error, is
            // rewrapped as an IOException that carries only its message.
            parser.parse(xmlDocSource);
        } catch (SAXException se) {
            throw new IOException(new StringBuffer().append("Error parsing XML document: ")
                                                    .append(se.getMessage()).toString());
        }

        // return the unmarshalled object with the new settings
        return unmarshalled;
    }


    public Unmarshallable getParentUNode() {
        return this.parentUNode;
    }

    public void setParentUNode(Unmarshallable parent) {
        this.parentUNode = parent;
    }

    public Unmarshallable getCurrentUNode() {
        return this.currentUNode;
    }

    public void setCurrentUNode(Unmarshallable current) {
        this.currentUNode = current;
    }

    public void setValidating(boolean validate) {
        this.validate = validate;
    }

    public void startDocument()
        throws SAXException {
    }

    public void setDocumentLocator(Locator locator) {
    }

    public void startPrefixMapping(String prefix, String uri)
        throws SAXException {
        // A later declaration of the same prefix, even in a nested element, overwrites the earlier
        // URI.
        this.namespaceMappings.put(prefix, uri);
    }

    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes attributes)
        throws SAXException {
        // While a child is open, every start tag, including those of the child's own descendants,
        // is passed down, and the child decides where to route it.
        Unmarshallable myCurrentUNode = this.getCurrentUNode();

        if (myCurrentUNode != this) {
            myCurrentUNode.startElement(namespaceURI, localName, qName,
                                        attributes);

            return;
        }

        if (localName.equals("launcherConfig") && !thisNodeHandled) {
            // Root attributes are not stored, so they are lost on a round trip.
            thisNodeHandled = true;

            return;
        }

        // For each recognised child, the parent is the current node, which here is this. The child
        // becomes its own current node and this object's current node, then receives its own start
        // tag so it can read its attributes, and is appended to its list.
        if (localName.equals("include")) {
            IncludeImpl newObject = new IncludeImpl();
            newObject.setParentUNode(this.getCurrentUNode());
            newObject.setCurrentUNode(newObject);
            this.setCurrentUNode(newObject);
            newObject.startElement(namespaceURI, localName, qName, attributes);
            this.includeList.add(newObject);

            return;
        }

        if (localName.equals("run")) {
            RunImpl newObject = new RunImpl();
            newObject.setParentUNode(this.getCurrentUNode());
            newObject.setCurrentUNode(newObject);
            this.setCurrentUNode(newObject);
            newObject.startElement(namespaceURI, localName, qName, attributes);
            this.runList.add(newObject);

            return;
        }

        if (localName.equals("classpath")) {
            ClasspathImpl newObject = new ClasspathImpl();
            newObject.setParentUNode(this.getCurrentUNode());
            newObject.setCurrentUNode(newObject);
            this.setCurrentUNode(newObject);
            newObject.startElement(namespaceURI, localName, qName, attributes);
            this.classpathList.add(newObject);

            return;
        }

        if (localName.equals("arguments")) {
            ArgumentsImpl newObject = new ArgumentsImpl();
            newObject.setParentUNode(this.getCurrentUNode());
            newObject.setCurrentUNode(newObject);
            this.setCurrentUNode(newObject);
            newObject.startElement(namespaceURI, localName, qName, attributes);
            this.argumentsList.add(newObject);

            return;
        }

        // This is the last recognised name, and any other name is ignored. Because this object
        // stays current for ignored elements, recognised children nested inside them are still
        // collected at root level.
        if (localName.equals("properties")) {
            PropertiesImpl newObject = new PropertiesImpl();
            newObject.setParentUNode(this.getCurrentUNode());
            newObject.setCurrentUNode(newObject);
            this.setCurrentUNode(newObject);
            newObject.startElement(namespaceURI, localName, qName, attributes);
            this.propertiesList.add(newObject);

            return;
        }
    }

    public void endElement(String namespaceURI, String localName, String qName)
        throws SAXException {
        Unmarshallable myCurrentUNode = this.getCurrentUNode();

        // A child is open, so the end tag goes to it. That child can hand control back through its
        // parent link, as the code below does for this object.
        if (myCurrentUNode != this) {
            myCurrentUNode.endElement(namespaceURI, localName, qName);

            return;
        }

        // handle this element since it's ours
        Unmarshallable parent = this.getCurrentUNode().getParentUNode();

        if (parent != null) {
            parent.setCurrentUNode(parent);
        }
    }

    public void characters(char[] chars, int start, int length)
        throws SAXException {
        Unmarshallable myCurrentUNode = this.getCurrentUNode();

        if (myCurrentUNode != this) {
            myCurrentUNode.characters(chars, start, length);

            return;
        }

        // Text directly inside launcherConfig is discarded.
    }

    public void comment(char[] chars, int start, int length)
        throws SAXException {
    }

    public void startCDATA()
        throws SAXException {
    }

    public void endCDATA()
        throws SAXException {
    }

    /**
     * Builds the declaration from the three parts: name lc, publicId P and systemId s give
     * <!DOCTYPE lc PUBLIC "P" "s">; without publicId it is <!DOCTYPE lc SYSTEM "s">; with neither
     * id it is <!DOCTYPE lc>. An empty name clears the string and leaves hasDTD as it was.
     */
    public void startDTD(String name, String publicId, String systemId)
        throws SAXException {
        if ((name == null) || name.equals("")) {
            this.docTypeString = "";
        } else {
            this.hasDTD = true;

            StringBuffer docTypeBuffer = new StringBuffer();
            boolean isPublicDTD = false;

            docTypeBuffer.append("<!DOCTYPE ").append(name);

            if ((publicId != null) && !publicId.equals("")) {
                docTypeBuffer.append(" PUBLIC \"").append(publicId).append("\"");
                isPublicDTD = true;
            }

            if ((systemId != null) && !systemId.equals("")) {
                if (!isPublicDTD)
                    docTypeBuffer.append(" SYSTEM");

                docTypeBuffer.append(" \"").append(systemId).append("\"");
            }

            docTypeBuffer.append(">");

            this.docTypeString = docTypeBuffer.toString();
        }
    }

    public void endDTD()
        throws SAXException {
    }

    public void startEntity(String name)
        throws SAXException {
    }

    public void endEntity(String name)
        throws SAXException {
    }

    /**
     * Warnings never abort the parse here; they only reach the static handler if one is set.
     */
    public void warning(SAXParseException exception)
        throws SAXException {

        if (LauncherConfigImpl.errorHandler != null) {
            LauncherConfigImpl.errorHandler.warning(exception);
        }
    }

    public void error(SAXParseException exception)
        throws SAXException {

        // With validation on and no DOCTYPE seen, any reported error aborts the parse. Otherwise
        // errors go to the static handler; when none is set they abort a validating parse and
        // are ignored otherwise.
        if (validate && !hasDTD) {
            throw new SAXException("Validation is turned on, but no DTD has been specified in the input XML document. "
                                   + "Please supply a DTD through a DOCTYPE reference.");
        }

        if (LauncherConfigImpl.errorHandler != null) {
            LauncherConfigImpl.errorHandler.error(exception);
        } else if (validate) {
            throw exception;
        }
    }

    /**
     * Unlike error, with no static handler set a fatal error is not rethrown from this method.
     */
    public void fatalError(SAXParseException exception)
        throws SAXException {

        if (validate && !hasDTD) {
            throw new SAXException("Validation is turned on, but no DTD has been specified in the input XML document. "
                                   + "Please supply a DTD through a DOCTYPE reference.");
        }

        if (LauncherConfigImpl.errorHandler != null) {
            LauncherConfigImpl.errorHandler.fatalError(exception);
        }
    }
}
