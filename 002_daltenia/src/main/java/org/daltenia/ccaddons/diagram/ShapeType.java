/*
 * Holds the configuration of one kind of diagram shape: default size, stacking order, sizing and
 * selection behaviour, how many line anchors each side offers, where text sits, colours, images,
 * draw commands, and class names for page bean, SVG renderer and drop listener. Nearly all members
 * are plain getter and setter pairs with no checks, so any value set is stored as given. Three
 * pieces of logic sit on top: isMultiAnchor and getAnchorCount read the four per-side anchor
 * counts, and getLocalText picks a label from the literal list by locale language, falling back to
 * the plain text.
 */
package org.daltenia.ccaddons.diagram;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.faces.context.FacesContext;
import javax.xml.bind.annotation.XmlElement;

public class ShapeType 
{
	/**
	 * Sentinel for an unset integer setting; m_zIndex starts with it so that "no z-index given"
	 * can be told apart from any explicit value.
	 */
	final static public int         NOT_DEFINED                  = -1;
	
	String                          m_shapeTypeId;
	String                          m_text;
	/**
	 * Localised labels searched by getLocalText; it starts as an empty list so that loop runs
	 * without a prior setLiterals call, and it must be non-null whenever that loop runs.
	 */
	List<Literal>                   m_literals = new ArrayList<Literal>();
	int                             m_defaultWidth;
	int                             m_defaultHeight;
	/**
	 * Stays at NOT_DEFINED (-1) until setzIndex is called.
	 */
	int                             m_zIndex                     = NOT_DEFINED;
	boolean                         m_resizeable;
	/**
	 * Sizing starts at ENUMSizingDirection.DEFAULT and the text anchor at MIDDLECENTER unless the
	 * setters change them.
	 */
	ENUMSizingDirection             m_sizingDirection            = ENUMSizingDirection.DEFAULT;
	boolean                         m_sizingOverrideMinimumSize  = false;
	/**
	 * These three flags start true, unlike most of the boolean settings here, which start false.
	 */
	boolean                         m_directlySelectable         = true;
	boolean                         m_directlyLabeled            = true;
	boolean                         m_useDefaultTextEditor       = true;
	String                          m_libraryIcon;
	String                          m_backgroundColor;
	String                          m_backgroundImage;
	String                          m_border;
	String                          m_drawCommands;
	/**
	 * The icon size starts at -1 rather than at Java's default 0, which the default width and
	 * height keep.
	 */
	int                             m_libraryIconWidth           = -1;
	int                             m_libraryIconHeight          = -1;
	String                          m_classNameContainedPageBean;
	String                          m_classNameSVGRenderer;
	String                          m_classNameDropListener;
	boolean                         m_isManagingSubShapes        = false;
	boolean                         m_opaque                     = false;
	boolean                         m_mayHaveStartingLines       = true;
	boolean                         m_mayHaveEndingLines         = true;
	String                          m_preferredLineType;
	/**
	 * Each side of the shape offers one line anchor by default; isMultiAnchor turns true once any
	 * of these four counts is raised above 1.
	 */
	int                             m_lineAnchorCountTop         = 1;
	int                             m_lineAnchorCountRight       = 1;
	int                             m_lineAnchorCountBottom      = 1;
	int                             m_lineAnchorCountLeft        = 1;
    boolean                         m_startLineAnchorAtCorner    = false;
	ENUMTextAnchor                   m_textAnchor                = ENUMTextAnchor.MIDDLECENTER;
	/**
	 * Both extern text sizes start at 0.
	 */
	int                             m_externTextWidth            = 0;
	int                             m_externTextHeight           = 0;
    boolean                         m_selectionOnlyOnBorder      = false;
    /**
     * Width paired with m_selectionOnlyOnBorder; it starts at 10 and is stored as given.
     */
    int                             m_selectionBorderWide        = 10;

