/*
 * Lists the arrow ends a chart line can have; each line instance holds one value for its start and
 * one for its end. Every constant pairs a number with two image resource names, one for the From
 * side and one for the To side, which are read through the getters.
 */
package org.daltenia.ccaddons.diagram;

public enum ENUMLineArrow
{
    /**
     * NOARROW is the only constant with a negative number, and its number differs from its ordinal
     * (0). From FILLEDARROW on, each number equals the ordinal, 1 to 14, so reordering the
     * constants would break that match while getCCNumber stays fixed.
     */
    NOARROW(-1, "org.daltenia.ccaddons.diagram.pbc.resources.FromLine.png.ccclresource",
            "org.daltenia.ccaddons.diagram.pbc.resources.ToLine.png.ccclresource"),
    FILLEDARROW(1, "org.daltenia.ccaddons.diagram.pbc.resources.FromFilledArrow.png.ccclresource",
            "org.daltenia.ccaddons.diagram.pbc.resources.ToFilledArrow.png.ccclresource"),
    DOUBLEFILLEDARROW(2, "org.daltenia.ccaddons.diagram.pbc.resources.FromDoubleFilledArrow.png.ccclresource",
            "org.daltenia.ccaddons.diagram.pbc.resources.ToDoubleFilledArrow.png.ccclresource"),
    LINEARROW(3, "org.daltenia.ccaddons.diagram.pbc.resources.FromLineArrow.png.ccclresource",
            "org.daltenia.ccaddons.diagram.pbc.resources.ToLineArrow.png.ccclresource"),
    DOUBLELINEARROW(4, "org.daltenia.ccaddons.diagram.pbc.resources.FromDoubleLineArrow.png.ccclresource",
            "org.daltenia.ccaddons.diagram.pbc.resources.ToDoubleLineArrow.png.ccclresource"),
    RHOMBOID(5, "org.daltenia.ccaddons.diagram.pbc.resources.FromRhomboid.png.ccclresource",
            "org.daltenia.ccaddons.diagram.pbc.resources.ToRhomboid.png.ccclresource"),
    SQUARE(6, "org.daltenia.ccaddons.diagram.pbc.resources.FromSquare.png.ccclresource",
            "org.daltenia.ccaddons.diagram.pbc.resources.ToSquare.png.ccclresource"),
    CIRCLE(7, "org.daltenia.ccaddons.diagram.pbc.resources.FromCircle.png.ccclresource",
            "org.daltenia.ccaddons.diagram.pbc.resources.ToCircle.png.ccclresource"),
    UNFILLEDARROW(8, "org.daltenia.ccaddons.diagram.pbc.resources.FromUnfilledArrow.png.ccclresource",
            "org.daltenia.ccaddons.diagram.pbc.resources.ToUnfilledArrow.png.ccclresource"),
    DOUBLEUNFILLEDARROW(9, "org.daltenia.ccaddons.diagram.pbc.resources.FromDoubleUnfilledArrow.png.ccclresource",
            "org.daltenia.ccaddons.diagram.pbc.resources.ToDoubleUnfilledArrow.png.ccclresource"),
    UNFILEDDRHOMBOID(10, "org.daltenia.ccaddons.diagram.pbc.resources.FromUnfilledRhomboid.png.ccclresource",
            "org.daltenia.ccaddons.diagram.pbc.resources.ToUnfilledRhomboid.png.ccclresource"),
    UNFILLEDSQUARE(11, "org.daltenia.ccaddons.diagram.pbc.resources.FromUnfilledSquare.png.ccclresource",
            "org.daltenia.ccaddons.diagram.pbc.resources.ToUnfilledSquare.png.ccclresource"),
    UNFILLEDCIRCLE(12, "org.daltenia.ccaddons.diagram.pbc.resources.FromUnfilledCircle.png.ccclresource",
            "org.daltenia.ccaddons.diagram.pbc.resources.ToUnfilledCircle.png.ccclresource"),
    SLASH(13, "org.daltenia.ccaddons.diagram.pbc.resources.FromSlash.png.ccclresource",
            "org.daltenia.ccaddons.diagram.pbc.resources.ToSlash.png.ccclresource"),
    BACKSLASH(14, "org.daltenia.ccaddons.diagram.pbc.resources.FromBackSlash.png.ccclresource",
            "org.daltenia.ccaddons.diagram.pbc.resources.ToBackSlash.png.ccclresource"),
            ;
    
    /**
     * Distinct across all fifteen constants, and no constant uses 0; it is kept apart from
     * ordinal() so it does not change when constants are reordered.
     */
    private int m_ccNumber;
    /**
     * Each constant has its own pair of resource names, which differ only in the From or To prefix
     * of the file name.
     */
    private String m_ccFromImage;
    private String m_ccToImage;

    /**
     * Runs once per constant when the enum is loaded; the values are set only here, and no setters
     * exist to change them.
     */
    ENUMLineArrow(int ccNumber, String ccFromImage, String ccToImage)
    {
        this.m_ccNumber = ccNumber;
        this.m_ccFromImage = ccFromImage;
        this.m_ccToImage = ccToImage;
    }

    public int getCCNumber()
    {
        return m_ccNumber;
    }
    
    public String getCcFromImage()
    {
        return m_ccFromImage;
    }

    public String getCcToImage()
    {
        return m_ccToImage;
    }

}
