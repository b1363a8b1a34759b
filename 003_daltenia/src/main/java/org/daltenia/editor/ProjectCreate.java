/*
 * Backs a project-creation screen. It collects a project root directory, context root, deploy
 * directory, host/port and layout options, then writes a new project tree from classpath
 * templates. The constructor derives a default deploy location and host/port from where the
 * running web application is installed. Picking a folder in the file field derives the context
 * root from that folder's last path segment. onCreateProject checks the deploy location, then
 * createProjectFiles chooses between a fresh creation, registering an existing project, or asking
 * the user whether to import; createProjectFilesExecute5 does the writing. A runnable handed to
 * prepare runs after success, including after a confirmed import.
 */
package org.daltenia.editor;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletRequest;

import org.daltenia.ccaddons.pbc.CCServerFileField;
import org.daltenia.ccee.simplexml.SimpleXML;
import org.daltenia.ccee.simplexml.SimpleXMLElement;
import org.daltenia.jsfserver.defaultscreens.OKPopup;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.jsfserver.elements.events.BaseActionEventFlush;
import org.daltenia.jsfserver.managedbean.DefaultDispatchedBean;
import org.daltenia.jsfserver.managedbean.IDispatcher;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.jsfserver.util.VersionXml;
import org.daltenia.jsfserver.util.WebResourceReader;
import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.file.ZipUtil;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * Keeps the form values between requests. Most accessors are bound directly from the page, and
 * files are written only from onCreateProject or from the YES branch of the import popup.
 */
public class ProjectCreate extends DefaultDispatchedBean implements Serializable {

  String m_installationDirectory; // this is the base directory where the
  // installation is located

  String m_webappaddonsDirectory;

  String m_webappaddonsui5Directory;

  String m_projectDirectory;

  CCServerFileField m_projectDirectoryFileField = new CCServerFileField();

  /**
   * Explicit deploy directory typed by the user. Null or blank makes getDeployDirectory fall back
   * to m_deployDirecrtoryDefaultBase plus the context root.
   */
  String mm_deployDirectory;

  /**
   * Set only by determineInstallationDirectory; the parent folder that the default deploy
   * directory is built under.
   */
  String m_deployDirecrtoryDefaultBase;

  /**
   * Filled from the last segment of the project directory by processDirectoryChange, and used as
   * the name of the file <config projects dir>/<contextRoot>.xml.
   */
  String m_contextRoot; // this is the name of the war

  String m_docu;

  /**
   * Initial value only; determineInstallationDirectory overwrites it, and only its fallback branch
   * takes the port from the current request.
   */
  String m_webhostport = "localhost:50000";

  boolean m_useHotDeployment = true;

  /**
   * A value of 4 makes createProjectFilesExecute throw an Error; every other value is built with
   * the structure-5 layout.
   */
  int m_projectStructure = 5;

  /**
   * Compact mode skips copying the add-on resources into the project and points the classpath and
   * .ccproject at the installation's webappaddons directory instead.
   */
  boolean m_project5Compact = false;

  /**
   * When true, the full .ccproject lives in the project directory and the config projects
   * directory gets only a small pointer file. When false, the full file goes into the config
   * projects directory.
   */
  boolean m_projectFileInProjectDirectory = true;

  boolean m_uitechUI5 = false;

  /**
   * Set through prepare and run after a successful creation or after a confirmed import; null
   * means nothing runs.
   */
  Runnable m_runnableSuccess = null;

  /**
   * determineInstallationDirectory has to run here, before any page reads the deploy directory,
   * because getDeployDirectory concatenates the default base it sets.
   */
  public ProjectCreate(IDispatcher dispatcher) {
    super(dispatcher);
    m_isRisc = HttpSessionAccess.checkIfCurrentClientTypeIsRisc(HttpSessionAccess.getCurrentRequest());
    m_docu = new ClassloaderReader().readUTF8File("org/daltenia/editor/resources/ProjectCreate.txt", true);
    determineInstallationDirectory();
    // Keeps m_projectDirectory and the derived context root in step with the picked folder. A
    // cleared selection sets the directory to null and leaves the previous context root in place,
    // because processDirectoryChange then fails on null and swallows the error.
    m_projectDirectoryFileField.prepare(null, true, new CCServerFileField.IListener() {
      public void reactOnFileSelection(File f) {
        if (f == null) {
          m_projectDirectory = null;
        } else {
          m_projectDirectory = f.getAbsolutePath();
        }
        processDirectoryChange();
      }
    });
    m_projectDirectoryFileField.setFieldBgpaint("mandatory()");
    m_projectDirectoryFileField.setLabelText("Project root directory");
  }

