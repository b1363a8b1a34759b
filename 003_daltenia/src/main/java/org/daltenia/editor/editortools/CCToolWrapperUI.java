/*
 * Page bean for a popup that only holds the URL of a tool page. openAsPopup creates one, prepares
 * it with the URL and an empty listener, and opens it under the owner page as an 800 by 600 modal
 * popup, passing the given name. When the user closes the popup, it is closed through the owner.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.pagebean.PageBean;

@CCGenClass(expressionBase = "#{t.CCToolWrapperUI}")
public class CCToolWrapperUI extends PageBean implements Serializable {
	
	private IListener m_listener;

	String m_url;
	
	public CCToolWrapperUI() {

	}

	public String getPageName() {
		return "/tools/ccrepos/cctoolwrapper.jsp";
	}

	public String getRootExpressionUsedInPage() {
		return "#{t.CCToolWrapperUI}";
	}

	
	public static void openAsPopup(final IPageBean owner, String name, String toolUrl) {
		CCToolWrapperUI ui = new CCToolWrapperUI();
		ui.prepare(toolUrl, new IListener() {});
		owner.openModalPopup(ui, name, 800, 600, new ModalPopup.IModalPopupListener() {
			public void reactOnPopupClosedByUser() {
				owner.closePopup(ui);
			}
		});
	}

	public void prepare(String url, IListener listener) {
		m_url = url;
		m_listener = listener;
	}

	public String getUrl() {
		return m_url;
	}
	
	public void setUrl(String value) {
		m_url = value;
	}
	
	public interface IListener extends Serializable {

	}

	
}
