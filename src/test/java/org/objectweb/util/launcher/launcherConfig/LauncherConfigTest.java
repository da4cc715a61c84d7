/*
 * Tests reading a launcherConfig document into its object tree, writing a built tree and reading
 * it back, and writing single elements as their own documents. They also check the declared
 * encoding on files and streams, and that parse failures and parser load failures surface as
 * IOException. Tests share the static entity resolver and error handler of
 * LauncherConfigUnmarshaller and LauncherConfigImpl, so each test must leave them cleared for the
 * next.
 */
package org.objectweb.util.launcher.launcherConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.xml.sax.InputSource;

public class LauncherConfigTest {

    /**
     * Include and run elements appear both before and after the other elements, so the reading
     * test can check that each list keeps document order across interleaving. The server run names
     * ids that the later classpath, arguments and properties elements carry, and each path,
     * argument and property child fills only one of its alternative attributes.
     */
    static final String DOCUMENT = "<?xml version=\"1.0\"?>\n"
        + "<launcherConfig>\n"
        + "  <include url=\"common.xml\"/>\n"
        + "  <run id=\"server\" mainclassname=\"org.example.Server\" classpath=\"cp\""
        + " properties=\"props\" arguments=\"args\"/>\n"
        + "  <classpath id=\"base\"><path url=\"lib/base.jar\"/></classpath>\n"
        + "  <classpath id=\"cp\">\n"
        + "    <path url=\"lib/app.jar\"/>\n"
        + "    <path classpath=\"base\"/>\n"
        + "  </classpath>\n"
        + "  <arguments id=\"args\">\n"
        + "    <argument value=\"-port\"/>\n"
        + "    <argument arguments=\"more\"/>\n"
        + "  </arguments>\n"
        + "  <properties id=\"props\">\n"
        + "    <property name=\"log\" value=\"debug\"/>\n"
        + "    <property properties=\"shared\"/>\n"
        + "  </properties>\n"
        + "  <include url=\"other.xml\"/>\n"
        + "  <run id=\"client\" mainclassname=\"org.example.Client\"/>\n"
        + "</launcherConfig>\n";

    /**
     * Runs after each test even when it fails, so a resolver set by one test cannot affect later
     * ones.
     */
    @After
    public void resetStaticState() {
        resetResolversAndHandlers();
    }

    /**
     * The unmarshaller copies its resolver and handler onto LauncherConfigImpl, and a null does
     * not clear them there, so both are reset.
     */
    static void resetResolversAndHandlers() {
        LauncherConfigUnmarshaller.setEntityResolver(null);
        LauncherConfigUnmarshaller.setErrorHandler(null);
        LauncherConfigImpl.setEntityResolver(null);
        LauncherConfigImpl.setErrorHandler(null);
    }