  public void prepare(Runnable success) {
    m_runnableSuccess = success;
  }

  public CCServerFileField getProjectDirectoryFileField() {
    return m_projectDirectoryFileField;
  }

  public int getProjectStructure() {
    return m_projectStructure;
  }

  public void setProjectStructure(int projectStructure) {
    m_projectStructure = projectStructure;
  }

  public boolean isProject5Compact() {
    return m_project5Compact;
  }

  public void setProject5Compact(boolean project5Compact) {
    m_project5Compact = project5Compact;
  }

  public boolean isProject5CompactVisible() {
    if (m_projectStructure == 5)
      return true;
    return false;
  }

  public boolean getProjectFileInProjectDirectory() {
    return m_projectFileInProjectDirectory;
  }

  public void setProjectFileInProjectDirectory(boolean projectFileInProjectDirectory) {
    m_projectFileInProjectDirectory = projectFileInProjectDirectory;
  }

  public void setWebappaddonsDirectory(String value) {
    m_webappaddonsDirectory = value;
  }

  public String getWebappaddonsDirectory() {
    return m_webappaddonsDirectory;
  }

  public boolean getUitechUI5() {
    return m_uitechUI5;
  }

  public void setUitechUI5(boolean uitechUI5) {
    m_uitechUI5 = uitechUI5;
  }

  public void setDeployDirectory(String value) {
    mm_deployDirectory = value;
  }

  /**
   * Example: with no explicit value, a default base of /srv/tomcat/webapps and context root myapp,
   * the result is /srv/tomcat/webapps/myapp. A whitespace-only value counts as empty. Until a
   * context root exists, a readable placeholder text is returned instead of a path.
   */
  public String getDeployDirectory() {
    if (mm_deployDirectory == null || mm_deployDirectory.trim().length() == 0) {
      if (m_contextRoot != null) {
        return m_deployDirecrtoryDefaultBase + "/" + m_contextRoot;
      } else {
        return "...project name not yet defined...";
      }
    } else {
      return mm_deployDirectory;
    }
  }

  public void setContextRoot(String value) {
    m_contextRoot = value;
  }

  public String getContextRoot() {
    return m_contextRoot;
  }

  public void setWebhostport(String value) {
    m_webhostport = value;
  }

  public String getWebhostport() {
    return m_webhostport;
  }

  public boolean getUseHotDeployment() {
    return m_useHotDeployment;
  }

  public void setUseHotDeployment(boolean useHotDeployment) {
    m_useHotDeployment = useHotDeployment;
  }

  public String getDocu() {
    return m_docu;
  }

  /**
   * Only BaseActionEventFlush events re-derive the context root; any other action event does
   * nothing.
   */
  public void onProjectDirectoryAction(ActionEvent event) {
    if (event instanceof BaseActionEventFlush) {
      processDirectoryChange();
    }
  }

  public void onContextRootAction(ActionEvent event) {
    if (event instanceof BaseActionEventFlush) {
    }
  }

  /**
   * Converts backslashes, then takes the text after the last slash as the context root, so
   * C:\work\myapp gives myapp. A trailing slash, as in /work/myapp/, yields an empty context root.
   * A null directory throws inside the try and leaves m_contextRoot unchanged.
   */
  private void processDirectoryChange() {
    try {
      String pd = m_projectDirectory.replace('\\', '/');
      int lastSlash = pd.lastIndexOf('/');
      m_contextRoot = pd.substring(lastSlash + 1);
    } catch (Throwable t) {

    }
  }