	public String getBackgroundColor() 
	{
		return m_backgroundColor;
	}
	public void setBackgroundColor(String backgroundColor) 
	{
		this.m_backgroundColor = backgroundColor;
	}
	public String getBorder() 
	{
		return m_border;
	}
	public void setBorder(String border) 
	{
		this.m_border = border;
	}
	public String getShapeTypeId() 
	{
		return m_shapeTypeId;
	}
	public void setShapeTypeId(String shapeId) 
	{
		this.m_shapeTypeId = shapeId;
	}
	public int getDefaultWidth() 
	{
		return m_defaultWidth;
	}
	public void setDefaultWidth(int defaultWidth) 
	{
		this.m_defaultWidth = defaultWidth;
	}
	public int getDefaultHeight() 
	{
		return m_defaultHeight;
	}
	public void setDefaultHeight(int defaultHeight) 
	{
		this.m_defaultHeight = defaultHeight;
	}
	public boolean isResizeable() 
	{
		return m_resizeable;
	}
	public void setResizeable(boolean resizeable) 
	{
		this.m_resizeable = resizeable;
	}
	public ENUMSizingDirection getSizingDirection() 
	{
		return m_sizingDirection;
	}
	public void setSizingDirection(ENUMSizingDirection sizingDirection) 
	{
		this.m_sizingDirection = sizingDirection;
	}
	public String getDrawCommands() 
	{
		return m_drawCommands;
	}
	public void setDrawCommands(String drawCommands) 
	{
		this.m_drawCommands = drawCommands;
	}
	public String getLibraryIcon() 
	{
		return m_libraryIcon;
	}
	public void setLibraryIcon(String libraryIcon) 
	{
		this.m_libraryIcon = libraryIcon;
	}
	public int getLibraryIconWidth() 
	{
		return m_libraryIconWidth;
	}
	public void setLibraryIconWidth(int libraryIconWidth) 
	{
		this.m_libraryIconWidth = libraryIconWidth;
	}
	public int getLibraryIconHeight() 
	{
		return m_libraryIconHeight;
	}
	public void setLibraryIconHeight(int libraryIconHeight) 
	{
		this.m_libraryIconHeight = libraryIconHeight;
	}
	public String getText() 
	{
		return m_text;
	}
	public void setText(String text) 
	{
		this.m_text = text;
	}
	public boolean isManagingSubShapes() 
	{
		return m_isManagingSubShapes;
	}
	public void setManagingSubShapes(boolean isManagingSubShapes) 
	{
		this.m_isManagingSubShapes = isManagingSubShapes;
	}
	/**
	 * Returns NOT_DEFINED (-1) when no z-index was set.
	 */
	public int getzIndex() 
	{
		return m_zIndex;
	}
	public void setzIndex(int zIndex) 
	{
		this.m_zIndex = zIndex;
	}
	public boolean isDirectlySelectable() 
	{
		return m_directlySelectable;
	}
	public void setDirectlySelectable(boolean directlySelectable) 
	{
		this.m_directlySelectable = directlySelectable;
	}
	public boolean isDirectlyLabeled() 
	{
		return m_directlyLabeled;
	}
	public void setDirectlyLabeled(boolean directlyLabeled) 
	{
		this.m_directlyLabeled = directlyLabeled;
	}
	public boolean isUseDefaultTextEditor() 
	{
		return m_useDefaultTextEditor;
	}
	public void setUseDefaultTextEditor(boolean useDefaultTextEditor) 
	{
		this.m_useDefaultTextEditor = useDefaultTextEditor;
	}
	public String getClassNameContainedPageBean() 
	{
		return m_classNameContainedPageBean;
	}
	public void setClassNameContainedPageBean(String classNameContainedPageBean) 
	{
		this.m_classNameContainedPageBean = classNameContainedPageBean;
	}
	public String getClassNameSVGRenderer() 
	{
		return m_classNameSVGRenderer;
	}
	public void setClassNameSVGRenderer(String classNameSVGRenderer) 
	{
		this.m_classNameSVGRenderer = classNameSVGRenderer;
	}
	public String getClassNameDropListener() 
	{
		return m_classNameDropListener;
	}
	public void setClassNameDropListener(String classNameDropListener) 
	{
		this.m_classNameDropListener = classNameDropListener;
	}
	public boolean isOpaque() {
		return m_opaque;
	}
	public void setOpaque(boolean opaque) {
		this.m_opaque = opaque;
	}
	public boolean getMayHaveStartingLines() 
	{
		return m_mayHaveStartingLines;
	}
	public void setMayHaveStartingLines(boolean mayHaveStartingLines) 
	{
		this.m_mayHaveStartingLines = mayHaveStartingLines;
	}
	public boolean getMayHaveEndingLines() 
	{
		return m_mayHaveEndingLines;
	}
	public void setMayHaveEndingLines(boolean mayHaveEndingLines) 
	{
		this.m_mayHaveEndingLines = mayHaveEndingLines;
	}
	public String getBackgroundImage() 
	{
		return m_backgroundImage;
	}
	public void setBackgroundImage(String backgroundImage) 
	{
		this.m_backgroundImage = backgroundImage;
	}
	public ENUMTextAnchor getTextAnchor() 
	{
		return m_textAnchor;
	}
	public void setTextAnchor(ENUMTextAnchor textAnchor) 
	{
		this.m_textAnchor = textAnchor;
	}
	public int getExternTextWidth() 
	{
		return m_externTextWidth;
	}
	public void setExternTextWidth(int externTextWidth) 
	{
		this.m_externTextWidth = externTextWidth;
	}
	public int getExternTextHeight() 
	{
		return m_externTextHeight;
	}
	public void setExternTextHeight(int externTextHeight) 
	{
		this.m_externTextHeight = externTextHeight;
	}
	public boolean getSizingOverrideMinimumSize() 
	{
		return m_sizingOverrideMinimumSize;
	}
	public void setSizingOverrideMinimumSize(boolean sizingOverrideMinimumSize) 
	{
		this.m_sizingOverrideMinimumSize = sizingOverrideMinimumSize;
	}
	public int getLineAnchorCountTop() 
	{
		return m_lineAnchorCountTop;
	}
	public void setLineAnchorCountTop(int lineAnchorCountTop) 
	{
		this.m_lineAnchorCountTop = lineAnchorCountTop;
	}
	public int getLineAnchorCountRight() 
	{
		return m_lineAnchorCountRight;
	}
	public void setLineAnchorCountRight(int lineAnchorCountRight) 
	{
		this.m_lineAnchorCountRight = lineAnchorCountRight;
	}
	public int getLineAnchorCountBottom() 
	{
		return m_lineAnchorCountBottom;
	}
	public void setLineAnchorCountBottom(int lineAnchorCountBottom) 
	{
		this.m_lineAnchorCountBottom = lineAnchorCountBottom;
	}
	public int getLineAnchorCountLeft() 
	{
		return m_lineAnchorCountLeft;
	}
	public void setLineAnchorCountLeft(int lineAnchorCountLeft) 
	{
		this.m_lineAnchorCountLeft = lineAnchorCountLeft;
	}
    public void setStartLineAnchorAtCorner(boolean startLineAnchorAtCorner) {
        m_startLineAnchorAtCorner = startLineAnchorAtCorner;
    }
    public boolean isStartLineAnchorAtCorner() {
        return m_startLineAnchorAtCorner;
    }
    public String getPreferredLineType() {
        return m_preferredLineType;
    }
    public void setPreferredLineType(String preferredLineType) {
        m_preferredLineType = preferredLineType;
    }
    