    @Test
    public void readsEveryElementInDocumentOrder() throws IOException {
        LauncherConfig config = LauncherConfigUnmarshaller.unmarshal(
            new ByteArrayInputStream(DOCUMENT.getBytes("UTF-8")));

        // Both includes land in the one list although four other elements sit between them: index
        // 0 is common.xml and index 1 is other.xml.
        List includes = config.getIncludeList();
        assertEquals(2, includes.size());
        assertEquals("common.xml", ((Include) includes.get(0)).getUrl());
        assertEquals("other.xml", ((Include) includes.get(1)).getUrl());

        List runs = config.getRunList();
        assertEquals(2, runs.size());
        Run server = (Run) runs.get(0);
        assertEquals("server", server.getId());
        assertEquals("org.example.Server", server.getMainclassname());
        assertEquals("cp", server.getClasspath());
        assertEquals("props", server.getProperties());
        assertEquals("args", server.getArguments());
        Run client = (Run) runs.get(1);
        assertEquals("client", client.getId());
        assertEquals("org.example.Client", client.getMainclassname());
        // The client run has no classpath attribute, so its getter returns null rather than an
        // empty string.
        assertEquals(null, client.getClasspath());

        List classpaths = config.getClasspathList();
        assertEquals(2, classpaths.size());
        Classpath base = (Classpath) classpaths.get(0);
        assertEquals("base", base.getId());
        assertEquals(1, base.getPathList().size());
        assertEquals("lib/base.jar", ((Path) base.getPathList().get(0)).getUrl());
        Classpath cp = (Classpath) classpaths.get(1);
        assertEquals("cp", cp.getId());
        assertEquals(2, cp.getPathList().size());
        Path app = (Path) cp.getPathList().get(0);
        assertEquals("lib/app.jar", app.getUrl());
        // A path that only sets url leaves classpath null, and the next path shows the reverse;
        // the two attributes are independent.
        assertEquals(null, app.getClasspath());
        Path ref = (Path) cp.getPathList().get(1);
        assertEquals("base", ref.getClasspath());
        assertEquals(null, ref.getUrl());

        Arguments args = (Arguments) config.getArgumentsList().get(0);
        assertEquals(1, config.getArgumentsList().size());
        assertEquals("args", args.getId());
        assertEquals(2, args.getArgumentList().size());
        assertEquals("-port", ((Argument) args.getArgumentList().get(0)).getValue());
        assertEquals("more", ((Argument) args.getArgumentList().get(1)).getArguments());

        Properties props = (Properties) config.getPropertiesList().get(0);
        assertEquals(1, config.getPropertiesList().size());
        assertEquals("props", props.getId());
        assertEquals(2, props.getPropertyList().size());
        Property log = (Property) props.getPropertyList().get(0);
        assertEquals("log", log.getName());
        assertEquals("debug", log.getValue());
        assertEquals("shared", ((Property) props.getPropertyList().get(1)).getProperties());
    }

