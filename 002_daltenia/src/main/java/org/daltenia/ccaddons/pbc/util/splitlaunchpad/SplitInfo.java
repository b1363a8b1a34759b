/*
 * Holds one node of a split-pane layout tree that can be read from and written to XML under the
 * root element "splitInfo" through JAXB. A node is either a content leaf, described by a content
 * type and a config string, or a split with an orientation, a divider location and two child
 * nodes. The tree nests by letting each split point to two further SplitInfo objects.
 */
package org.daltenia.ccaddons.pbc.util.splitlaunchpad;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "splitInfo")
public class SplitInfo
{

	/**
	 * Defaults to CONTENT, so a node built with the no-argument constructor starts as a leaf.
	 */
	ENUMSplitInfoType m_type = ENUMSplitInfoType.CONTENT;

	boolean m_splitPaneHorizontal = true;

	/**
	 * Kept as a string so it can carry a unit, such as the default "50%", rather than only a pixel
	 * count.
	 */
	String m_splitPaneDividerLocation = "50%";

	/**
	 * Both children stay null until a setter fills them, so a leaf carries no sub-nodes.
	 */
	SplitInfo m_splitPaneSplit1 = null;

	SplitInfo m_splitPaneSplit2 = null;

	String m_contentType;

	String m_contentConfig;

	/**
	 * The public no-argument constructor is what JAXB needs to create instances while
	 * unmarshalling.
	 */
	public SplitInfo() {
	}

	public SplitInfo(ENUMSplitInfoType type) {
		m_type = type;
	}

	public ENUMSplitInfoType getType()
	{
		return m_type;
	}

	public void setType(ENUMSplitInfoType type)
	{
		m_type = type;
	}

	public boolean isSplitPaneHorizontal()
	{
		return m_splitPaneHorizontal;
	}

	public void setSplitPaneHorizontal(boolean splitPaneHorizontal)
	{
		m_splitPaneHorizontal = splitPaneHorizontal;
	}

	public String getSplitPaneDividerLocation()
	{
		return m_splitPaneDividerLocation;
	}

	public void setSplitPaneDividerLocation(String splitPaneDividerPosition)
	{
		m_splitPaneDividerLocation = splitPaneDividerPosition;
	}

	public SplitInfo getSplitPaneSplit1()
	{
		return m_splitPaneSplit1;
	}

	public void setSplitPaneSplit1(SplitInfo splitPaneSplit1)
	{
		m_splitPaneSplit1 = splitPaneSplit1;
	}

	public SplitInfo getSplitPaneSplit2()
	{
		return m_splitPaneSplit2;
	}

	public void setSplitPaneSplit2(SplitInfo splitPaneSplit2)
	{
		m_splitPaneSplit2 = splitPaneSplit2;
	}

	public String getContentType()
	{
		return m_contentType;
	}

	public void setContentType(String contentType)
	{
		m_contentType = contentType;
	}

	public String getContentConfig()
	{
		return m_contentConfig;
	}

	public void setContentConfig(String contentConfig)
	{
		m_contentConfig = contentConfig;
	}

}
