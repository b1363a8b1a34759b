package org.daltenia.editor.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.daltenia.jsfserver.elements.ComponentRepository;
import org.daltenia.jsfserver.util.StyleManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * The editor's model of one project within the current dialog session. ProjectInfoParser fills
 * it from the "project" root of the connect file and, when the project file is stored in the
 * project directory, from ".ccproject" on top. Attribute values may use the variables
 * ${project}, ${projectdeploy} and ${webappaddons}; they are resolved when read. Directory
 * getters return names ending with "/" (or null when the directory is not defined).
 */
public class ProjectInfo implements Serializable
{
    // ------------------------------------------------------------------------
    // inner types
    // ------------------------------------------------------------------------

    public interface IProjectReloadListener
    {
        public void reactOnReload(ProjectInfo pi, Object trigger);
    }

    public interface IProjectPageLoadListener
    {
        public void reactOnPageLoad(ProjectInfo pi, String pageName);
    }

    /**
     * Base of the sub-element infos: keeps the raw attribute values, which are resolved against
     * the owning project when read.
     */
    static class SubElementInfo implements Serializable
    {
        ProjectInfo i_pi;
        Map<String, String> i_values = new HashMap<String, String>();

        SubElementInfo(ProjectInfo pi, Map<String, String> values)
        {
            i_pi = pi;
            if (values != null)
            {
                i_values.putAll(values);
            }
        }

        String value(String name)
        {
            return i_pi.resolve(i_values.get(name));
        }
    }

    /**
     * "hotdeploymentpackage" (and, in the combined list, "hotdeploymentpackageexclude" with a
     * leading "!"): a package ("com.x.*", "*"), a class or a jar.
     */
    public static class HotDeploymentPackage implements Serializable
    {
        String i_name;

        HotDeploymentPackage(String name)
        {
            i_name = name;
        }

        public String getName()
        {
            return i_name;
        }
    }

    /**
     * "deploycopyinfo": a directory or archive that is copied into a deploy directory. The
     * directories end with "/".
     */
    public static class AdditionalDeployCopyInfo extends SubElementInfo
    {
        AdditionalDeployCopyInfo(ProjectInfo pi, Map<String, String> values)
        {
            super(pi, values);
        }

        public String getFromdir()
        {
            return dir(value("fromdir"));
        }

        public String getFromzip()
        {
            return value("fromzip");
        }

        public String getTodir()
        {
            return dir(value("todir"));
        }

        public String getIgnorecsv()
        {
            return value("ignorecsv");
        }

        public boolean isIgnoreDuringHotDeployment()
        {
            return decodeBoolean(value("ignoreduringhotdeployment"), false);
        }
    }

    /**
     * "additionalmanagedbean": a managed bean known at design time on top of faces-config.xml.
     */
    public static class ManagedBeanInfoDT extends SubElementInfo
    {
        ManagedBeanInfoDT(ProjectInfo pi, Map<String, String> values)
        {
            super(pi, values);
        }

        public String getName()
        {
            return value("name");
        }

        public String getClassName()
        {
            return value("classname");
        }
    }

    /**
     * "additionalresource": a resource bundle on top of the ones the resource manager knows.
     */
    public static class AdditionalResourceInfo extends SubElementInfo
    {
        AdditionalResourceInfo(ProjectInfo pi, Map<String, String> values)
        {
            super(pi, values);
        }

        public String getName()
        {
            return value("name");
        }

        public String getPackage()
        {
            return value("package");
        }

        public String getExpressionprefix()
        {
            return value("expressionprefix");
        }
    }

    /**
     * "packageabbreviation": a package prefix shown abbreviated in the bean browser.
     */
    public static class PackageAbbreviation extends SubElementInfo
    {
        PackageAbbreviation(ProjectInfo pi, Map<String, String> values)
        {
            super(pi, values);
        }

        public String getPackageName()
        {
            return value("packagename");
        }

        public String getAbbreviation()
        {
            return value("abbreviation");
        }
    }

    /**
     * "embeddedfunctions": a class implementing IEmbeddedFunctions, loaded by the project class
     * loader around clean and deploy copy.
     */
    public static class EmbeddedFunctions extends SubElementInfo
    {
        EmbeddedFunctions(ProjectInfo pi, Map<String, String> values)
        {
            super(pi, values);
        }

        public String getClassName()
        {
            return value("classname");
        }

        public boolean getErrorIfNotAvailable()
        {
            return decodeBoolean(value("errorifnotavailable"), false);
        }
    }

    /**
     * "pagebeancomponentcopy": a web content directory whose layouts are copied into a Java
     * package.
     */
    public static class EditorPageBeanComponentInfo implements Serializable
    {
        String i_jspDirectory;
        String i_javaPackage;

        public String getJspDirectory()
        {
            return i_jspDirectory;
        }

        public void setJspDirectory(String jspDirectory)
        {
            i_jspDirectory = jspDirectory;
        }

        public String getJavaPackage()
        {
            return i_javaPackage;
        }

