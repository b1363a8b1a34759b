/*
 * Keeps a list of recently edited pages, newest first, stored as UTF-8 XML in the stream store
 * under one fixed name. addJspPageToHistory is the only write path: it reads the stored list,
 * drops entries for the same project and page, puts the new entry at the front, trims the list to
 * the cap and saves it back. Reading falls back to an empty history on any failure, and saving
 * logs its failures instead of rethrowing them, so store and JAXB errors do not reach the caller.
 */
package org.daltenia.editor;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.jsfserver.streamstore.StreamStore;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;

@XmlRootElement
@XmlType(propOrder = { "historyItem" })
public class EditorHistory {
	
	// Cap on the list length: with 15 entries stored, adding a new page grows the list to 16 and
	// the trim loop drops the last, oldest entry.
	static final int s_maxNumberOfHistoryItems = 15;
	
	static final String s_streamStoreName = "/cceditor/history";

	// Index 0 holds the most recently added page, and this order is what gets marshalled and read
	// back.
	List<EditorHistoryItem> m_historyItem = new ArrayList<EditorHistoryItem>();

	public List<EditorHistoryItem> getHistoryItem() {
		return m_historyItem;
	}
	public void setHistoryItem(List<EditorHistoryItem> historyItem) {
		m_historyItem = historyItem;
	}
	
	public static void addJspPageToHistory(String project, ENUMFileMode fileMode, String jspPage) {
		// read from store
		EditorHistory eh = readEditorHistory();
		// remove all items from that file
		for (int i=eh.getHistoryItem().size()-1; i>=0; i--) {
			// The loop runs from the end so that removing index i never shifts entries not yet
			// checked.
			EditorHistoryItem ehi = eh.getHistoryItem().get(i);
			// Matches on project and page only, so the same page stored under another file mode is
			// replaced as well.
			if (   ValueManager.checkIfStringsAreEqual(project, ehi.getProject())
				&& ValueManager.checkIfStringsAreEqual(jspPage, ehi.getPage()))
				eh.getHistoryItem().remove(i);
		}
		// add the new item
		EditorHistoryItem ehi = new EditorHistoryItem();
		ehi.setProject(project);
		ehi.setPage(jspPage);
		ehi.setFileMode(fileMode);
		// Inserting at index 0 keeps the newest page first, so the trim below always removes from
		// the oldest end.
		eh.getHistoryItem().add(0, ehi);
		// trim the list to max size
		while (eh.getHistoryItem().size() > s_maxNumberOfHistoryItems)
			eh.getHistoryItem().remove(eh.getHistoryItem().size()-1);
		// and write to store
		saveEditorHistory(eh);
	}
	
	// Any failure, including a missing stream or the Error thrown by unmarshalEditorHistory for
	// bad XML, yields a fresh empty history, which the next save then writes over the stored
	// content.
	public static EditorHistory readEditorHistory() {
		try {
			String xml = StreamStore.getInstance().readUTF8(s_streamStoreName, true);
			EditorHistory result = unmarshalEditorHistory(xml);
			return result;
		} catch (Throwable t) {
			return new EditorHistory();
		}
	}
	
	// Errors, including the Error wrapped by marshalEditorHistory, are logged here and not
	// rethrown.
	private static void saveEditorHistory(EditorHistory eh) {
		try {
			String xml = marshalEditorHistory(eh);
			StreamStore.getInstance().writeUTF8(s_streamStoreName, xml, true);
		} catch (Throwable t) {
			CLog.L.log(CLog.LL_ERR, "Could not save editor history", t);
		}
	}
	
	// A new JAXBContext is built on each call, and any failure is wrapped in an Error that
	// saveEditorHistory catches.
	private static String marshalEditorHistory(EditorHistory eh) {
		try {
			JAXBContext jbContext = JAXBContext.newInstance(EditorHistory.class);
			Marshaller m = jbContext.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			Writer writer = new StringWriter();
			m.marshal(eh, writer);
			String result = writer.toString();
			return result;
		} catch (Throwable t) {
			throw new Error(t);
		}
	}

	// The rejected XML text is logged before the Error is thrown, and readEditorHistory then
	// returns an empty history instead.
	private static EditorHistory unmarshalEditorHistory(String xml) {
		try {
			Reader r = new StringReader(xml);
			JAXBContext jbContext = JAXBContext.newInstance(EditorHistory.class);
			Unmarshaller um = jbContext.createUnmarshaller();
			EditorHistory result = (EditorHistory) um.unmarshal(r);
			return result;
		} catch (Throwable t) {
			CLog.L.log(CLog.LL_ERR, "Could not unmarshal xml: " + xml, t);
			throw new Error(t);
		}
	}
}
