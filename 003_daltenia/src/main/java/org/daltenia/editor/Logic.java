package org.daltenia.editor;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;

import org.daltenia.ccee.simplexml.SimpleXML;
import org.daltenia.ccee.simplexml.SimpleXMLElement;
import org.daltenia.editor.util.JAXBUtil;
import org.daltenia.editor.codegen.CodeGeneratorBean;
import org.daltenia.editor.editortools.CCReposUI;
import org.daltenia.editor.onlinehelptool.OnlineHelpToolUI;
import org.daltenia.editor.resourceeditor.ResourceEditor;
import org.daltenia.editor.tools.EditorIntgerationFactory;
import org.daltenia.editor.tools.IResolvePageBeanIds;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.editor.tools.ProjectInfoParser;
import org.daltenia.editor.tools.ResolverPageBeanId;
import org.daltenia.editor.util.ClassForName;
import org.daltenia.editor.util.CopyingClassLoader;
import org.daltenia.editor.util.ToolConfigXML;
import javax.faces.webapp.UIComponentTag;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.ComponentRepository;
import org.daltenia.jsfserver.resources.ResourceManager;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.jsfserver.util.ICCServerConstants;
import org.daltenia.jsfserver.util.VersionXml;
import org.daltenia.jsfserver.util.WebResourceClassloaderReader;
import org.daltenia.jsfserver.util.WebResourceReader;
import org.daltenia.jsfserver.util.parse.SAXParserCreator;
import org.daltenia.tool.TransferJEE9;
import org.daltenia.tool.TransferPageBeanComponentJSPToXML;
import org.daltenia.util.classresolver.CCClassResolver;
import org.daltenia.util.classresolver.ENUMCallerType;
import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.file.PropertiesFileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.UniqueIdCreator;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.WorkplaceFunctionTreeInfoNode;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is the logic of the editor. It interfaces the UI elements with the
 * project files, the tool configuration and the component repository, and hides
 * the technical details behind a functional API.
 *
 */
public class Logic implements IEditorConstants, ICCServerConstants {
	public static class ResourceInfo implements Comparable<ResourceInfo> {
		String i_package;
		String i_name;

		public ResourceInfo(String packageName, String name) {
			i_package = packageName;
			i_name = name;
		}

		public String getPackage() {
			return i_package;
		}

		public void setPackage(String packageName) {
			i_package = packageName;
		}

		public String getName() {
			return i_name;
		}

		public void setName(String name) {
			i_name = name;
		}

		@Override
		public int compareTo(ResourceInfo o) {
			// Orders by name first and then package, so equal names from different packages sit
			// next to each other.
			return (i_name + "/" + i_package).compareTo(o.i_name + "/" + o.i_package);
		}
	}

	public static class LogicException extends Exception {
		public LogicException(String message, Throwable cause) {
			super(message, cause);
		}

		public LogicException(String message) {
			super(message);
		}
	}

	/**
	 * The ToolPageInfo contains information about a tool page that is reachable
	 * from the main entry page of the editor (via toolbar button)
	 */
	public static class ToolPageInfo {
		/**
		 * Page tools carry a JSP page and a binding name, while page bean tools carry only text
		 * and class.
		 */
		boolean i_isPageBean = false; // -> false: page based tool, true:
										// PageBean tool
		String i_text;
		String i_class;
		String i_page;
		String i_bindingname;

		public ToolPageInfo(boolean isPageBean) {
			i_isPageBean = isPageBean;
		}

		public ToolPageInfo(boolean isPageBean, String text, String className, String page, String bindingname) {
			i_isPageBean = isPageBean;
			i_text = text;
			i_class = className;
			i_page = page;
			i_bindingname = bindingname;
		}

		public String getText() {
			return i_text;
		}

		public String getClassName() {
			return i_class;
		}

		public String getPage() {
			return i_page;
		}

		public String getBindingname() {
			return i_bindingname;
		}

		public boolean checkIfPageStyle() {
			return !i_isPageBean;
		}

		public boolean checkIfPageBeanStyle() {
			return i_isPageBean;
		}
	}

	/**
	 * Used to create additional tools
	 */
	public static class ToolPageCreation {
		String i_text;
		String i_pageBeanClassName;

		public String getText() {
			return i_text;
		}

		public void setText(String text) {
			i_text = text;
		}

		public String getPageBeanClassName() {
			return i_pageBeanClassName;
		}

		public void setPageBeanClassName(String pageBeanClassName) {
			i_pageBeanClassName = pageBeanClassName;
		}
	}

	public static class ToolResolverPageBeanId {
		String i_className;

		public String getClassName() {
			return i_className;
		}

		public void setClassName(String className) {
			i_className = className;
		}
	}

	/**
	 * The ToolInfo class is the entry point to all information the editor needs
	 * to provide a set of tools.
	 */
	public static class ToolInfo {
		List<ToolPageCreation> i_toolPagesCreation = new ArrayList<ToolPageCreation>();
		List<ToolPageInfo> i_toolPages = new ArrayList<ToolPageInfo>();
		List<ToolResolverPageBeanId> i_toolResolverPageBeanIds = new ArrayList<ToolResolverPageBeanId>();

		public List<ToolPageInfo> getToolPages() {
			return i_toolPages;
		}

		public List<ToolPageCreation> getToolPagesCreation() {
			return i_toolPagesCreation;
		}

		public List<ToolResolverPageBeanId> getToolResolverPageBeanIds() {
			return i_toolResolverPageBeanIds;
		}
	}

	/**
	 * private class to parse the tool XML
	 */
	static class ToolXmlParser extends DefaultHandler {
		ToolInfo i_toolInfo;

		public ToolXmlParser(ToolInfo toolInfo) {
			i_toolInfo = toolInfo;
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			// Elements are matched on their qualified name. "page" and "pagebean" are separate
			// checks, so an element matches at most one branch.
			if (name.equals("page")) {
				ToolPageInfo tpi = new ToolPageInfo(false);
				tpi.i_page = attributes.getValue("page");
				tpi.i_text = attributes.getValue("text");
				tpi.i_class = attributes.getValue("class");
				tpi.i_bindingname = attributes.getValue("bindingname");
				i_toolInfo.i_toolPages.add(tpi);
			}
			if (name.equals("pagebean")) {
				ToolPageInfo tpi = new ToolPageInfo(true);
				tpi.i_text = attributes.getValue("text");
				tpi.i_class = attributes.getValue("class");
				i_toolInfo.i_toolPages.add(tpi);
			}
			if (name.equals("creation")) {
				ToolPageCreation tpc = new ToolPageCreation();
				tpc.setText(attributes.getValue("text"));
				tpc.setPageBeanClassName(attributes.getValue("class"));
				i_toolInfo.getToolPagesCreation().add(tpc);
			}
			if (name.equals("resolverPageBeanId")) {
				ToolResolverPageBeanId trpbi = new ToolResolverPageBeanId();
				trpbi.setClassName(attributes.getValue("class"));
				i_toolInfo.getToolResolverPageBeanIds().add(trpbi);
			}
		}
	}

	/**
	 * private class to parse a controllibraries XML file of a project - this file
	 * defines additional libraries on top of the default editor control libraries
	 */
	static class ControllibrariesParser extends DefaultHandler {
		ProjectInfo i_pi;
		ClassLoader i_designTimeClassLoader;

		public ControllibrariesParser(ProjectInfo pi, ClassLoader designTimeClassLoader) {
			i_pi = pi;
			i_designTimeClassLoader = designTimeClassLoader;
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			if (name.equals("controllibrary")) {
				String prefix = attributes.getValue("prefix");
				String tldfilename = attributes.getValue("tldfilename");
				// The tld file name is taken as relative to the project's WEB-INF directory.
				tldfilename = i_pi.getWebcontentdirectory() + "WEB-INF/" + tldfilename;
				String packagename = attributes.getValue("packagename");
				String tlduri = attributes.getValue("uri");
				// packagename is required: it is turned into a path for controlsarrangement.xml,
				// and a missing value ends the parse with an exception.
				String controlsarrangementfilename = i_pi.getJavasourcewebinfdirectory()
						+ packagename.replace('.', '/') + "/resources/controlsarrangement.xml";
				ProjectInfo.DesignTimeTLDInfo tldi = new ProjectInfo.DesignTimeTLDInfo(prefix, tldfilename,
						packagename, tlduri, controlsarrangementfilename, i_pi, i_designTimeClassLoader);
				i_pi.addLibrary(tldi);
			}
		}
	}

	static final Set<String> s_textAttributeIgnoreNames = new HashSet<>();
	static final Set<String> s_textAttributeIncludeNames = new HashSet<>();
	static {
		// Runs once when the class loads, before any project class loader is created, so no copied
		// classes from an earlier run are reused. Failures there are only logged.
		cleanTempDirectoriesAtStart();
		initializeTextAttributeIgnoreIncludeSets();
	}

	/**
	 * The following jsp-pages are default tool pages which always exist
	 */
	public static final String JSPPAGE_LOGVIEWER = "/editor/logviewertool.jsp";
	public static final String JSPPAGE_PROFILINGVIEWER = "/editor/profilingviewertool.jsp";

	/**
	 * The config directory if it was explicitly defined
	 */
	public static String s_configDir = null;

	/**
	 * Stores infos about all projects which were handled via the Editor UI. The
	 * map is stored in the dialog session, so multiple sessions are cleanly
	 * separated and can run concurrently.
	 */
	static Map<String, ProjectInfo> s_projectInfos() {
		// The map lives in the dialog session under a key derived from this class name, so each
		// dialog session has its own set of ProjectInfo instances.
		Object o = HttpSessionAccess.getCurrentDialogSession()
				.getAttribute(Logic.class.getName() + "/projectInfos");
		if (o != null)
			return (Map) o;
		Map<String, ProjectInfo> result = new HashMap<String, ProjectInfo>();
		HttpSessionAccess.getCurrentDialogSession().setAttribute(Logic.class.getName() + "/projectInfos", result);
		return result;
	}

	/**
	 * Cached info on tools picked up from toolset (and standard categories). As the
	 * information is static for the app, it needs to be obtained only once
	 */
	static List<ToolInfo> s_toolInfos = null;
	static volatile Map<String, String> s_toolClassNames = null;

	/**
	 * The config directory may be passed explicitly on startup
	 */
	public static void initConfigDir(String dir) {
		// Null resets to the derived config directory; a non-null value is canonicalised before it
		// is stored.
		if (dir != null) {
			dir = ValueManager.convertFileNameToCanonical(dir, true);
			CLog.L.log(CLog.LL_INF, "Config directory was set to: " + dir);
			s_configDir = dir;
		} else
			s_configDir = null;
	}

	/**
	 * check if directory already is used for a project
	 */
	public static String checkIfProjectDirectoryAlreadyUsed(String directory) {
		List<ProjectInfo> pis = readProjects();
		for (ProjectInfo pi : pis)
			if (ValueManager.checkIfStringsAreEqual(pi.getProjectdirectory().toLowerCase(), directory.toLowerCase()))
				return pi.getName();
		return null;
	}

	/**
	 * project name must be unique
	 */
	public static boolean checkIfProjectAlreadyExists(String projectName) {
		List<ProjectInfo> pis = readProjects();
		for (ProjectInfo pi : pis) {
			if (ValueManager.checkIfStringsAreEqual(pi.getName(), projectName))
				return true;
		}
		return false;
	}

	/**
	 * create the project file which defines the connection of the editor to a
	 * project
	 */
	public static void createProjectConnectFile(String projectName, String projectDirectory) {
		String content = "<project projectdirectory=\"" + projectDirectory
				+ "\" projectfilestoredinprojectdirectory=\"true\"></project>";
		String configDirectory = getConfigProjectsDirectory();
		String fileName = configDirectory + "/" + projectName + ".xml";
		// The whole path, including the project name, goes through file name encoding before it is
		// written.
		fileName = ValueManager.encodeIntoValidFileName(fileName, false);
		FileManager.ensureDirectoryForFileExists(fileName);
		FileManager.writeUTF8File(fileName, content, true);
	}

	/**
	 * read one single project - the project file is parsed and stored in a
	 * ProjectInfo instance.
	 */
	public static ProjectInfo readProject(String name) {
		List<ProjectInfo> pis = readProjects();
		for (ProjectInfo pi : pis) {
			if (ValueManager.checkIfStringsAreEqual(name, pi.getName())) {
				return pi;
			}
		}
		return null;
	}

	/**
	 * The projects are read from the config/projects directory The format is a
	 * SAX-based XML which at least defines the project directory of the project
	 *
	 * @return the list of projects
	 */
	public static List<ProjectInfo> readProjects() {
		List<ProjectInfo> result = new ArrayList<ProjectInfo>();
		String projectDirectory = getConfigProjectsDirectory();
		List<File> files = FileManager.getFilesOfDirectory(projectDirectory);
		ToolConfigXML toolConfig = new ToolConfigXML();
		for (int i = 0; i < files.size(); i++) {
			// Each connect file has its own try block: a broken file is logged and left out, and
			// the other projects are still returned.
			try {
				String projectName = files.get(i).getAbsolutePath();
				if (projectName.endsWith(".xml")) {
					// parse the XML connect file - this determines the name
					// (through its file name) and
					// defines the project directory
					String xml = FileManager.readUTF8File(files.get(i).getAbsolutePath(), false);
					xml = ValueManager.replaceSystemProperties(xml, projectName, false);
					xml = replaceToolConfigProperties(toolConfig, xml);
					String originalXml = xml;
					SAXParser saxParser = SAXParserCreator.createSAXParser();
					InputSource is = new InputSource(new StringReader(xml));
					// The project name is the connect file's base name, e.g.
					// ".../projects/demo.xml" gives "demo". Its value is the same when the project
					// file in the project directory is parsed afterwards.
					projectName = projectName.replace('\\', '/');
					projectName = projectName.substring(0, projectName.length() - 4);
					projectName = projectName.substring(projectName.lastIndexOf('/') + 1);
					// set the project name
					ProjectInfo pi = getClearedProjectInfoInstance(projectName);
					ProjectInfoParser pp = new ProjectInfoParser(pi);
					saxParser.parse(is, pp);
					pp.getProjectInfo().setName(projectName);
					pp.getProjectInfo().setProjectFileName(files.get(i).getAbsolutePath());
					pp.getProjectInfo().setXml(originalXml);
					// if another project file is stored in the project
					// directory, then this may
					// override the project info
					if (pp.getProjectInfo().isProjectfileStoredInProjectDirectory()) {
						String fileName = pp.getProjectInfo().getProjectdirectory();
						fileName = ValueManager.encodeIntoValidFileName(fileName, true);
						fileName = fileName + ".ccproject";
						xml = FileManager.readUTF8File(fileName, false);
						originalXml = xml;
						xml = ValueManager.replaceSystemProperties(xml, projectName, false);
						xml = replaceToolConfigProperties(toolConfig, xml);
						is = new InputSource(new StringReader(xml));
						pp = new ProjectInfoParser(pi);
						saxParser.parse(is, pp);
						// set the new project file name
						pp.getProjectInfo().setProjectFileName(fileName);
						pp.getProjectInfo().setXml(originalXml);
					}
					// determine the location of the version.xml (webcontent or
					// webappaddons directory)
					String versionXmlFile = pp.getProjectInfo().getWebcontentdirectory() + "/eclntjsfserver/version.xml";
					if (!FileManager.checkIfFileExists(versionXmlFile)) {
						if (pp.getProjectInfo().getWebappaddonsdirectory(false) != null) {
							versionXmlFile = pp.getProjectInfo().getWebappaddonsdirectory(false)
									+ "/eclntjsfserver/version.xml";
						}
					}
					// Needs the directories set by the parses above, so it must run after them.
					readControlLibrariesForProjectIntoProjectInfo(pi);
					result.add(pp.getProjectInfo());
				}
			} catch (Throwable t) {
				CLog.L.log(CLog.LL_WAR, "Problem when reading project " + files.get(i).getAbsolutePath(), t);
			}
		}
		return result;
	}

