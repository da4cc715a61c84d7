/*
 * Tests DTD validation of launcher configuration documents. A resolver installed before each test
 * serves launcherConfig.dtd from the classpath. Documents are then read with validation on or off,
 * or with the zeus validation system property set. Resolvers and error handlers are set through
 * static setters, so each test resets them and clears the property afterwards to keep later tests
 * independent of earlier ones.
 */
package org.objectweb.util.launcher.launcherConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class LauncherConfigValidationTest {

    static final String DOCTYPE = "<!DOCTYPE launcherConfig SYSTEM \"launcherConfig.dtd\">\n";

    /**
     * Inserts the DOCTYPE just before the root start tag of the shared sample, so VALID only names
     * the DTD if that sample contains the exact text "<launcherConfig>".
     */
    static final String VALID = LauncherConfigTest.DOCUMENT.replace("<launcherConfig>",
        DOCTYPE + "<launcherConfig>");

    /**
     * The jvm child is not declared by the DTD, and the assertions below rely on "jvm" appearing
     * in the resulting error text.
     */
    static final String UNDECLARED_ELEMENT = "<?xml version=\"1.0\"?>\n" + DOCTYPE
        + "<launcherConfig><run id=\"a\"/><jvm/></launcherConfig>";

    /**
     * Same failure source as above, but here jvm is an undeclared attribute on run rather than an
     * element.
     */
    static final String UNDECLARED_ATTRIBUTE = "<?xml version=\"1.0\"?>\n" + DOCTYPE
        + "<launcherConfig><run id=\"a\" jvm=\"17\"/></launcherConfig>";

    @Before
    public void serveTheDtdFromTheClasspath() {
        // Any other system id gets null, which leaves SAX to resolve it the default way.
        LauncherConfigUnmarshaller.setEntityResolver((publicId, systemId) ->
            systemId.endsWith("launcherConfig.dtd")
                ? new InputSource(getClass().getResourceAsStream("/launcherConfig.dtd"))
                : null);
    }

    @After
    public void resetStaticState() {
        LauncherConfigTest.resetResolversAndHandlers();
        System.clearProperty("org.enhydra.zeus.validation");
    }

    @Test
    public void aDocumentNamingTheDtdIsAcceptedAndWrittenBackValid() throws IOException {
        LauncherConfig config = LauncherConfigUnmarshaller.unmarshal(new StringReader(VALID), true);
        assertEquals(2, config.getRunList().size());
        assertEquals(2, ((Classpath) config.getClasspathList().get(1)).getPathList().size());

        StringWriter out = new StringWriter();
        config.marshal(out);
        // Marshalling writes the DOCTYPE back out, which is what lets the output be read again
        // with validation on.
        assertTrue(out.toString(), out.toString().contains(DOCTYPE));
        LauncherConfig back = LauncherConfigUnmarshaller.unmarshal(new StringReader(out.toString()), true);
        assertEquals(2, back.getIncludeList().size());
    }

    @Test
    public void undeclaredElementsAndAttributesAreRefusedOnlyWhenValidating() throws IOException {
        String[] invalid = {UNDECLARED_ELEMENT, UNDECLARED_ATTRIBUTE};
        for (int i = 0; i < invalid.length; i++) {
            try {
                LauncherConfigUnmarshaller.unmarshal(new StringReader(invalid[i]), true);
                fail("accepted: " + invalid[i]);
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Error parsing XML document"));
                assertTrue(e.getMessage(), e.getMessage().contains("jvm"));
            }
            // Resets the impl's handler before the non-validating read of the same text, which
            // must still give back the run with id a.
            LauncherConfigImpl.setErrorHandler(null);
            LauncherConfig config = LauncherConfigUnmarshaller.unmarshal(new StringReader(invalid[i]), false);
            assertEquals("a", ((Run) config.getRunList().get(0)).getId());
        }
    }

    @Test
    public void theCallersErrorHandlerReceivesTheErrorsInsteadOfTheDefault() throws IOException {
        final List errors = new ArrayList();
        LauncherConfigUnmarshaller.setErrorHandler(new ErrorHandler() {
            public void warning(SAXParseException e) {
            }

            public void error(SAXParseException e) {
                errors.add(e.getMessage());
            }

            public void fatalError(SAXParseException e) {
            }
        });

        // Because the supplied handler only records errors and never throws, the validating read
        // finishes and still returns the single run.
        LauncherConfig config = LauncherConfigUnmarshaller.unmarshal(new StringReader(UNDECLARED_ELEMENT), true);

        assertEquals(1, config.getRunList().size());
        // Checks for at least one error rather than exactly one, leaving room for the parser to
        // report more than one.
        assertTrue(errors.toString(), errors.size() >= 1);
        assertTrue((String) errors.get(0), ((String) errors.get(0)).contains("jvm"));
    }

    @Test
    public void aValidatingReadOfADocumentWithoutDoctypeFails() {
        try {
            // The shared sample has no DOCTYPE, so a validating read has no DTD to check against
            // and is refused.
            LauncherConfigUnmarshaller.unmarshal(new StringReader(LauncherConfigTest.DOCUMENT), true);
            fail("no exception");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no DTD has been specified"));
        }
    }

    @Test
    public void theValidationPropertyMakesAPlainReadValidate() throws IOException {
        // The property alone, set here as "TRUE", makes the one-argument unmarshal validate, and
        // the @After method clears it again.
        System.setProperty("org.enhydra.zeus.validation", "TRUE");
        try {
            LauncherConfigUnmarshaller.unmarshal(new StringReader(UNDECLARED_ELEMENT));
            fail("no exception");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("jvm"));
        }
    }
}
