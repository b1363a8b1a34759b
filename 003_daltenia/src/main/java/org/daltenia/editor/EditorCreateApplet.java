/*
 * Generates the applet page files for one project page from classpath templates: two HTML pages
 * and four JNLP descriptors, half of them for the JavaFX client. The boolean flags choose optional
 * libraries. Every flag setter, and prepare, calls buildAppletHTML, which rebuilds all generated
 * texts from scratch into the String fields, so the generated text follows the flags. prepare
 * comes first because it supplies the project, the page that is substituted into the templates,
 * and the popup. onCreateAppletPage rebuilds once more, writes the six texts into the project's
 * web content directory and reports success or any failure in the status bar.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.file.FileManager;

/**
 * Supporting all generation of applet files
 * 
 */
public class EditorCreateApplet implements Serializable {

	ProjectInfo m_projectInfo;

	String m_page;

	ModalPopup m_modalPopup;

	String m_appletPageName;

	/**
	 * Generated texts are overwritten on every buildAppletHTML call, so a value set through
	 * setAppletHTML is lost on the next flag change or in onCreateAppletPage.
	 */
	String m_appletHTML;

	String m_jnlp;

	String m_jnlpApplet;

	String m_jnlpfx;

	String m_jnlpfxApplet;

	String m_appletfxHTML;
	
	/**
	 * Library flags, all off by default. JASPERPDF and JASPERXLS add their jar to the applet list
	 * only together with JASPER, but their JNLP sections are switched on independently of it.
	 */
	boolean m_withSWT = false;
	
	boolean m_withJASPER = false;
	
	boolean m_withJASPERPDF = false;
	
	boolean m_withJASPERXLS = false;
	
	boolean m_withPDFRENDERER = false;
	
	boolean m_withPDFRENDERERJPEDAL = false;

	boolean m_withSIMPLEHTMLEDITOR = false;
	
	boolean m_withOSM = false;
	
	boolean m_withJFREECHART = false;
	
	boolean m_withBATIK = false;
		
	/**
	 * Unlike the flag setters this does not rebuild, so the new name reaches the generated texts
	 * only on the next build, at the latest in onCreateAppletPage.
	 */
	public void setAppletPageName(String value) {
		m_appletPageName = value;
	}

	public String getAppletPageName() {
		return m_appletPageName;
	}

	public void setAppletHTML(String value) {
		m_appletHTML = value;
	}

	public String getAppletHTML() {
		return m_appletHTML;
	}

	public void setWithPDFRENDERER(boolean value) {
		m_withPDFRENDERER = value;
		buildAppletHTML();
	}

	public boolean getWithPDFRENDERER() {
		return m_withPDFRENDERER;
	}

	public void setWithSIMPLEHTMLEDITOR(boolean value) {
		m_withSIMPLEHTMLEDITOR = value;
		buildAppletHTML();
	}

	public boolean getWithSIMPLEHTMLEDITOR() {
		return m_withSIMPLEHTMLEDITOR;
	}

	public boolean getWithSWT() {
		return m_withSWT;
	}

	public void setWithSWT(boolean value) {
		m_withSWT = value;
		buildAppletHTML();
	}

	public boolean getWithJASPER() {
		return m_withJASPER;
	}

	public void setWithJASPER(boolean value) {
		m_withJASPER = value;
		buildAppletHTML();
	}

	public boolean getWithJASPERPDF() {
		return m_withJASPERPDF;
	}

	public void setWithJASPERPDF(boolean value) {
		m_withJASPERPDF = value;
		buildAppletHTML();
	}

	public boolean getWithJASPERXLS() {
		return m_withJASPERXLS;
	}

	public void setWithJASPERXLS(boolean value) {
		m_withJASPERXLS = value;
		buildAppletHTML();
	}
	
	public boolean getWithOSM() {
		return m_withOSM;
	}

	public void setWithOSM(boolean withOSM) {
		this.m_withOSM = withOSM;
		buildAppletHTML();
	}
	