	/**
	 * Parse the tool infos (the information where additional tools can be picked up
	 * in the main Tool page Standard tools are always returned.
	 */
	public static List<ToolInfo> readToolInfos() {
		// Filled once and then returned for the lifetime of the class. Tool directories or tool
		// jars added later are not seen until the class is loaded again.
		if (s_toolInfos != null)
			return s_toolInfos;

		List<ToolInfo> result = new ArrayList<ToolInfo>();

		// The built-in tools always form the first entry of the result, ahead of any configured
		// tools.
		ToolInfo ti = new ToolInfo();
		ti.getToolPages().add(new ToolPageInfo(false, "Bean browser", BeanBrowser.class.getName(),
				"/editor/beanbrowser.jsp", BeanBrowser.class.getSimpleName()));
		ti.getToolPages().add(new ToolPageInfo(false, "Code Generator", CodeGeneratorBean.class.getName(),
				"/editor/codegenerator.jsp", CodeGeneratorBean.class.getSimpleName()));
		ti.getToolPages().add(new ToolPageInfo(false, "Resources", ResourceEditor.class.getName(),
				"/editor/resourceeditor.jsp", ResourceEditor.class.getSimpleName()));
		ti.getToolPages().add(new ToolPageInfo(false, "Runtime Configuration", StStConfigurationUI.class.getName(),
				"/editor/ststconfiguration.jsp", StStConfigurationUI.class.getSimpleName()));
		ti.getToolPages().add(new ToolPageInfo(false, "Online Help", OnlineHelpToolUI.class.getName(),
				"/onlinehelptool/onlineHelpTool.jsp", OnlineHelpToolUI.class.getSimpleName()));
		ti.getToolPages().add(new ToolPageInfo(false, "Log Viewer", LogViewerTool.class.getName(), JSPPAGE_LOGVIEWER,
				LogViewerTool.class.getSimpleName()));
		ti.getToolPages().add(new ToolPageInfo(false, "Profiling Viewer", ProfilingViewerTool.class.getName(),
				JSPPAGE_PROFILINGVIEWER, ProfilingViewerTool.class.getSimpleName()));
		ti.getToolPages().add(new ToolPageInfo(false, "Template Repository", CCReposUI.class.getName(),
				"/tools/ccrepos/ccrepos.jsp", CCReposUI.class.getSimpleName()));

		result.add(ti);
		// read the tool definitions from the new and the old tools directory
		List<File> dirsOld = FileManager.getDirectoriesOfDirectory(getConfigToolsDirectoryOld());
		List<File> dirs = FileManager.getDirectoriesOfDirectory(getConfigToolsDirectoryNew());
		dirs.addAll(dirsOld);
		for (File dir : dirs) {
			try {
				String configxmlFilename = dir.getAbsolutePath() + "/tool.xml";
				String configxmlContent = FileManager.readUTF8File(configxmlFilename, true);
				ToolInfo toolInfo = createToolInfoFromXML(configxmlContent);
				result.add(toolInfo);
			} catch (Throwable t) {
				CLog.L.log(CLog.LL_WAR, "Probems when reading tool environment");
			}
		}
		// Tool definitions can also come from "cctool.xml" resources visible to the class loader,
		// each parsed and guarded on its own.
		List<String> jarToolXmls = new ClassloaderReader(true).readUTF8Files("cctool.xml", false);
		for (String jarToolXml : jarToolXmls) {
			try {
				ToolInfo toolInfo = createToolInfoFromXML(jarToolXml);
				result.add(toolInfo);
			} catch (Throwable t) {
				CLog.L.log(CLog.LL_WAR, "Probems when reading tool environment");
			}
		}
		s_toolInfos = result;
		return result;
	}

	/**
	 * Create an instance from XML text
	 *
	 * @param configxmlContent
	 * @return
	 * @throws Exception
	 */
	private static ToolInfo createToolInfoFromXML(String configxmlContent) throws Exception {
		ToolInfo ti = new ToolInfo();
		SAXParser saxParser = SAXParserCreator.createSAXParser();
		InputSource is = new InputSource(new StringReader(configxmlContent));
		ToolXmlParser pp = new ToolXmlParser(ti);
		saxParser.parse(is, pp);
		return ti;
	}

	/**
	 * Get the tool UI class for a jsp-expression of a tool
	 */
	public static String getToolUIClassName(String expressionName) {
		// Built lazily from readToolInfos and then kept. If two tools share a binding name, the
		// later one wins. "pagebean" entries have no binding name and are never in this map.
		if (s_toolClassNames == null) {
			Map<String, String> toolClassNames = new HashMap<String, String>();
			List<ToolInfo> tis = Logic.readToolInfos();
			for (ToolInfo ti : tis) {
				List<ToolPageInfo> tpis = ti.getToolPages();
				for (ToolPageInfo tpi : tpis) {
					String cn = tpi.getClassName();
					String bn = tpi.getBindingname();
					if (cn != null && bn != null)
						toolClassNames.put(bn, cn);
				}
			}
			s_toolClassNames = toolClassNames;
		}
		return s_toolClassNames.get(expressionName);
	}

	// ***********************************************************
	// *
	// * Project based functions like find/save beans/resources in
	// * project.
	// *
	// ***********************************************************

	/**
	 * retrieve the raw XML for a project so that it can be displayed and edited in
	 * the workspace.
	 */
	public static String getProjectFile(String projectName) {
		String projectFile = getConfigProjectsDirectory() + "/" + projectName + ".xml";
		String result = FileManager.readUTF8File(projectFile, true);
		return result;
	}

	/**
	 * saves an (updated) project file
	 */
	public static void saveProjectFile(String projectName, String content) {
		String projectFile = getConfigProjectsDirectory() + "/" + projectName + ".xml";
		FileManager.ensureDirectoryForFileExists(projectFile);
		FileManager.writeUTF8File(projectFile, content, true);
	}

	/**
	 * for page bean components it is possible to copy JSP files into a separate
	 * directory. Each copy definition consists of a directory relative to the web
	 * content directory and the java package into which the files are copied.
	 * The definitions are stored in the project content file.
	 */
	public static List<ProjectInfo.EditorPageBeanComponentInfo> readPageBeanCopyInfosFromFile(String projectName) {
		String fileName = findFileNameOfProjectContentFile(projectName);
		String xml = FileManager.readUTF8File(fileName, true);
		SimpleXMLElement prXE = SimpleXML.parseXML(xml);
		List<ProjectInfo.EditorPageBeanComponentInfo> result = new ArrayList<>();
		List<SimpleXMLElement> hdXEs = prXE.getSubElements("pagebeancomponentcopy");
		for (SimpleXMLElement hdXE : hdXEs) {
			String dir = hdXE.getValue("jspdirectory");
			String pa = hdXE.getValue("packagename");
			// Entries lacking either attribute are dropped instead of returned half-filled.
			if (dir != null && pa != null) {
				ProjectInfo.EditorPageBeanComponentInfo ci = new ProjectInfo.EditorPageBeanComponentInfo();
				ci.setJspDirectory(dir);
				ci.setJavaPackage(pa);
				result.add(ci);
			}
		}
		return result;
	}

	/**
	 * save the xml content for the copy directories (which are defined for page
	 * bean components)
	 */
	public static void savePageBeanCopyInfos(String projectName, List<ProjectInfo.EditorPageBeanComponentInfo> cis) {
		String fileName = findFileNameOfProjectContentFile(projectName);
		String xml = FileManager.readUTF8File(fileName, true);
		SimpleXMLElement prXE = SimpleXML.parseXML(xml);
		// All existing copy definitions are removed first, so the file afterwards holds exactly
		// the passed list.
		prXE.removeAllSubElements("pagebeancomponentcopy");
		// Duplicates are detected on "jspdirectory/packagename". The first occurrence is kept and
		// its position in the list is preserved.
		Set<String> alreadyProcessed = new HashSet<String>();
		for (ProjectInfo.EditorPageBeanComponentInfo ci : cis) {
			String abbrev = ci.getJspDirectory() + "/" + ci.getJavaPackage();
			if (alreadyProcessed.contains(abbrev))
				continue;
			alreadyProcessed.add(abbrev);
			SimpleXMLElement xe = prXE.addSubElement("pagebeancomponentcopy");
			xe.setValue("jspdirectory", ci.getJspDirectory());
			xe.setValue("packagename", ci.getJavaPackage());
		}
		String newXml = SimpleXML.createXML(prXE);
		FileManager.ensureDirectoryForFileExists(fileName);
		FileManager.writeUTF8File(fileName, newXml, true);
	}

	/**
	 * executes a copy for JSP or PageBean based component between JSP and SRC
	 * directory
	 */
	public static String executePageBeanCopy(String projectName) {
		ProjectInfo pi = s_projectInfos().get(projectName);
		List<ProjectInfo.EditorPageBeanComponentInfo> cis = readPageBeanCopyInfosFromFile(projectName);
		StringBuffer sb = new StringBuffer();
		for (ProjectInfo.EditorPageBeanComponentInfo ci : cis) {
			String dirFrom = pi.getWebcontentdirectory() + "/" + ci.getJspDirectory();
			dirFrom = ValueManager.encodeIntoValidFileName(dirFrom, true);
			String dirTo = pi.getJavasourcedirectory() + "/" + ci.getJavaPackage().replace(".", "/");
			dirTo = ValueManager.encodeIntoValidFileName(dirTo, true);
			try {
				// A failure for one definition is added to the returned protocol as a stack trace,
				// and the remaining definitions still run.
				String s = TransferPageBeanComponentJSPToXML.transferDirectory(dirFrom, dirTo);
				sb.append(s);
			} catch (Throwable t) {
				sb.append(ValueManager.getStackstraceString(t));
			}
		}
		return sb.toString();
	}

	/**
	 * For a given JSP page the project information is scanned for the jsp
	 * page. If the information is found, then the JSP file is transferred as XML
	 * into the source directory at the configured location.
	 */
	public static void executePageBeanCopyIfRequired(ProjectInfo pi, String jspPage) throws Exception {
		if (pi == null)
			return;
		if (jspPage == null)
			return;
		jspPage = ValueManager.encodeIntoValidFileName(jspPage, false);
		// Only the first definition whose JSP directory is a prefix of the page is used. A failed
		// transfer throws with the transfer protocol as its message.
		for (ProjectInfo.EditorPageBeanComponentInfo ci : pi.getPbcinfos()) {
			String jspRelDirectory = ci.getJspDirectory();
			jspRelDirectory = ValueManager.encodeIntoValidFileName(jspRelDirectory, true);
			if (!jspPage.startsWith(jspRelDirectory))
				continue;
			String jspFileName = pi.getWebcontentdirectory() + "/" + jspPage;
			jspFileName = ValueManager.encodeIntoValidFileName(jspFileName, false);
			// Single-page transfers go to the property files directory, while executePageBeanCopy
			// writes into the java source directory.
			String dirTo = pi.getPropertyfilesdirectory() + "/" + ci.getJavaPackage().replace(".", "/");
			dirTo = ValueManager.encodeIntoValidFileName(dirTo, true);
			TransferPageBeanComponentJSPToXML.TransferFileResult transferResult = TransferPageBeanComponentJSPToXML
					.transferFile(jspFileName, dirTo);
			CLog.L.log(CLog.LL_INF, "Page bean was copied\n" + transferResult.protocol);
			if (!transferResult.success)
				throw new Exception(transferResult.protocol);
			break;
		}
	}

	/**
	 * retrieve the project XML config as parsed XML structure
	 */
	public static SimpleXMLElement readProjectConfigXml(String projectName) {
		String fileName = findFileNameOfProjectContentFile(projectName);
		String xml = FileManager.readUTF8File(fileName, true);
		SimpleXMLElement prXE = SimpleXML.parseXML(xml);
		return prXE;
	}

	/**
	 * save parsed project content XML structure
	 */
	public static void saveProjectConfigXml(String projectName, SimpleXMLElement xmle) {
		String fileName = findFileNameOfProjectContentFile(projectName);
		String newXml = SimpleXML.createXML(xmle);
		FileManager.ensureDirectoryForFileExists(fileName);
		FileManager.writeUTF8File(fileName, newXml, true);
	}

	/**
	 * the resources can be either in webcontent or in source
	 */
	public static boolean[] getResourcesInWebContentOrSources(String projectName) {
		String fileName = findFileNameOfProjectContentFile(projectName);
		String xml = FileManager.readUTF8File(fileName, true);
		SimpleXMLElement prXE = SimpleXML.parseXML(xml);
		boolean[] result = new boolean[2];
		// Index 0 is web content and index 1 is sources; both default to true when the attribute
		// is missing.
		result[0] = ValueManager.decodeBoolean(prXE.getValue("resourcesinwebcontent"), true);
		result[1] = ValueManager.decodeBoolean(prXE.getValue("resourcesinsource"), true);
		return result;
	}

	/**
	 * set the info where the resources are stored
	 */
	public static void writeResourcesInWebContentOrSources(String projectName, boolean webcontent, boolean sources) {
		String fileName = findFileNameOfProjectContentFile(projectName);
		String xml = FileManager.readUTF8File(fileName, true);
		SimpleXMLElement prXE = SimpleXML.parseXML(xml);
		prXE.setValue("resourcesinwebcontent", webcontent + "");
		prXE.setValue("resourcesinsource", sources + "");
		String newXml = SimpleXML.createXML(prXE);
		FileManager.ensureDirectoryForFileExists(fileName);
		FileManager.writeUTF8File(fileName, newXml, true);
	}

	public static List<String> getHotDeploymentPackages(String projectName) {
		String fileName = findFileNameOfProjectContentFile(projectName);
		String xml = FileManager.readUTF8File(fileName, true);

		SimpleXMLElement prXE = SimpleXML.parseXML(xml);
		List<String> result = new ArrayList<String>();
		List<SimpleXMLElement> hdXEs = prXE.getSubElements("hotdeploymentpackage");
		for (SimpleXMLElement hdXE : hdXEs) {
			String pa = hdXE.getValue("name");
			// Entries without a "name" attribute are skipped.
			if (pa == null)
				continue;
			result.add(pa);
		}
		return result;
	}

	public static List<String> getHotDeploymentPackagesExclude(String projectName) {
		String fileName = findFileNameOfProjectContentFile(projectName);
		String xml = FileManager.readUTF8File(fileName, true);
		SimpleXMLElement prXE = SimpleXML.parseXML(xml);
		List<String> result = new ArrayList<String>();
		List<SimpleXMLElement> hdXEs = prXE.getSubElements("hotdeploymentpackageexclude");
		for (SimpleXMLElement hdXE : hdXEs) {
			String pa = hdXE.getValue("name");
			if (pa == null)
				continue;
			result.add(pa);
		}
		return result;
	}