    @Test
    public void writesABuiltConfigThatReadsBackTheSame() throws IOException {
        // Holds all three of ampersand, less-than and greater-than. Escaping turns x&y<z> into
        // x&amp;y&lt;z> and leaves the greater-than sign as it is.
        String markup = "x&y<z>";
        LauncherConfig config = new LauncherConfigImpl();
        IncludeImpl include = new IncludeImpl();
        include.setUrl("say \"hi\" & <bye>.xml");
        config.addInclude(include);
        // Never given a url, so urlSet stays false and this entry is written as a bare <include/>
        // and read back with a null url.
        config.addInclude(new IncludeImpl());
        RunImpl run = new RunImpl();
        run.setId("main");
        run.setMainclassname("org.example.Main");
        run.setClasspath("cp");
        run.setProperties(markup);
        config.addRun(run);
        ClasspathImpl classpath = new ClasspathImpl();
        classpath.setId("cp");
        PathImpl jar = new PathImpl();
        jar.setUrl("lib/a.jar");
        classpath.addPath(jar);
        PathImpl ref = new PathImpl();
        ref.setClasspath("other");
        classpath.addPath(ref);
        config.addClasspath(classpath);
        ClasspathImpl remote = new ClasspathImpl();
        remote.setId(markup);
        PathImpl query = new PathImpl();
        query.setUrl(markup);
        remote.addPath(query);
        config.addClasspath(remote);
        ArgumentsImpl arguments = new ArgumentsImpl();
        ArgumentImpl argument = new ArgumentImpl();
        argument.setValue("-v");
        argument.setArguments(markup);
        arguments.addArgument(argument);
        config.addArguments(arguments);
        PropertiesImpl properties = new PropertiesImpl();
        properties.setId(markup);
        PropertyImpl property = new PropertyImpl();
        property.setName("k");
        property.setValue("v");
        property.setProperties(markup);
        properties.addProperty(property);
        config.addProperties(properties);
        // A null public id with a system id takes the SYSTEM form that the first assertion
        // expects.
        config.setDocType("launcherConfig", null, "launcherConfig.dtd");
        config.setOutputEncoding("ISO-8859-1");

        // The StringWriter keeps characters, so the ISO-8859-1 setting only changes the text of
        // the XML declaration here.
        StringWriter out = new StringWriter();
        config.marshal(out);
        String xml = out.toString();

        // Expects the declaration, one blank line, the DOCTYPE on its own line, then the root
        // start tag.
        assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n\n"
            + "<!DOCTYPE launcherConfig SYSTEM \"launcherConfig.dtd\">\n<launcherConfig>\n"));
        // The url written above comes out as say &quot;hi&quot; &amp; &lt;bye>.xml, followed by
        // the empty include on the next line.
        assertTrue(xml, xml.contains("  <include url=\"say &quot;hi&quot; &amp; &lt;bye>.xml\"/>\n"
            + "  <include/>\n"));
        // Children are indented two spaces deeper than their classpath, which sits two spaces
        // inside the root.
        assertTrue(xml, xml.contains("  <classpath id=\"cp\">\n    <path url=\"lib/a.jar\"/>\n"
            + "    <path classpath=\"other\"/>\n  </classpath>\n"));

        // The DOCTYPE names a file that is not at hand; an empty DTD stands in for it.
        LauncherConfigUnmarshaller.setEntityResolver(
            (publicId, systemId) -> new InputSource(new StringReader("")));
        LauncherConfig back = LauncherConfigUnmarshaller.unmarshal(new StringReader(xml));

        assertEquals(2, back.getIncludeList().size());
        assertEquals("say \"hi\" & <bye>.xml", ((Include) back.getIncludeList().get(0)).getUrl());
        // The include written without a url attribute reads back as null.
        assertEquals(null, ((Include) back.getIncludeList().get(1)).getUrl());
        Run runBack = (Run) back.getRunList().get(0);
        assertEquals("main", runBack.getId());
        assertEquals("org.example.Main", runBack.getMainclassname());
        assertEquals("cp", runBack.getClasspath());
        assertEquals(markup, runBack.getProperties());
        Classpath classpathBack = (Classpath) back.getClasspathList().get(0);
        assertEquals("cp", classpathBack.getId());
        assertEquals("lib/a.jar", ((Path) classpathBack.getPathList().get(0)).getUrl());
        assertEquals("other", ((Path) classpathBack.getPathList().get(1)).getClasspath());
        Classpath remoteBack = (Classpath) back.getClasspathList().get(1);
        assertEquals(markup, remoteBack.getId());
        assertEquals(markup, ((Path) remoteBack.getPathList().get(0)).getUrl());
        Arguments argumentsBack = (Arguments) back.getArgumentsList().get(0);
        // The arguments element was never given an id, and it reads back as null, not as an empty
        // string.
        assertEquals(null, argumentsBack.getId());
        assertEquals("-v", ((Argument) argumentsBack.getArgumentList().get(0)).getValue());
        assertEquals(markup, ((Argument) argumentsBack.getArgumentList().get(0)).getArguments());
        Properties propertiesBack = (Properties) back.getPropertiesList().get(0);
        assertEquals(markup, propertiesBack.getId());
        Property propertyBack = (Property) propertiesBack.getPropertyList().get(0);
        assertEquals("k", propertyBack.getName());
        assertEquals("v", propertyBack.getValue());
        assertEquals(markup, propertyBack.getProperties());
    }

    /**
     * A file or stream is written in the encoding that the declaration names, and read in the
     * encoding that the document declares, whatever the platform's default charset.
     */
    @Test
    public void writesAndReadsTheDeclaredEncoding() throws IOException {
        LauncherConfig config = new LauncherConfigImpl();
        RunImpl run = new RunImpl();
        run.setMainclassname("org.example.Caf\u00e9");
        config.addRun(run);
        config.setOutputEncoding("ISO-8859-1");
        // A temporary file removed when the JVM exits, so repeated runs do not pile up files.
        File file = File.createTempFile("launcher", ".xml");
        file.deleteOnExit();
        config.marshal(file);

        // Decoding the raw bytes as Latin-1 finds a single é only if the file holds é as one byte;
        // UTF-8 bytes would decode to two characters.
        String latin1 = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        assertTrue(latin1, latin1.contains("mainclassname=\"org.example.Caf\u00e9\""));
        // Reading the file back yields é only when the parser follows the encoding that the
        // document declares.
        Run runBack = (Run) LauncherConfigUnmarshaller.unmarshal(file).getRunList().get(0);
        assertEquals("org.example.Caf\u00e9", runBack.getMainclassname());

        ArgumentsImpl arguments = new ArgumentsImpl();
        arguments.setId("caf\u00e9 & <co>");
        arguments.setOutputEncoding("ISO-8859-1");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        arguments.marshal(out);

        latin1 = new String(out.toByteArray(), "ISO-8859-1");
        // café & <co> is written as café &amp; &lt;co>, with é as one Latin-1 byte.
        assertTrue(latin1, latin1.contains("id=\"caf\u00e9 &amp; &lt;co>\""));
        // Reads the element on its own from the bytes just written, without a launcherConfig root.
        Arguments argumentsBack = ArgumentsImpl.unmarshal(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("caf\u00e9 & <co>", argumentsBack.getId());
    }

    @Test
    public void readsAndWritesASingleElementDocument() throws IOException {
        // A document with no XML declaration and no DOCTYPE still reads, with arguments as its
        // root.
        Arguments arguments = ArgumentsImpl.unmarshal(new StringReader(
            "<arguments id=\"a\"><argument value=\"x\"/><argument arguments=\"b\"/></arguments>"));

        assertEquals("a", arguments.getId());
        assertEquals(2, arguments.getArgumentList().size());
        assertEquals("x", ((Argument) arguments.getArgumentList().get(0)).getValue());
        assertEquals("b", ((Argument) arguments.getArgumentList().get(1)).getArguments());

        StringWriter out = new StringWriter();
        arguments.marshal(out);
        // Three newlines follow the declaration: two end the declaration line and one ends the
        // empty DOCTYPE text.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n\n<arguments id=\"a\">\n"
            + "  <argument value=\"x\"/>\n  <argument arguments=\"b\"/>\n</arguments>\n",
            out.toString());
    }

    @Test
    public void writesAClasspathAsItsOwnDocument() throws IOException {
        ClasspathImpl classpath = new ClasspathImpl();
        classpath.setId("cp");
        PathImpl path = new PathImpl();
        path.setUrl("a.jar");
        classpath.addPath(path);
        // With both ids given, the output has PUBLIC "-//P" "c.dtd" and no SYSTEM keyword.
        classpath.setDocType("classpath", "-//P", "c.dtd");

        StringWriter out = new StringWriter();
        classpath.marshal(out);
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n"
            + "<!DOCTYPE classpath PUBLIC \"-//P\" \"c.dtd\">\n"
            + "<classpath id=\"cp\">\n  <path url=\"a.jar\"/>\n</classpath>\n", out.toString());
    }

    @Test
    public void aDocumentThatIsNotWellFormedFailsWithIOException() {
        try {
            // The run start tag is never closed, so the document is not well-formed and the parser
            // stops at the mismatched end tag.
            LauncherConfigUnmarshaller.unmarshal(new StringReader("<launcherConfig><run></launcherConfig>"));
            fail("no exception");
        } catch (IOException e) {
            // The unmarshaller reports the parse failure as an IOException whose message starts
            // with this text.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Error parsing XML document"));
        }
    }

    @Test
    public void anUnknownSaxDriverFailsWithIOException() {
        // Saved so the finally block can restore the SAX driver property that other code in the
        // JVM may rely on.
        String before = System.getProperty("org.xml.sax.driver");
        // Names a parser class that does not exist; loading it must fail as an IOException, not as
        // a runtime error.
        System.setProperty("org.xml.sax.driver", "org.example.NoSuchParser");
        try {
            LauncherConfigUnmarshaller.unmarshal(new StringReader(DOCUMENT));
            fail("no exception");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Could not load XML parser"));
        } finally {
            // System.setProperty throws NullPointerException for a null value, so an absent
            // property is cleared instead of set back.
            if (before == null) {
                System.clearProperty("org.xml.sax.driver");
            } else {
                System.setProperty("org.xml.sax.driver", before);
            }
        }
    }
}