	public boolean getWithJFREECHART() {
		return m_withJFREECHART;
	}

	public void setWithJFREECHART(boolean withJFREECHART) {
		this.m_withJFREECHART = withJFREECHART;
		buildAppletHTML();
	}

	public boolean getWithBATIK() {
		return m_withBATIK;
	}

	public void setWithBATIK(boolean withBATIK) {
		this.m_withBATIK = withBATIK;
		buildAppletHTML();
	}
	
	public boolean getWithPDFRENDERERJPEDAL() {
		return m_withPDFRENDERERJPEDAL;
	}

	public void setWithPDFRENDERERJPEDAL(boolean withPDFRENDERERJPEDAL) {
		m_withPDFRENDERERJPEDAL = withPDFRENDERERJPEDAL;
		buildAppletHTML();
	}

	public String getJnlp() {
		return m_jnlp;
	}

	public String getJnlpfx() {
		return m_jnlpfx;
	}

	public String getJnlpfxApplet() {
		return m_jnlpfxApplet;
	}

	public String getAppletfxHTML() {
		return m_appletfxHTML;
	}

	public ProjectInfo getProjectInfo() {
		return m_projectInfo;
	}

	/**
	 * Called before the dialog is used, because every build substitutes m_page; m_projectInfo and
	 * m_modalPopup are only needed when the files are written.
	 */
	public void prepare(ProjectInfo projectInfo, String page, ModalPopup modalPopup) {
		//  remember 
		m_projectInfo = projectInfo;
		m_page = page;
		m_modalPopup = modalPopup;

		//  build up the content
		buildAppletHTML();
	}

	/**
	 * Any Throwable, including the missing-name check, ends as an error line in the status bar.
	 * The popup is closed and the workspace refresh triggered only after all six files were
	 * written.
	 */
	public void onCreateAppletPage(ActionEvent ae) {
		try {
			// build up content as specified via form values
			buildAppletHTML();
			//  write out the HTML and the JNLP file
			if (m_appletPageName == null || m_appletPageName.equals(""))
				throw new Exception("Please specify a page name");
			// Base path without extension: for a name "start" the files start.html, start.jnlp,
			// start_applet.jnlp, start_fx.jnlp, start_fx.html and start_fx_applet.jnlp are written
			// into the web content directory.
			String fileName = m_projectInfo.getWebcontentdirectory() + "/" + m_appletPageName;
			FileManager.writeUTF8File(fileName + ".html", m_appletHTML, true);
			FileManager.writeUTF8File(fileName + ".jnlp", m_jnlp, true);
			FileManager.writeUTF8File(fileName + "_applet.jnlp", m_jnlpApplet, true);
			FileManager.writeUTF8File(fileName + "_fx.jnlp", m_jnlpfx, true);
			FileManager.writeUTF8File(fileName + "_fx.html", m_appletfxHTML, true);
			FileManager.writeUTF8File(fileName + "_fx_applet.jnlp", m_jnlpfxApplet, true);
			//  close the popup
			m_modalPopup.close();
			//  trigger a re-read of the eclipse file structure
			Logic.triggerSrcUpdateInEclipse(m_projectInfo);
			Statusbar.outputMessage("Files were created: " + fileName + ".html/.jnlp/_fx.jnlp/_fx.html");
		} catch (Throwable t) {
			Statusbar.outputError(t.toString());
		}
		;
	}