  /**
   * Failures inside the sub-directory check itself, such as a null project directory, are ignored.
   * Creation then goes ahead, and createProjectFiles reports the missing parameters through the
   * catch below.
   */
  public void onCreateProject(ActionEvent ae) {
    // check that the deploy directory is not a sub-directory of the
    // project directory
    try {
      File projectDirectory = new File(m_projectDirectory);
      File deployDirectory = new File(getDeployDirectory());
      String pdStr = projectDirectory.getAbsolutePath();
      String ddStr = deployDirectory.getAbsolutePath();
      // Example: project /work/app with deploy /work/app/out stops creation, because the deploy
      // path starts with /work/app plus a separator. Deploy /work/application passes, because the
      // appended separator prevents a plain prefix match.
      if (ddStr.startsWith(pdStr + File.separator) && !ddStr.equals(pdStr)) {
        Statusbar.outputAlert("The deployment directory must not be a sub-directory of the project directory");
        return;
      }
    } catch (Throwable t) {

    }
    try {
      boolean success = createProjectFiles();
      // false means the import question is still pending, so no success message is shown here; the
      // popup's YES handler runs the callback itself.
      if (success) {
        Statusbar.outputSuccess("Project created successfully");
        if (m_runnableSuccess != null) {
          m_runnableSuccess.run();
        }
      }
    } catch (Throwable t) {
      Statusbar.outputAlert("Error when creating the project: " + t.toString());
      CLog.L.log(CLog.LL_ERR, "Error when creating the project: ", t);
    }

  }

  /**
   * Read once from the current request in the constructor; it decides which of the two rendering
   * getters returns true.
   */
  private boolean m_isRisc = false;

  public boolean getNotRenderedWithRISC() {
    return !m_isRisc;
  }

  public boolean getRenderedWithRISC() {
    return m_isRisc;
  }

  /**
   * Derives every default path from the real path of the running web application. Two installation
   * layouts are recognised by a known path fragment. For those, the installation directory is the
   * text before the fragment and the default deploy base is its server/tomcat/webapps folder.
   * Otherwise the webapps folder is taken as two levels above webappaddons, and the port comes
   * from the current request.
   */
  private void determineInstallationDirectory() {
    String webAppDir = WebResourceReader.getRealPath("");
    webAppDir = webAppDir.replace('\\', '/');
    // Stripped so the appended /webappaddons carries exactly one slash.
    if (webAppDir.endsWith("/")) {
      webAppDir = webAppDir.substring(0, webAppDir.length() - 1);
    }
    m_webappaddonsDirectory = webAppDir + "/webappaddons";
    m_webappaddonsui5Directory = webAppDir + "/webappaddonsui5";
    int toolIndex = m_webappaddonsDirectory.indexOf("/tools/embeddedserver/webapps/editor");
    if (toolIndex < 0) {
      // try the tomcat tools
      toolIndex = m_webappaddonsDirectory.indexOf("/server/tomcattools/webapps/editor");
      if (toolIndex < 0) {
        // determine the default webapps directory - as this is not available,
        // we just look for the directory of the editor (setting it back by 2
        // directories)
        try {
          // Example: /srv/tomcat/webapps/editor/webappaddons. The first lastIndexOf finds the
          // slash before webappaddons and the second the slash before editor, giving
          // /srv/tomcat/webapps.
          int index = m_webappaddonsDirectory.lastIndexOf('/');
          index = m_webappaddonsDirectory.lastIndexOf('/', index - 1);
          m_deployDirecrtoryDefaultBase = m_webappaddonsDirectory.substring(0, index);

          Object request = FacesContext.getCurrentInstance().getExternalContext().getRequest();
          if (request instanceof HttpServletRequest) {
            int port = ((HttpServletRequest) request).getServerPort();
            m_webhostport = "localhost:" + port;
          }

        } catch (Throwable t) {
          // Reached on any failure above, such as no current FacesContext, or a path with fewer
          // than two slashes that makes substring throw; fixed defaults are used then.
          m_deployDirecrtoryDefaultBase = "C:/bmu_jtc/EnterpriseClient/server/tomcat/webapps";
          m_webhostport = "localhost:50000";
        }
      } else {
        m_installationDirectory = m_webappaddonsDirectory.substring(0, toolIndex);
        m_deployDirecrtoryDefaultBase = m_installationDirectory + "/server/tomcat/webapps";
        m_webhostport = "localhost:50000";
      }
    } else {
      m_installationDirectory = m_webappaddonsDirectory.substring(0, toolIndex);
      m_deployDirecrtoryDefaultBase = m_installationDirectory + "/server/tomcat/webapps";
      m_webhostport = "localhost:50000";
    }
  }

