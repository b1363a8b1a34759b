/*
 * Enumerates the kinds of object a cross-reference can point to, each paired with the resource
 * path of its 16x16 icon, which getImageName returns.
 */
package org.daltenia.editor.editortools.logic;

public enum CRObjectType
{
	VARIABLE("/org.daltenia.editor.editortools.resources.stylevariable_16x16.svg.ccclresource"),
	CLASS("/org.daltenia.editor.editortools.resources.styleclass_16x16.svg.ccclresource"),
	VARIANT("/org.daltenia.editor.editortools.resources.stylevariant_16x16.svg.ccclresource"),
	;
	
	private String m_imageName;
	private CRObjectType(String imageName)
	{
		m_imageName = imageName;
	}
	
	public String getImageName()
	{
		return m_imageName;
	}
}