        public void setJavaPackage(String javaPackage)
        {
            i_javaPackage = javaPackage;
        }
    }

    /**
     * "template": a layout template offered when creating a page (image and template resource).
     */
    public static class TemplateInfo extends SubElementInfo
    {
        TemplateInfo(ProjectInfo pi, Map<String, String> values)
        {
            super(pi, values);
        }

        public String getImage()
        {
            return value("image");
        }

        public String getResource()
        {
            return value("resource");
        }
    }

    /**
     * "texttoliteralid": project settings for turning texts into literal ids; the attribute
     * lists are CSV.
     */
    public static class TextToLiteralIdInfo extends SubElementInfo
    {
        TextToLiteralIdInfo(ProjectInfo pi, Map<String, String> values)
        {
            super(pi, values);
        }

        public Set<String> getAttributeIgnore()
        {
            return decodeCSVSet(value("attributeignore"));
        }

        public Set<String> getAttributeInclude()
        {
            return decodeCSVSet(value("attributeinclude"));
        }

        public String getTextPrefix()
        {
            return value("textprefix");
        }

        public String getTitlePrefix()
        {
            return value("titleprefix");
        }

        public String getTooltipPrefix()
        {
            return value("tooltipprefix");
        }

        public String getOtherPrefix()
        {
            return value("otherprefix");
        }
    }

    /**
     * A control library of the project at design time.
     */
    public static class DesignTimeTLDInfo extends ComponentRepository.TLDInfo
    {
        String m_controlsarrangementFileName;
        ProjectInfo m_projectInfo;
        ClassLoader m_classLoader;

        /**
         * A library described by a TLD file (controllibraries.xml of the project).
         */
        public DesignTimeTLDInfo(String prefix, String tldFileName, String packageName, String uri,
                String controlsarrangementFileName, ProjectInfo projectInfo, ClassLoader classLoader)
        {
            super(prefix, tldFileName, packageName, uri, classLoader);
            m_controlsarrangementFileName = controlsarrangementFileName;
            m_projectInfo = projectInfo;
            m_classLoader = classLoader;
        }

        /**
         * A library described by a cccontrollibrary XML found by the project class loader.
         */
        public DesignTimeTLDInfo(String prefix, String packageName, String ccControlLibraryXml,
                String controlsarrangementFileName, ProjectInfo projectInfo, ClassLoader classLoader)
        {
            super(prefix, packageName, ccControlLibraryXml, classLoader);
            m_controlsarrangementFileName = controlsarrangementFileName;
            m_projectInfo = projectInfo;
            m_classLoader = classLoader;
        }

        public String getControlsarrangementFileName()
        {
            return m_controlsarrangementFileName;
        }
    }

    // ------------------------------------------------------------------------
    // members
    // ------------------------------------------------------------------------

    static final String TRIGGERFILE_SRCUPDATE = ".cctrigger_srcupdate";

    String m_name;
    String m_projectFileName;
    String m_xml;

    // parsed content (reset by clear())
    Map<String, String> m_attributes = new LinkedHashMap<String, String>();
    List<String> m_hotDeploymentPackageNames = new ArrayList<String>();
    List<String> m_hotDeploymentPackageExcludeNames = new ArrayList<String>();
    List<AdditionalDeployCopyInfo> m_additionalDeployInfos = new ArrayList<AdditionalDeployCopyInfo>();
    List<ManagedBeanInfoDT> m_additionalManagedBeans = new ArrayList<ManagedBeanInfoDT>();
    List<AdditionalResourceInfo> m_additionalResources = new ArrayList<AdditionalResourceInfo>();
    List<PackageAbbreviation> m_packageAbbreviations = new ArrayList<PackageAbbreviation>();
    List<EmbeddedFunctions> m_embeddedFunctions = new ArrayList<EmbeddedFunctions>();
    List<EditorPageBeanComponentInfo> m_pbcinfos = new ArrayList<EditorPageBeanComponentInfo>();
    List<TemplateInfo> m_templates = new ArrayList<TemplateInfo>();
    TextToLiteralIdInfo m_textToLiteralIdInfo = new TextToLiteralIdInfo(this, null);

    // runtime state (kept over clear())
    List<DesignTimeTLDInfo> m_libraries = new ArrayList<DesignTimeTLDInfo>();
    transient ClassLoader m_currentDesignTimeClassLoader;
    transient ClassLoader m_currentDesignTimeIndependentClassLoader;
    transient boolean m_classLoaderCreated;
    transient boolean m_independentClassLoaderCreated;
    List<IProjectReloadListener> m_reloadListeners = new ArrayList<IProjectReloadListener>();
    List<IProjectPageLoadListener> m_pageLoadListeners = new ArrayList<IProjectPageLoadListener>();
    String m_currentPageName;
    transient Map<String, List<StyleManager.Style>> m_styleChains = new HashMap<String, List<StyleManager.Style>>();

    public ProjectInfo()
    {
    }

