/*
 * Rewrites every rendered attribute value in an XML string to "true", except the literal "false"
 * and empty values, so components with conditional rendered expressions show in the preview;
 * rendered="#{a.b}", for example, becomes rendered="true".
 */
package org.daltenia.editor;

public class EditorPreviewXMLEnhancerRenderedTrue
{

    public static String enhanceXMLForPreview(String xml) 
    {
        // indexOf treats the start value -1 as 0, so the first search covers the whole string.
        int renderedIndex = -1;
        while (true)
        {
            renderedIndex = xml.indexOf("rendered=\"" , renderedIndex);
            if (renderedIndex < 0)
                return xml;
            int valueStart = renderedIndex + "rendered=\"" .length();
            int valueEnd = xml.indexOf('\"',  valueStart);
            String value = xml.substring(valueStart, valueEnd);
            if ("false".equals(value)
              || valueEnd <= valueStart)
            {
                // do nothing
            }
            else
                xml = xml.substring(0,  valueStart) + "true" + xml.substring(valueEnd);
            // Advances by the length of rendered="true" plus one character, 16 in all, which is
            // exactly the length of rendered="false".
            renderedIndex = renderedIndex + "rendered=\"true\" ".length();
        }
    }
    
    
}
