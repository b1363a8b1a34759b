// Stand-in for the UI framework's version.xml access: the runtime's version (name attribute of version.xml) and whether the runtime is Jakarta based.
package org.daltenia.jsfserver.util;

import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public class VersionXml
{
    static final String RESOURCE_NAME = "org/daltenia/jsfserver/version.xml";

    /**
     * The version of this runtime, from the version.xml resource beside the framework classes.
     */
    public static String getVersion()
    {
        try (InputStream is = VersionXml.class.getClassLoader().getResourceAsStream(RESOURCE_NAME))
        {
            if (is == null)
                throw new Error("Resource not found: " + RESOURCE_NAME);
            return getVersion(new String(is.readAllBytes(), StandardCharsets.UTF_8));
        }
        catch (java.io.IOException e)
        {
            throw new Error("Problem reading " + RESOURCE_NAME, e);
        }
    }

    /**
     * The name attribute of the root element, e.g. "2.1" for <version name="2.1"/>.
     */
    public static String getVersion(String versionXml)
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(versionXml))).getDocumentElement().getAttribute("name");
        }
        catch (Exception e)
        {
            throw new Error("Problem parsing version.xml", e);
        }
    }

    /**
     * The runtime is Jakarta based when its faces layer has no javax servlet API to run on.
     */
    public static boolean checkIfJakarta()
    {
        try
        {
            Class.forName("javax.servlet.http.HttpServlet", false, VersionXml.class.getClassLoader());
            return false;
        }
        catch (ClassNotFoundException e)
        {
            return true;
        }
    }
}