    /**
     * Drops everything read from the project files, so that the instance can be filled again.
     * Libraries, class loaders, listeners and the current page stay.
     */
    public void clear()
    {
        m_attributes.clear();
        m_hotDeploymentPackageNames.clear();
        m_hotDeploymentPackageExcludeNames.clear();
        m_additionalDeployInfos.clear();
        m_additionalManagedBeans.clear();
        m_additionalResources.clear();
        m_packageAbbreviations.clear();
        m_embeddedFunctions.clear();
        m_pbcinfos.clear();
        m_templates.clear();
        m_textToLiteralIdInfo = new TextToLiteralIdInfo(this, null);
        m_projectFileName = null;
        m_xml = null;
        dropStyleCache();
    }

    // ------------------------------------------------------------------------
    // filled by ProjectInfoParser
    // ------------------------------------------------------------------------

    void setAttribute(String name, String value)
    {
        m_attributes.put(name, value);
    }

    void addSubElement(String name, Map<String, String> values)
    {
        if ("hotdeploymentpackage".equals(name))
        {
            if (values.get("name") != null)
                m_hotDeploymentPackageNames.add(values.get("name"));
        }
        else if ("hotdeploymentpackageexclude".equals(name))
        {
            if (values.get("name") != null)
                m_hotDeploymentPackageExcludeNames.add(values.get("name"));
        }
        else if ("deploycopyinfo".equals(name))
        {
            m_additionalDeployInfos.add(new AdditionalDeployCopyInfo(this, values));
        }
        else if ("additionalmanagedbean".equals(name))
        {
            m_additionalManagedBeans.add(new ManagedBeanInfoDT(this, values));
        }
        else if ("additionalresource".equals(name))
        {
            m_additionalResources.add(new AdditionalResourceInfo(this, values));
        }
        else if ("packageabbreviation".equals(name))
        {
            m_packageAbbreviations.add(new PackageAbbreviation(this, values));
        }
        else if ("embeddedfunctions".equals(name))
        {
            m_embeddedFunctions.add(new EmbeddedFunctions(this, values));
        }
        else if ("pagebeancomponentcopy".equals(name))
        {
            if (values.get("jspdirectory") != null && values.get("packagename") != null)
            {
                EditorPageBeanComponentInfo ci = new EditorPageBeanComponentInfo();
                ci.setJspDirectory(values.get("jspdirectory"));
                ci.setJavaPackage(values.get("packagename"));
                m_pbcinfos.add(ci);
            }
        }
        else if ("template".equals(name))
        {
            m_templates.add(new TemplateInfo(this, values));
        }
        else if ("texttoliteralid".equals(name))
        {
            m_textToLiteralIdInfo = new TextToLiteralIdInfo(this, values);
        }
    }

    // ------------------------------------------------------------------------
    // identity
    // ------------------------------------------------------------------------

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    /**
     * The file the project settings are read from and written to: the connect file, or
     * ".ccproject" when the project file is stored in the project directory.
     */
    public String getProjectFileName()
    {
        return m_projectFileName;
    }

    public void setProjectFileName(String projectFileName)
    {
        m_projectFileName = projectFileName;
    }

    public void setXml(String xml)
    {
        m_xml = xml;
    }

    public boolean isProjectfileStoredInProjectDirectory()
    {
        return decodeBoolean(m_attributes.get("projectfilestoredinprojectdirectory"), false);
    }

    public String getProjectdirectory()
    {
        return dir(m_attributes.get("projectdirectory"));
    }

    public void setProjectdirectory(String value)
    {
        setAttribute("projectdirectory", value);
    }

    // ------------------------------------------------------------------------
    // directories
    // ------------------------------------------------------------------------

    public String getWebcontentdirectory()
    {
        return dirOrProjectDefault("webcontentdirectory", "webcontent");
    }

    public void setWebcontentdirectory(String value)
    {
        setAttribute("webcontentdirectory", value);
    }

    /**
     * The directory of the deployed web application; null if not defined.
     */
    public String getWebcontentdeploydirectory()
    {
        return dirAttribute("webcontentdeploydirectory");
    }

    public void setWebcontentdeploydirectory(String value)
    {
        setAttribute("webcontentdeploydirectory", value);
    }

    /**
     * The directory that is copied into the deploy directory; the web content directory if not
     * defined.
     */
    public String getWebcontentdeployfromdirectory()
    {
        String result = dirAttribute("webcontentdeployfromdirectory");
        if (result == null)
            result = getWebcontentdirectory();
        return result;
    }

    /**
     * The directory holding the runtime's web resources. If it is not defined, null is returned,
     * or the web content directory when withDefault is true.
     */
    public String getWebappaddonsdirectory(boolean withDefault)
    {
        String result = dirAttribute("webappaddonsdirectory");
        if (result == null && withDefault)
            result = getWebcontentdirectory();
        return result;
    }

    public void setWebappaddonsdirectory(String value)
    {
        setAttribute("webappaddonsdirectory", value);
    }

    /**
     * Properties and other resources of the class path; the Java source directory if not
     * defined.
     */
    public String getPropertyfilesdirectory()
    {
        String result = dirAttribute("propertyfilesdirectory");
        if (result == null)
            result = getJavasourcedirectory();
        return result;
    }