	/**
	 * Rebuilds all six texts from the current flags, m_page and m_appletPageName, reading each
	 * template fresh from the classpath so that earlier substitutions never accumulate.
	 */
	private void buildAppletHTML() {
		//  get all the libraries into a list
		List<String> libraries = new ArrayList<String>();
		//   first the daltenia.jar must be there (otherwise no editor page would be runnable as applet...)
		libraries.add("daltenia/lib/daltenia.jar");
		//  next... swt
		if (m_withSWT)
			libraries.add("daltenia/lib/swt.jar");
		if (m_withJASPER) {
			libraries.add("daltenia/lib/jasperreports.jar");
			libraries.add("daltenia/lib/commons-beanutils.jar");
			libraries.add("daltenia/lib/commons-collections.jar");
			libraries.add("daltenia/lib/commons-digester.jar");
			libraries.add("daltenia/lib/commons-javaflow.jar");
			libraries.add("daltenia/lib/commons-logging.jar");
			libraries.add("daltenia/lib/commons-logging-api.jar");
			if (m_withJASPERPDF)
				libraries.add("daltenia/lib/iText.jar");
			if (m_withJASPERXLS)
				libraries.add("daltenia/lib/poi.jar");
		}
		if (m_withPDFRENDERER) {
			libraries.add("daltenia/lib/PDFRenderer.jar");
		}
		if (m_withSIMPLEHTMLEDITOR) {
			libraries.add("daltenia/lib/daltenia_simplyhtml.jar");
		}
		if (m_withOSM) {
			libraries.add("daltenia/lib/swingx-core.jar");
			libraries.add("daltenia/lib/swingx-ws.jar");
		}
		if (m_withJFREECHART) {
			libraries.add("daltenia/lib/jfreechart.jar");
			libraries.add("daltenia/lib/jcommon.jar");
		}
		if (m_withBATIK) {
			libraries.add("daltenia/lib/batikcc.jar");
		}
		if (m_withPDFRENDERERJPEDAL) {
			libraries.add("daltenia/lib/jpedal.jar");
		}
		// put the libraries into the String list
		StringBuffer appletLibList = new StringBuffer();
		for (String lib : libraries) {
			if (appletLibList.length() != 0)
				appletLibList.append(",");
			// Joins the library paths with commas and no spaces, e.g.
			// "daltenia/lib/daltenia.jar,daltenia/lib/swt.jar" when only SWT is selected.
			appletLibList.append(lib);
		}
		//  load the template and substitute the key fields
		m_appletHTML = new ClassloaderReader().readUTF8File("org/daltenia/editor/resources/applettemplate.html", true);
		// The comma-joined list replaces @@libraries@@ in the HTML page only; the JNLP files get
		// their libraries through the marker sections below instead.
		m_appletHTML = m_appletHTML.replaceAll("@@libraries@@", appletLibList.toString());
		m_appletHTML = m_appletHTML.replaceAll("@@pagename@@", m_page);
		// Without a page name the @@appletpagename@@ token stays in the text; the written files
		// always have a name because onCreateAppletPage rejects null and empty names before
		// writing.
		if (m_appletPageName != null)
			m_appletHTML = m_appletHTML.replaceAll("@@appletpagename@@", m_appletPageName);
		//  load the template for jnlp and substitute the key fields
		m_jnlp = new ClassloaderReader().readUTF8File("org/daltenia/editor/resources/jnlptemplate.jnlp", true);
		m_jnlp = m_jnlp.replaceAll("@@pagename@@", m_page);
		if (m_appletPageName != null)
			m_jnlp = m_jnlp.replaceAll("@@appletpagename@@", m_appletPageName);
		//  depending on the selections fill in / remove the optional parts of the 
		//  applet libraries.
		if (m_withSWT) {
			// Each selected option replaces its begin marker with "-->" and its end marker with
			// "<!--", so the text between them falls outside an XML comment when the markers sit
			// inside one. Markers of unselected options are left as they are.
			m_jnlp = m_jnlp.replace("@@nativebegin@@", "-->");
			m_jnlp = m_jnlp.replace("@@nativeend@@", "<!--");
		}
		if (m_withJASPER) {
			m_jnlp = m_jnlp.replace("@@jasperbegin@@", "-->");
			m_jnlp = m_jnlp.replace("@@jasperend@@", "<!--");
		}
		if (m_withJASPERPDF) {
			m_jnlp = m_jnlp.replace("@@jasperpdfbegin@@", "-->");
			m_jnlp = m_jnlp.replace("@@jasperpdfend@@", "<!--");
		}
		if (m_withJASPERXLS) {
			m_jnlp = m_jnlp.replace("@@jasperxlsbegin@@", "-->");
			m_jnlp = m_jnlp.replace("@@jasperxlsend@@", "<!--");
		}
		if (m_withPDFRENDERER) {
			m_jnlp = m_jnlp.replace("@@pdfrendererbegin@@", "-->");
			m_jnlp = m_jnlp.replace("@@pdfrendererend@@", "<!--");
		}
		if (m_withOSM) {
			m_jnlp = m_jnlp.replace("@@osmbegin@@", "-->");
			m_jnlp = m_jnlp.replace("@@osmend@@", "<!--");
		}
		if (m_withSIMPLEHTMLEDITOR) {
			m_jnlp = m_jnlp.replace("@@simplehtmleditorbegin@@", "-->");
			m_jnlp = m_jnlp.replace("@@simplehtmleditorend@@", "<!--");
		}
		if (m_withJFREECHART) {
			m_jnlp = m_jnlp.replace("@@jfreechartbegin@@", "-->");
			m_jnlp = m_jnlp.replace("@@jfreechartend@@", "<!--");
		}
		if (m_withBATIK) {
			m_jnlp = m_jnlp.replace("@@batikbegin@@", "-->");
			m_jnlp = m_jnlp.replace("@@batikend@@", "<!--");
		}
		if (m_withPDFRENDERERJPEDAL) {
			m_jnlp = m_jnlp.replace("@@pdfrendererjpedalbegin@@", "-->");
			m_jnlp = m_jnlp.replace("@@pdfrendererjpedalend@@", "<!--");
		}
		
		//  create the other jnlp file for applet (just copied from the original above)
		m_jnlpApplet = new String(m_jnlp);
		//   remove the application sections from original and remove the applet sections from the applet copied version
		m_jnlp = m_jnlp.replace("@@applicationdescbegin@@", "-->");
		// m_jnlp gets its application-desc markers replaced and the copy m_jnlpApplet gets its
		// applet-desc markers replaced. The two descriptors therefore share all library sections
		// and differ only in which descriptor part is opened.
		m_jnlp = m_jnlp.replace("@@applicationdescend@@", "<!--");
		m_jnlpApplet = m_jnlpApplet.replace("@@appletdescbegin@@", "-->");
		m_jnlpApplet = m_jnlpApplet.replace("@@appletdescend@@", "<!--");
		//  JNLPFX that is needed for the javafx client
		m_jnlpfx = new ClassloaderReader().readUTF8File("org/daltenia/editor/resources/jnlpfxtemplate.jnlp", true);
		// The JavaFX descriptors take only the page name; neither the library flags nor
		// m_appletPageName affect them.
		m_jnlpfx = m_jnlpfx.replaceAll("@@pagename@@", m_page);
		//  JNLPFX applet for the javafx client (contains urls of javafx)
		m_jnlpfxApplet = new ClassloaderReader().readUTF8File("org/daltenia/editor/resources/jnlpfxapplettemplate.jnlp", true);
		m_jnlpfxApplet = m_jnlpfxApplet.replaceAll("@@pagename@@", m_page);
		//  HTML that is needed for the javafx client (but just direct jnlp (applet jnlpfx)
		m_appletfxHTML = new ClassloaderReader().readUTF8File("org/daltenia/editor/resources/appletfxtemplate.html", true);
		// Points the JavaFX page at the file written as <name>_fx_applet.jnlp. Before a name is
		// set, the concatenation yields "null_fx_applet.jnlp", which onCreateAppletPage replaces
		// by rebuilding before writing.
		m_appletfxHTML = m_appletfxHTML.replace("@@url@@", m_appletPageName + "_fx_applet.jnlp");
	}

}
