package org.daltenia.ccaddons.diagram;

/**
 * The directions in which a shape may be resized. DEFAULT leaves the paint area item's own
 * setting and so has no direction value.
 */
public enum ENUMSizingDirection
{
    DEFAULT(null), HORIZONTAL("horizontal"), VERTICAL("vertical");

    private String m_ccDirection;

    ENUMSizingDirection(String ccDirection)
    {
        m_ccDirection = ccDirection;
    }

    /**
     * The value of the paint area item's resizingdirection attribute.
     */
    public String getCCDirection()
    {
        return m_ccDirection;
    }
}
