/*
 * Holds the texts, images and background of a single info tile and passes a click on to the
 * listener set through prepare. In the layout editor preview, the constructor fills in sample
 * texts.
 */
package org.daltenia.ccaddons.pbc;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;

@CCGenClass (expressionBase="#{d.CCLaunchPadInfoTile}")
public class CCLaunchPadInfoTile extends PageBeanComponent implements Serializable {

	public static interface IListener {
		
		public void reactOnSelection ();
		
	}
	
	private IListener		m_listener;
	String m_subTitle; 
	String m_image; 
	String m_imageLeft; 
	String m_background = "#FFFFFF"; 
	String m_title;
	String m_figure;
	
	public CCLaunchPadInfoTile () {
		if (HttpSessionAccess.checkIfInLayoutEditorPreview()) {
			m_subTitle = "Some sub title";
			m_background = "#FFFFFF";
			m_title = "Some title";
			m_figure = "Some figure";
		}
	}

	public String getRootExpressionUsedInPage() {
		return "#{d.CCLaunchPadInfoTile}";
	}
	
	public void prepare (IListener listener) {
		m_listener = listener;
	}
	
	public String getSubTitle() {
		return m_subTitle;
	}

	public void setSubTitle(String value) {
		m_subTitle = value;
	}

	public String getImage() {
		return m_image;
	}

	public void setImage(String value) {
		m_image = value;
	}
	
	public String getImageLeft() {
		return m_imageLeft;
	}

	public void setImageLeft(String value) {
		m_imageLeft = value;
	}
	
	// The image is rendered only when an image value has been set.
	public boolean getRenderedImage () {
		return getImage() != null;
	}
	
	public boolean getRenderedImageLeft () {
		return getImageLeft() != null;
	}
	
	public String getBackground() {
		return m_background;
	}

	public void setBackground(String value) {
		m_background = value;
	}

	public String getFigure() {
		return m_figure;
	}

	public void setFigure(String value) {
		m_figure = value;
	}

	public String getTitle() {
		return m_title;
	}

	public void setTitle(String value) {
		m_title = value;
	}

	// Does nothing until prepare has supplied a listener.
	public void onInvokeAction(ActionEvent actionEvent) {
		if (m_listener != null)
			m_listener.reactOnSelection();
	}
	
}
