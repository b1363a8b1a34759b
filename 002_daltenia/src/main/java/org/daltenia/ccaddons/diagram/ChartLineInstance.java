package org.daltenia.ccaddons.diagram;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A line between two shapes, bound to XML. Arrows and text may come from an attached data bean.
 * The data bean is excluded from XML, so a serialized line keeps only its own field values.
 */
@XmlRootElement
public class ChartLineInstance
{
    // basic technical attributes for the element itself and the technical source and target of the line

    /**
     * The ID of the line.
     */
    String m_id;

    /**
     * The ID of the shape where the line is fixed with its source.
     */
    String m_shapeInstanceIdFrom;

    /**
     * The ID of the shape where the line is fixed with its target.
     */
    String m_shapeInstanceIdTo;

    /**
     * The anchor within a shape where the line is starting
     */
    ENUMLineAnchor m_anchorFrom;

    /**
     * Optional anchor number at the starting shape
     */
    int m_anchorFromNumber = 0;

    /**
     * Optional anchor number at the ending shape
     */
    int m_anchorToNumber = 0;

    /**
     * The anchor within a shape where the line is ending
     */
    ENUMLineAnchor m_anchorTo;

    // attributes defining the appearance of the line
    String m_lineTypeId;

    /**
     * Read and written through the data bean instead whenever the bean implements
     * ILineArrowProvider.
     */
    ENUMLineArrow m_arrowFrom;

    ENUMLineArrow m_arrowTo;

    /**
     * The text of the line.
     * <p>
     * If the data bean provides the text, the data bean's text is used instead.
     */
    String m_text;

    /**
     * The width of the text area.
     */
    int m_textWidth = 100;

    /**
     * The height of the text area.
     */
    int m_textHeight = 150;

    /**
     * X-coordinate of the offset between text anchor corner and (0,0) corner of text area
     */
    int m_textRelX = 0;

    /**
     * Y-coordinate of the offset between text anchor corner and (0,0) corner of text area
     */
    int m_textRelY = 0;

    /**
     * The anchor of the text for the line.
     */
    ENUMTextAnchor m_textAnchor = ENUMTextAnchor.LINECENTER;

    /**
     * The ID of the shape this line is bound to.
     */
    String m_boundedShapeId;

    /**
     * String containing the explicitly defined interim points of the line.
     */
    String m_explicitInterimPoints = null;

    /**
     * Takes precedence for arrows when it implements ILineArrowProvider, and for text when it
     * implements ITextProvider. In those cases the matching fields are neither read nor updated.
     */
    IChartLineDataBean m_dataBean;

    //-------------------------------------------
    //  constructors
    //-------------------------------------------
    public ChartLineInstance()
    {
    }

    /**
     * Copies every field except the data bean. The copy therefore reports its own stored arrows
     * and text, not values the source's bean provided.
     */
    public ChartLineInstance(ChartLineInstance cli)
    {
        m_id = cli.m_id;
        m_shapeInstanceIdFrom = cli.m_shapeInstanceIdFrom;
        m_shapeInstanceIdTo = cli.m_shapeInstanceIdTo;
        m_anchorFrom = cli.m_anchorFrom;
        m_anchorFromNumber = cli.m_anchorFromNumber;
        m_anchorToNumber = cli.m_anchorToNumber;
        m_anchorTo = cli.m_anchorTo;
        m_lineTypeId = cli.m_lineTypeId;
        m_arrowFrom = cli.m_arrowFrom;
        m_arrowTo = cli.m_arrowTo;
        m_text = cli.m_text;
        m_textWidth = cli.m_textWidth;
        m_textHeight = cli.m_textHeight;
        m_textRelX = cli.m_textRelX;
        m_textRelY = cli.m_textRelY;
        m_textAnchor = cli.m_textAnchor;
        m_boundedShapeId = cli.m_boundedShapeId;
        m_explicitInterimPoints = cli.m_explicitInterimPoints;
    }

    //-------------------------------------------
    // getters and setters
    //-------------------------------------------
    public String getId()
    {
        return m_id;
    }

    public void setId(String id)
    {
        this.m_id = id;
    }

    public String getShapeInstanceIdFrom()
    {
        return m_shapeInstanceIdFrom;
    }

    public void setShapeInstanceIdFrom(String shapeInstanceIdFrom)
    {
        this.m_shapeInstanceIdFrom = shapeInstanceIdFrom;
    }

    public String getShapeInstanceIdTo()
    {
        return m_shapeInstanceIdTo;
    }

    public void setShapeInstanceIdTo(String shapeInstanceIdTo)
    {
        this.m_shapeInstanceIdTo = shapeInstanceIdTo;
    }

    public ENUMLineAnchor getAnchorFrom()
    {
        return m_anchorFrom;
    }

    public void setAnchorFrom(ENUMLineAnchor anchorFrom)
    {
        this.m_anchorFrom = anchorFrom;
    }

