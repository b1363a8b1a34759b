package org.daltenia.ccaddons.diagram.dc;

/**
 * A coordinate or size of a draw command: pixels ("20") or a percentage of the shape's size
 * ("50%").
 */
public class IntParameter
{
    double  m_value;

    boolean m_percent;

    public IntParameter(String value)
    {
        String s = value.trim();
        m_percent = s.endsWith("%");
        if (m_percent)
        {
            s = s.substring(0, s.length() - 1).trim();
        }
        m_value = Double.parseDouble(s);
    }

    /**
     * The position from the shape's origin: e.g. "50%" with origin 100 and size 80 gives 140.
     */
    public int calculateAbsolute(int origin, int size)
    {
        return origin + calculateRelative(size);
    }

    /**
     * The length within the shape: e.g. "50%" with size 80 gives 40, "20" gives 20.
     */
    public int calculateRelative(int size)
    {
        if (m_percent)
        {
            return (int) Math.round(size * m_value / 100);
        }
        return (int) Math.round(m_value);
    }
}
