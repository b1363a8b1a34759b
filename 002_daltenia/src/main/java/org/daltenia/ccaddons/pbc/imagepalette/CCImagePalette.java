package org.daltenia.ccaddons.pbc.imagepalette;

import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;

/**
 * Image palette: per category a grid of images, four in a row.
 */
@CCGenClass(expressionBase = "#{d.CCImagePalette}")
public class CCImagePalette
    extends CCImagePaletteBase
    implements Serializable
{
    public String getRootExpressionUsedInPage()
    {
        return "#{d.CCImagePalette}";
    }

    @Override
    protected int getImagesPerRow()
    {
        return 4;
    }
}