  /**
   * Has three outcomes. If nothing exists yet, everything is created with overwriting and true is
   * returned. If a .ccproject already sits in the project directory, only the pointer file is
   * written and true is returned. Otherwise, when web.xml or a config entry exists, a YES/NO popup
   * is shown and false is returned; the import then happens later in reactOnYes without
   * overwriting.
   */
  private boolean createProjectFiles() throws Exception {
    if (m_projectDirectory == null || m_contextRoot == null || m_webappaddonsDirectory == null)
      throw new Exception("All parameters need to be specified for creating the project.");

    /**
     * check if anything is existing already
     */
    boolean projectAlreadyExists = FileManager.checkIfFileExists(m_projectDirectory + "/.ccproject")
        || FileManager.checkIfFileExists(m_projectDirectory + "/webcontent/WEB-INF/web.xml")
        || FileManager.checkIfFileExists(canonic(Logic.getConfigProjectsDirectory() + m_contextRoot + ".xml"));

    /**
     * if there is no project yet, proceed
     */
    if (!projectAlreadyExists) {
      createProjectFilesExecute(true);
      return true;
    }

    /**
     * if the project directory already contains a .ccproject file, only the
     * pointer to the project directory is written - the existing project is
     * not touched
     */
    if (FileManager.checkIfFileExists(m_projectDirectory + "/.ccproject")) {
      // store the pointer from the project to the original project directory
      String xml = "<project projectdirectory=\"" + m_projectDirectory + "\" projectfilestoredinprojectdirectory=\"true\"></project>";
      // The pointer file names the project directory and flags that the full project file is
      // stored there.
      FileManager.ensureDirectoryForFileExists(canonic(Logic.getConfigProjectsDirectory() + m_contextRoot + ".xml"));
      FileManager.writeUTF8File(canonic(Logic.getConfigProjectsDirectory() + m_contextRoot + ".xml"), xml, true);
      OKPopup.createInstance("Project already exists", "The project already exists."
          + "All projects settings of the existing projects were taken over. No change to the existing project was made.");
      return true;
    }

    /**
     * ask before writing and take over the settings of the other project files
     */
    YESNOPopup.createInstance("Project already exists", "The project already exists. Press YES for importing the project. "
        + "The project will be updated, no application files will be changed. -Press NO in order to cancel.",
        new YESNOPopup.IYesNoListener() {
          public void reactOnNo() {
          }

          public void reactOnYes() {
            try {
              // false skips every block guarded by overwriteCCFiles, so existing application files
              // stay as they are.
              createProjectFilesExecute(false);
              if (m_runnableSuccess != null) {
                m_runnableSuccess.run();
              }
            } catch (Throwable t) {
              // Failures on this path are only logged; no status message reaches the user.
              CLog.L.log(CLog.LL_WAR, "Problem during creation of project", t);
            }
          }
        });
    return false;
  }