	/**
	 * returns the classes directory a file is deployed into (this depends on hot
	 * deployment package definitions in the project)
	 *
	 * @param path
	 * @return
	 */
	public static String getDeploymentClassesDirectoryForFile(ProjectInfo pi, String path) {
		// if we do not use hot deployment we always use WEB-INF/classes
		if (!checkIfHotDeploymentRuntime(pi))
			return pi.getWebcontentdeploydirectory() + "WEB-INF/classes/";
		// we set a default
		boolean isHotDeployed = false;
		// if no hot deploy package is defined, everything is hot deployed
		if (pi.getHotDeploymentPackages().size() == 0)
			isHotDeployed = true;
		// if not all are hot deployed, we do a check if the path of the file
		// stands for a hot
		// deployed directory
		if (isHotDeployed == false) {
			// Makes sure there is a slash at index 0, so lastIndexOf below is never -1. For
			// "com/app/x.properties" the package becomes "com.app"; a file at the root gives an
			// empty package.
			if (path.startsWith("/") == false)
				path = "/" + path;
			// a slash is at least in position 0
			int lastSlash = path.lastIndexOf('/');
			String packageOfPath = path.substring(0, lastSlash);
			if (packageOfPath.startsWith("/"))
				packageOfPath = packageOfPath.substring(1);
			packageOfPath = packageOfPath.replace("/", ".");
			for (ProjectInfo.HotDeploymentPackage hdp : pi.getHotDeploymentPackages()) {
				String hdpName = hdp.getName();
				if (hdpName == null)
					continue;
				// A package pattern such as "com.app.*" is reduced to "com.app" and matched as a
				// plain string prefix of the file's package.
				hdpName = hdpName.replace("*", "");
				if (hdpName.endsWith("."))
					hdpName = hdpName.substring(0, hdpName.length() - 1);
				if (hdpName != null && packageOfPath.startsWith(hdpName)) {
					isHotDeployed = true;
					break;
				}
			}
		}
		if (isHotDeployed)
			return pi.getWebcontentdeploydirectory() + "eclnthotdeploy/classes/";
		else
			return pi.getWebcontentdeploydirectory() + "WEB-INF/classes/";
	}

	/*
	 * checks if the project uses hot deployment (hotdeploy.xml exists)
	 */
	public static boolean checkIfHotDeploymentRuntime(String projectName) {
		ProjectInfo pi = s_projectInfos().get(projectName);
		return checkIfHotDeploymentRuntime(pi);
	}

	public static boolean checkIfHotDeploymentRuntime(ProjectInfo pi) {
		String hotDeployFileName = pi.getWebcontentdirectory() + "/eclntjsfserver/config/hotdeploy.xml";
		return FileManager.checkIfFileExists(hotDeployFileName);
	}

	/**
	 * buffered values to avoid that the libraries are re-registered for the same
	 * project and class loader
	 */
	static ProjectInfo s_bufferedProjectInfo_registerProjectLibrariesInComponentRepository = null;
	static ClassLoader s_bufferedClassLoader_registerProjectLibrariesInComponentRepository = null;

	/**
	 * Registration is skipped only when both the ProjectInfo and the class loader are the same
	 * instances as the previous call; equality is by reference.
	 */
	public static void registerProjectLibrariesInComponentRepository(ProjectInfo pi, ClassLoader projectClassLoader) {
		if (s_bufferedProjectInfo_registerProjectLibrariesInComponentRepository == pi
				&& s_bufferedClassLoader_registerProjectLibrariesInComponentRepository == projectClassLoader)
			return;
		s_bufferedProjectInfo_registerProjectLibrariesInComponentRepository = pi;
		s_bufferedClassLoader_registerProjectLibrariesInComponentRepository = projectClassLoader;
		// unregister all design libraries currently registered
		ComponentRepository.unregisterAllDesignTimeLibraries();
		// register the standard CaptainCasa controls library
		ProjectInfo.DesignTimeTLDInfo library = new ProjectInfo.DesignTimeTLDInfo("t", "daltenia.tld",
				"org.daltenia.jsfserver.elements.impl", "/WEB-INF/daltenia",
				"org/daltenia/jsfserver/elements/impl/resources/" + "controlsarrangement.xml", pi, projectClassLoader);
		ComponentRepository.registerDesignTimeLibrary(library);
		// register the control libraries defined in the project
		readControlLibrariesForProjectIntoProjectInfo(pi);
		for (int i = 0; i < pi.getLibrariesForReadAccess().size(); i++) {
			ProjectInfo.DesignTimeTLDInfo libraryInfo = pi.getLibrariesForReadAccess()
					.get(i);
			ComponentRepository.registerDesignTimeLibrary(libraryInfo);
		}
		// recreate controlsarrangement for all registered libraries
		ControlArrangement.initialize(projectClassLoader);
	}

	/**
	 * set the hot deployment runtime mode and save mode in project. This
	 * writes or deletes the hotdeploy.xml
	 */
	public static void setAndSaveHotDeploymentRuntime(String projectName, boolean value) {
		ProjectInfo pi = s_projectInfos().get(projectName);
		String hotDeployFileName = pi.getWebcontentdirectory() + "/eclntjsfserver/config/hotdeploy.xml";
		// Enabling writes hotdeploy.xml with the hot deploy classes and lib directories, and
		// disabling deletes it; checkIfHotDeploymentRuntime tests only whether the file exists.
		if (value) {
			String xml = "<hotdeploy>" + "    <webappdir name=\"/eclnthotdeploy/classes\"/>"
					+ "    <webappdir name=\"/eclnthotdeploy/lib\"/>" + "</hotdeploy>";
			FileManager.ensureDirectoryForFileExists(hotDeployFileName);
			FileManager.writeUTF8File(hotDeployFileName, xml, true);
		} else {
			FileManager.deleteFile(hotDeployFileName);
		}
	}

	/**
	 * Private method to find the file name for the project file (either in project
	 * directory or in CC tool sets directory)
	 *
	 * @param projectName
	 * @return
	 */
	private static String findFileNameOfProjectContentFile(String projectName) {
		ProjectInfo pi = s_projectInfos().get(projectName);
		String fileName = pi.getProjectFileName();
		// When the project file lives in the project directory, its .ccproject file is used
		// instead of the connect file in the config directory.
		if (pi.isProjectfileStoredInProjectDirectory()) {
			fileName = pi.getProjectdirectory() + "/.ccproject";
		}
		fileName = ValueManager.encodeIntoValidFileName(fileName, false);
		return fileName;
	}

	/**
	 * Save the hot deployment packages in the project content info
	 *
	 * @param packages
	 */
	public static void saveHotDeploymentPackages(String projectName, List<String> packages,
			List<String> packagesExclude) {
		String fileName = findFileNameOfProjectContentFile(projectName);
		String xml = FileManager.readUTF8File(fileName, true);
		SimpleXMLElement prXE = SimpleXML.parseXML(xml);
		// Both lists replace whatever was stored before; nothing is merged.
		prXE.removeAllSubElements("hotdeploymentpackage");
		prXE.removeAllSubElements("hotdeploymentpackageexclude");
		for (String pa : packages) {
			SimpleXMLElement xe = prXE.addSubElement("hotdeploymentpackage");
			xe.setValue("name", pa);
		}
		for (String pa : packagesExclude) {
			SimpleXMLElement xe = prXE.addSubElement("hotdeploymentpackageexclude");
			xe.setValue("name", pa);
		}
		String newXml = SimpleXML.createXML(prXE);
		FileManager.ensureDirectoryForFileExists(fileName);
		FileManager.writeUTF8File(fileName, newXml, true);
	}

	/**
	 * checks if attribute value is an expression
	 *
	 * @param value
	 * @return
	 */
	public static boolean checkIfAttributeValueIsAnExpression(String value) {
		if (value == null)
			return false;
		boolean ivr = UIComponentTag.isValueReference(value);
		if (ivr)
			return true;
		// Besides standard value references, ".{...}" is also taken as an expression.
		if (value.startsWith(".{") && value.endsWith("}"))
			return true;
		return false;
	}

	/**
	 * triggers a src view refresh within the connected Eclipse
	 *
	 * @param pi
	 */
	public static void triggerSrcUpdateInEclipse(ProjectInfo pi) {
		if (pi == null)
			return;
		pi.triggerSrcUpdateInEclipse();
	}

	/**
	 * Trigger a deploy based on a trigger file so that a hot deployment target can
	 * be updated
	 */
	public static void triggerHotDeploymentByTriggerFile(ProjectInfo pi) {
		try {
			// Projects without hot deploy support get no trigger file.
			if (!pi.getSupportsHotDeploy())
				return;
			String fileName = pi.getWebcontentdeploydirectory() + "/eclnthotdeploy/.cctrigger";
			CLog.L.log(CLog.LL_INF, "Writing hot deployment trigger: " + fileName);
			fileName = ValueManager.encodeIntoValidFileName(fileName, false);
			// A fresh random id each time ensures the trigger file's content changes on every
			// call. Errors are only logged.
			String content = UniqueIdCreator.createRandomId();
			FileManager.writeUTF8File(fileName, content, true);
		} catch (Throwable t) {
			CLog.L.log(CLog.LL_INF, "Problem writing hot deployment trigger", t);
		}
	}

	/**
	 * Class to contain extracted root expressions from a JSP page
	 */
	public static class RootExpressionResult {
		private String i_rootExpression;
		private boolean i_moreThan2Expressions;
		private Collection<String> i_allRootExpressions = new ArrayList();

		public RootExpressionResult(Collection<String> rootExpressions) {
			// Exactly one name sets the root expression. Two or more set only the flag and leave
			// the root expression null. An empty or null collection sets neither.
			if (rootExpressions != null && rootExpressions.size() > 0) {
				i_allRootExpressions.addAll(rootExpressions);
				if (rootExpressions.size() == 1)
					i_rootExpression = rootExpressions.iterator().next();
				else
					i_moreThan2Expressions = true;
			}
		}

		public String getRootExpression() {
			return i_rootExpression;
		}

		public boolean getMoreThan2Expressions() {
			return i_moreThan2Expressions;
		}

		public Collection<String> getAllRootExpressions() {
			return i_allRootExpressions;
		}
	}

	/**
	 * Returns null when pi or pageName is null, or when a "#{dispatcher." prefix has no closing
	 * "}" after it. If the layout cannot be read, the result has neither a root expression nor the
	 * multiple-expressions flag.
	 */
	public static RootExpressionResult findRootExpressionInJSP(ProjectInfo pi, String pageName) {
		if (pi == null)
			return null;
		if (pageName == null)
			return null;
		try {
			// read the layout from the source directory first, then from the
			// web content directory
			String jsp = null;
			// The source directory is tried first; the web content directory is used only when
			// that read fails or gives empty text.
			try {
				jsp = readProjectResourceUTF8(pi, ENUMFileMode.SOURCES, pageName);
			} catch (Throwable t) {
			}
			if (jsp == null || jsp.length() == 0) {
				try {
					jsp = readProjectResourceUTF8(pi, ENUMFileMode.WEBCONTENT, pageName);
				} catch (Throwable t) {
				}
			}
			if (jsp != null && jsp.length() != 0) {
				// note that the dispatcher name might be different
				String expressionPrefix = "#{" + pi.getDispatchername() + ".";
				int currentIndex = 0;
				String result = null;
				// A set, so a bean referenced many times counts as one root expression.
				Set<String> rootExpressions = new HashSet<String>();
				while (true) {
					int index = jsp.indexOf(expressionPrefix, currentIndex);
					if (index > 0) {
						int nextIndex1 = jsp.indexOf(".", index + expressionPrefix.length());
						int nextIndex2 = jsp.indexOf("}", index + expressionPrefix.length());
						int nextIndex = nextIndex2;
						if (nextIndex < 0)
							return null;
						String name = null;
						// The name ends at whichever comes first, the next "." or the "}". For
						// "#{d.MyBean.value}" this gives "MyBean", and for "#{d.MyBean}" it also
						// gives "MyBean".
						if (nextIndex1 >= 0 && nextIndex1 < nextIndex2)
							name = jsp.substring(index + expressionPrefix.length(), nextIndex1);
						else
							name = jsp.substring(index + expressionPrefix.length(), nextIndex2);
						// return only names which correspond to page beans:
						// this way access to d.applicationSessionInfo etc is ignored
						if (name.length() > 0 && Character.isUpperCase(name.charAt(0)))
							rootExpressions.add(name);
						// forward the current index to the next expression
						currentIndex = nextIndex2;
					} else
						return new RootExpressionResult(rootExpressions);
				}
			} else
				throw new Exception("Could not read JSP file for: " + pageName);
		} catch (Throwable t) {
			CLog.L.log(CLog.LL_INF, "", t);
			return new RootExpressionResult(null);
		}
	}

	/**
	 * extract the bean name out of the expression
	 *
	 * @param expression
	 * @return
	 */
	public static String extractBeanNameFromExpression(String expression) {
		// "#{d.MyBean.value}" and "#{d.MyBean}" both give "MyBean". Null is returned when there is
		// no "." at all, or when nothing after the first "." ends in "." or "}".
		if (expression == null)
			return null;
		int index1 = expression.indexOf('.');
		if (index1 < 0)
			return null;
		int index2 = expression.indexOf('.', index1 + 1);
		if (index2 < 0)
			index2 = expression.indexOf('}', index1 + 1);
		if (index2 < 0)
			return null;
		return expression.substring(index1 + 1, index2);
	}

	/**
	 * reads the control library references (controllibraries.xml(s)) from a
	 * project. The web content directory is scanned for controllibraries XML
	 * files, additionally the control libraries of the project class loader are
	 * read. All libraries are added to the project info.
	 */
	private static void readControlLibrariesForProjectIntoProjectInfo(ProjectInfo pi) {
		// Clears first so that repeated calls replace the library list instead of appending
		// duplicates.
		pi.clearLibraries();
		// A parse failure in any controllibraries file is swallowed and the remaining files are
		// skipped; the libraries from the class loader below are still added.
		try {
			List<String> fileNames = FileManager
					.getFilesOfDirectoryByPattern(pi.getWebcontentdirectory() + "eclntjsfserver/config/",
							"controllibraries", ".xml");
			for (String fileName : fileNames) {
				String controllibrariesxmlContent = FileManager.readUTF8File(fileName, true);
				SAXParser saxParser = SAXParserCreator.createSAXParser();
				InputSource is = new InputSource(new StringReader(controllibrariesxmlContent));
				ControllibrariesParser clp = new ControllibrariesParser(pi, null);
				saxParser.parse(is, clp);
			}
		} catch (Throwable t) {
		}

		List<ComponentRepository.TLDInfo> tldis = ComponentRepository
				.readCCControllibrariesFromClassLoader(pi.getCurrentDesignTimeIndependentClassLoader());
		for (ComponentRepository.TLDInfo tldi : tldis) {
			String controlsArrangementFile = tldi.getPackageName().replace(".", "/")
					+ "/resources/controlsarrangement.xml";
			ProjectInfo.DesignTimeTLDInfo dttldi = new ProjectInfo.DesignTimeTLDInfo(tldi.getPrefix(),
					tldi.getPackageName(), tldi.getCcControlLibraryXml(), controlsArrangementFile, pi,
					pi.getCurrentDesignTimeIndependentClassLoader());
			pi.addLibrary(dttldi);
		}
	}

	/**
	 * returns a cleared project info (normally a new instance is returned; but in
	 * case that an instance is already registered, then a cleared instance is
	 * returned)
	 * 
	 * @param projectName
	 *
	 * @return
	 */
	private static ProjectInfo getClearedProjectInfoInstance(String projectName) {
		ProjectInfo result;
		result = s_projectInfos().get(projectName);
		if (result == null) {
			result = new ProjectInfo();
			s_projectInfos().put(projectName, result);
		} else {
			result.clear();
		}
		return result;
	}

	/**
	 * Get the tool properties and apply replacement on a passed project text
	 *
	 * @param toolConfig
	 * @param text
	 * @return
	 */
	private static String replaceToolConfigProperties(ToolConfigXML toolConfig, String text) {
		if (toolConfig.getDefaultDeploywebappsdir() != null)
			text = text.replace("${deploytomcatwebappsdir}", toolConfig.getDefaultDeploywebappsdir());
		if (toolConfig.getDefaultDeployport() != null)
			text = text.replace("${deploytomcatport}", toolConfig.getDefaultDeployport());
		return text;
	}

