/*
 * Provides reload and manager settings for the editor, returning the value from the ToolConfigXML
 * singleton when it is configured and a built-in default otherwise. A null from the XML side means
 * "not configured", and that is what selects the default.
 */
package org.daltenia.editor.util;

import org.daltenia.editor.IEditorConstants;

/**
 * Access to the tool configuration, with defaults for values not configured
 * 
 */
public class ToolConfig implements IEditorConstants
{

    public static String[] getReloadURLs()
    {
        // A configured URL replaces both default URLs, so only one is returned; otherwise two
        // candidate paths are returned, in the order shown.
        if (ToolConfigXML.instance().getReloadURL() != null)
            return new String[] { ToolConfigXML.instance().getReloadURL() };

        return new String[] { "/manager/text/reload?path=/${webapp}",
                "/manager/reload?path=/${webapp}" };
    }

    public static String getReloadStartURL()
    {
        if (ToolConfigXML.instance().getReloadStartURL() != null)
            return ToolConfigXML.instance().getReloadStartURL();
        return "/manager/text/start?path=/${webapp}";
    }

    public static String getReloadStopURL()
    {
        if (ToolConfigXML.instance().getReloadStopURL() != null)
            return ToolConfigXML.instance().getReloadStopURL();
        return "/manager/text/stop?path=/${webapp}";
    }

    public static String getReloadPassword()
    {
        if (ToolConfigXML.instance().getReloadPassword() != null)
            return ToolConfigXML.instance().getReloadPassword();
        // User and password both fall back to the same fixed value when the config file sets
        // neither.
        return "cctoolset";
    }

    public static String getReloadUser()
    {
        if (ToolConfigXML.instance().getReloadUser() != null)
            return ToolConfigXML.instance().getReloadUser();
        return "cctoolset";
    }

}
