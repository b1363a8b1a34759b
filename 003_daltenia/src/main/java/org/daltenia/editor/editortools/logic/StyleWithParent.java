package org.daltenia.editor.editortools.logic;

import java.io.File;

import org.daltenia.jsfserver.util.StyleManager;
import org.daltenia.tool.CSSStyle;

/**
 * A style as edited in the style editor: its style definition (style.xml) and its CSS style
 * (riscstyle*.xml), the names of both files, and the style it extends. The CSS style combined
 * over the whole chain is built on first use and kept until markDirty is called.
 */
public class StyleWithParent
{
	String					m_styleName;

	StyleManager.Style		m_style;

	CSSStyle				m_cssStyle;

	String					m_fileNameStyle;

	String					m_fileNameCssStyle;

	StyleWithParent			m_parentStyleWP;

	CSSStyle				m_combinedCSS;

	public StyleWithParent(String styleName)
	{
		m_styleName = styleName;
	}

	public String getStyleName()
	{
		return m_styleName;
	}

	public StyleManager.Style getStyle()
	{
		return m_style;
	}

	public void setStyle(StyleManager.Style style)
	{
		m_style = style;
	}

	public CSSStyle getCssStyle()
	{
		return m_cssStyle;
	}

	public void setCssStyle(CSSStyle cssStyle)
	{
		m_cssStyle = cssStyle;
		markDirty();
	}

	public String getFileNameStyle()
	{
		return m_fileNameStyle;
	}

	public void setFileNameStyle(String fileNameStyle)
	{
		m_fileNameStyle = fileNameStyle;
	}

	public String getFileNameCssStyle()
	{
		return m_fileNameCssStyle;
	}

	public void setFileNameCssStyle(String fileNameCssStyle)
	{
		m_fileNameCssStyle = fileNameCssStyle;
	}

	/**
	 * The file holding the comments on the style, its variants and classes: "stylecomments.xml"
	 * beside the style.xml.
	 */
	public String getFileNameComment()
	{
		if (m_fileNameStyle == null)
			return null;
		File dir = new File(m_fileNameStyle).getParentFile();
		if (dir == null)
			return "stylecomments.xml";
		return dir.getPath().replace('\\', '/') + "/stylecomments.xml";
	}

	public StyleWithParent getParentStyleWP()
	{
		return m_parentStyleWP;
	}

	/**
	 * The CSS styles of the chain merged from the top-most parent down to this style.
	 */
	public CSSStyle getCombinedCSS()
	{
		if (m_combinedCSS == null)
			m_combinedCSS = CSSStyleLogic.createCombinedStyle(this);
		return m_combinedCSS;
	}

	/**
	 * Drops the combined CSS style after a change, so it is built again on next use.
	 */
	public void markDirty()
	{
		m_combinedCSS = null;
	}
}
