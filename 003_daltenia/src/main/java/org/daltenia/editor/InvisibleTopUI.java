/*
 * Page bean for the invisibletop JSP; its root expression repeats the expression base given in its
 * CCGenClass annotation.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.pagebean.PageBean;

@CCGenClass (expressionBase="#{t.InvisibleTopUI}")
public class InvisibleTopUI extends PageBean implements Serializable
{
	@Override
	public String getPageName()
	{
		return "/editor/invisibletop.jsp";
	};
	
	@Override
	public String getRootExpressionUsedInPage()
	{
		return "#{t.InvisibleTopUI}";
	};
	

}
