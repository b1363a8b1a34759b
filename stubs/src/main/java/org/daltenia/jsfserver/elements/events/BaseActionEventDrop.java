// Stand-in for the UI framework's drop event: the drag info of the dragged component and where it was dropped on the target.
package org.daltenia.jsfserver.elements.events;

import javax.faces.component.UIComponent;

import org.daltenia.jsfserver.elements.BaseActionEvent;

public class BaseActionEventDrop extends BaseActionEvent
{
    String m_dragInfo;

    int m_percentageHorizontal;

    int m_percentageVertical;

    int m_pixelX;

    int m_pixelY;

    int m_deltaX;

    int m_deltaY;

    /**
     * The percentages give the drop position inside the target (0..100), the pixels the same in
     * pixels, the deltas the offset of the mouse inside the dragged component.
     */
    public BaseActionEventDrop(UIComponent source, String command, String dragInfo, int percentageHorizontal, int percentageVertical,
        int pixelX, int pixelY, int deltaX, int deltaY, String... params)
    {
        super(source, command, params);
        m_dragInfo = dragInfo;
        m_percentageHorizontal = percentageHorizontal;
        m_percentageVertical = percentageVertical;
        m_pixelX = pixelX;
        m_pixelY = pixelY;
        m_deltaX = deltaX;
        m_deltaY = deltaY;
    }

    public String getDragInfo()
    {
        return m_dragInfo;
    }

    public int getPercentageHorizontal()
    {
        return m_percentageHorizontal;
    }

    public int getPercentageVertical()
    {
        return m_percentageVertical;
    }

    public int getPixelX()
    {
        return m_pixelX;
    }

    public int getPixelY()
    {
        return m_pixelY;
    }

    public int getDeltaX()
    {
        return m_deltaX;
    }

    public int getDeltaY()
    {
        return m_deltaY;
    }

    /**
     * A "sides" drop lands in the zone of the side nearest to the drop position; ties go to
     * top, bottom, left, right in this order.
     */
    public boolean checkIfDroppedInZoneSidesTop()
    {
        return "top".equals(findNearestSide());
    }

    public boolean checkIfDroppedInZoneSidesBottom()
    {
        return "bottom".equals(findNearestSide());
    }

    public boolean checkIfDroppedInZoneSidesLeft()
    {
        return "left".equals(findNearestSide());
    }

    public boolean checkIfDroppedInZoneSidesRight()
    {
        return "right".equals(findNearestSide());
    }

    private String findNearestSide()
    {
        String[] sides = { "top", "bottom", "left", "right" };
        int[] distances = { m_percentageVertical, 100 - m_percentageVertical, m_percentageHorizontal, 100 - m_percentageHorizontal };
        int nearest = 0;
        for (int i = 1; i < sides.length; i++)
        {
            if (distances[i] < distances[nearest])
                nearest = i;
        }
        return sides[nearest];
    }
}
