// Stand-in for the UI framework's page reader: reads page XML below the web content root that the setting "daltenia.webcontent" names.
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
}