	// *************************************************************
	// *
	// * editor integration of the project
	// *
	// *************************************************************

	/**
	 * integration objects are buffered per project classloader
	 */
	static final Map<ClassLoader, Object> s_integrationObjects = new HashMap<>();

	/**
	 * buffering the method filterAttributesOfNode per project classloader
	 */
	static final Map<ClassLoader, Method> s_intgerationObjectsMethodFilterAttributesOfNode = new HashMap<>();

	/**
	 * Any failure, such as the project lacking the factory or the method, a reflection error, or
	 * an exception from the project implementation, falls back to the editor's own integration.
	 */
	public static List<String> filterAttributesOfNode(List<String> attrs, String tag, String parentTag, int tagPosition,
			ClassLoader projectClassLoader) {
		try {
			Object o = pickEditorIntegration(projectClassLoader);
			// The reflected Method is cached per class loader next to its object, because the same
			// class name loaded by different loaders gives different Method instances.
			Method m;
			synchronized (s_intgerationObjectsMethodFilterAttributesOfNode) {
				m = s_intgerationObjectsMethodFilterAttributesOfNode.get(projectClassLoader);
				if (m == null) {
					m = o.getClass().getMethod("filterAttributesOfNode", List.class, String.class, String.class,
							int.class);
					s_intgerationObjectsMethodFilterAttributesOfNode.put(projectClassLoader, m);
				}
			}
			return (List<String>) m.invoke(o, attrs, tag, parentTag, tagPosition);
		} catch (Throwable t) {
			return EditorIntgerationFactory.createEditorIntegration().filterAttributesOfNode(attrs, tag, parentTag,
					tagPosition);
		}
	}

	/**
	 * Returns the editor integration object of the project class loader, which is
	 * created once via the factory class loaded by the project class loader
	 */
	private static synchronized Object pickEditorIntegration(ClassLoader projectClassLoader) throws Exception {
		Object result = s_integrationObjects.get(projectClassLoader);
		if (result == null) {
			Class factoryClass = ClassForName.invoke(EditorIntgerationFactory.class.getName(),
					projectClassLoader);
			Method m = factoryClass.getMethod("createEditorIntegration");
			result = m.invoke(null);
			s_integrationObjects.put(projectClassLoader, result);
		}
		return result;
	}

	// ***********************************************************
	// *
	// * Access to project resource files
	// *
	// ***********************************************************

	public static class DirectoryInfo {
		public String directoryName;
		public String coment;

		/**
		 * A string entry is a directory that holds jar files, not a class directory.
		 */
		public DirectoryInfo(String jarFileDirectory, String comment) {
			this.directoryName = jarFileDirectory;
			this.asClassDirectory = false;
			this.asJarDirectory = true;
			this.coment = comment;
		}

		/**
		 * A URL entry is a class directory. A leading "file:" is stripped so that directoryName is
		 * a plain path.
		 */
		public DirectoryInfo(URL url, String comment) {
			this.directoryName = url.toString();
			if (directoryName.startsWith("file:"))
				this.directoryName = directoryName.substring("file:".length());
			this.asClassDirectory = true;
			this.asJarDirectory = false;
			this.coment = comment;
		}

		public boolean asClassDirectory = false;
		public boolean asJarDirectory = false;
	}

	/**
	 * Result of createProjectClassloader: the class loader containing the
	 * typical classpath entries of a CaptainCasa project (including the deploy
	 * directories), a class loader without parent for the same entries and the
	 * directories that were used.
	 */
	public static class ResultCreateProjectClassloader {
		public ClassLoader classLoader;
		public ClassLoader tldClassLoader;
		List<DirectoryInfo> directoryInfos = new ArrayList<DirectoryInfo>();
	}

	public static ResultCreateProjectClassloader createProjectClassloader(ClassLoader parentClassLoader,
			ProjectInfo projectInfo) {
		ResultCreateProjectClassloader result = new ResultCreateProjectClassloader();
		try {
			// Get the URLs
			List<URL> urls = new ArrayList<URL>();
			// -- class directory
			URL javaClassDirUrl = new URL("file:" + projectInfo.getJavaclassdirectory());
			urls.add(javaClassDirUrl);
			result.directoryInfos.add(new DirectoryInfo(javaClassDirUrl, "Project (getJavaclassdirectory)"));
			// -- classes in WEB-INF
			URL webinfClassDirUrl = new URL("file:" + projectInfo.getJavaclasswebinfdirectory());
			urls.add(webinfClassDirUrl);
			result.directoryInfos.add(new DirectoryInfo(webinfClassDirUrl, "Project (getJavaclasswebinfdirectory)"));
			// -- hot deploy
			URL hotDeployClassesUrl = new URL(
					"file:" + projectInfo.getWebcontentdeployfromdirectory() + "eclnthotdeploy/classes/");
			urls.add(hotDeployClassesUrl);
			result.directoryInfos.add(new DirectoryInfo(hotDeployClassesUrl,
					"Project (getWebcontentdeployfromdirectory+eclnthotdeploy/classes/"));
			// -- all jar files under the deployed library directory and the
			// hot-deploy directory
			List<File> files = new ArrayList<File>();
			files.addAll(FileManager
					.getFilesOfDirectory(projectInfo.getWebcontentdeployfromdirectory() + "eclnthotdeploy/lib/"));
			result.directoryInfos.add(new DirectoryInfo(projectInfo.getWebcontentdeployfromdirectory() + "eclnthotdeploy/lib/", "Project (getWebcontentdeployfromdirectory+eclnthotdeploy/lib/)"));
			files.addAll(FileManager
					.getFilesOfDirectory(projectInfo.getWebcontentdeployfromdirectory() + "WEB-INF/lib/"));
			result.directoryInfos.add(new DirectoryInfo(projectInfo.getWebcontentdeployfromdirectory() + "WEB-INF/lib/", "Project (getWebcontentdeployfromdirectory+WEB-INF/lib/)"));
			// -- if available the web app addons directory
			String webappAddonsDirectory = projectInfo.getWebappaddonsdirectory(false);
			if (webappAddonsDirectory != null) {
				files.addAll(FileManager.getFilesOfDirectory(webappAddonsDirectory + "WEB-INF/lib/"));
				result.directoryInfos.add(new DirectoryInfo(webappAddonsDirectory + "WEB-INF/lib/", "Project (getWebappaddonsdirectory+WEB-INF/lib/)"));
			}
			// -- the libs of all addtional deploy directories
			List<ProjectInfo.AdditionalDeployCopyInfo> adcis = projectInfo.getAdditionalDeployInfos();
			for (ProjectInfo.AdditionalDeployCopyInfo adci : adcis) {
				URL additionalClassesUrl = new URL("file:" + adci.getFromdir() + "/WEB-INF/classes");
				urls.add(additionalClassesUrl);
				result.directoryInfos.add(new DirectoryInfo(additionalClassesUrl, "Project additionalDeployCopyInfo+/WEB-INF/classes"));
				URL additionalHotDeployUrl = new URL("file:" + adci.getFromdir() + "/eclnthotdeploy/classes");
				urls.add(additionalHotDeployUrl);
				result.directoryInfos.add(new DirectoryInfo(additionalHotDeployUrl, "Project additionalDeployCopyInfo+/eclnthotdeploy/classes"));
				String libDirName = adci.getFromdir() + "/WEB-INF/lib";
				libDirName = ValueManager.encodeIntoValidFileName(libDirName, true);
				result.directoryInfos.add(new DirectoryInfo(libDirName, "Project additionalDeployCopyInfo+/WEB-INF/lib"));
				files.addAll(FileManager.getFilesOfDirectory(libDirName));
				String hotDeployLibDirName = adci.getFromdir() + "/eclnthotdeploy/lib";
				hotDeployLibDirName = ValueManager.encodeIntoValidFileName(hotDeployLibDirName, true);
				result.directoryInfos.add(new DirectoryInfo(hotDeployLibDirName, "Project additionalDeployCopyInfo+/eclnthotdeploy/lib"));
				files.addAll(FileManager.getFilesOfDirectory(hotDeployLibDirName));
			}
			// -- add all retrieved files (only if jar)
			Set<String> alreadyAddedFileNames = new HashSet<String>();
			for (int i = 0; i < files.size(); i++) {
				String fileName = files.get(i).getAbsolutePath();
				fileName = ValueManager.encodeIntoValidFileName(fileName, false);
				if (fileName.endsWith(".jar")) {
					if (!alreadyAddedFileNames.contains(fileName)) {
						urls.add(new URL("file:" + fileName));
						alreadyAddedFileNames.add(fileName);
					}
				}
			}
			// -- add the classpathextension folders and jar files
			String classPathExtension = projectInfo.getClassPathExtension();
			if (classPathExtension != null) {
				String[] pathElements = ValueManager.decodeCSV(classPathExtension);
				for (String pathElement : pathElements) {
					pathElement = pathElement.replace('\\', '/');
					pathElement = ValueManager.convertFileNameToCanonical(pathElement, false);
					if (pathElement.endsWith("/*.jar") == false) {
						// URLClassLoader treats a URL ending in "/" as a directory and any other
						// URL as a jar. A directory entry without a trailing slash therefore gets
						// one here, so its classes can be found.
						if (pathElement.endsWith("/") == false && pathElement.endsWith(".jar") == false)
							pathElement = pathElement + "/";
						URL pathUrl = new URL("file:" + pathElement);
						urls.add(pathUrl);
						result.directoryInfos.add(new DirectoryInfo(pathUrl, "Project (classpathextension)"));
					} else {
						String directory = pathElement.substring(0, pathElement.length() - "/*.jar".length());
						result.directoryInfos.add(new DirectoryInfo(directory, "Project (classpathextension)"));
						List<String> jarFiles = FileManager.getFilesOfDirectoryByPattern(directory, ".jar");
						for (String jarFile : jarFiles) {
							urls.add(new URL("file:///" + jarFile));
						}
					}
				}
			}
			// -- create the loader
			URL[] urlArray = new URL[urls.size()];
			urls.toArray(urlArray);
			try {
				// Per-project directory under the servlet temp directory; it is emptied on class
				// load by cleanTempDirectoriesAtStart.
				String baseDir = HttpSessionAccess.getServletTempDirectory() + "/cceditor/temp/classloader/" + projectInfo.getName();
				result.classLoader = CopyingClassLoader.createInstance(baseDir, urlArray, parentClassLoader, result.directoryInfos);
				// Same entries but no parent class loader, so lookups through this loader see only
				// the project's own classpath and not the editor's classes.
				result.tldClassLoader = CopyingClassLoader.createInstance(baseDir, urlArray, result.directoryInfos);
			} catch (Throwable tt) {
				CLog.L.log(CLog.LL_ERR, "Problem creating copy-classloader", tt);
				CLog.L.log(CLog.LL_ERR, "Will use normal URLClassLoader instead");
				result.classLoader = new URLClassLoader(urlArray, parentClassLoader);
				result.tldClassLoader = new URLClassLoader(urlArray, null);
			}
			return result;
		} catch (Throwable t) {
			// Any other failure, including a malformed URL built from the project paths, turns
			// into an Error, so callers never get a half-filled result.
			throw new Error("Could not create classloader for project", t);
		}
	}

	/**
	 * Clear the temp directory to avoid old class loading
	 */
	public static void cleanTempDirectoriesAtStart() {
		try {
			String baseDir = HttpSessionAccess.getServletTempDirectory();
			String classloaderDir = baseDir + "/cceditor/temp/classloader";
			FileManager.deleteDirectoryContent(classloaderDir, true);
			String styleDir = baseDir + "/editor/stylecopy";
			FileManager.deleteDirectoryContent(styleDir, true);
		} catch (Throwable t) {
			CLog.L.log(CLog.LL_INF, "Problem cleaning temp directories");
		}
	}

	/**
	 * Read a file of a project
	 *
	 * @param pi
	 * @param fileMode
	 * @param path
	 * @return
	 */
	public static String readProjectResourceUTF8(ProjectInfo pi, ENUMFileMode fileMode, String path) {
		String fileName = getProjectResourceFileName(pi, fileMode, path);
		return FileManager.readUTF8File(fileName, true);
	}

	public static String getProjectResourceFileName(ProjectInfo pi, ENUMFileMode fileMode, String path) {
		String fileName = getProjectResourcesRootDirectory(pi, fileMode) + path;
		fileName = ValueManager.encodeIntoValidFileName(fileName, false);
		return fileName;
	}

	public static String getProjectResourcesRootDirectory(ProjectInfo pi, ENUMFileMode fileMode) {
		String rootPath = pi.getWebcontentdirectory();
		if (fileMode == ENUMFileMode.SOURCES)
			rootPath = pi.getPropertyfilesdirectory();
		rootPath = ValueManager.convertFileNameToCanonical(rootPath, true);
		return rootPath;
	}

	public static boolean checkIfResourceFileExists(ProjectInfo pi, String filePath, ENUMFileMode fileMode) {
		if (fileMode == ENUMFileMode.WEBCONTENT) {
			String fileName = pi.getWebcontentdirectory() + filePath;
			fileName = ValueManager.encodeIntoValidFileName(fileName, false);
			return FileManager.checkIfFileExists(fileName);
		} else {
			String fileName = pi.getPropertyfilesdirectory() + filePath;
			fileName = ValueManager.encodeIntoValidFileName(fileName, false);
			return FileManager.checkIfFileExists(fileName);
		}
	}