    public String getJavasourcedirectory()
    {
        return dirOrProjectDefault("javasourcedirectory", "src");
    }

    public void setJavasourcedirectory(String value)
    {
        setAttribute("javasourcedirectory", value);
    }

    /**
     * Sources of the control libraries below WEB-INF; the Java source directory if not defined.
     */
    public String getJavasourcewebinfdirectory()
    {
        String result = dirAttribute("javasourcewebinfdirectory");
        if (result == null)
            result = getJavasourcedirectory();
        return result;
    }

    public String getJavaclassdirectory()
    {
        return dirOrProjectDefault("javaclassdirectory", "webcontentbuild/WEB-INF/classes");
    }

    /**
     * Classes inside the web content; "WEB-INF/classes/" of the web content directory if not
     * defined.
     */
    public String getJavaclasswebinfdirectory()
    {
        String result = dirAttribute("javaclasswebinfdirectory");
        if (result == null && getWebcontentdirectory() != null)
            result = getWebcontentdirectory() + "WEB-INF/classes/";
        return result;
    }

    /**
     * Resources generated for rapid app projects; the property files directory if not defined.
     */
    public String getBcigenResourceDirectory()
    {
        String result = dirAttribute("bcigenresourcedirectory");
        if (result == null)
            result = getPropertyfilesdirectory();
        return result;
    }

    public String getUitestcasedirectory()
    {
        return dirOrProjectDefault("uitestcasedirectory", "uitestcases");
    }

    /**
     * The servlet temp directory of the running application; null if not defined.
     */
    public String getRuntimeServletTempDirectory()
    {
        return dirAttribute("runtimeservlettempdirectory");
    }

    /**
     * The directory of a style: below the web content directory if it exists there, else below
     * the webappaddons directory.
     */
    public String getStyleDirectoryName(String styleName)
    {
        String webcontent = getWebcontentdirectory();
        if (webcontent != null)
        {
            String result = webcontent + "eclntjsfserver/styles/" + styleName + "/";
            if (new File(result).isDirectory())
                return result;
        }
        String addons = getWebappaddonsdirectory(true);
        if (addons == null)
            return null;
        return addons + "eclntjsfserver/styles/" + styleName + "/";
    }

    // ------------------------------------------------------------------------
    // web
    // ------------------------------------------------------------------------

    public String getWebcontextroot()
    {
        return attribute("webcontextroot");
    }

    public void setWebcontextroot(String value)
    {
        setAttribute("webcontextroot", value);
    }

    public String getWebhostport()
    {
        return attribute("webhostport");
    }

    public void setWebhostport(String value)
    {
        setAttribute("webhostport", value);
    }

    public String getWebprotocol()
    {
        return attribute("webprotocol", "http");
    }

    /**
     * The name of the managed bean that dispatches the page beans ("d" in "#{d.X}").
     */
    public String getDispatchername()
    {
        return attribute("dispatchername", "d");
    }

    // ------------------------------------------------------------------------
    // flags
    // ------------------------------------------------------------------------

    public boolean getManagedByCCToolSet()
    {
        return flag("managedbycctoolset", true);
    }

    public boolean getAllowversionupdatebytoolset()
    {
        return flag("allowversionupdatebytoolset", true);
    }

    public boolean getAllowclean()
    {
        return flag("allowclean", true);
    }

    public boolean getReloadwebapp()
    {
        return flag("reloadwebapp", true);
    }

    /**
     * True when the project's runtime uses hot deployment, i.e. its hotdeploy.xml exists.
     */
    public boolean getSupportsHotDeploy()
    {
        String webcontent = getWebcontentdirectory();
        if (webcontent == null)
            return false;
        return new File(webcontent + "eclntjsfserver/config/hotdeploy.xml").exists();
    }

    public boolean isCopywebapp()
    {
        return flag("copywebapp", true);
    }

    public boolean getCheckForUpdatedFiles()
    {
        return flag("checkforupdatedfiles", false);
    }

    public boolean getKeepGeneratedIds()
    {
        return flag("keepgeneratedids", false);
    }

    public boolean getLayoutDefinitionsSavedAsXml()
    {
        return flag("layoutdefinintionssavedasxml", false);
    }

    public boolean getResourcesInWebContent()
    {
        return flag("resourcesinwebcontent", true);
    }

    public boolean getResourcesInSource()
    {
        return flag("resourcesinsource", true);
    }

    public boolean getPropertyFilesUTF8()
    {
        return flag("propertyfilesutf8", false);
    }

    // ------------------------------------------------------------------------
    // other settings
    // ------------------------------------------------------------------------

    /**
     * Names that are not copied into the deploy directory (CSV "copywebappignore"); null if not
     * defined.
     */
    public String[] getCopywebappIgnore()
    {
        String value = attribute("copywebappignore");
        if (value == null)
            return null;
        Set<String> names = decodeCSVSet(value);
        return names.toArray(new String[names.size()]);
    }

