package org.daltenia.ccaddons.diagram;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.daltenia.ccaddons.diagram.util.Utils;
import org.daltenia.jsfserver.managedbean.HotDeployManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.log.CLogConstants;

/**
 * A shape placed on the chart, bound to XML. A transient page bean, created by ensureCompleteness,
 * can supply the text, decorate it, and adjust the actual size.
 */
@XmlRootElement
public class ChartShapeInstance
{
    /**
     * The id of the shape.
     */
    String                  m_id;

    /**
     * The ID of the type of the shape.
     */
    String                  m_shapeTypeId;

    /**
     * The x position of the shape.
     */
    int                     m_x;

    /**
     * The y position of the shape.
     */
    int                     m_y;

    /**
     * The width of the shape.
     */
    int                     m_width;

    /**
     * Same as m_width for the height of the shape.
     */
    int                     m_height;

    /**
     * The text which is to be presented on the shape.
     */
    String                  m_text;

    /**
     * The anchor of the text for the shape. Value null is used when default is taken from shape
     * type.
     */
    ENUMTextAnchor          m_textAnchor;

    /**
     * The extern text width. A negative value means that the actual width of the shape is used.
     */
    @XmlElement(name = "externTextWidth")
    int                     m_externTextWidth = 0;

    /**
     * The extern text height. A negative value means that the actual height of the shape is used.
     */
    @XmlElement(name = "externTextHeight")
    int                     m_externTextHeight = 0;

    /**
     * X-coordinate of the offset between text anchor corner and (0,0) corner of text area
     */
    int                     m_textRelX = 0;

    /**
     * Y-coordinate of the offset between text anchor corner and (0,0) corner of text area
     */
    int                     m_textRelY = 0;

    /**
     * Application specific data.
     */
    String                  m_applicationData;

    // other status information
    /**
     * When the shape is bounded to a line this ID references this line.
     */
    String                  m_boundedLineId;
    
    /**
     * The ID of the shape this shape is bound to.
     */
    String                  m_boundedShapeId;
    
    /**
     * Tell whether this shape is a bounded sub shape (with bounded shapes)
     */
    boolean                  m_boundedSubShape  = false;

    /**
     * Not copied and not serialized. After copying or unmarshalling, call ensureCompleteness to
     * recreate it.
     */
    IContainedPageBean      m_pageBean;

    public ChartShapeInstance()
    {

    }

    /**
     * Copies every field except the page bean.
     */
    public ChartShapeInstance(ChartShapeInstance csi)
    {
        m_id = csi.m_id;
        m_shapeTypeId = csi.m_shapeTypeId;
        m_x = csi.m_x;
        m_y = csi.m_y;
        m_width = csi.m_width;
        m_height = csi.m_height;
        m_text = csi.m_text;
        m_textAnchor = csi.m_textAnchor;
        m_externTextWidth = csi.m_externTextWidth;
        m_externTextHeight = csi.m_externTextHeight;
        m_textRelX = csi.m_textRelX;
        m_textRelY = csi.m_textRelY;
        m_applicationData = csi.m_applicationData;
        m_boundedLineId = csi.m_boundedLineId;
        m_boundedShapeId = csi.m_boundedShapeId;
        m_boundedSubShape = csi.m_boundedSubShape;
        
    }

    /**
     * Builds "x;y;width;height" from the actual size. A dimension whose default in the shape type
     * is 0 is sent as Integer.MIN_VALUE. Example: x 10, y 20, actual size 80x40 and default height
     * 0 give "10;20;80;-2147483648".
     */
    public String toBounds(ShapeType shapeType)
    {
        int width = getActualWidth();
        int height = getActualHeight();
        if (shapeType.getDefaultWidth() == 0)
        {
            width = Integer.MIN_VALUE;
        }
        if (shapeType.getDefaultHeight() == 0)
        {
            height = Integer.MIN_VALUE;
        }
        return m_x + ";" + m_y + ";" + width + ";" + height;
    }

    /**
     * Creates the contained page bean defined by the shape type, if it is missing or of another class.
     */
    public void ensureCompleteness(IChartingAreaUI owner, ShapeType shapeType)
    {
        // When the shape type names no bean class, any existing page bean is kept as it is.
        if (shapeType.getClassNameContainedPageBean() != null)
        {
            // A bean of the configured class is reused, so repeated calls keep its state.
            if (m_pageBean == null || !m_pageBean.getClass().getName().equals(shapeType.getClassNameContainedPageBean()))
            {
                try
                {
                    // The hot-deploy class loader is used so bean classes from redeployed code
                    // resolve. The class is initialized on load.
                    Class c = Class.forName(shapeType.getClassNameContainedPageBean(), true, HotDeployManager.currentClassLoader());
                    m_pageBean = (IContainedPageBean) c.newInstance();
                    m_pageBean.prepare(owner, this);
                    // The shape type's anchor is applied only when none is set. The field is
                    // assigned directly, so the current text offsets are not reset the way
                    // setTextAnchor would reset them.
                    if (m_textAnchor == null)
                    {
                        m_textAnchor = shapeType.getTextAnchor();
                    }
                }
                catch (Throwable t)
                {
                    // Any failure is logged at info level and swallowed. If prepare throws, the
                    // new bean is already assigned and the anchor default is skipped.
                    CLog.L.log(CLogConstants.LL_INF, "Problem creating contained page bean", t);
                }
            }
        }
    }

