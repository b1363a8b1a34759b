package org.daltenia.editor.tools;

import java.util.List;

/**
 * Creates the object through which a project adapts the editor. The editor loads this class by
 * name through the project class loader, so a project may bring its own version; this one is the
 * default and the fallback.
 */
public class EditorIntgerationFactory
{
    public static class EditorIntegration
    {
        /**
         * Returns the attributes the editor offers for a control; tagPosition is the position of
         * the control below its parent. The default keeps all attributes.
         */
        public List<String> filterAttributesOfNode(List<String> attributes, String tag, String parentTag, int tagPosition)
        {
            return attributes;
        }
    }

    public static EditorIntegration createEditorIntegration()
    {
        return new EditorIntegration();
    }
}
