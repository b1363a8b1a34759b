package org.daltenia.editor;

import java.awt.GraphicsEnvironment;

import org.daltenia.jsfserver.elements.util.ValidValuesBinding;

/**
 * Font families for clients that render with the fonts installed on their machine.
 */
public class EditorFontFontLoader
{
    public static void appendFXFonts(ValidValuesBinding vvb)
    {
        for (String family : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())
        {
            vvb.addValidValue(family, family);
        }
    }
}