    public String getJavaSourceEncoding()
    {
        return attribute("javasourceencoding", "UTF-8");
    }

    /**
     * Command that is run when a layout file is not writeable (variables @@absfile@@,
     * @@abspath@@, @@drive@@, @@relfile@@); null if not defined.
     */
    public String getCommandlinefilenotwriteable()
    {
        return attribute("commandlinefilenotwriteable");
    }

    /**
     * CSV of additional class path directories and jars ("dir/*.jar" for all jars of a
     * directory).
     */
    public String getClassPathExtension()
    {
        return attribute("classpathextension");
    }

    public String getPreviewbgpaint()
    {
        return attribute("previewbgpaint");
    }

    public String getHtStylePath()
    {
        return attribute("htstylepath", "/eclntjsfserver/htstyle/default");
    }

    public String getHtPdaStylePath()
    {
        return attribute("htpdastylepath", "/eclntjsfserver/htstyle/pda");
    }

    /**
     * The style the project's pages run with; "default" if not defined.
     */
    public String getProjectStyle()
    {
        return attribute("projectstyle", "default");
    }

    /**
     * Names of the styles available to the project: the style directories (holding a style.xml)
     * below the web content and the webappaddons directory.
     */
    public List<String> getStyles()
    {
        Set<String> result = new TreeSet<String>();
        addStyleNames(getWebcontentdirectory(), result);
        addStyleNames(getWebappaddonsdirectory(false), result);
        return new ArrayList<String>(result);
    }

    /**
     * Names of the variants the project style defines for a control ("t:*" for the variants
     * that apply to all controls), including the variants of the styles it extends.
     */
    public List<String> getStyleVariantsForComponent(String tagName)
    {
        Set<String> result = new TreeSet<String>();
        for (StyleManager.Style style : readProjectStyleChain())
        {
            Map<String, StyleManager.StyleVariant> variants = style.getVariants();
            for (String variantName : variants.keySet())
            {
                StyleManager.StyleVariant sv = (StyleManager.StyleVariant) variants.get(variantName);
                if (sv != null && sv.getStyleTagInfo(tagName) != null)
                    result.add(variantName);
            }
        }
        return new ArrayList<String>(result);
    }

    /**
     * The style values of the project style, values of the style itself overriding the ones of
     * the styles it extends.
     */
    public List<StyleManager.StyleValue> getStyleValues()
    {
        Map<String, StyleManager.StyleValue> result = new TreeMap<String, StyleManager.StyleValue>();
        List<StyleManager.Style> chain = readProjectStyleChain();
        for (int i = chain.size() - 1; i >= 0; i--)
        {
            Map<String, StyleManager.StyleValue> svs = chain.get(i).getStyleValues();
            for (String name : svs.keySet())
                result.put(name, svs.get(name));
        }
        return new ArrayList<StyleManager.StyleValue>(result.values());
    }

    /**
     * True when the project style defines the attribute for the control in one of the variants
     * of the stylevariant value ("variant;addon1;addon2", empty means "default").
     */
    public boolean checkIfAttributeIsManagedByStyle(String tagName, String attributeName, String stylevariant)
    {
        if (attributeName == null)
            return false;
        List<String> variantNames = new ArrayList<String>();
        String[] parts = (stylevariant == null ? "" : stylevariant).split(";", -1);
        for (int i = 0; i < parts.length; i++)
        {
            String part = parts[i].trim();
            if (part.length() > 0)
                variantNames.add(part);
            else if (i == 0)
                variantNames.add("default");
        }
        for (StyleManager.Style style : readProjectStyleChain())
        {
            for (String variantName : variantNames)
            {
                StyleManager.StyleVariant sv = (StyleManager.StyleVariant) style.getVariants().get(variantName);
                if (sv == null)
                    continue;
                if (checkIfTagInfoContainsAttribute(sv.getStyleTagInfo(tagName), attributeName)
                        || checkIfTagInfoContainsAttribute(sv.getStyleTagInfo("t:*"), attributeName))
                    return true;
            }
        }
        return false;
    }

    public List<TemplateInfo> getTemplates()
    {
        return m_templates;
    }

    /**
     * Class name of the project's ExpressionNodeManager; null if not defined.
     */
    public String getExpressionManager()
    {
        return attribute("expressionmanager");
    }

    public TextToLiteralIdInfo getTextToLiteralIdInfo()
    {
        return m_textToLiteralIdInfo;
    }

    public String getDeeplAPIKey()
    {
        return attribute("deeplapikey");
    }

    public String getDeeplTranslationContext()
    {
        return attribute("deepltranslationcontext");
    }

    public String getCodegeneratorMemberprefix()
    {
        return attribute("codegeneratormemberprefix", "m_");
    }

    public int getCodegeneratorIndent()
    {
        return number("codegeneratorindent", 4);
    }

    public String getCodegeneratorMembervisibility()
    {
        return attribute("codegeneratormembervisibility", "");
    }

