/*
 * Holds the shapes and lines of a copied chart selection as one JAXB root element; before pasting,
 * the shapes are moved as a group and the lines are left unchanged.
 */
package org.daltenia.ccaddons.diagram;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ChartClipboardInfo
{
    List<ChartLineInstance> i_lines = new ArrayList<ChartLineInstance>();

    List<ChartShapeInstance> i_shapes = new ArrayList<ChartShapeInstance>();

    public List<ChartLineInstance> getLines()
    {
        return i_lines;
    }

    public void setLines(List<ChartLineInstance> i_lineInfos)
    {
        this.i_lines = i_lineInfos;
    }

    public List<ChartShapeInstance> getShapes()
    {
        return i_shapes;
    }

    public void setShapes(List<ChartShapeInstance> i_shapeInfos)
    {
        this.i_shapes = i_shapeInfos;
    }

    /**
     * Moves the group so its smallest x and smallest y land on the given offset. For example,
     * shapes at (40,70) and (100,30) with offset (10,10) get a shift of (-30,-20) and end at
     * (10,50) and (70,10). With no shapes the loop does nothing.
     */
    public void prepareForPasteAbsolute(int x_offset, int y_offset)
    {
        int min_x = Integer.MAX_VALUE;
        int min_y = Integer.MAX_VALUE;

        for (ChartShapeInstance csi : i_shapes)
        {
            min_x = Math.min(min_x, csi.getX());
            min_y = Math.min(min_y, csi.getY());
        }

        prepareForPasteRelative(-min_x + x_offset, -min_y + y_offset);
    }

    private void prepareForPasteRelative(int x_offset, int y_offset)
    {
        // adjust the shape coordinates
        for (ChartShapeInstance csi : i_shapes)
        {
            csi.setX(csi.getX() + x_offset);
            csi.setY(csi.getY() + y_offset);
        }

    }
}