	/**
	 * Check if a layout file refers to a page bean component
	 *
	 * @param pi
	 * @param fileMode
	 * @param path
	 * @return
	 */
	public static boolean checkIfLayoutIsPageBeanComponent(ProjectInfo pi, ENUMFileMode fileMode, String path) {
		try {
			String layout = readProjectResourceUTF8(pi, fileMode, path);
			// Read failures count as "not a page bean component" instead of propagating.
			if (!layout.contains("<t:pagebeanroot "))
				return false;
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Check if a layout file refers to a page bean component control
	 *
	 * @param pi
	 * @param fileMode
	 * @param path
	 * @return
	 */
	public static boolean checkIfLayoutIsPageBeanComponentControl(ProjectInfo pi, ENUMFileMode fileMode, String path) {
		try {
			String layout = readProjectResourceUTF8(pi, fileMode, path);
			if (!layout.contains("beantype=\"PageBeanComponentControl\""))
				return false;
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Returns the file name of the project resource with passed file path
	 *
	 * @param pi
	 * @param filePath
	 * @param fileMode
	 * @return
	 */
	public static String getResourceFileName(ProjectInfo pi, String filePath, ENUMFileMode fileMode) {
		if (fileMode == ENUMFileMode.WEBCONTENT) {
			String fileName = pi.getWebcontentdirectory() + filePath;
			fileName = ValueManager.encodeIntoValidFileName(fileName, false);
			return fileName;
		} else {
			String fileName = pi.getPropertyfilesdirectory() + filePath;
			fileName = ValueManager.encodeIntoValidFileName(fileName, false);
			return fileName;
		}
	}

	/**
	 * save a file into the project directory (either web content or source)
	 * and into the deployment directories
	 *
	 * @param pi
	 * @param filePath : path of the file relative to the web content or source directory
	 * @param content
	 * @param fileMode
	 */
	public static void saveAndDeployResourceFile(ProjectInfo pi, String filePath, byte[] content,
			ENUMFileMode fileMode) {
		// Web content files are written to the project and to the deploy directory. Source files
		// go to the property files directory, the class directory and the deployment classes
		// directory chosen by the hot deployment rules.
		if (fileMode == ENUMFileMode.WEBCONTENT) {
			String fileName = pi.getWebcontentdirectory() + filePath;
			fileName = ValueManager.encodeIntoValidFileName(fileName, false);
			FileManager.ensureDirectoryForFileExists(fileName);
			FileManager.writeFile(fileName, content, true);
			fileName = pi.getWebcontentdeploydirectory() + filePath;
			fileName = ValueManager.encodeIntoValidFileName(fileName, false);
			FileManager.ensureDirectoryForFileExists(fileName);
			FileManager.writeFile(fileName, content, true);
		} else {
			String fileName = pi.getPropertyfilesdirectory() + filePath;
			fileName = ValueManager.encodeIntoValidFileName(fileName, false);
			FileManager.ensureDirectoryForFileExists(fileName);
			FileManager.writeFile(fileName, content, true);
			fileName = pi.getJavaclassdirectory() + filePath;
			fileName = ValueManager.encodeIntoValidFileName(fileName, false);
			FileManager.ensureDirectoryForFileExists(fileName);
			FileManager.writeFile(fileName, content, true);
			String directory = Logic.getDeploymentClassesDirectoryForFile(pi, filePath);
			fileName = directory + filePath;
			fileName = ValueManager.encodeIntoValidFileName(fileName, false);
			FileManager.ensureDirectoryForFileExists(fileName);
			FileManager.writeFile(fileName, content, true);
		}
	}

	/**
	 * Reads a template file from the web resources.
	 *
	 * @param path : path where the template file is stored
	 * @return
	 */
	public static String readTemplateFile(String path) {
		path = ValueManager.encodeIntoValidWebResourcePath(path, false);
		String result = WebResourceClassloaderReader.readUTF8File(path);
		return result;
	}

	/**
	 * a project (which is backed by a local directory) can be refreshed: it will
	 * copy all files from webappaddons of the editor into the webappaddons
	 * directory of the project. If webcontent and webappaddons directory of the
	 * project are separated, the webappaddons directory is cleaned up before.
	 *
	 */
	public static String refreshWebcontentcc(ProjectInfo pi, boolean withClearing) {
		String result = null;
		// Thrown before the try block, so this Error reaches the caller instead of being shown in
		// the status bar.
		if (pi.getManagedByCCToolSet() == false)
			throw new Error(
					"The project update is NOT managed within the CaptainCasa toolset. Please update the project within your development/build environment.");
		try {
			// -- create a copy of files to webcontentcc
			String webAppDir = WebResourceReader.getRealPath("");
			if (ValueManager.checkIfStringsAreEqual("<noRutimeDirectoryFound>", webAppDir))
				throw new Exception(
						"Could not find webAppDir of editor application. This fucntion is only call-able in a Tomcat environment.");
			webAppDir = webAppDir.replace('\\', '/');
			webAppDir = ValueManager.encodeIntoValidFileName(webAppDir, true);

			// -- delete the web.xml which is stored in the webappaddons directory
			String webappaddonsDirectory = webAppDir + "webappaddons/";
			FileManager.deleteFile(webappaddonsDirectory + "webappaddons/WEB-INF/web.xml");
			if (FileManager.checkIfFileExists(webappaddonsDirectory + "webappaddons/WEB-INF/web.xml")) {
				throw new Error(webappaddonsDirectory + "/webappaddons/WEB-INF/web.xml must not exist; attempt to remove failed");
			}

			String dirFrom = webappaddonsDirectory;
			String dirTo = ValueManager.encodeIntoValidFileName(pi.getWebappaddonsdirectory(true), true);
			// Cleaning runs before the copy, so the addons directory ends up holding only the
			// fresh copy. The safety-copy path from the cleanup is what this method returns.
			if (checkIfToCleanUpWebcontentcc(pi)) {
				// webcontent and webappaddons directory are separated:
				// -- the directory is copied one time into a safety directory
				// -- the content of the webappaddons directory is then removed
				result = cleanUpWebcontentcc(pi);
			}
			// Copying is skipped when source and target are the same directory, compared
			// case-insensitively.
			if (!ValueManager.checkIfStringsAreEqual(dirFrom.toLowerCase(), dirTo.toLowerCase())) {
				// The dummy file name only makes ensureDirectoryForFileExists create dirTo itself;
				// no file is written.
				FileManager.ensureDirectoryForFileExists(dirTo + "dummy.dummy");
				FileManager.copyDirectory(dirFrom, dirTo, null, true);
			}
			// -- trigger a source refresh in a connected Eclipse
			triggerSrcUpdateInEclipse(pi);
			return result;
		} catch (Throwable t) {
			Statusbar.outputAlert(t.toString());
			CLog.L.log(CLog.LL_ERR, "Error when refreshing project", t);
		}
		return result;
	}

	/**
	 * Checks if a refresh of the project will cause a cleanup of the webcontenCC folder
	 *
	 * @param pi
	 * @return
	 */
	public static boolean checkIfToCleanUpWebcontentcc(ProjectInfo pi) {
		String s1 = pi.getWebcontentdirectory();
		String s2 = pi.getWebappaddonsdirectory(false);
		// No separate addons directory, or one equal to the web content directory after
		// normalising and lower-casing, means there is nothing to clean.
		if ( s2 == null)
			return false;
		s1 = ValueManager.encodeIntoValidFileName(s1, true);
		s2 = ValueManager.encodeIntoValidFileName(s2, true);
		s1 = ValueManager.toLowerCaseId(s1);
		s2 = ValueManager.toLowerCaseId(s2);
		if (ValueManager.checkIfStringsAreEqual(s1, s2))
			return false;
		return true;

	}

	/**
	 * Cleans up the webcontentcc. The current webcontentcc is copied to a safety directory below temp,
	 * and then all content from the webappaddons directory is deleted.
	 *
	 * It is required that webappaddonsdirectory and webcontentcc are not identical!
	 *
	 * @param pi
	 * @return
	 */
	public static String cleanUpWebcontentcc(ProjectInfo pi) {
		if (!checkIfToCleanUpWebcontentcc(pi)) {
			throw new Error("Clean up of project is not possible - no separation between webcontent and webappadons.");
		}
		String waaDir = pi.getWebappaddonsdirectory(false);
		// -- 1 -- make a copy of the webcontentcc directory
		String copyToDirectory = ValueManager.encodeIntoValidFileName(FileManager.getTempFileDirectory().getAbsolutePath(), true);
		copyToDirectory = copyToDirectory + "captaincasa/safety/webcontentcc_" + createTimeStampString() + "/";
		CLog.L.log(CLog.LL_INF, "Creating safety copy of webcontentcc in: " + copyToDirectory);
		// -- ensure the target directory exists
		FileManager.ensureDirectoryExists(copyToDirectory);
		FileManager.copyDirectory(waaDir, copyToDirectory, null, true);
		// -- 2 -- then, the webcontentcc will be deleted
		CLog.L.log(CLog.LL_INF, "Deleting content of webcontentcc in: " + waaDir);
		FileManager.deleteDirectoryContent(waaDir);
		return copyToDirectory;
	}

	/**
	 * Clean up the webcontent for a root directory of a web server.
	 * This project shall not use a separation of webcontentcc
	 * from webappadns.
	 *
	 * @param rootDir
	 * @return
	 */
	public static String cleanUpWebcontentcc(String rootDir) {
		rootDir = ValueManager.encodeIntoValidFileName(rootDir, true);
		if (!FileManager.checkIfFileExists(rootDir))
			throw new Error("Directory does not exist: " + rootDir);
		// -- 1 -- make a copy of the webcontentcc directory
		String copyToDirectory = ValueManager.encodeIntoValidFileName(FileManager.getTempFileDirectory().getAbsolutePath(), true);
		copyToDirectory = copyToDirectory + "captaincasa/safety/webcontentcc_" + createTimeStampString() + "/";
		CLog.L.log(CLog.LL_INF, "Creating safety copy of webcontentcc in: " + copyToDirectory);
		// -- ensure the target directory exists
		FileManager.ensureDirectoryExists(copyToDirectory);
		FileManager.copyDirectory(rootDir, copyToDirectory, null, true);
		// -- 2 -- then, the webcontentcc will be deleted
		CLog.L.log(CLog.LL_INF, "Cleaning web content: " + rootDir);
		// Only framework-provided folders and files are removed. Style folders starting with "cc"
		// or "default" and "*.xml_template" config files are also removed; everything else under
		// rootDir stays.
		FileManager.deleteDirectory(rootDir + "daltenia");
		FileManager.deleteDirectory(rootDir + "eclntjsfserver/help/");
		FileManager.deleteDirectory(rootDir + "eclntjsfserver/ht/");
		FileManager.deleteDirectory(rootDir + "eclntjsfserver/htstyle/");
		FileManager.deleteDirectory(rootDir + "eclntjsfserver/images/");
		FileManager.deleteDirectory(rootDir + "eclntjsfserver/javainstall/");
		FileManager.deleteDirectory(rootDir + "eclntjsfserver/popups/");
		FileManager.deleteDirectory(rootDir + "eclntjsfserver/includes/");
		FileManager.deleteDirectory(rootDir + "eclntjsfserver/sounds/");
		FileManager.deleteDirectory(rootDir + "eclntjsfserver/utilpages/");
		FileManager.deleteDirectory(rootDir + "WEB-INF/utilpages/");
		List<File> templates = FileManager.getFilesOfDirectory(rootDir + "eclntjsfserver/config/");
		for (File template : templates) {
			if (template.getName().endsWith(".xml_template")) {
				FileManager.deleteFile(template.getAbsolutePath());
			}
		}
		templates = FileManager.getFilesOfDirectory(rootDir + "eclntjsfserver/config/macros/");
		for (File template : templates) {
			if (template.getName().endsWith(".xml_template")) {
				FileManager.deleteFile(template.getAbsolutePath());
			}
		}
		List<File> dirs = FileManager.getDirectoriesOfDirectory(rootDir + "eclntjsfserver/styles/");
		for (File dir : dirs) {
			if (dir.getName().startsWith("cc") || dir.getName().startsWith("default")) {
				FileManager.deleteDirectory(dir.getAbsolutePath());
			}
		}
		FileManager.deleteFile(rootDir + "WEB-INF/lib/eclntjsfserver.jar");
		FileManager.deleteFile(rootDir + "WEB-INF/lib/commons-beanutils.jar");
		FileManager.deleteFile(rootDir + "WEB-INF/lib/commons-collections-2.1.1.jar");
		FileManager.deleteFile(rootDir + "WEB-INF/lib/commons-digester.jar");
		FileManager.deleteFile(rootDir + "WEB-INF/lib/commons-fileupload-1.2.1.jar");
		FileManager.deleteFile(rootDir + "WEB-INF/lib/commons-io-1.4.jar");
		FileManager.deleteFile(rootDir + "WEB-INF/lib/commons-logging-1.0.4.jar");
		FileManager.deleteFile(rootDir + "WEB-INF/lib/esapi.jar");
		FileManager.deleteFile(rootDir + "WEB-INF/lib/gson.jar");
		FileManager.deleteFile(rootDir + "WEB-INF/lib/istack-commons-runtime.jar");
		FileManager.deleteFile(rootDir + "WEB-INF/lib/iText-2.1.6.jar");
		FileManager.deleteFile(rootDir + "WEB-INF/lib/iText.jar");
		FileManager.deleteFile(rootDir + "WEB-INF/lib/javax.activation-api.jar");
		FileManager.deleteFile(rootDir + "WEB-INF/lib/jaxb-api.jar");
		FileManager.deleteFile(rootDir + "WEB-INF/lib/jaxb-runtime.jar");
		FileManager.deleteFile(rootDir + "WEB-INF/lib/jnlp-servlet.jar");
		FileManager.deleteFile(rootDir + "WEB-INF/lib/jsf-api.jar");
		FileManager.deleteFile(rootDir + "WEB-INF/lib/jsf-impl.jar");
		FileManager.deleteFile(rootDir + "WEB-INF/lib/jsoup.jar");
		FileManager.deleteFile(rootDir + "WEB-INF/lib/jstl.jar");
		return copyToDirectory;
	}

	/**
	 * returns a date-time string
	 * 
	 * @return
	 */
	private static String createTimeStampString() {
		Date d = new Date();
		// Pattern "yyyyMMdd_HHmmss" gives names that sort by time, with one-second resolution.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return sdf.format(d);
	}

	/**
	 * get the image (from editor resources) for a component based on its tag name
	 */
	public static String getImageForComponent(String componentName) {
		String path = "/editor/images/" + componentName.replace(':', '_') + ".gif";
		boolean exists = WebResourceReader.checkIfFileExists(path);
		if (exists)
			return path;
		return "/editor/images/empty.gif";
	}

	/**
	 * returns the package name of the dispatcher class, which is read from the
	 * faces configuration.
	 */
	public static String findDispatcherPackageName(ProjectInfo pi) {
		String className = findDispatcherClassName(pi);
		// "com.app.Dispatcher" gives "com.app".
		int index = className.lastIndexOf(".");
		return className.substring(0, index);
	}

	/**
	 * reads the class name of the dispatcher instance out of faces-config.xml
	 */
	public static String findDispatcherClassName(ProjectInfo pi) {
		try {
			String facesConfigXml = FileManager.readUTF8File(pi.getWebcontentdirectory() + "/WEB-INF/faces-config.xml",
					false);
			if (ValueManager.isEmpty(facesConfigXml))
				facesConfigXml = FileManager
						.readUTF8File(pi.getWebcontentdirectory() + "/WEB-INF/ccfaces-config.xml", false);
			if (ValueManager.isEmpty(facesConfigXml))
				throw new Exception(
						"Could not find faces-context: neither /WEB-INF/faces-config.xml nor /WEB-INF/ccfaces-config.xml  are available inf webcontent directory");
			// A plain text search: the managed bean must be named exactly "d" and written with no
			// whitespace inside the tags.
			int index1 = facesConfigXml.indexOf("<managed-bean-name>d</managed-bean-name>");
			int index2 = facesConfigXml.indexOf("<managed-bean-class>", index1);
			int index3 = facesConfigXml.indexOf("</managed-bean-class>", index2);
			String className = facesConfigXml.substring(index2 + "<managed-bean-class>".length(), index3);
			return className;
		} catch (Throwable t) {
			CLog.L.log(CLog.LL_ERR, "Problem reading faces-config.xml in project: " + pi.getWebcontentdirectory(), t);
			throw new Error("Problem reading faces-config.xml in project: " + pi.getWebcontentdirectory(), t);
		}
	}

	/**
	 * writes a page bean component config file
	 */
	public static void createPageBeanComponentConfigFileForClass(ProjectInfo pi, String relativeFileName) {
		try {
			String text = new ClassloaderReader()
					.readUTF8File("/org/daltenia/editor/resources/pagebeancomponent.config.template", true);
			// relativeFileName must end in ".java", e.g. "com/app/MyComp.java" becomes "<property
			// files dir>/com/app/MyComp.config". Any failure, including a missing template, is
			// swallowed.
			String configFileName = pi.getPropertyfilesdirectory() + "/"
					+ relativeFileName.substring(0, relativeFileName.length() - ".java".length()) + ".config";
			configFileName = ValueManager.encodeIntoValidFileName(configFileName, false);
			FileManager.writeUTF8File(configFileName, text, true);
		} catch (Throwable t) {

		}
	}

	public static void createPageBeanComponentPropertiesFilesForClass(ProjectInfo pi, String relativeFileName) {
		try {
			String text = new ClassloaderReader()
					.readUTF8File("/org/daltenia/editor/resources/pagebeancomponent.properties.template", true);
			// Same derivation as the config file, but with ".properties", e.g.
			// "com/app/MyComp.properties".
			String configFileName = pi.getPropertyfilesdirectory() + "/"
					+ relativeFileName.substring(0, relativeFileName.length() - ".java".length()) + ".properties";
			configFileName = ValueManager.encodeIntoValidFileName(configFileName, false);
			FileManager.writeUTF8File(configFileName, text, true);
		} catch (Throwable t) {

		}
	}

	public static void createPageBeanComponentControlFilesForClass(ProjectInfo pi, String relativeFileName, String templatePrefix, Map<String,String> variableValues) {
		ComponentRepository.TLDInfo tldi = findControlLibraryExtensionInfo(pi);
		// Nothing is generated when the project has no readable cccontrollibrary.xml in its
		// property files directory.
		if (tldi != null) {
			createComponentAndComponentTagClass(pi, tldi, relativeFileName, templatePrefix, variableValues);
		}
	}

	private static void createComponentAndComponentTagClass(ProjectInfo pi,
					ComponentRepository.TLDInfo tldi, String relativeFileName, String templatePrefix, Map<String,String> variableValues) {
		String fileName = new File(relativeFileName).getName();
		// Drops the ".java" suffix: "MyComp.java" gives "MyComp", which after toUpperCaseId names
		// the "...Component.java" and "...ComponentTag.java" files in the library package.
		fileName = fileName.substring(0, fileName.length() - 5);
		// Mutates the caller's map: "@@package@@" is set to the package of the project's control
		// library before each template is filled.
		variableValues.put("@@package@@", "package " + tldi.getPackageName() + ";");
		String text = new ClassloaderReader()
				.readUTF8File("/org/daltenia/editor/resources/" + templatePrefix + "_component.java.txt", true);
		text = transferTemplateContent(text, variableValues);
		String newFileName = pi.getJavasourcedirectory() + "/" + tldi.getPackageName().replace(".", "/") + "/"
				+ ValueManager.toUpperCaseId(fileName) + "Component.java";
		newFileName = ValueManager.encodeIntoValidFileName(newFileName, false);
		FileManager.writeUTF8File(newFileName, text, false);
		String fileName1 = new File(relativeFileName).getName();
		fileName1 = fileName1.substring(0, fileName1.length() - 5);
		variableValues.put("@@package@@", "package " + tldi.getPackageName() + ";");
		String text1 = new ClassloaderReader().readUTF8File("/org/daltenia/editor/resources/" + templatePrefix + "_componenttag.java.txt", true);
		text1 = transferTemplateContent(text1, variableValues);
		String newFileName1 = pi.getJavasourcedirectory() + "/" + tldi.getPackageName().replace(".", "/")
				+ "/" + ValueManager.toUpperCaseId(fileName1) + "ComponentTag.java";
		newFileName1 = ValueManager.encodeIntoValidFileName(newFileName1, false);
		FileManager.writeUTF8File(newFileName1, text1, false);
	}

	/**
	 * read the cccontrollibrary XML of a project and return the parsed TLDInfo -
	 * in case the file is not available or there was a problem with it, null is
	 * returned.
	 *
	 * @param pi
	 * @return
	 */
	public static ComponentRepository.TLDInfo findControlLibraryExtensionInfo(ProjectInfo pi) {
		try {
			String xml = Logic.readProjectResourceUTF8(pi, ENUMFileMode.SOURCES, "cccontrollibrary.xml");
			ComponentRepository.TLDInfo result = ComponentRepository.parseTLDInfoForCCControlLibraryXml(xml);
			return result;
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * creates a control library with passed prefix and package name
	 *
	 * @param pi
	 * @param prefix
	 * @param packageName
	 * @return message per created file
	 */
	public static List<String> createControlLibraryFromTemplate(ProjectInfo pi, String prefix, String packageName) {
		return createControlLibraryFromTemplateExecute(pi, prefix, packageName);
	}

	public static List<String> createControlLibraryFromTemplateExecute(ProjectInfo pi, String prefix,
			String packageName) {
		List<String> result = new ArrayList<String>();
		String baseReadPath = "org/daltenia/editor/resources/libraryextension/";
		String[] baseFileNames = { "resources/controlattributeinfo.xml.template",
				"resources/controlattributeusage.xml.template", "resources/controlfavoriteattributes.xml.template",
				"resources/controlevents.xml.template", "resources/controlsarrangement.xml.template",
				"resources/controltemplates.xml.template", "webresources/extension.css.template",
				"webresources/extension.js.template", "YOURCOMPONENTComponent.java.template",
				"YOURCOMPONENTComponentTag.java.template" };
		ClassloaderReader clr = new ClassloaderReader();
		String path = baseReadPath + "cccontrollibrary.xml.template";
		clr.readUTF8File(path, true);
		String toPath = "cccontrollibrary.xml";
		boolean success = writeControlLiraryTemplateFile(pi, path, toPath, prefix, packageName);
		if (success)
			result.add("OK - " + toPath);
		else
			result.add("Problem - " + toPath + " - File already exists.");
		for (String fileName : baseFileNames) {
			String path1 = baseReadPath + "librarypackage/" + fileName;
			String toPath1 = packageName.replace(".", "/") + "/" + fileName;
			// The ".template" suffix is dropped from the target name, e.g.
			// "resources/controlsarrangement.xml.template" becomes "<package
			// path>/resources/controlsarrangement.xml".
			if (toPath1.endsWith(".template")) {
				toPath1 = toPath1.substring(0, toPath1.length() - ".template".length());
			}
			boolean success1 = writeControlLiraryTemplateFile(pi, path1, toPath1, prefix, packageName);
			if (success1)
				result.add("OK - " + toPath1);
			else
				result.add("Problem - " + toPath1 + " - File already exists.");
		}
		triggerSrcUpdateInEclipse(pi);
		return result;
	}

	private static boolean writeControlLiraryTemplateFile(ProjectInfo pi, String path, String toPath, String prefix,
			String packageName) {
		String fullToPath = null;
		// Java templates go to the java source directory and everything else to the property files
		// directory. An existing target is never overwritten, which the caller reports as a
		// problem.
		if (toPath.endsWith(".java"))
			fullToPath = pi.getJavasourcedirectory() + "/" + toPath;
		else
			fullToPath = pi.getPropertyfilesdirectory() + "/" + toPath;
		fullToPath = ValueManager.encodeIntoValidFileName(fullToPath, false);
		if (FileManager.checkIfFileExists(fullToPath))
			return false;
		String content = new ClassloaderReader().readUTF8File(path, true);
		content = content.replace("${prefix}", prefix);
		content = content.replace("${packageName}", packageName);
		FileManager.ensureDirectoryForFileExists(fullToPath);
		FileManager.writeUTF8File(fullToPath, content, true);
		return true;
	}

	/**
	 * this returns the right write format for a given layout file name
	 *
	 * @param layoutFileName
	 * @return
	 */
	public static ENUMLayoutWriteFormat findLayoutWriteFormat(ProjectInfo pi, String layoutFileName) {
		// Only names ending in ".xml" are written as XML; null and every other name give JSP.
		if (layoutFileName == null || layoutFileName.endsWith(".xml") == false)
			return ENUMLayoutWriteFormat.JSP;
		return ENUMLayoutWriteFormat.XML;
	}

	/**
	 * this returns the file name extensions, which must be used in the layout file
	 * inputhelper
	 *
	 * @return
	 */
	public static String[] findLayoutFileExtensions(ProjectInfo pi) {
		if (pi.getLayoutDefinitionsSavedAsXml() == false)
			return new String[] { ".jsp" };
		return new String[] { ".jsp", ".xml" };
	}

	public static boolean checkIfLayoutFile(ProjectInfo pi, String layoutFileName) {
		if (pi == null)
			return false;
		if (pi.getLayoutDefinitionsSavedAsXml()) {
			if (layoutFileName.endsWith(".jsp"))
				return true;
			if (layoutFileName.endsWith(".xml"))
				return true;
		} else {
			if (layoutFileName.endsWith(".jsp"))
				return true;
		}
		return false;
	}

	/**
	 * filters all packages from passed string and returns the filtered list for
	 * those packages which are available in the java source directory.
	 *
	 */
	public static List<String> filterPackagesWhichAreAvailableAsSourceDirectory(ProjectInfo projectInfo,
			List<String> extPackageNames) {
		List<String> result = new ArrayList<String>();
		for (String packageName : extPackageNames) {
			String dir = projectInfo.getJavasourcedirectory() + "/" + packageName.replace(".", "/");
			dir = ValueManager.encodeIntoValidFileName(dir, true);
			// A package counts when its directory exists in the java source directory or in the
			// WEB-INF source directory.
			if (FileManager.checkIfFileExists(dir))
				result.add(packageName);
			else {
				// if there is a source directory for web info then it also counts
				String webinfDir = projectInfo.getJavasourcewebinfdirectory() + "/" + packageName.replace(".", "/");
				webinfDir = ValueManager.encodeIntoValidFileName(webinfDir, true);
				if (FileManager.checkIfFileExists(webinfDir))
					result.add(packageName);
			}
		}
		return result;
	}

	/**
	 * convert relative file name into a tab title: the part after the last slash
	 *
	 * @param relativeFileName
	 * @return
	 */
	public static String convertRelativeLaoyutFileNameIntoTabTitle(String relativeFileName) {
		if (relativeFileName == null)
			return null;
		int index = relativeFileName.lastIndexOf("/");
		if (index < 0)
			return relativeFileName;
		return relativeFileName.substring(index + 1);
	}

	/**
	 * reads the system.xml of a system and parses it to a
	 * SimpleXMLElement. If no system.xml is available an empty
	 * element is created and returned, but not a error created.
	 *
	 * @param pi
	 * @return
	 */
	public static SimpleXMLElement readParsedSystemXml(ProjectInfo pi) {
		String xml = readSystemXml(pi);
		// A missing or unreadable system.xml gives an empty "system" root, so callers can add
		// elements and write it back.
		if (xml == null) {
			SimpleXMLElement result = new SimpleXMLElement("system");
			return result;
		}
		return SimpleXML.parseXML(xml);
	}

	/**
	 * writes a system.xml
	 *
	 * @param pi
	 */
	public static void writeParsedSystemXml(ProjectInfo pi, SimpleXMLElement root) {
		String xml = SimpleXML.createXML(root, true);
		writeSystemXml(pi, xml);
	}

	/**
	 * reads the system.xml of a system
	 *
	 * @param pi
	 * @return
	 */
	public static String readSystemXml(ProjectInfo pi) {
		try {
			String fileName = pi.getWebcontentdirectory() + "/eclntjsfserver/config/system.xml";
			String xml = FileManager.readUTF8File(fileName, true);
			return xml;
		} catch (Throwable t) {
			// Any read failure is reported as null instead of an exception.
			return null;
		}
	}

	/**
	 * writes a system.xml
	 *
	 * @param pi
	 */
	public static void writeSystemXml(ProjectInfo pi, String xml) {
		String fileName = null;
		try {
			fileName = pi.getWebcontentdirectory() + "/eclntjsfserver/config/system.xml";
			FileManager.writeUTF8File(fileName, xml, true);
		} catch (Throwable t) {
			throw new Error("Problem writing system.xml into file: " + fileName);
		}
	}

	/**
	 * imports a project and returns the name of the project as registered within
	 * the editor toolset.
	 *
	 * @param projectDirectory
	 * @param projectName
	 * @return the name of the project how it was registered. If passed projectName
	 *         is empty, then this is the directory name of the new project
	 */
	public static String importProject(String projectDirectory, String projectName) {
		if (projectDirectory == null)
			throw new Error("Please define project directory.");
		if (FileManager.checkIfFileExists(projectDirectory) == false)
			throw new Error("Project directory does not exist: " + projectDirectory);
		String ccProjectFileName = projectDirectory + "/.ccproject";
		ccProjectFileName = ValueManager.encodeIntoValidFileName(ccProjectFileName, false);
		if (FileManager.checkIfFileExists(ccProjectFileName) == false)
			throw new Error("The project directory does not contain a .ccproject file.");
		String xml = FileManager.readUTF8File(ccProjectFileName, true);
		// Reaching this point needs a non-empty .ccproject that defines webcontextroot; each
		// missing piece throws an Error naming it.
		if (xml == null || xml.length() == 0)
			throw new Error("File does not contain any contennt: " + ccProjectFileName);
		SimpleXMLElement xe = SimpleXML.parseXML(xml);
		String contextRoot = xe.getValue("webcontextroot");
		if (contextRoot == null)
			throw new Error("webcontextroot is not defined in .ccproject");
		if (ValueManager.isEmpty(projectName))
			projectName = new File(projectDirectory).getName();
		// now create the connection file within the projects directory of
		// CaptainCasa tool set
		String linkFileName = getConfigProjectsDirectory() + projectName + ".xml";
		if (FileManager.checkIfFileExists(linkFileName) == true)
			throw new Error("Project with the name " + projectName + " already exists. File name is: " + linkFileName);
		String linkXml = "<project projectdirectory=\"" + projectDirectory
				+ "\" projectfilestoredinprojectdirectory=\"true\"></project>";
		FileManager.ensureDirectoryForFileExists(linkFileName);
		FileManager.writeUTF8File(linkFileName, linkXml, true);
		// finally the web content deploy directory and the web host port
		// of the project file are adapted to the tool set
		String configProjectsDir = getConfigProjectsDirectory();
		int toolIndex = configProjectsDir.indexOf("/server/tomcattools/webapps/editor");
		// only if the editor runs within the tool set the values are overridden
		if (toolIndex >= 0) {
			// The deploy directory is derived from the tool set root plus the project's context
			// root.
			String webcontentdeploydirectory = configProjectsDir.substring(0, toolIndex) + "/server/tomcat/webapps/"
					+ contextRoot;
			String webhostport = "localhost:50000";
			// definitions using the tool set variables are kept untouched
			if (xe.getValue("webhostport") != null && !xe.getValue("webhostport").contains("${deploytomcatport}"))
				xe.setValue("webhostport", webhostport);
			if (xe.getValue("webcontentdeploydirectory") != null
					&& !xe.getValue("webcontentdeploydirectory").contains("${deploytomcatwebappsdir}"))
				xe.setValue("webcontentdeploydirectory", webcontentdeploydirectory);
			String sXml = xe.toXML(true);
			FileManager.ensureDirectoryForFileExists(ccProjectFileName);
			FileManager.writeUTF8File(ccProjectFileName, sXml, true);
			return projectName;
		} else
			return projectName;
	}

	/**
	 * Method to return the current config directory
	 */
	public static String getConfigDirectory() {
		// Lookup order: an explicit config directory, then "/config/" under the servlet context,
		// then "cceditor/" under the temp directory.
		if (s_configDir != null) {
			return s_configDir;
		}
		try {
			String result = HttpSessionAccess.getCurrentHttpSession().getServletContext().getRealPath("/config/");
			if (result != null) {
				result = ValueManager.encodeIntoValidFileName(result, true);
				return result;
			}
		} catch (Throwable e) {
		}
		String result = FileManager.getTempFileDirectory().getAbsolutePath();
		result = result + "/cceditor/";
		result = ValueManager.encodeIntoValidFileName(result, true);
		return result;
	}

	public static String getToolConfigFileName() {
		return Logic.getConfigDirectory() + "config.xml";
	}

	public static String getConfigProjectsDirectory() {
		return getConfigDirectory() + "projects/";
	}

	public static String getConfigToolsDirectoryOld() {
		// The old tools location is a sibling of the config directory: "<parent of
		// config>/tools/".
		File f = new File(getConfigDirectory());
		File p = f.getParentFile();
		String result = p.getAbsolutePath() + "/tools/";
		result = ValueManager.encodeIntoValidFileName(result, true);
		return result;
	}

	public static String getConfigToolsDirectoryNew() {
		return getConfigDirectory() + "tools/";
	}

	/**
	 * removes a project connection from the tool set
	 *
	 * @param projectInfo
	 */
	public static void removeProjectFromToolset(ProjectInfo projectInfo) {
		if (projectInfo == null)
			return;
		// Only the connect file in the config directory is deleted; the project directory and its
		// .ccproject stay.
		String fileName = getConfigProjectsDirectory() + "/" + projectInfo.getName() + ".xml";
		fileName = ValueManager.encodeIntoValidFileName(fileName, false);
		FileManager.deleteFile(fileName);
	}

	public static boolean ensureProjectCanBeDeployed(ProjectInfo pi, boolean withStatusbarOutput) {
		if (pi.getWebcontentdeploydirectory() == null) {
			if (withStatusbarOutput)
				Statusbar.outputAlert("Deployment error: webcontent-deploy-directory not defined.");
			return false;
		}
		// The same marker that refreshWebcontentcc checks for when no runtime directory could be
		// resolved.
		if (pi.getWebcontentdeploydirectory().contains("<noRutimeDirectoryFound>")) {
			if (withStatusbarOutput)
				Statusbar.outputAlert(
						"Deployment error: webcontent-deploy-directory cannot be resolved.\n\nInside your project you use the variable \"${deploytomcatwebappsdir}\". This variable either is derived from your tool set environment or needs to be explicitly set.");
			return false;
		}
		return true;
	}

	public static boolean checkIfCaptainCasaProjectCreationIsEnabled() {
		try {
			String path = WebResourceReader.getRealPath("");
			if (path == null)
				return false;
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	public static List<PropertiesFileManager.PropertyValue> readPropertiesFromFile(ProjectInfo pi, String fileName) {
		return PropertiesFileManager.readPropertiesFromFile(fileName, pi.getPropertyFilesUTF8(), false);
	}

	public static void savePropertiesInFile(ProjectInfo pi, String fileName,
			List<PropertiesFileManager.PropertyValue> propertyValues) {
		PropertiesFileManager.savePropertiesInFile(fileName, propertyValues, pi.getPropertyFilesUTF8(), true);
	}

	public static String transferTemplateContent(String content, Map<String, String> variableValues) {
		if (content == null)
			return content;
		if (variableValues == null)
			return content;
		// Keys are replaced in the map's iteration order, so one key should not be a substring of
		// another key or of an inserted value. Entries with a null value are skipped. The JEE9
		// transfer runs after all replacements.
		for (String key : variableValues.keySet()) {
			String value = variableValues.get(key);
			if (value == null)
				continue;
			content = content.replace(key, value);
		}
		content = TransferJEE9.transferCode(content);
		return content;
	}

	public static boolean checkIfProjectHasControlLibraryExtension(ProjectInfo pi) {
		try {
			ComponentRepository.TLDInfo info = findControlLibraryExtensionInfo(pi);
			if (info != null)
				return true;
			return false;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * reads the faces-config.xml (or ccfaces-config.xml) of the project: from the
	 * web content directory, the deploy-from directory, the project class loader
	 * or the deploy directory
	 */

	public static String readProjectFacesConfigXml(ProjectInfo projectInfo) {
		// Search order is web content, deploy-from, the project class loader, then the deploy
		// directory; each place tries faces-config.xml before ccfaces-config.xml.
		CLog.L.log(CLog.LL_INF, "Reading faces-config.xml from: " + projectInfo.getWebcontentdirectory());
		String xml = FileManager.readUTF8File(projectInfo.getWebcontentdirectory() + "WEB-INF/faces-config.xml",
				false);
		if (ValueManager.isEmpty(xml))
			xml = FileManager.readUTF8File(projectInfo.getWebcontentdirectory() + "WEB-INF/ccfaces-config.xml",
					false);
		if (ValueManager.isEmpty(xml)) {
			CLog.L.log(CLog.LL_INF, "Reading faces-config.xml from: " + projectInfo.getWebcontentdeployfromdirectory());
			xml = FileManager.readUTF8File(projectInfo.getWebcontentdeployfromdirectory() + "WEB-INF/faces-config.xml",
					false);
			if (ValueManager.isEmpty(xml))
				xml = FileManager.readUTF8File(
						projectInfo.getWebcontentdeployfromdirectory() + "WEB-INF/ccfaces-config.xml", false);
		}
		if (ValueManager.isEmpty(xml)) {
			CLog.L.log(CLog.LL_INF, "Reading faces-config.xml from project class loader");
			xml = new ClassloaderReader(projectInfo.getCurrentDesignTimeIndependentClassLoader())
					.readUTF8File("WEB-INF/faces-config.xml", false);
			if (ValueManager.isEmpty(xml))
				xml = new ClassloaderReader(projectInfo.getCurrentDesignTimeIndependentClassLoader())
						.readUTF8File("WEB-INF/ccfaces-config.xml", false);
		}
		if (ValueManager.isEmpty(xml)) {
			CLog.L.log(CLog.LL_INF, "Reading faces-config.xml from: " + projectInfo.getWebcontentdeploydirectory());
			xml = FileManager.readUTF8File(projectInfo.getWebcontentdeploydirectory() + "WEB-INF/faces-config.xml",
					false);
			if (ValueManager.isEmpty(xml))
				xml = FileManager.readUTF8File(
						projectInfo.getWebcontentdeploydirectory() + "WEB-INF/ccfaces-config.xml", false);
		}
		if (ValueManager.isEmpty(xml)) {
			CLog.L.log(CLog.LL_INF, "Could not fine faces-config.xml and/or ccfaces-config.xml");
			throw new Error(
					"Could not read faces-config.xml or cc-faces-config.xml in order to find starting point for bean browser");
		}
		return xml;
	}

	/**
	 * this returns the file name extensions, which must be used in the layout file
	 * inputhelper
	 *
	 * @return
	 */
	public static List<String> findLayoutFileNameExtensionsForProject(ProjectInfo pi) {
		List<String> result = new ArrayList<String>();
		result.add(".jsp");
		if (pi.getLayoutDefinitionsSavedAsXml())
			result.add(0, ".xml");
		return result;
	}

	/**
	 * checks if an optional preview configurator class for node preview can be
	 * found on given project for given page bean class
	 *
	 * @param projectInfo
	 * @param beanClassName
	 * @return
	 */
	public static boolean checkIfPreviewConfiguratorClassIsAvailable(ProjectInfo projectInfo, String beanClassName) {
		try {
			String previewConfiguratorClassName = findPreviewConfiguratorClassName(projectInfo, beanClassName);
			String fileName = projectInfo.getJavasourcedirectory() + "/"
					+ previewConfiguratorClassName.replace(".", "/") + ".java";
			fileName = ValueManager.encodeIntoValidFileName(fileName, false);
			return FileManager.checkIfFileExists(fileName);
		} catch (Throwable t) {
			// Any failure, including a class name without a package, reports true.
			return true; // to avoid problems if the system cannot read / find
							// the info
		}
	}

	/**
	 * calculates new package name and class name for preview configurator
	 *
	 * @param projectInfo
	 * @param beanClassName
	 * @return
	 */
	private static String findPreviewConfiguratorClassName(ProjectInfo projectInfo, String beanClassName) {
		String result = beanClassName + "_PREV";
		int index = result.lastIndexOf('.');
		// "com.app.MyBean" gives "com.app.preview.MyBean_PREV". A name without a package makes
		// substring throw.
		result = result.substring(0, index) + ".preview" + result.substring(index);
		return result;
	}

	/**
	 * When the user requests a preview configurator, then an empty class is
	 * generated at the right position in the source directory of the project (based
	 * on a template)
	 *
	 * @param beanClassName
	 * @return
	 */
	public static String createPreviewConfigurator(ProjectInfo projectInfo, String beanClassName) {
		String beanPackage = beanClassName;
		int index = beanPackage.lastIndexOf(".");
		beanPackage = beanPackage.substring(0, index);
		String beanSimpleClassName = beanClassName.substring(index + 1);
		String previewConfiguratorClassName = findPreviewConfiguratorClassName(projectInfo, beanClassName);
		int index2 = previewConfiguratorClassName.lastIndexOf(".");
		String previewConfiguratorSimpleClassName = previewConfiguratorClassName.substring(index2 + 1);
		String template = new ClassloaderReader(true).readUTF8File(
				"org/daltenia/editor/resources/PageBean_PREV.java.template", true);
		template = template.replace("@package@", beanPackage + ".preview");
		template = template.replace("@beanClassName@", beanClassName);
		template = template.replace("@beanSimpleClassName@", beanSimpleClassName);
		template = template.replace("@previewConfiguratorClassName@", previewConfiguratorClassName);
		template = template.replace("@previewConfiguratorSimpleClassName@", previewConfiguratorSimpleClassName);
		String fileName = projectInfo.getJavasourcedirectory() + "/" + previewConfiguratorClassName.replace(".", "/")
				+ ".java";
		fileName = ValueManager.encodeIntoValidFileName(fileName, false);
		// An existing configurator is never overwritten; the caller gets an Error naming the file.
		if (FileManager.checkIfFileExists(fileName))
			throw new Error(
					"File already exists. The content was not be replaced - please remove before re-generating: "
							+ fileName);
		FileManager.ensureDirectoryForFileExists(fileName);
		FileManager.writeUTF8File(fileName, template, true);
		Logic.triggerSrcUpdateInEclipse(projectInfo);
		return fileName;
	}

	/**
	 * Creates the default style extension files of the project from templates
	 * (existing files are not overwritten)
	 */
	public static List<String> createStyleExtentions(ProjectInfo pi) {
		String[] templates = {
				"org/daltenia/editor/resources/styleextensions_defaultrisc_style.xml.template",
				"org/daltenia/editor/resources/styleextensions_defaultrisc_riscstyle.xml.template" };
		String[] targets = { pi.getPropertyfilesdirectory()
				+ "/eclntjsfserver/styleextensions/defaultrisc/style.xml",
				pi.getPropertyfilesdirectory()
						+ "/eclntjsfserver/styleextensions/defaultrisc/riscstyle.xml" };
		List<String> result = copyTemplates(templates, targets);
		triggerSrcUpdateInEclipse(pi);
		return result;
	}

	private static List<String> copyTemplates(String[] templates, String[] targets) {
		List<String> result = new ArrayList<>();
		// templates and targets are parallel arrays. Existing targets are skipped, per-file errors
		// are logged, and only files actually written are returned.
		for (int i = 0; i < templates.length; i++) {
			try {
				String template = ValueManager.encodeIntoValidFileName(templates[i], false);
				String target = ValueManager.encodeIntoValidFileName(targets[i], false);
				if (FileManager.checkIfFileExists(target) == false) {
					String content = new ClassloaderReader(true).readUTF8File(template, true);
					FileManager.ensureDirectoryForFileExists(target);
					FileManager.writeUTF8File(target, content, true);
					result.add(target);
				}
			} catch (Throwable t) {
				CLog.L.log(CLog.LL_INF, "Could not write file: " + t.toString());
			}
		}
		return result;
	}

	/**
	 * reads the session tracking mode from the system.xml
	 *
	 * @param projectInfo
	 * @return
	 */
	public static String readSessionTrackingValue(ProjectInfo projectInfo) {
		try {
			SimpleXMLElement system = Logic.readParsedSystemXml(projectInfo);
			SimpleXMLElement sm = system.getSubElement("sessionmanagement");
			// A missing element or "type" attribute, or any read failure, falls back to "URL".
			if (sm == null)
				return "URL";
			String s = sm.getValue("type");
			if (s == null)
				return "URL";
			return s;
		} catch (Throwable e) {
			return "URL";
		}
	}

	/**
	 * Update the session tracking mode information in web.xml and in system.xml of
	 * project
	 *
	 * @param projectInfo
	 * @param sessionTrackingMode
	 */
	public static void saveSessionTrackingMode(ProjectInfo projectInfo, String sessionTrackingMode) {
		if (sessionTrackingMode == null)
			throw new Error("Null value passed: but session tracking mode must be passed");
		// Only "COOKIE" and "URL" are accepted, the same values readSessionTrackingValue returns,
		// with "URL" as its default.
		if (!"COOKIE".equals(sessionTrackingMode) && !"URL".equals(sessionTrackingMode))
			throw new Error("Wrong value for sessionTrackingMode: " + sessionTrackingMode);
		SimpleXMLElement system = Logic.readParsedSystemXml(projectInfo);
		SimpleXMLElement sm = system.getSubElement("sessionmanagement");
		if (sm == null) {
			sm = new SimpleXMLElement("sessionmanagement");
			system.addSubElement(sm);
		}
		sm.setValue("type", sessionTrackingMode);
		String webXmlFileName = projectInfo.getWebcontentdirectory() + "/WEB-INF/web.xml";
		webXmlFileName = ValueManager.encodeIntoValidFileName(webXmlFileName, false);
		// web.xml is changed in memory before either file is written, so a web.xml without a live
		// tracking-mode tag throws and leaves both system.xml and web.xml unchanged.
		String webXml = updateWebXmlSessionTrackingMode(webXmlFileName, sessionTrackingMode);
		Logic.writeParsedSystemXml(projectInfo, system);
		FileManager.writeUTF8File(webXmlFileName, webXml, true);
	}

	/**
	 * Updates the value in web.xml
	 *
	 * @param webXmlFileName
	 * @param sessionTrackingMode
	 */
	private static String updateWebXmlSessionTrackingMode(String webXmlFileName, String sessionTrackingMode) {
		String webXml = FileManager.readUTF8File(webXmlFileName, true);
		int currentStartIndex = 0;
		int index1;
		int index2;
		while (true) {
			index1 = webXml.indexOf("<tracking-mode>", currentStartIndex);
			if (index1 < 0)
				throw new Error("Could not find \"<tracking-mode>\" in web.xml");
			index2 = webXml.indexOf("</tracking-mode>", index1);
			if (index2 < 0)
				throw new Error("Could not find \"</tracking-mode>\" in web.xml");
			// check if the tracking mode is in a comment
			int indexCommentBegin = webXml.lastIndexOf("<!--", index1);
			// No "<!--" before the tag means the tag cannot be inside a comment, so it is the one
			// to update.
			if (indexCommentBegin < 0)
				break;
			// If the last "-->" before the tag comes after the last "<!--", that comment is
			// already closed and the tag is live. Otherwise the tag is inside a comment, and the
			// search goes on past it.
			int indexCommentEnd = webXml.lastIndexOf("-->", index1);
			if (indexCommentEnd >= 0 && indexCommentEnd >= indexCommentBegin)
				break;
			currentStartIndex = index1 + "<tracking-mode>".length();
		}
		// Only the text between the first live "<tracking-mode>" and its closing tag is replaced;
		// any later tracking-mode entries stay as they were.
		webXml = webXml.substring(0, index1 + "<tracking-mode>".length()) + sessionTrackingMode
				+ webXml.substring(index2);
		return webXml;
	}

	public static class ResourceFileInfo {
		String m_name;
		String m_package;
		String m_relFilePath;

		public ResourceFileInfo(String name, String packageName, String relFilePath) {
			m_name = name;
			m_package = packageName;
			m_relFilePath = relFilePath;
		}

		public String getName() {
			return m_name;
		}

		public String getPackage() {
			return m_package;
		}

		public String getRelFilePath() {
			return m_relFilePath;
		}
	}

	/**
	 * returns the resource files of the project
	 *
	 * @param projectInfo
	 * @return
	 */
	public static List<ResourceFileInfo> findResourceFilesOfProject(ProjectInfo projectInfo) {
		String[] projectConfigDirs = { projectInfo.getWebcontentdirectory() + "eclntjsfserver/config/",
				projectInfo.getPropertyfilesdirectory() + "eclntjsfserver/config/", };
		List<ResourceFileInfo> result = new ArrayList<Logic.ResourceFileInfo>();
		ResourceManager resourceManager = ResourceManager.getInstanceViaFileSystem(projectConfigDirs);
		Map<String, String> resources = resourceManager.getResources();
		for (String key : resources.keySet()) {
			String pckg = resources.get(key);
			// Package "com.app.res" with key "texts" gives "com/app/res/texts.properties".
			String relFilePath = pckg.replace(".", "/") + "/" + key + ".properties";
			result.add(new ResourceFileInfo(key, pckg, relFilePath));
		}
		return result;
	}

	/**
	 * fills the default attribute name parts which mark an attribute as text
	 * (include) or as no text (ignore)
	 */
	static private void initializeTextAttributeIgnoreIncludeSets() {
		// its not a lbl attribute
		s_textAttributeIgnoreNames.add("image");
		s_textAttributeIgnoreNames.add("transform");
		s_textAttributeIgnoreNames.add("align");
		s_textAttributeIgnoreNames.add("foreground");
		s_textAttributeIgnoreNames.add("background");
		s_textAttributeIgnoreNames.add("alwaysshown");
		s_textAttributeIgnoreNames.add("width");
		s_textAttributeIgnoreNames.add("height");
		s_textAttributeIgnoreNames.add("ishtmltext");
		s_textAttributeIgnoreNames.add("keepimageattext");
		s_textAttributeIgnoreNames.add("position");
		// it is a lbl attribute
		s_textAttributeIncludeNames.add("text");
		s_textAttributeIncludeNames.add("tooltip");
		s_textAttributeIncludeNames.add("userhint");
		s_textAttributeIncludeNames.add("title");
		s_textAttributeIncludeNames.add("placeholder");
	}

	/**
	 * this function determines if a component attribute contains text which should
	 * be translated into a literal
	 *
	 * @param pi
	 * @param tagName
	 * @param attributeName
	 * @return
	 */
	public static boolean checkIfComponentAttributeContainsText(ProjectInfo pi, String tagName, String attributeName) {
		if (attributeName == null)
			return false;
		String avAttribute = ValueManager.toLowerCaseId(attributeName);
		// Names are matched as substrings of the lower-cased attribute, and any ignore match wins
		// over an include match. For example "textalign" contains "text" but also "align", so it
		// gives false.
		Set<String> ignoreNames = s_textAttributeIgnoreNames;
		Set<String> includeNames = s_textAttributeIncludeNames;
		// Project-specific names are merged into copies, so the static default sets are never
		// changed by a project.
		if (pi.getTextToLiteralIdInfo().getAttributeIgnore().size() > 0) {
			ignoreNames = new HashSet<String>(ignoreNames);
			ignoreNames.addAll(pi.getTextToLiteralIdInfo().getAttributeIgnore());
		}
		if (pi.getTextToLiteralIdInfo().getAttributeInclude().size() > 0) {
			includeNames = new HashSet<String>(includeNames);
			includeNames.addAll(pi.getTextToLiteralIdInfo().getAttributeInclude());
		}
		for (String name : ignoreNames)
			if (avAttribute.contains(name))
				return false;
		for (String name : includeNames)
			if (avAttribute.contains(name))
				return true;
		return false;
	}

	/**
	 * function to resolve a camel translated text into a literal id (for use in
	 * attribute texts of components)
	 *
	 * @param pi
	 * @param controlNode
	 * @param attributeValue
	 * @return
	 */
	public static String resolveLiteralIdFromText(ProjectInfo pi, Editor.ControlNode controlNode,
			Editor.AttributeValue attributeValue) {
		String prefix = resolveLiteraldIdPrefix(pi, controlNode, attributeValue);
		return prefix + camelCase(attributeValue.getValue());
	}

	private static String resolveLiteraldIdPrefix(ProjectInfo pi, Editor.ControlNode controlNode,
			Editor.AttributeValue attributeValue) {
		String result = null;
		// Checked in this order, so an attribute containing both "text" and "title" gets the text
		// prefix. For attribute "text" with value "Save file" and no project prefix, the literal
		// id is "lblSaveFile".
		if (attributeValue.getAttribute().contains("text")) {
			result = "lbl";
			if (pi.getTextToLiteralIdInfo().getTextPrefix() != null) {
				result = pi.getTextToLiteralIdInfo().getTextPrefix();
			}
		} else if (attributeValue.getAttribute().contains("title")) {
			result = "lbl";
			if (pi.getTextToLiteralIdInfo().getTitlePrefix() != null) {
				result = pi.getTextToLiteralIdInfo().getTitlePrefix();
			}
		} else if (attributeValue.getAttribute().contains("tooltip")) {
			result = "ttip";
			if (pi.getTextToLiteralIdInfo().getTooltipPrefix() != null) {
				result = pi.getTextToLiteralIdInfo().getTooltipPrefix();
			}
		} else {
			result = "txt";
			if (pi.getTextToLiteralIdInfo().getOtherPrefix() != null) {
				result = pi.getTextToLiteralIdInfo().getOtherPrefix();
			}
		}
		return result;
	}

	public static String camelCase(String value) {

		value = value.replace("-", " ");
		value = value.replace("_", " ");
		value = value.replace("/", " ");
		value = value.replace("(", " ");
		value = value.replace(")", " ");
		value = value.replace(".", " ");
		value = value.replace(",", " ");
		value = value.replace("!", " ");
		value = value.replace("?", " ");
		value = value.replace(":", " ");
		value = value.replace(";", " ");
		value = value.replace("'", " ");
		value = value.replace("\"", " ");
		value = value.replace("{", " ");
		value = value.replace("}", " ");
		value = value.replace("#", " ");
		// Collapses runs of spaces so that each word boundary is exactly one space before the
		// capitalising loop runs.
		while (value.contains("  "))
			value = value.replace("  ", " ");
		// ensure that string starts with a space
		value = " " + value.trim();
		if (value.length() == 1)
			return "";
		// Walks from the end so earlier indexes stay valid while each space is removed and the
		// character after it is passed through toUpperCaseId; the leading space added above makes
		// the first word go through the same step. With upper-casing letters, "save-file (now)"
		// becomes " save file now" and then "SaveFileNow".
		for (int i = value.length() - 1; i >= 0; i--) {
			char c = value.charAt(i);
			if (c == ' ')
				value = value.substring(0, i) + ValueManager.toUpperCaseId(value.substring(i + 1, i + 2))
						+ value.substring(i + 2);
		}
		return value;
	}

	/**
	 * Finds the full tool set directory of CaptainCasa
	 *
	 * @return
	 */
	public static String findToolsetDirectory() throws LogicException {
		ToolConfigXML tc = new ToolConfigXML();
		String toolsetDir = tc.getToolsetDir();
		// An explicitly configured tool set directory wins. Otherwise it is derived from the
		// editor's own path inside the tool set layout.
		if (toolsetDir != null)
			return ValueManager.encodeIntoValidDirectoryName(toolsetDir);
		try {
			String editorDir = WebResourceReader.getRealPath("");
			editorDir = ValueManager.encodeIntoValidDirectoryName(editorDir);
			int index = editorDir.indexOf("/server/tomcattools/webapps/editor/");
			if (index >= 0) {
				String result = editorDir.substring(0,index);
				if (FileManager.checkIfFileExists(result) == false)
					throw new LogicException(
						"Could not find toolset directory. You may explicitly define in toolset configuration.");
				return ValueManager.encodeIntoValidDirectoryName(result);
			}
		} catch (Throwable e) {
		}
		throw new LogicException(
				"Could not find toolset directory. You may explicitly define in toolset configuration.");
	}

	/**
	 * Reads the version of the project from the version.xml that is available
	 * via the project class loader
	 *
	 * @param pi
	 * @return
	 */
	public static String readProjectVersionByClassLoader(ProjectInfo pi) throws ExceptionCouldNotReadProjectVersion {
		try {
			ClassLoader cl = pi.getCurrentDesignTimeIndependentClassLoader();
			// Any failure, including an empty version.xml, is logged and rethrown as
			// ExceptionCouldNotReadProjectVersion.
			String versionXml = new ClassloaderReader(cl).readUTF8File("/org/daltenia/jsfserver/version.xml", false);
			if (ValueManager.isEmpty(versionXml))
				throw new ExceptionCouldNotReadProjectVersion(
						"Could not read /org/daltenia/jsfserver/version.xml in project class loader");
			String version = VersionXml.getVersion(versionXml);
			return version;
		} catch (Throwable t) {
			CLog.L.log(CLog.LL_ERR, "Problem reading project version via project classloader", t);
			throw new ExceptionCouldNotReadProjectVersion(t);
		}
	}

	public static class ExceptionCouldNotReadProjectVersion extends Exception {
		public ExceptionCouldNotReadProjectVersion(String message) {
			super(message);
		}

		public ExceptionCouldNotReadProjectVersion(Throwable cause) {
			super(cause);
		}
	}

	public static List<String> readAvailableFunctionTreeNames(ProjectInfo projectInfo) {
		String dir = projectInfo.getWebcontentdirectory() + "/eclntjsfserver/config/ccworkplace/functiontrees/";
		// Projects with ccda_metadata.xml keep their function trees below the generated resource
		// directory instead of the web content config directory.
		if (Logic.checkIfRapidAppIsActive(projectInfo))
			dir = projectInfo.getBcigenResourceDirectory() + "/ccworkplace/functiontrees/";
		dir = ValueManager.encodeIntoValidDirectoryName(dir);
		List<File> fs = FileManager.getFilesOfDirectory(dir);
		List<String> result = new ArrayList<String>();
		for (File f : fs) {
			// The ".xml" suffix is dropped and the names are returned sorted.
			if (f.getName().endsWith(".xml"))
				result.add(f.getName().substring(0, f.getName().length() - 4));
		}
		Collections.sort(result);
		return result;
	}

	public static String findFileNameForFunctionTree(ProjectInfo projectInfo, String fctTreeName) {
		String dir = projectInfo.getWebcontentdirectory() + "/eclntjsfserver/config/ccworkplace/functiontrees/";
		if (Logic.checkIfRapidAppIsActive(projectInfo))
			dir = projectInfo.getBcigenResourceDirectory() + "/ccworkplace/functiontrees/";
		dir = ValueManager.encodeIntoValidDirectoryName(dir);
		return dir + fctTreeName + ".xml";
	}

	public static boolean checkIfFunctionTreeExists(ProjectInfo projectInfo, String name) {
		String fileName = findFileNameForFunctionTree(projectInfo, name);
		return FileManager.checkIfFileExists(fileName);
	}

	public static void createEmptyFunctionTree(ProjectInfo projectInfo, String name) {
		String fileName = findFileNameForFunctionTree(projectInfo, name);
		// The new tree has a root node with a single "Top item" child.
		WorkplaceFunctionTreeInfoNode info = new WorkplaceFunctionTreeInfoNode();
		WorkplaceFunctionTreeInfoNode top = new WorkplaceFunctionTreeInfoNode();
		top.setText("Top item");
		info.getSubNodes().add(top);
		String xml = JAXBUtil.marshalSimpleObject(info);
		FileManager.ensureDirectoryForFileExists(fileName);
		FileManager.writeUTF8File(fileName, xml, true);
	}

	public static boolean checkIfRapidAppIsActive(ProjectInfo projectInfo) {
		String fileName = projectInfo.getPropertyfilesdirectory() + "/ccda_metadata.xml";
		fileName = ValueManager.encodeIntoValidFileName(fileName, false);
		return FileManager.checkIfFileExists(fileName);
	}

	/**
	 * Returns resolver page bean classes, which are available from tools
	 *
	 * @param projectInfo
	 * @return
	 */
	public static IResolvePageBeanIds getResolverPageBeanIds(ProjectInfo projectInfo) {
		ResolverPageBeanId result = new ResolverPageBeanId();
		try {
			List<ToolInfo> tools = Logic.readToolInfos();
			for (ToolInfo toolInfo : tools) {
				for (ToolResolverPageBeanId toolResolver : toolInfo.getToolResolverPageBeanIds()) {
					String className = null;
					// Each resolver is guarded on its own, so one class that fails to load or
					// construct does not block the others.
					try {
						className = toolResolver.getClassName();
						CLog.L.log(CLog.LL_INF, "Picking pageb bean id resolver: " + className);

						Class resolverClass = CCClassResolver.resolveClass(className, ENUMCallerType.TOOLS);
						IResolvePageBeanIds resolver = createResolverPageBeanIdsInstance(resolverClass, projectInfo);
						if (resolver != null)
							result.addPageBeanResolver(resolver);
					} catch (Throwable t) {
						CLog.L.log(CLog.LL_INF,
								"Problem occurred when registering page bean resolver: " + className, t);
					}
				}
			}
		} catch (Throwable t) {
			CLog.L.log(CLog.LL_ERR, "Problem occurred when registering page bean resolvers", t);
		}
		return result;
	}

	private static IResolvePageBeanIds createResolverPageBeanIdsInstance(Class resolverClass,
			ProjectInfo projectInfo) {
		try {
			// A constructor taking ProjectInfo is preferred; a no-argument constructor is the
			// fallback, and an Error is thrown if neither works.
			Constructor c = resolverClass.getConstructor(ProjectInfo.class);
			return (IResolvePageBeanIds) c.newInstance(projectInfo);
		} catch (Throwable t) {
			try {
				Constructor c = resolverClass.getConstructor();
				return (IResolvePageBeanIds) c.newInstance();
			} catch (Throwable e) {
				throw new Error("Could not resolve IResolvePageBeanIds-instsance of class: " + resolverClass);
			}
		}
	}

	/**
	 * Returns resource bundle infos for all resources in a project
	 *
	 * @param projectInfo
	 * @return
	 */
	public static List<ResourceInfo> findAllPotencialResources(ProjectInfo projectInfo) {
		List<ResourceInfo> result = new ArrayList<>();
		try {
			String resDir = projectInfo.getPropertyfilesdirectory();
			addAllPotencialResources(resDir, "", result);
		} catch (Throwable e) {

		}
		Collections.sort(result);
		return result;
	}

	private static void addAllPotencialResources(String baseDir, String relDir, List<ResourceInfo> result) {
		String dir = ValueManager.encodeIntoValidDirectoryName(baseDir + "/" + relDir);
		List<File> files = FileManager.getFilesOfDirectory(dir);
		for (File file : files) {
			// Files directly in the base directory are skipped because they have no package. Names
			// containing "_" are skipped as well. For "com/app/res/texts.properties" the entry is
			// package "com.app.res", name "texts".
			if (ValueManager.isNotEmpty(relDir) && file.getName().endsWith(".properties")
					&& file.getName().contains("_") == false) {
				ResourceInfo ari = new ResourceInfo(relDir.replace("/", "."),
						file.getName().substring(0, file.getName().length() - ".properties".length()));
				result.add(ari);
			}
		}
		List<File> subDirs = FileManager.getDirectoriesOfDirectory(dir);
		for (File subDir : subDirs) {
			String newRelDir = relDir;
			if (newRelDir.length() > 0)
				newRelDir = newRelDir + "/";
			newRelDir = newRelDir + subDir.getName();
			addAllPotencialResources(baseDir, newRelDir, result);
		}
	}

}
