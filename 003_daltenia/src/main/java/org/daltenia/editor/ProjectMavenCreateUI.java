/*
 * Backs a page for creating a new project from a build template type, for example Maven or Gradle.
 * The user picks a template type and a project type, enters the version data, and chooses a parent
 * directory through the server file field plus a sub-directory. onCreateAction validates these
 * fields, generates the project through MavenLogic, imports it with Logic.importProject and
 * notifies the listener. Project type choices are rebuilt by fillValidValuesProjectType whenever
 * the template type action fires. They are filtered by template type, the low-code flag and
 * whether VersionXml reports Jakarta. Call prepare to receive creation and cancel callbacks;
 * without a listener both actions still run but notify no one.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.ccaddons.pbc.CCServerFileField;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.maven.logic.ENUMProjectType;
import org.daltenia.editor.maven.logic.ENUMTemplateType;
import org.daltenia.editor.maven.logic.MavenLogic;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.jsfserver.util.VersionXml;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass(expressionBase = "#{t.ProjectMavenCreateUI}")
public class ProjectMavenCreateUI extends PageBean implements Serializable {

    //{generatorstart:content}
    public String getPageName() {
        return "/editor/projectmavencreate.jsp";
    }
    public String getRootExpressionUsedInPage() {
        return "#{t.ProjectMavenCreateUI}";
    }
    //{generatorend:content}

    //{generatorstart:listener}
    public static interface IListener extends Serializable {
        void reactOnCreation(String directory, String projectname);
        void reactOnCancel();
    }
    private IListener m_listener;
    //{generatorend:listener}
    
    CCServerFileField m_serverFileField = new CCServerFileField();
    
    public void prepare(IListener listener) {
        m_listener = listener;
    }

    ValidValuesBinding m_projectTypeVVS = new ValidValuesBinding();

    /**
     * Holds the toString of the chosen ENUMProjectType; createProjectExecute turns it back into
     * the enum with valueOf.
     */
    String m_projecttType;
    
    public ValidValuesBinding getProjectTypeVVS() {
        return m_projectTypeVVS;
    }

    public String getProjecttType() {
        return m_projecttType;
    }

    public void setProjecttType(String value) {
        m_projecttType = value;
    }
    
    
    String m_version;

    public String getVersion() {
        return m_version;
    }

    public void setVersion(String value) {
        m_version = value;
    }

    String m_groupId;

    public String getGroupId() {
        return m_groupId;
    }

    public void setGroupId(String value) {
        m_groupId = value;
    }

    String m_repositoryURL = "https://maven.vendor.example/mavenrepository/";

    public String getRepositoryURL() {
        return m_repositoryURL;
    }

    public void setRepositoryURL(String repositoryURL) {
        m_repositoryURL = repositoryURL;
    }
    
    String m_artifactId;

    public String getArtifactId() {
        return m_artifactId;
    }

    public void setArtifactId(String value) {
        // The sub-directory follows the artifact id only while the two are still equal. For
        // example, with both at demo, setting demo2 changes both; once the user has edited the
        // sub-directory to something else, later artifact id changes leave it alone.
        if (ValueManager.checkIfStringsAreEqual(m_artifactId, m_subDirectory))
            m_subDirectory = value;
        m_artifactId = value;
    }

    String m_ccVersion;

    public String getCcVersion() {
        return m_ccVersion;
    }

    public void setCcVersion(String value) {
        m_ccVersion = value;
    }

   
    /**
     * Joins the chosen parent directory and the sub-directory with a slash and passes the result
     * through ValueManager.encodeIntoValidFileName. It returns the dash placeholder when either
     * part is blank, a case onCreateAction rules out before creating anything.
     */
    public String getFullDirectory() {
        if (isEmpty(m_serverFileField.getFileName()) || isEmpty(m_subDirectory))
            return "-"; //$NON-NLS-1$
        String result = m_serverFileField.getFileName() + "/" + m_subDirectory; //$NON-NLS-1$
        result = ValueManager.encodeIntoValidFileName(result, true);
        return result;
    }
    
    
    String m_subDirectory;
    
    public String getSubDirectory() {
        return m_subDirectory;
    }

    public void setSubDirectory(String value) {
        m_subDirectory = value;
    }

    
    public CCServerFileField getServerFileField() {
        return m_serverFileField;
    }

    ENUMTemplateType m_templateType = null;

    ValidValuesBinding m_templateTypeVVS = new ValidValuesBinding();

    public ValidValuesBinding getTemplateTypeVVS() {
        return m_templateTypeVVS;
    }

    /**
     * initData runs here, so the defaults and choice lists exist before the page first reads the
     * bean.
     */
    public ProjectMavenCreateUI() {
        super();
        initData();
    }


    public ENUMTemplateType getTemplateType() {
        return m_templateType;
    }

    public void setTemplateType(ENUMTemplateType templateType) {
        m_templateType = templateType;
    }

    public void onTemplateTypeAction(ActionEvent event) {
        fillValidValuesProjectType();
    }

    public void onCancelAction(ActionEvent event) {
        if (m_listener != null)
            m_listener.reactOnCancel();
    }

    /**
     * Checks the required fields in a fixed order and throws on the first one that is missing.
     * Every Throwable, including any from generation or import, ends in a single alert showing its
     * message and stack trace. The success popup and the listener call only happen after the
     * project has been created and imported.
     */
    public void onCreateAction(ActionEvent event) {
        try {
            if (m_templateType == null)
                throw new Exception("No build environment defined"); //$NON-NLS-1$
            if (isEmpty(m_ccVersion))
                throw new Exception("No CaptainCasa version defined"); //$NON-NLS-1$
            if (isEmpty(m_groupId))
                throw new Exception("No group id defined"); //$NON-NLS-1$
            if (isEmpty(m_artifactId))
                throw new Exception("No artifact id id defined"); //$NON-NLS-1$
            if (isEmpty(m_version))
                throw new Exception("No version defined"); //$NON-NLS-1$
            if (isEmpty(m_serverFileField.getFileName()))
                throw new Exception("No directory defined"); //$NON-NLS-1$
            if (isEmpty(m_subDirectory))
                throw new Exception("No sub-directory defined"); //$NON-NLS-1$

            String projectName = createProjectExecute();

            Statusbar.outputSuccessWithPopup("Project created: " + getFullDirectory());

            if (m_listener != null)
                m_listener.reactOnCreation(getFullDirectory(), projectName);

        } catch (Throwable t) {
            Statusbar.outputAlert(t.getMessage(), "Problem during creation", ValueManager.getStackstraceString(t)); //$NON-NLS-1$
        }
    }

    private String createProjectExecute() {
        // valueOf throws when m_projecttType is null, which happens when no project type survived
        // the filters, or when it names no enum constant; onCreateAction's catch turns either case
        // into an alert.
        ENUMProjectType projectType = ENUMProjectType.valueOf(m_projecttType);
        MavenLogic.createTemplatedProjectInFileSystem(m_repositoryURL,
                                                      getFullDirectory(),
                                                      m_templateType,
                                                      projectType,
                                                      m_ccVersion,
                                                      m_groupId,
                                                      m_artifactId,
                                                      m_version, true);
        // Imports from the same directory the project was generated into; the returned name goes
        // on to reactOnCreation.
        String projectName = Logic.importProject(getFullDirectory(), null);
        return projectName;
    }

    /**
     * Sets the defaults: the version reported by VersionXml, one template choice per
     * ENUMTemplateType, and version 0.0.1-SNAPSHOT. fillValidValuesProjectType runs while
     * m_templateType is still null, so neither template filter applies yet.
     */
    private void initData() {
        m_ccVersion = VersionXml.getVersion();
        fillValidValuesProjectType();
        ENUMTemplateType[] tts = ENUMTemplateType.values();
        for (ENUMTemplateType tt : tts) {
            m_templateTypeVVS.addValidValue(tt.toString(), tt.getText());
        }
        m_version = "0.0.1-SNAPSHOT";
        m_serverFileField.setLabelText("Directory into which your project-directory is placed");
        m_serverFileField.setFieldBgpaint("mandatory()");
    }

    /**
     * Clears and refills the choices. A type is skipped when the selected template has no id for
     * it, when low-code mode is on and its toString lacks DATAAPP, or when its name prefix doesn't
     * fit the environment: only JEE_ types without Jakarta, only JAKARTA_ types with it. The
     * selection then becomes the first kept type in enum order, or null if none remain, replacing
     * the default set at the start.
     */
    public void fillValidValuesProjectType() {
        m_projectTypeVVS.clear();
        
        boolean isJakarta = VersionXml.checkIfJakarta();

        if(!isJakarta) {
            m_projecttType = ENUMProjectType.JEE_DEFAULT.toString();
        } else {
            m_projecttType = ENUMProjectType.JAKARTA_DEFAULT.toString();
        }
        
        ENUMProjectType[] pts = ENUMProjectType.values();
        ENUMProjectType firstPt = null;
        ENUMProjectType lastPt = null;
        
        for (ENUMProjectType pt : pts) {
            if (getTemplateType() == ENUMTemplateType.GRADLE && pt.getGradleId() == null)
                continue;
            if (getTemplateType() == ENUMTemplateType.MAVEN && pt.getMavenId() == null)
                continue;
            if (m_lowCode && pt.toString().contains("DATAAPP") == false)
                continue;
            
            if(!isJakarta && pt.name().startsWith("JEE_")) {
                m_projectTypeVVS.addValidValue(pt.toString(), pt.getText());
                if(firstPt == null)
                    firstPt = pt;
                lastPt = pt;
            } else if(isJakarta && pt.name().startsWith("JAKARTA_")){
                m_projectTypeVVS.addValidValue(pt.toString(), pt.getText());
                if(firstPt == null)
                    firstPt = pt;
                lastPt = pt;
            }

        }

        if(m_projectTypeVVS.size() == 0) {
            m_projecttType = null;
            /* Select the first available entry */
        } else if (m_projectTypeVVS.size() >= 1) {
            m_projecttType = firstPt.toString();
        }
    }
    
    /**
     * Only fillValidValuesProjectType reads this flag, so changing it leaves the choices as they
     * are until that method runs again.
     */
    boolean m_lowCode = false;
    
    public boolean isLowCode() {
        return m_lowCode;
    }

    public void setLowCode(boolean lowCode) {
        m_lowCode = lowCode;
    }

    /**
     * A string of only whitespace counts as empty, just like null.
     */
    private boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
