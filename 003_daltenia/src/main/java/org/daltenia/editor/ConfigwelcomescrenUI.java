/*
 * Edits the welcome-screen settings (image, waiting image, background colour, display duration)
 * that live in the "riscstarter" element of a project's system XML. prepare must be called first,
 * because it supplies the project whose file is read and written and the listener that the actions
 * notify. JSF binds the four properties to the page. The save action normalises the values, writes
 * them back and then calls the listener. The two image actions open a modeless image picker whose
 * callback stores the chosen path directly in the matching field.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.ccee.simplexml.SimpleXMLElement;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * The expression base is the same string that getRootExpressionUsedInPage returns.
 */
@CCGenClass(expressionBase = "#{t.ConfigwelcomescrenUI}")
public class ConfigwelcomescrenUI extends PageBean implements Serializable {

	public String getPageName() {
		return "/editor/configwelcomescren.jsp";
	}

	public String getRootExpressionUsedInPage() {
		return "#{t.ConfigwelcomescrenUI}";
	}

	// *******************************************************************
	// member variables
	// *******************************************************************
	public interface IListener extends Serializable {
		public void reactOnSave();

		public void reactOnCancel();
	}

	/**
	 * May be null, so both save and cancel check it before calling it.
	 */
	private IListener m_listener;

	/**
	 * Default used until readProject finds a riscstarter element; the same 2500 is also the
	 * fallback given to decodeInt there.
	 */
	int m_duration = 2500;

	String m_color;

	String m_image;

	String m_waitingImage;

	ProjectInfo m_projectInfo;

	// *******************************************************************
	// prepare
	// *******************************************************************
	public void prepare(ProjectInfo pi, IListener listener) {
		// The project must be stored before readProject runs, because readProject locates the
		// system XML through m_projectInfo.
		m_projectInfo = pi;
		m_listener = listener;
		readProject();
	}

	// *******************************************************************
	// properties
	// *******************************************************************
	public int getDuration() {
		return m_duration;
	}

	public void setDuration(int value) {
		m_duration = value;
	}

	public String getColor() {
		return m_color;
	}

	public void setColor(String value) {
		m_color = value;
	}

	public String getImage() {
		return m_image;
	}

	public void setImage(String value) {
		m_image = value;
	}

	public String getWaitingImage() {
		return m_waitingImage;
	}

	public void setWaitingImage(String value) {
		m_waitingImage = value;
	}

	// *******************************************************************
	// action
	// *******************************************************************
	public void onSaveAction(ActionEvent event) {
		// The file is written before the status message and the listener call, so a listener that
		// reacts to saving sees the new content.
		save();
		Statusbar.outputSuccess("Coniguration was saved in system.xml.");
		if (m_listener != null) {
			m_listener.reactOnSave();
		}
	}

	public void onCancelAction(ActionEvent event) {
		if (m_listener != null) {
			m_listener.reactOnCancel();
		}
	}

	public void onImageAction(ActionEvent event) {
		// The callback only changes the field; the path shows up in the page on its next render.
		EditorImage.openAsModelessPopup(this, m_projectInfo, new EditorImage.IListener() {
			public void reactOnImageSelected(String imagePath) {
				m_image = imagePath;
			}
		});
	}

	public void onWaitingImageAction(ActionEvent event) {
		EditorImage.openAsModelessPopup(this, m_projectInfo, new EditorImage.IListener() {
			public void reactOnImageSelected(String imagePath) {
				m_waitingImage = imagePath;
			}
		});
	}

	// *******************************************************************
	// internals - read
	// *******************************************************************
	private void readProject() {
		SimpleXMLElement root = Logic.readParsedSystemXml(m_projectInfo);
		SimpleXMLElement rsp = root.getSubElement("riscstarter");
		// Without a riscstarter element, all fields keep their current values: duration 2500 and
		// null strings on a fresh bean.
		if (rsp == null)
			return;
		m_image = rsp.getValue("welcomeimage");
		m_waitingImage = rsp.getValue("welcomewaitingimage");
		m_color = rsp.getValue("welcomebackgroundcolor");
		m_duration = ValueManager.decodeInt(rsp.getValue("welcomeduration"), 2500);

	}

	// *******************************************************************
	// internals - save
	// *******************************************************************
	private void save() {
		// Parses the file again rather than keeping the tree from readProject, and changes only
		// the riscstarter values before writing the whole tree back.
		SimpleXMLElement system = Logic.readParsedSystemXml(m_projectInfo);
		SimpleXMLElement rs = system.getSubElement("riscstarter");
		if (rs == null) {
			rs = new SimpleXMLElement("riscstarter");
			system.addSubElement(rs);
		}
		// Blank or whitespace-only strings are turned into null, e.g. "  " becomes null.
		if (m_image != null && m_image.trim().length() == 0)
			m_image = null;
		if (m_waitingImage != null && m_waitingImage.trim().length() == 0)
			m_waitingImage = null;
		if (m_color != null && m_color.trim().length() == 0)
			m_color = null;
		// Negative durations are clamped, e.g. -500 is stored as "0".
		if (m_duration < 0)
			m_duration = 0;
		rs.setValue("welcomeimage", m_image);
		rs.setValue("welcomewaitingimage", m_waitingImage);
		rs.setValue("welcomebackgroundcolor", m_color);
		// Stored as a decimal string, which readProject turns back into an int with decodeInt.
		rs.setValue("welcomeduration", m_duration + "");

		Logic.writeParsedSystemXml(m_projectInfo, system);
	}

}
