package org.daltenia.ccaddons.pbc.imagepalette;

import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;

/**
 * Image palette as a list: per category one row per image, with its text beside it.
 */
@CCGenClass(expressionBase = "#{d.CCImageTextList}")
public class CCImageTextList
    extends CCImagePaletteBase
    implements Serializable
{
    public String getRootExpressionUsedInPage()
    {
        return "#{d.CCImageTextList}";
    }

    @Override
    protected int getImagesPerRow()
    {
        return 1;
    }
}