    //-------------------------------------------
    //  getting and setting
    //-------------------------------------------
    public String getId()
    {
        return m_id;
    }

    public void setId(String id)
    {
        this.m_id = id;
    }

    public String getShapeTypeId()
    {
        return m_shapeTypeId;
    }

    public void setShapeTypeId(String shapeTypeId)
    {
        this.m_shapeTypeId = shapeTypeId;
    }

    public int getX()
    {
        return m_x;
    }

    public void setX(int x)
    {
        this.m_x = x;
    }

    public int getY()
    {
        return m_y;
    }

    public void setY(int y)
    {
        this.m_y = y;
    }

    public int getWidth()
    {
        return m_width;
    }

    public void setWidth(int width)
    {
        this.m_width = width;
    }

    public int getHeight()
    {
        return m_height;
    }

    public void setHeight(int height)
    {
        this.m_height = height;
    }

    /**
     * The decorator receives the resolved text, which is the provider's text when one is present.
     */
    public String getTextForDisplay()
    {
        if (m_pageBean != null && m_pageBean instanceof ITextDecorator)
        {
            return ((ITextDecorator) m_pageBean).decorateText(getText());
        }
        return getText();
    }

    public String getText()
    {
        if (m_pageBean != null && m_pageBean instanceof ITextProvider)
        {
            return ((ITextProvider) m_pageBean).getText();
        }
        return m_text;
    }

    public void setText(String text)
    {
        if (m_pageBean != null && m_pageBean instanceof ITextProvider)
        {
            ((ITextProvider) m_pageBean).setText(text);
        }
        else
        {
            this.m_text = text;
        }
    }

    public ENUMTextAnchor getTextAnchor()
    {
        return m_textAnchor;
    }

    /**
     * A non-null anchor overwrites textRelX and textRelY with the anchor's defaults. Set custom
     * offsets after this call. Null keeps the current offsets.
     */
    public void setTextAnchor(ENUMTextAnchor externalTextAnchor)
    {
        this.m_textAnchor = externalTextAnchor;
        if (externalTextAnchor != null)
        {
            this.setTextRelX(externalTextAnchor.getTextRelXDefault());
            this.setTextRelY(externalTextAnchor.getTextRelYDefault());
        }
    }

    /**
     * Only negative values fall back to the actual width. Zero is returned as is.
     */
    @XmlTransient
    public int getExternTextWidth()
    {
        return m_externTextWidth < 0 ? getActualWidth() : m_externTextWidth;
    }

    public void setExternTextWidth(int externTextWidth)
    {
        this.m_externTextWidth = externTextWidth;
    }

    /**
     * Only negative values fall back to the actual height. Zero is returned as is.
     */
    @XmlTransient
    public int getExternTextHeight()
    {
        return m_externTextHeight < 0 ? getActualHeight() : m_externTextHeight;
    }

    public void setExternTextHeight(int externTextHeight)
    {
        this.m_externTextHeight = externTextHeight;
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

    public String getBoundedShapeId()
    {
        return m_boundedShapeId;
    }

    public void setBoundedShapeId(String boundedShapeId)
    {
        this.m_boundedShapeId = boundedShapeId;
    }

    public String getBoundedLineId()
    {
        return m_boundedLineId;
    }

    public void setBoundedLineId(String boundedLineId)
    {
        this.m_boundedLineId = boundedLineId;
    }

    public boolean isBoundedSubShape()
    {
        return m_boundedSubShape;
    }

    public void setBoundedSubShape(boolean boundedSubShape)
    {
        this.m_boundedSubShape = boundedSubShape;
    }

    /**
     * True for any non-empty line ID.
     */
    public boolean isBoundToLine()
    {
        return Utils.isNotEmptyOrNull(m_boundedLineId);
    }

    public String getApplicationData()
    {
        return m_applicationData;
    }

    public void setApplicationData(String applicationData)
    {
        this.m_applicationData = applicationData;
    }

    @XmlTransient
    public IContainedPageBean getPageBean()
    {
        return m_pageBean;
    }

    public void setPageBean(IContainedPageBean pageBean)
    {
        this.m_pageBean = pageBean;
    }

    /**
     * Derived from the page bean and excluded from XML, so only m_width is stored.
     */
    @XmlTransient
    public int getActualWidth()
    {
        if (getPageBean() != null)
        {
            return getPageBean().getActualWidth(m_width);
        }
        return m_width;
    }

    /**
     * Derived from the page bean and excluded from XML, so only m_height is stored.
     */
    @XmlTransient
    public int getActualHeight()
    {
        if (getPageBean() != null)
        {
            return getPageBean().getActualHeight(m_height);
        }
        return m_height;
    }

}