    public String getCodegeneratorUIClassSuffix()
    {
        return attribute("codegeneratoruiclasssuffix", "UI");
    }

    /**
     * File the project directories are written to after each deploy copy; null if not defined.
     */
    public String getDeployinfofilename()
    {
        return attribute("deployinfofilename");
    }

    /**
     * The hotdeploy.xml of the deployed application; touching it triggers a hot deployment.
     */
    public String getHotDeployFileName()
    {
        String deploy = getWebcontentdeploydirectory();
        if (deploy == null)
            return null;
        return deploy + "eclntjsfserver/config/hotdeploy.xml";
    }

    public boolean getWildflyDeployByFileTrigger()
    {
        return flag("wildflydeploybyfiletrigger", false);
    }

    /**
     * Base of the marker files, relative to the deploy directory (${projectname} is the project
     * name).
     */
    public String getWildflyDeployFilenameBase()
    {
        return attribute("wildflydeployfilenamebase", "../deployments/${projectname}.war");
    }

    public int getWildflyDeployTimeout()
    {
        return number("wildflydeploytimeout", 60000);
    }

    public int getWildflyDeployTimeoutStart()
    {
        return number("wildflydeploytimeoutstart", 10000);
    }

    // ------------------------------------------------------------------------
    // lists
    // ------------------------------------------------------------------------

    public List<HotDeploymentPackage> getHotDeploymentPackages()
    {
        List<HotDeploymentPackage> result = new ArrayList<HotDeploymentPackage>();
        for (String name : m_hotDeploymentPackageNames)
            result.add(new HotDeploymentPackage(name));
        return result;
    }

    /**
     * The hot deployment packages followed by the excluded ones, the latter with a leading "!".
     */
    public List<HotDeploymentPackage> readHotDeploymentPackagesCombined()
    {
        List<HotDeploymentPackage> result = getHotDeploymentPackages();
        for (String name : m_hotDeploymentPackageExcludeNames)
            result.add(new HotDeploymentPackage("!" + name));
        return result;
    }

    public List<AdditionalDeployCopyInfo> getAdditionalDeployInfos()
    {
        return m_additionalDeployInfos;
    }

    public List<ManagedBeanInfoDT> getAdditionalManagedBeans()
    {
        return m_additionalManagedBeans;
    }

    public List<AdditionalResourceInfo> getAdditionalResources()
    {
        return m_additionalResources;
    }

    public List<PackageAbbreviation> getPackageAbbreviations()
    {
        return m_packageAbbreviations;
    }

    public List<EmbeddedFunctions> getEmbeddedFunctions()
    {
        return m_embeddedFunctions;
    }

    public List<EditorPageBeanComponentInfo> getPbcinfos()
    {
        return m_pbcinfos;
    }

    // ------------------------------------------------------------------------
    // libraries
    // ------------------------------------------------------------------------

    public void clearLibraries()
    {
        m_libraries.clear();
    }

    public void addLibrary(DesignTimeTLDInfo library)
    {
        m_libraries.add(library);
    }

    public List<DesignTimeTLDInfo> getLibrariesForReadAccess()
    {
        return Collections.unmodifiableList(m_libraries);
    }

    // ------------------------------------------------------------------------
    // class loaders
    // ------------------------------------------------------------------------

    /**
     * The class loader over the project's class and library directories, with the editor's
     * class loader as parent. Until one is passed by updateCurrentDesignTimeClassLoaders, it is
     * built from the project settings.
     */
    public ClassLoader getCurrentDesignTimeClassLoader()
    {
        if (m_currentDesignTimeClassLoader == null)
        {
            m_currentDesignTimeClassLoader = createDesignTimeClassLoader(ProjectInfo.class.getClassLoader());
            m_classLoaderCreated = true;
        }
        return m_currentDesignTimeClassLoader;
    }

    /**
     * Same directories as getCurrentDesignTimeClassLoader, but without the editor's classes.
     */
    public ClassLoader getCurrentDesignTimeIndependentClassLoader()
    {
        if (m_currentDesignTimeIndependentClassLoader == null)
        {
            m_currentDesignTimeIndependentClassLoader = createDesignTimeClassLoader(null);
            m_independentClassLoaderCreated = true;
        }
        return m_currentDesignTimeIndependentClassLoader;
    }

    public void updateCurrentDesignTimeClassLoaders(ClassLoader classLoader, ClassLoader independentClassLoader)
    {
        if (m_currentDesignTimeClassLoader != classLoader)
        {
            if (m_classLoaderCreated)
                closeCreatedLoader(m_currentDesignTimeClassLoader);
            m_classLoaderCreated = false;
        }
        if (m_currentDesignTimeIndependentClassLoader != independentClassLoader)
        {
            if (m_independentClassLoaderCreated)
                closeCreatedLoader(m_currentDesignTimeIndependentClassLoader);
            m_independentClassLoaderCreated = false;
        }
        m_currentDesignTimeClassLoader = classLoader;
        m_currentDesignTimeIndependentClassLoader = independentClassLoader;
        dropStyleCache();
    }