    /**
     * True when at least one side has more than one anchor: with counts top 1, right 2, bottom 1,
     * left 1 it returns true, with all four at 1 it returns false, and counts of 0 or below never
     * make it true.
     */
    public boolean isMultiAnchor()
    {
    	return m_lineAnchorCountTop>1
    		|| m_lineAnchorCountRight>1
    		|| m_lineAnchorCountBottom>1
    		|| m_lineAnchorCountLeft>1;
    }
    /**
     * Maps a side to its anchor count, e.g. RIGHT gives m_lineAnchorCountRight; a null argument
     * makes the switch throw NullPointerException.
     */
    public int getAnchorCount(ENUMLineAnchor eAnchor)
    {
    	switch (eAnchor)
    	{
    		case TOP:
    			return m_lineAnchorCountTop;
    		case RIGHT:
    			return m_lineAnchorCountRight;
    		case BOTTOM:
    			return m_lineAnchorCountBottom;
    		case LEFT:
    			return m_lineAnchorCountLeft;
    	}
    	// Reached for any constant not handled above; Java also requires this return because the
    	// switch over the enum has no default branch.
    	return 0;
    }

    public boolean isSelectionOnlyOnBorder() {
        return m_selectionOnlyOnBorder;
    }
    public void setSelectionOnlyOnBorder(boolean selectionOnlyOnBorder) {
        m_selectionOnlyOnBorder = selectionOnlyOnBorder;
    }
    public int getSelectionBorderWide() {
        return m_selectionBorderWide;
    }
    public void setSelectionBorderWide(int selectionBorderWide) {
        m_selectionBorderWide = selectionBorderWide;
    }
    /**
     * Through JAXB each repeated "literal" element is bound into this list.
     */
    @XmlElement (name="literal")
    public List<Literal> getLiterals() {
        return m_literals;
    }
    public void setLiterals(List<Literal> literals) {
        m_literals = literals;
    }
    
    /**
     * Uses the locale of the current JSF view; outside a faces request getCurrentInstance gives
     * null, the resulting exception is caught, and the plain text is returned instead.
     */
    public String getLocalText()
    {
    	try
    	{
    		return getLocalText(FacesContext.getCurrentInstance().getViewRoot().getLocale());
    	}
    	catch (Exception i_e)
    	{
    		return m_text;
    	}
    }
    
    /**
     * Only the language part of the locale is compared, so Locale.GERMANY yields "de" and matches
     * a literal keyed "de" but not one keyed "de_DE"; the first match wins, and with no match
     * m_text is returned, which may itself be null. A null locale throws here.
     */
    public String getLocalText(Locale locale)
    {
    	String locale_key = locale.getLanguage();
    	if (locale_key!=null)
    	{
        	for (Literal i_literal : m_literals)
        	{
        		// Calling equals on the locale key means literals with a null key simply never
        		// match.
        		if (locale_key.equals(i_literal.getKey()))
        		{
        			return i_literal.getText();
        		}
        	}
    	}
    	return m_text;
    }
}