    public ENUMLineAnchor getAnchorTo()
    {
        return m_anchorTo;
    }

    public void setAnchorTo(ENUMLineAnchor anchorTo)
    {
        this.m_anchorTo = anchorTo;
    }

    public int getAnchorFromNumber()
    {
        return m_anchorFromNumber;
    }

    public void setAnchorFromNumber(int anchorFromNumber)
    {
        this.m_anchorFromNumber = anchorFromNumber;
    }

    public int getAnchorToNumber()
    {
        return m_anchorToNumber;
    }

    public void setAnchorToNumber(int anchorToNumber)
    {
        this.m_anchorToNumber = anchorToNumber;
    }

    public String getLineTypeId()
    {
        return m_lineTypeId;
    }

    public void setLineTypeId(String lineTypeId)
    {
        this.m_lineTypeId = lineTypeId;
    }

    /**
     * While a data bean provides arrows, the stored m_arrowFrom is ignored.
     */
    public ENUMLineArrow getArrowFrom()
    {
        if (m_dataBean != null && m_dataBean instanceof ILineArrowProvider)
        {
            return ((ILineArrowProvider) m_dataBean).getArrowFrom();
        }
        return m_arrowFrom;
    }

    /**
     * With an arrow-providing bean attached, the value goes only to the bean. m_arrowFrom keeps
     * its old value and reappears if the bean is removed.
     */
    public void setArrowFrom(ENUMLineArrow arrowFrom)
    {
        if (m_dataBean != null && m_dataBean instanceof ILineArrowProvider)
        {
            ((ILineArrowProvider) m_dataBean).setArrowFrom(arrowFrom);
        }
        else
        {
            m_arrowFrom = arrowFrom;
        }
    }

    /**
     * Same precedence as getArrowFrom, for the target end.
     */
    public ENUMLineArrow getArrowTo()
    {
        if (m_dataBean != null && m_dataBean instanceof ILineArrowProvider)
        {
            return ((ILineArrowProvider) m_dataBean).getArrowTo();
        }
        return m_arrowTo;
    }

    /**
     * Same routing as setArrowFrom. m_arrowTo is left unchanged while a providing bean is
     * attached.
     */
    public void setArrowTo(ENUMLineArrow arrowTo)
    {
        if (m_dataBean != null && m_dataBean instanceof ILineArrowProvider)
        {
            ((ILineArrowProvider) m_dataBean).setArrowTo(arrowTo);
        }
        else
        {
            m_arrowTo = arrowTo;
        }
    }

    /**
     * The bean's text wins over m_text, as the field comment above states.
     */
    public String getText()
    {
        if (m_dataBean != null && m_dataBean instanceof ITextProvider)
        {
            return ((ITextProvider) m_dataBean).getText();
        }
        return m_text;
    }

    /**
     * With a text-providing bean attached, m_text is never updated.
     */
    public void setText(String text)
    {
        if (m_dataBean != null && m_dataBean instanceof ITextProvider)
        {
            ((ITextProvider) m_dataBean).setText(text);
        }
        else
        {
            this.m_text = text;
        }
    }

    public int getTextWidth()
    {
        return m_textWidth;
    }

    public void setTextWidth(int textWidth)
    {
        this.m_textWidth = textWidth;
    }

    public int getTextHeight()
    {
        return m_textHeight;
    }

    public void setTextHeight(int textHeight)
    {
        this.m_textHeight = textHeight;
    }

    public int getTextRelX()
    {
        return m_textRelX;
    }

    public void setTextRelX(int externalTextRelX)
    {
        this.m_textRelX = externalTextRelX;
    }

    public int getTextRelY()
    {
        return m_textRelY;
    }

    public void setTextRelY(int externalTextRelY)
    {
        this.m_textRelY = externalTextRelY;
    }

    public ENUMTextAnchor getTextAnchor()
    {
        return m_textAnchor;
    }

    public void setTextAnchor(ENUMTextAnchor externalTextAnchor)
    {
        this.m_textAnchor = externalTextAnchor;
    }

    public String getExplicitInterimPoints()
    {
        return m_explicitInterimPoints;
    }

    public void setExplicitInterimPoints(String explicitInterimPoints)
    {
        this.m_explicitInterimPoints = explicitInterimPoints;
    }

    public String getBoundedShapeId()
    {
        return m_boundedShapeId;
    }

    public void setBoundedShapeId(String boundedShapeId)
    {
        this.m_boundedShapeId = boundedShapeId;
    }

    /**
     * Kept out of XML, so copies made through serialization lose the bean.
     */
    @XmlTransient
    public IChartLineDataBean getDataBean()
    {
        return m_dataBean;
    }

    public void setDataBean(IChartLineDataBean dataBean)
    {
        this.m_dataBean = dataBean;
    }


}