    // ------------------------------------------------------------------------
    // listeners
    // ------------------------------------------------------------------------

    public void addProjectReloadListener(IProjectReloadListener listener)
    {
        if (!m_reloadListeners.contains(listener))
            m_reloadListeners.add(listener);
    }

    public void removeProjectReloadListener(IProjectReloadListener listener)
    {
        m_reloadListeners.remove(listener);
    }

    /**
     * Tells all reload listeners that the project was reloaded; trigger is the object that
     * caused the reload.
     */
    public void reloadProject(Object trigger)
    {
        dropStyleCache();
        for (IProjectReloadListener listener : new ArrayList<IProjectReloadListener>(m_reloadListeners))
            listener.reactOnReload(this, trigger);
    }

    public void addProjectPageLoadListener(IProjectPageLoadListener listener)
    {
        if (!m_pageLoadListeners.contains(listener))
            m_pageLoadListeners.add(listener);
    }

    /**
     * Called when a layout of the project is loaded into the editor: remembers it as the current
     * page and tells all page load listeners.
     */
    public void pageLoaded(String pageName)
    {
        m_currentPageName = pageName;
        for (IProjectPageLoadListener listener : new ArrayList<IProjectPageLoadListener>(m_pageLoadListeners))
            listener.reactOnPageLoad(this, pageName);
    }

    public String getCurrentPageName()
    {
        return m_currentPageName;
    }

    /**
     * Writes a new time stamp into the trigger file ".cctrigger_srcupdate" of the project
     * directory; the IDE connected to the project watches it and refreshes its source view.
     */
    public void triggerSrcUpdateInEclipse()
    {
        String projectDirectory = getProjectdirectory();
        if (projectDirectory == null || !new File(projectDirectory).isDirectory())
            return;
        try (FileOutputStream fos = new FileOutputStream(projectDirectory + TRIGGERFILE_SRCUPDATE))
        {
            fos.write(String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
        }
        catch (Throwable t)
        {
            CLog.L.log(CLog.LL_INF, "Problem writing source update trigger", t);
        }
    }

    // ------------------------------------------------------------------------
    // private
    // ------------------------------------------------------------------------

    String attribute(String name)
    {
        return resolve(m_attributes.get(name));
    }

    String attribute(String name, String defaultValue)
    {
        String result = attribute(name);
        return result != null ? result : defaultValue;
    }

    boolean flag(String name, boolean defaultValue)
    {
        return decodeBoolean(attribute(name), defaultValue);
    }

    int number(String name, int defaultValue)
    {
        String value = attribute(name);
        if (value == null)
            return defaultValue;
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException nfe)
        {
            return defaultValue;
        }
    }

    String dirAttribute(String name)
    {
        return dir(attribute(name));
    }

    /**
     * The directory attribute, or the sub directory of the project directory if not defined.
     */
    String dirOrProjectDefault(String name, String subDirectory)
    {
        String result = dirAttribute(name);
        if (result == null && getProjectdirectory() != null)
            result = getProjectdirectory() + subDirectory + "/";
        return result;
    }

    /**
     * Replaces ${project}, ${projectdeploy} and ${webappaddons}; a variable that refers back to
     * itself stays unresolved.
     */
    String resolve(String value)
    {
        return resolve(value, new HashSet<String>());
    }

    private String resolve(String value, Set<String> inProgress)
    {
        if (value == null || value.indexOf("${") < 0)
            return value;
        value = replaceVariable(value, "${project}", "projectdirectory", inProgress);
        value = replaceVariable(value, "${projectdeploy}", "webcontentdeploydirectory", inProgress);
        value = replaceVariable(value, "${webappaddons}", "webappaddonsdirectory", inProgress);
        return value;
    }

    private String replaceVariable(String value, String variable, String attributeName, Set<String> inProgress)
    {
        if (!value.contains(variable) || inProgress.contains(attributeName))
            return value;
        String raw = m_attributes.get(attributeName);
        if (raw == null)
            return value;
        inProgress.add(attributeName);
        String replacement = resolve(raw, inProgress).replace('\\', '/');
        inProgress.remove(attributeName);
        while (replacement.endsWith("/") && replacement.length() > 1)
            replacement = replacement.substring(0, replacement.length() - 1);
        return value.replace(variable, replacement);
    }

    static String dir(String value)
    {
        if (value == null)
            return null;
        value = value.trim().replace('\\', '/');
        if (value.length() == 0)
            return null;
        if (!value.endsWith("/"))
            value = value + "/";
        return value;
    }

    static boolean decodeBoolean(String value, boolean defaultValue)
    {
        if (value == null || value.trim().length() == 0)
            return defaultValue;
        return "true".equalsIgnoreCase(value.trim());
    }

    static Set<String> decodeCSVSet(String value)
    {
        return new LinkedHashSet<String>(decodeCSVList(value));
    }