  /**
   * Steps guarded by overwriteCCFiles are skipped on import: Eclipse files, the dispatcher bean,
   * workplace configs, faces-config, web.xml, the ANT build, session defaults and system.xml. The
   * directories, the add-on copy, the UI5 unzip, the .ccproject and the hot deployment file are
   * written in both modes.
   */
  private void createProjectFilesExecute5(boolean overwriteCCFiles) throws Exception {
    /**
     * create directories
     */
    FileManager.mkdir(m_projectDirectory);
    FileManager.mkdir(m_projectDirectory + "/build");
    FileManager.mkdir(m_projectDirectory + "/src");
    if (overwriteCCFiles) {
      FileManager.mkdir(m_projectDirectory + "/src/managedbeans");
    }
    FileManager.mkdir(m_projectDirectory + "/.settings");
    FileManager.mkdir(m_projectDirectory + "/webcontent");
    FileManager.mkdir(m_projectDirectory + "/webcontent/eclntjsfserver");
    FileManager.mkdir(m_projectDirectory + "/webcontent/eclntjsfserver/config");
    FileManager.mkdir(m_projectDirectory + "/webcontent/eclntjsfserver/config/macros");
    FileManager.mkdir(m_projectDirectory + "/webcontent/eclntjsfserver/styles");
    FileManager.mkdir(m_projectDirectory + "/webcontent/images");
    FileManager.mkdir(m_projectDirectory + "/webcontent/WEB-INF");
    FileManager.mkdir(m_projectDirectory + "/webcontent/WEB-INF/lib");
    FileManager.mkdir(m_projectDirectory + "/webcontent/META-INF");
    FileManager.mkdir(m_projectDirectory + "/webcontentbuild");
    FileManager.mkdir(m_projectDirectory + "/webcontentbuild/WEB-INF");
    FileManager.mkdir(m_projectDirectory + "/webcontentbuild/WEB-INF/classes");
    // Non-compact projects carry their own copy of the add-on resources under webcontentcc; the
    // .ccproject later refers to it as ${project}/webcontentcc.
    if (!m_project5Compact) {
      FileManager.mkdir(m_projectDirectory + "/webcontentcc");

      FileManager.copyDirectory(m_webappaddonsDirectory, m_projectDirectory + "/webcontentcc", null, true);

      if (m_uitechUI5) {
        String ui5Directory = m_projectDirectory + "/webcontentui5";
        FileManager.mkdir(ui5Directory);

        // A missing or unreadable UI5 archive is reported in the status bar but does not stop
        // project creation.
        try {
          String zipFileName = m_webappaddonsui5Directory + "/eclntui5.zip";
          FileInputStream fis = new FileInputStream(zipFileName);
          CLog.L.log(CLog.LL_INF, "Unzipping: " + zipFileName + " to " + ui5Directory);
          new ZipUtil().unZipIt(fis, ui5Directory, new ZipUtil.IListener() {
            public void updateStatusProblem(String s) {
              CLog.L.log(CLog.LL_INF, "Problem: " + s);
            }

            public void updateDetail(String s, double progress) {
              CLog.L.log(CLog.LL_INF, "Detail: " + s);
            }
          });
        } catch (Throwable t) {
          CLog.L.log(CLog.LL_ERR, "Proboem when unzipping ui5 resources");
          Statusbar.outputError(t.toString());
        }
      }

    }

    /**
     * .project
     */
    if (overwriteCCFiles) {
      String xml = new ClassloaderReader().readUTF8File("org/daltenia/editor/resources/projecttemplate.project", true);
      // Example: context root myapp gives the project name ec_myapp in .project.
      xml = xml.replace("@@projectname@@", "ec_" + m_contextRoot);
      FileManager.writeUTF8File(m_projectDirectory + "/.project", xml, true);
    }

    /**
     * .classpath
     */
    if (overwriteCCFiles) {
      String classpathFileName = null;
      // VersionXml.checkIfJakarta() picks between the two classpath templates.
      if (!VersionXml.checkIfJakarta()) {
        classpathFileName = "org/daltenia/editor/resources/projecttemplate5.classpath";
      } else {
        classpathFileName = "org/daltenia/editor/resources/projecttemplate5_jakarta.classpath";
      }
      String xml = new ClassloaderReader().readUTF8File(classpathFileName, true);
      if (m_project5Compact) {
        // In compact mode the library entries point at the installation's WEB-INF/lib, because no
        // project-local webcontentcc copy is made.
        xml = xml.replace("webcontentcc/WEB-INF/lib/", m_webappaddonsDirectory + "/WEB-INF/lib/");
      }
      FileManager.writeUTF8File(m_projectDirectory + "/.classpath", xml, true);
    }

    /**
     * Eclipse compiler settings
     */
    if (overwriteCCFiles) {
      String compilersettings = new ClassloaderReader().readUTF8File("org/daltenia/editor/resources/projecttemplate_org.eclipse.jdt.core.prefs", true);
      FileManager.writeUTF8File(m_projectDirectory + "/.settings/org.eclipse.jdt.core.prefs", compilersettings, true);
    }

    /**
     * Dispatcher managed bean
     */
    if (overwriteCCFiles) {
      String dispatcherJava = new ClassloaderReader().readUTF8File("org/daltenia/editor/resources/projecttemplatedispatcherclass.txt", true);
      FileManager.writeUTF8File(m_projectDirectory + "/src/managedbeans/Dispatcher.java", dispatcherJava, true);

      /**
       * copy some special settings
       */
      copyProjectTemplateResource("/webcontent/eclntjsfserver/config/ccworkplace/functiontrees/default.xml");
      copyProjectTemplateResource("/webcontent/eclntjsfserver/config/ccworkplace/functiontrees/functions1.xml");
      copyProjectTemplateResource("/webcontent/eclntjsfserver/config/ccworkplace/functiontrees/functions2.xml");
      copyProjectTemplateResource("/webcontent/eclntjsfserver/config/ccworkplace/functiontrees/functions3.xml");
      copyProjectTemplateResource("/webcontent/eclntjsfserver/config/ccworkplace/perspectives/default.xml");
      copyProjectTemplateResource("/webcontent/eclntjsfserver/config/ccworkplace/userinfo/undefined.xml");
    }

    /**
     * .ccproject
     */
    String projectXml = new ClassloaderReader().readUTF8File("org/daltenia/editor/resources/projecttemplate5.xml", true);

    // project directory
    if (!m_projectFileInProjectDirectory) {
      // The attribute is emitted only when the .ccproject is stored outside the project directory;
      // otherwise the placeholder is removed.
      projectXml = projectXml.replace("@@projectdirectory@@", "projectdirectory=\"" + m_projectDirectory + "\"");
    } else {
      projectXml = projectXml.replace("@@projectdirectory@@", "");
    }

    // deploy directory
    if (mm_deployDirectory == null) {
      // Only null keeps the ${deploytomcatwebappsdir} placeholder. Any set value, even a blank
      // one, is resolved through getDeployDirectory, so a blank value becomes the concrete default
      // path.
      projectXml = projectXml.replace("@@webcontentdeploydirectory@@", "${deploytomcatwebappsdir}/" + m_contextRoot);
    } else {
      projectXml = projectXml.replace("@@webcontentdeploydirectory@@", getDeployDirectory());
    }

    // context root
    projectXml = projectXml.replace("@@contextRoot@@", m_contextRoot);

    // web host port
    projectXml = projectXml.replace("@@webhostport@@", m_webhostport);

    // add-ons directory
    if (!m_project5Compact) {
      // Fills the add-ons placeholder with either the project-local copy or the installation
      // directory, matching where the resources were placed above.
      projectXml = projectXml.replace("${webappaddons}", "${project}/webcontentcc");
    } else {
      projectXml = projectXml.replace("${webappaddons}", m_webappaddonsDirectory);
    }

    // ui5 support
    if (m_uitechUI5) {
      if (!m_project5Compact) {
        // The begin marker becomes a comment close and the end marker a comment open, which
        // changes which part of the template is commented out so the UI5 section takes effect.
        projectXml = projectXml.replace("${webappui5_begin}", "-->");
        projectXml = projectXml.replace("${webappui5_end}", "<!--");
        projectXml = projectXml.replace("${webappaddonsui5}", "${project}/webcontentui5");
      } else {
        // In compact mode no webcontentui5 folder is created, so the markers stay untouched and
        // only a warning is shown.
        Statusbar.outputWarning("UI5 resources need to be explicitly unzipped into the runtime directory!");
      }
    }

    // hot deployment
    if (m_useHotDeployment) {
      // The wildcard name enables hot deployment for every package.
      projectXml = projectXml.replace("${hotdeploymentpackages}", "<hotdeploymentpackage name=\"*\"/>");
    } else {
      projectXml = projectXml.replace("${hotdeploymentpackages}", "");
    }

    // parse ccproject and re-generate xml
    SimpleXMLElement projectXmlElement = SimpleXML.parseXML(projectXml);
    // The file is stored in the form that SimpleXML regenerates after parsing, not as the raw
    // template text after replacement.
    projectXml = SimpleXML.createXML(projectXmlElement);

    // save file at proper place
    FileManager.ensureDirectoryForFileExists(canonic(Logic.getConfigProjectsDirectory() + m_contextRoot + ".xml"));
    // Both branches write <contextRoot>.xml into the config projects directory, holding either the
    // full project or the pointer. The existence check in createProjectFiles looks for this file.
    if (!m_projectFileInProjectDirectory) {
      FileManager.writeUTF8File(canonic(Logic.getConfigProjectsDirectory() + m_contextRoot + ".xml"), projectXml, true);
    } else {
      FileManager.writeUTF8File(m_projectDirectory + "/.ccproject", projectXml, true);

      // store the pointer from the project to the original project directory
      String xml = "<project projectdirectory=\"" + m_projectDirectory + "\" projectfilestoredinprojectdirectory=\"true\"></project>";
      FileManager.writeUTF8File(canonic(Logic.getConfigProjectsDirectory() + m_contextRoot + ".xml"), xml, true);
    }

    /**
     * create deploy directory (if not existing)
     */
    FileManager.mkdir(getDeployDirectory());

    String webappaddonsDir = m_projectDirectory + "/webcontentcc";
    if (m_project5Compact) {
      webappaddonsDir = m_webappaddonsDirectory;
    }

    /**
     * create faces-config.xml and web.xml
     */
    if (overwriteCCFiles) {
      String xml = Logic.readTemplateFile("org/daltenia/editor/resources/projecttemplatefaces-config.xml");
      FileManager.writeUTF8File(m_projectDirectory + "/webcontent/WEB-INF/faces-config.xml", xml, true);

      xml = Logic.readTemplateFile("org/daltenia/editor/resources/projecttemplateweb.xml");
      FileManager.writeUTF8File(m_projectDirectory + "/webcontent/WEB-INF/web.xml", xml, true);
    }

    /**
     * Create hot deployment settings if indicated by project settings
     */
    if (m_useHotDeployment) {
      // The dummy file name only serves to make ensureDirectoryForFileExists create the classes
      // folder.
      FileManager.ensureDirectoryForFileExists(m_projectDirectory + "/webcontentbuild/eclnthotdeploy/classes/dummy");

      String hotdeploymentxml = Logic.readTemplateFile("/eclntjsfserver/config/hotdeploy.xml_template");
      FileManager.writeUTF8File(m_projectDirectory + "/webcontent/eclntjsfserver/config/hotdeploy.xml", hotdeploymentxml, true);
    }

    /**
     * Create ANT build file
     */
    if (overwriteCCFiles) {
      FileManager.ensureDirectoryForFileExists(m_projectDirectory + "/build/build_war.xml");
      String xml = Logic.readTemplateFile("org/daltenia/editor/resources/antbuildtemplate.xml");
      // Here the context root is used without a prefix, unlike the ec_ name in .project.
      xml = xml.replace("@@projectname@@", m_contextRoot);
      FileManager.writeUTF8File(m_projectDirectory + "/build/build_war.xml", xml, true);
    }

    /**
     * Create sessiondefaults.xml and system.xml
     */
    if (overwriteCCFiles) {
      FileManager.ensureDirectoryForFileExists(m_projectDirectory + "/webcontent/eclntjsfserver/config/sessiondefaults.xml");
      String xml = Logic.readTemplateFile("org/daltenia/editor/resources/projecttemplatesessiondefaults.xml");
      FileManager.writeUTF8File(m_projectDirectory + "/webcontent/eclntjsfserver/config/sessiondefaults.xml", xml, true);

      FileManager.ensureDirectoryForFileExists(m_projectDirectory + "/webcontent/eclntjsfserver/config/system.xml");
      String systemXml = Logic.readTemplateFile("org/daltenia/editor/resources/projecttemplatesystem.xml");
      FileManager.writeUTF8File(m_projectDirectory + "/webcontent/eclntjsfserver/config/system.xml", systemXml, true);
    }

  }

