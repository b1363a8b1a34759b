package org.daltenia.ccaddons.pbc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.jsfserver.elements.componentnodes.COLDISTANCENode;
import org.daltenia.jsfserver.elements.componentnodes.ICONNode;
import org.daltenia.jsfserver.elements.componentnodes.LABELNode;
import org.daltenia.jsfserver.elements.componentnodes.PANENode;
import org.daltenia.jsfserver.elements.componentnodes.ROWNode;
import org.daltenia.jsfserver.elements.componentnodes.SCROLLPANENode;
import org.daltenia.jsfserver.elements.componentnodes.TEXTPANENode;
import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.valuemgmt.IActionListenerDelegation;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * Component that shows a composed layout of a number of text snippets which
 * have been added to the component. Each text snippet is brought together with
 * an indicator, who had provided the text snippet, and a time stamp when the
 * text snippet was added.
 * <p>
 * Snippets can be provided by the person/user as input (at the bottom of the
 * CCComposedText-field) or can be transferred/updated from outside (be setting
 * them as list of {@link TextItem}'s
 * <p>
 * Addition and removal of {@link TextItem}'s can be tracked by a corresponding
 * {@link IListener}, which is called during the execution of onAddAction() and
 * if the delete-data button is pressed.
 */
@CCGenClass(expressionBase="#{d.CCComposedText}")
public class CCComposedText extends PageBeanComponent implements Serializable {

	/**
	 * Element for which text items can be provided.
	 */
	public static class TextItem {

		String i_by;
		String i_text;
		Date i_at;
		/**
		 * Defaults to false, so a delete icon appears only after setRemoveable(true).
		 */
		boolean i_removeable;

		public TextItem(String by, String text, Date at) {
			i_by = by;
			i_text = text;
			i_at = at;
		}

		public String getBy() {
			return i_by;
		}

		public void setBy(String by) {
			i_by = by;
		}

		public String getText() {
			return i_text;
		}

		public void setText(String text) {
			i_text = text;
		}

		public Date getAt() {
			return i_at;
		}

		public void setAt(Date at) {
			i_at = at;
		}

		public boolean isRemoveable() {
			return i_removeable;
		}

		public void setRemoveable(boolean removeable) {
			i_removeable = removeable;
		}

	}

	/**
	 * Listener implemented by user to react on deletes and additions of
	 * TextItems
	 */
	public static interface IListener {
		void reactOnTextAdded(TextItem textItem);

		void reactOnTextRemoved(TextItem textItem);
	}

	private IListener m_listener;

	public String getRootExpressionUsedInPage() {
		return "#{d.CCComposedText}";
	}

	boolean m_enabled = true;

	@Override
	public void initializePageBean(Map<String, String> initData) {
		super.initializePageBean(initData);
		String s = initData.get("panewidth");
		if (s != null)
			m_paneWidth = s;
		s = initData.get("paneheight");
		if (s != null) {
			// "undefined" is mapped to null so that no fixed height is set. Only the two height
			// values get this treatment.
			if ("undefined".equals(s))
				s = null;
			m_paneHeight = s;
		}
		s = initData.get("textareaheight");
		if (s != null)
			m_textAreaHeight = s;
		s = initData.get("scrollpaneheight");
		if (s != null) {
			if ("undefined".equals(s))
				s = null;
			m_scrollPaneHeight = s;
		}
		s = initData.get("scrollpaneborder");
		if (s != null)
			m_scrollPaneBorder = s;
		s = initData.get("textpaneborder");
		if (s != null)
			m_textPaneBorder = s;
		s = initData.get("textpaneborderown");
		if (s != null)
			m_textPaneBorderOwn = s;
		// Rendering runs after all init values are applied, because render reads the borders and
		// scroll pane height.
		render();
	}

	String m_by;

	ROWDYNAMICCONTENTBinding m_dynTextContent = new ROWDYNAMICCONTENTBinding();
	String m_paneHeight = "400";
	String m_paneWidth = "300";

	String m_newText;

	List<TextItem> m_textItems = new ArrayList<TextItem>();
	String m_textAreaHeight = "50";
	String m_scrollPaneHeight;
	String m_scrollPaneBorder = "#00000030";
	String m_textPaneBorder = "top:1;bottom:1;right:0;left:1;color:#00000010";
	String m_textPaneBorderOwn = "top:1;bottom:1;right:1;left:0;color:#00000010";
	String m_textColorTitle="#808080";
	String m_textColorContent="#000000";
	
	String m_timeZone=null;

	/**
	 * Normally inside-call by user invocation: prepares the user display for
	 * working on the list of text items
	 */
	public void prepare(String by, List<TextItem> textItems,
			IListener listener) {
		m_by = by;
		// Items are appended to the existing list, so calling prepare twice with the same list
		// shows each item twice. A null list throws a NullPointerException.
		m_textItems.addAll(textItems);
		m_listener = listener;
		render();
	}

	public String getNewText() {
		return m_newText;
	}

	public void setNewText(String value) {
		m_newText = value;
	}

	public boolean getEnabled() {
		return m_enabled;
	}

	public void setEnabled(boolean enabled) {
		m_enabled = enabled;
	}

	public String getTextAreaHeight() {
		return m_textAreaHeight;
	}

	public void setTextAreaHeight(String value) {
		m_textAreaHeight = value;
	}

	public ROWDYNAMICCONTENTBinding getDynTextContent() {
		return m_dynTextContent;
	}

	public String getPaneHeight() {
		return m_paneHeight;
	}

	public void setPaneHeight(String value) {
		m_paneHeight = value;
	}

	public String getPaneWidth() {
		return m_paneWidth;
	}

	public void setPaneWidth(String value) {
		m_paneWidth = value;
	}

	public String getScrollPaneHeight() {
		return m_scrollPaneHeight;
	}

	public void setScrollPaneHeight(String value) {
		m_scrollPaneHeight = value;
	}

	public String getScrollPaneBorder() {
		return m_scrollPaneBorder;
	}

	public void setScrollPaneBorder(String scrollPaneBorder) {
		m_scrollPaneBorder = scrollPaneBorder;
	}

	public String getTextPaneBorder() {
		return m_textPaneBorder;
	}

	public void setTextPaneBorder(String textAreaBorder) {
		m_textPaneBorder = textAreaBorder;
	}

	public String getTextPaneBorderOwn() {
		return m_textPaneBorderOwn;
	}

	public void setTextPaneBorderOwn(String textAreaBorderOwn) {
		m_textPaneBorderOwn = textAreaBorderOwn;
	}

    /**
     * Accepts a time zone in the format "America/New_York" or "Europe/Berlin". If not set, the time is shown using
     * the time zone of the User that executes the page.
     */
    public void setTimeZone(String value)
    {
        m_timeZone = value;
    }

    /**
     * Accepts a time zone in the format "America/New_York" or "Europe/Berlin". If not set, the time is shown using
     * the time zone of the User that executes the page.
     */
    public String getTimeZone() { return m_timeZone; }

	/**
	 * color for title text
	 */
	public String getTextColorTitle() {
		return m_textColorTitle;
	}

	/**
	 * color for title text
	 */
	public void setTextColorTitle(String textColorTitle) {
		m_textColorTitle = textColorTitle;
	}

	/**
	 * color for content
	 */
	public String getTextColorContent() {
		return m_textColorContent;
	}

	/**
	 * color for content
	 */
	public void setTextColorContent(String textColorContent) {
		m_textColorContent = textColorContent;
	}

	/**
	 * Returns the list with all provided TextItem's
	 */
	public List<TextItem> getTextItems() {
		// Returns the live list. Changes made through it appear only after the next render.
		return m_textItems;
	}

	/**
	 * Internal call operation triggered by the add command button
	 */
	public void onAddAction(ActionEvent event) {
		// Only adding is blocked when disabled; delete icons of removeable items still work.
		if (!m_enabled)
			return;
		// Null or whitespace-only input is ignored. Accepted text is stored untrimmed.
		if (m_newText != null && m_newText.trim().length() > 0) {
			// New items keep the default non-removeable state, so they show no delete icon.
			TextItem ti = new TextItem(m_by, m_newText, new Date());
			m_textItems.add(ti);
			if (m_listener != null)
				m_listener.reactOnTextAdded(ti);
			m_newText = null;
			render();
		}
	}

	/**
	 * Builds the pane for all texts
	 */
	private void render() {
		SCROLLPANENode sp = new SCROLLPANENode().setWidth("100%")
				.setHeight(m_scrollPaneHeight).setRowdistance(0)
				.setPadding("left:0;right:0;top:5;bottom:5")
				.setBorder(m_scrollPaneBorder).setBackground("#FFFFFF")
				.setRowdistance(5).setHorizontalscrollmode("hidden");;
		int counter = -1;
		for (TextItem textItem : m_textItems) {
			counter++;
			// An item counts as the user's own when its author equals the by-value given in
			// prepare(). This choice drives alignment, border and spacing below.
			boolean ownItem = ValueManager.checkIfStringsAreEqual(m_by,
					textItem.getBy());

			// data item space kept horizontally empty?
			ROWNode pr = new ROWNode();
			sp.addSubNode(pr);
			if (!ownItem) {
				COLDISTANCENode cd = new COLDISTANCENode().setWidth(15);
				pr.addSubNode(cd);
			}

			// the pane
			PANENode p = new PANENode().setPadding("5").setWidth("100%");
			if (ownItem) {
				p.setBackground("#00000008");
			} else {
				p.setBackground("#00000008");
			}
			if (ownItem) {
				p.setBorder(m_textPaneBorderOwn);
			} else {
				p.setBorder(m_textPaneBorder);
			}
			pr.addSubNode(p);

			// the row in pane for by and at
			ROWNode r = new ROWNode();
			p.addSubNode(r);
			
			// first column empty?
			if (!ownItem) {
				// A 100% spacer in front of the header pushes author and time to the right edge
				// for items of other authors.
				COLDISTANCENode cd = new COLDISTANCENode().setWidth("100%");
				r.addSubNode(cd);
			}

			// by
			LABELNode l = new LABELNode().setFont("weight:bold")
					.setForeground(
							m_textColorTitle)
					.setText(textItem.getBy());
			if (ownItem) {
				l.setAlign("left");
			} else {
				l.setAlign("right");
			}
			r.addSubNode(l);

			// at
			if (textItem.getAt() != null) {
				LABELNode l1 = new LABELNode().setText(", ")
						.setForeground(m_textColorTitle);
				r.addSubNode(l1);
				// The time is handed over as epoch milliseconds and formatted by the client as a
				// medium datetime. Without an explicit time zone the user's own zone applies.
				LABELNode l2 = new LABELNode()
						.setText("" + textItem.getAt().getTime())
						.setForeground(m_textColorTitle).setFormat("datetime")
						.setFormatmask("medium");
				if (m_timeZone != null)
				    l2.setTimezone(m_timeZone);
				r.addSubNode(l2);
			}
			
			// removeable items display a delete-button
			// (also for non-owned items)
			if (textItem.isRemoveable()) {
				COLDISTANCENode cd = new COLDISTANCENode().setWidth("10");
				r.addSubNode(cd);
				ICONNode ic = new ICONNode()
						.setImage(
								"/org.daltenia.ccaddons.pbc.resources.delete_12x12.svg.ccclresource")
						.bindActionListener(new IActionListenerDelegation() {
							public void onAction(ActionEvent event) {
								// The listener captures this item instance, so removal targets it
								// even if the list has changed since rendering. Deletion first
								// asks for confirmation in a yes/no popup.
								removeTextItem(textItem);
							}
						});
				r.addSubNode(ic);
			}
			
			// the row with the text
			ROWNode r1 = new ROWNode();
			p.addSubNode(r1);
			TEXTPANENode t = new TEXTPANENode().setWidth("100%")
					.setText(textItem.getText()).setForeground(m_textColorContent)
					.setWordwrap(true);
			r1.addSubNode(t);

			// This spacer is added after the pane, so own items get their 15-pixel gap on the
			// right. Other items get theirs on the left, which yields the alternating chat-like
			// layout.
			if (ownItem) {
				COLDISTANCENode cd = new COLDISTANCENode().setWidth(15);
				pr.addSubNode(cd);
			}
		}
		m_dynTextContent.setContentNode(sp);
	}

	private void removeTextItem(TextItem textItem) {
		YESNOPopup.createInstance(getLit().get("titleDeleteTextItem"),
				getLit().get("bodyDeleteTextItem"),
				new YESNOPopup.IYesNoListener() {
					public void reactOnYes() {
						removeTextItemExecute(textItem);
					}

					public void reactOnNo() {
					}
				});
	}

	private void removeTextItemExecute(TextItem textItem) {
		// List.remove uses TextItem's equals, which is not overridden, so only this exact instance
		// is removed, even if another item has equal text.
		m_textItems.remove(textItem);
		// The list is re-rendered before the listener is told, so the listener already sees the
		// updated list.
		render();
		if (m_listener != null)
			m_listener.reactOnTextRemoved(textItem);
	}

}