    private static void addStyleNames(String rootDirectory, Set<String> result)
    {
        if (rootDirectory == null)
            return;
        File[] dirs = new File(rootDirectory + "eclntjsfserver/styles/").listFiles();
        if (dirs == null)
            return;
        for (File dir : dirs)
        {
            if (dir.isDirectory() && new File(dir, "style.xml").exists())
                result.add(dir.getName());
        }
    }

    private static void closeCreatedLoader(ClassLoader loader)
    {
        try
        {
            ((URLClassLoader) loader).close();
        }
        catch (Throwable t)
        {
            CLog.L.log(CLog.LL_INF, "Problem closing design time class loader", t);
        }
    }

    private static boolean checkIfTagInfoContainsAttribute(StyleManager.StyleTagInfo sti, String attributeName)
    {
        return sti != null && sti.getAttributes().containsKey(attributeName);
    }

    private void dropStyleCache()
    {
        if (m_styleChains != null)
            m_styleChains.clear();
    }

    /**
     * The project style (or "default") followed by the styles it extends, read at design time
     * and kept until the project is cleared or reloaded.
     */
    private List<StyleManager.Style> readProjectStyleChain()
    {
        String styleName = getProjectStyle();
        if (m_styleChains == null)
            m_styleChains = new HashMap<String, List<StyleManager.Style>>();
        List<StyleManager.Style> result = m_styleChains.get(styleName);
        if (result != null)
            return result;
        result = new ArrayList<StyleManager.Style>();
        Set<String> read = new HashSet<String>();
        String current = styleName;
        while (current != null && read.add(current))
        {
            StyleManager.Style style = readStyle(current);
            if (style == null)
                break;
            result.add(style);
            current = style.getExtends();
        }
        m_styleChains.put(styleName, result);
        return result;
    }

    private StyleManager.Style readStyle(String styleName)
    {
        try
        {
            String styleDir = getStyleDirectoryName(styleName);
            return StyleManager.readDesignTimeStyle(styleName, styleDir + "style.xml", getCurrentDesignTimeIndependentClassLoader());
        }
        catch (Throwable t)
        {
            try
            {
                return StyleManager.getStyle(styleName);
            }
            catch (Throwable t2)
            {
                CLog.L.log(CLog.LL_INF, "Could not read style " + styleName, t2);
                return null;
            }
        }
    }

    /**
     * Class directories and jars of the project, as they are used by the runtime: class
     * directories, the hot deploy classes, the jars of WEB-INF/lib, eclnthotdeploy/lib and of the
     * webappaddons directory, and the class path extension.
     */
    private ClassLoader createDesignTimeClassLoader(ClassLoader parent)
    {
        List<URL> urls = new ArrayList<URL>();
        try
        {
            addDirectoryURL(urls, getJavaclassdirectory());
            addDirectoryURL(urls, getJavaclasswebinfdirectory());
            String deployFrom = getWebcontentdeployfromdirectory();
            if (deployFrom != null)
            {
                addDirectoryURL(urls, deployFrom + "eclnthotdeploy/classes/");
                addJarURLs(urls, deployFrom + "WEB-INF/lib/");
                addJarURLs(urls, deployFrom + "eclnthotdeploy/lib/");
            }
            if (getWebappaddonsdirectory(false) != null)
                addJarURLs(urls, getWebappaddonsdirectory(false) + "WEB-INF/lib/");
            for (String pathElement : decodeCSVList(getClassPathExtension()))
            {
                pathElement = pathElement.replace('\\', '/');
                if (pathElement.endsWith("/*.jar"))
                    addJarURLs(urls, pathElement.substring(0, pathElement.length() - "*.jar".length()));
                else if (pathElement.endsWith(".jar"))
                    urls.add(new File(pathElement).toURI().toURL());
                else
                    addDirectoryURL(urls, pathElement);
            }
        }
        catch (Throwable t)
        {
            CLog.L.log(CLog.LL_WAR, "Problem collecting the class path of project " + m_name, t);
        }
        return new URLClassLoader(urls.toArray(new URL[urls.size()]), parent);
    }

    private static void addDirectoryURL(List<URL> urls, String directory) throws Exception
    {
        if (directory == null)
            return;
        URL url = new File(dir(directory)).toURI().toURL();
        if (!url.toString().endsWith("/"))
            url = new URL(url.toString() + "/");
        if (!urls.contains(url))
            urls.add(url);
    }

    private static void addJarURLs(List<URL> urls, String directory) throws Exception
    {
        File[] files = new File(directory).listFiles();
        if (files == null)
            return;
        List<File> jars = new ArrayList<File>();
        for (File file : files)
        {
            if (file.isFile() && file.getName().endsWith(".jar"))
                jars.add(file);
        }
        Collections.sort(jars);
        for (File jar : jars)
        {
            URL url = jar.toURI().toURL();
            if (!urls.contains(url))
                urls.add(url);
        }
    }

    static List<String> decodeCSVList(String value)
    {
        List<String> result = new ArrayList<String>();
        if (value == null)
            return result;
        for (String part : ValueManager.decodeCSV(value))
        {
            if (part != null && part.trim().length() > 0)
                result.add(part.trim());
        }
        return result;
    }
}