  /**
   * Structure 4 is rejected with an Error; onCreateProject's Throwable catch turns it into a
   * status alert, while the import path only logs it. Every other value builds the structure-5
   * layout.
   */
  private void createProjectFilesExecute(boolean overwriteCCFiles) throws Exception {
    if (m_projectStructure == 4) {
      throw new Error("This project structure is not supported anymore.");
    }

    createProjectFilesExecute5(overwriteCCFiles);

  }

  private void copyProjectTemplateResource(String nameWS) {
    // nameWS starts with a slash and maps the same relative path from the resource tree into the
    // project. "/webcontent/x.xml" is read from
    // "org/daltenia/editor/resources/projectcreate/webcontent/x.xml".
    String content = new ClassloaderReader().readUTF8File("org/daltenia/editor/resources/projectcreate" + nameWS, true);
    // Parent folders such as config/ccworkplace/functiontrees are not in the directory list of
    // createProjectFilesExecute5, so they are created here before the file is written.
    FileManager.ensureDirectoryForFileExists(m_projectDirectory + nameWS);
    FileManager.writeUTF8File(m_projectDirectory + nameWS, content, true);

  }

  /**
   * Used for the file names in the config projects directory that Logic reads.
   */
  private static String canonic(String fileName) {
    return ValueManager.convertFileNameToCanonical(fileName, false);
  }

}
