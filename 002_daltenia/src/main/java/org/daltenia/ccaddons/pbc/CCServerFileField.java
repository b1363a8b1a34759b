/*
 * Edits a server file name in a field and reports the chosen file to a listener. A value-help
 * event opens a CCServerFileSelector in an undecorated modeless popup; picking a file there stores
 * its absolute path in the field, closes the popup and informs the listener. A flush event instead
 * reports whatever file name is currently typed in the field.
 */
package org.daltenia.ccaddons.pbc;

import java.io.File;
import java.io.Serializable;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.elements.events.BaseActionEventFlush;
import org.daltenia.jsfserver.elements.events.BaseActionEventValueHelp;
import org.daltenia.jsfserver.elements.util.DefaultModelessPopupListener;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

/**
 * Handling of field which can have filename on server.
 * 
 */
@CCGenClass(expressionBase = "#{d.CCServerFileField}")

public class CCServerFileField extends PageBeanComponent implements Serializable {

	public interface IListener {
		void reactOnFileSelection(File file);
	}

	/**
	 * Set by prepare; may be null, in which case selections only update the field.
	 */
	private IListener m_listener;

	String m_fileName;
	/**
	 * Passed on to the popup selector so it offers only directories or only files.
	 */
	boolean m_directoriesOnly = false;

	boolean m_editable = true;
	boolean m_enabled = true;
	String m_fieldBgpaint = null;
	String m_labelText;

	public String getRootExpressionUsedInPage() {
		return "#{d.CCServerFileField}";
	}

	public void prepare(File selectedFile, boolean directoriesOnly, IListener listener) {
		m_listener = listener;
		m_directoriesOnly = directoriesOnly;
		// A null file keeps the name already in the field.
		if (selectedFile != null) {
			m_fileName = selectedFile.getAbsolutePath();
		}
	}

	public boolean getEditable() {
		return m_editable;
	}

	public void setEditable(boolean value) {
		m_editable = value;
	}

	public boolean getEnabled() {
		return m_enabled;
	}

	public void setEnabled(boolean value) {
		m_enabled = value;
	}

	public String getFileName() {
		return m_fileName;
	}

	public void setFileName(String value) {
		m_fileName = value;
	}

	public String getFieldBgpaint() {
		return m_fieldBgpaint;
	}

	public void setFieldBgpaint(String fieldBgpaint) {
		m_fieldBgpaint = fieldBgpaint;
	}

	public String getLabelText() {
		return m_labelText;
	}

	public void setLabelText(String labelText) {
		m_labelText = labelText;
	}

	/**
	 * Returns null for a null, empty or whitespace-only name, so listeners must expect null.
	 */
	public File getSelectedFile() {
		File selectedFile = null;
		if (m_fileName != null && m_fileName.trim().length() != 0) {
			selectedFile = new File(m_fileName);
		}
		return selectedFile;
	}

	public void onFileNameAction(ActionEvent event) {
		if (event instanceof BaseActionEventValueHelp) {
			File selectedFile = getSelectedFile();
			final CCServerFileSelector fs = new CCServerFileSelector();
			// The popup is created per value-help event and holds the listener that writes its
			// choice back into this field.
			fs.prepare(selectedFile, m_directoriesOnly, new CCServerFileSelector.IListener() {
				@Override
				public void reactOnFileSelection(File file) {
					{
						m_fileName = file.getAbsolutePath();
						// Closed before notifying so the popup is gone while the listener reacts.
						closePopup(fs);
						if (m_listener != null) {
							m_listener.reactOnFileSelection(file);
						}
					}
				}
			});
			ModelessPopup p = openModelessPopup(fs, "", 400, 550, new DefaultModelessPopupListener(this, fs));
			// Clicking outside closes the popup without a selection, leaving the field unchanged.
			p.setCloseonclickoutside(true);
			p.setUndecorated(true);
		} else if (event instanceof BaseActionEventFlush) {
			// The typed name may point to a file that does not exist; it is reported as is.
			File selectedFile = getSelectedFile();
			if (m_listener != null) {
				m_listener.reactOnFileSelection(selectedFile);
			}
		}
	}
}
