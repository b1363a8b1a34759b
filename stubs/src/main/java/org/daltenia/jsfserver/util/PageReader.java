// Stand-in for the UI framework's page reader: reads page XML below the web content root that the setting "daltenia.webcontent" names, and isolates the XML of a JSP page.
package org.daltenia.jsfserver.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PageReader
{
    public static final String WEBCONTENT_SETTING = "daltenia.webcontent";

    /**
     * Null when the page does not exist.
     */
    public static String readXMLForAbsolutePageName(String pageName)
    {
        try
        {
            File file = new File(System.getProperty(WEBCONTENT_SETTING, "."), pageName);
            if (!file.isFile())
                return null;
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            throw new Error("Problem reading page: " + pageName, e);
        }
    }

    /**
     * Removes the JSP parts (directives, scriptlets, JSP comments) and XML declarations of a page.
     * With onlyFacesContent, only the outermost f:view element is kept, or, without one, the
     * f:subview element, so HTML of a page template around it is dropped.
     */
    public static String isolateXML(String jsp, boolean onlyFacesContent)
    {
        String result = jsp.replaceAll("(?s)<%--.*?--%>", "").replaceAll("(?s)<%.*?%>", "").replaceAll("(?s)<\\?xml.*?\\?>", "");
        if (onlyFacesContent)
        {
            for (String tag : new String[] { "f:view", "f:subview" })
            {
                int begin = result.indexOf("<" + tag);
                int end = result.lastIndexOf("</" + tag + ">");
                if (begin >= 0 && end > begin)
                {
                    result = result.substring(begin, end + tag.length() + 3);
                    break;
                }
            }
        }
        return result.trim();
    }
}
