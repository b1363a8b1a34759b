/*
 * Creates a new Java bean class source file from a template for the page being edited. prepare
 * must run first: it resets the type, records the project, dispatcher expression, page and
 * callback, fills the package choice list and proposes a class name. The page then binds name,
 * package, type and component visibility through the getters and setters. onCreate validates
 * these, builds the target path below the Java source directory, fills the template placeholders,
 * writes the file and any extra component files, then triggers a source refresh and runs the
 * callback. Failures in prepare are only logged, while failures in onCreate are logged and shown
 * in the status bar.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.ComponentRepository;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.managedbean.DefaultDispatchedBean;
import org.daltenia.jsfserver.managedbean.DefaultDispatcher;
import org.daltenia.jsfserver.managedbean.IDispatcher;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;

public class CreateBean extends DefaultDispatchedBean implements Serializable
{

    /**
     * Bean type codes. onCreate appends the chosen code to the template resource name, so 2 reads
     * beanclasstemplate2.txt.
     */
    static final int     BEANTYPE_PAGEBEAN                            = 2;

    static final int     BEANTYPE_WORKPAGEPAGEBEAN                    = 3;

    static final int     BEANTYPE_PAGEBEANCOMPONENT                   = 4;

    static final int     BEANTYPE_PAGEBEANCOMPONENTCONTROL            = 5;

    /**
     * Visibility choices that onCreate uses only for the page bean component type; they decide
     * which extra files are written next to the class.
     */
    static final int     PBC_VISIBILITY_NO                            = 0;

    static final int     PBC_VISIBILITY_PBC                           = 1;

    static final int     PBC_VISIBILITY_CONTROL                       = 2;

    ENUMFileMode         m_currentFileMode;

    String               m_currentPage;

    String               m_beanClassName;

    ValidValuesBinding   m_beanPackageNameVVS                         = new ValidValuesBinding();

    String               m_beanPackageName;

    String               m_expressionBase;

    String               m_dispatcherExpression;

    Runnable             m_runnableAfterCreation;

    ProjectInfo          m_projectInfo;

    /**
     * prepare resets this to page bean and switches it to a component type when the current layout
     * is a component or a control.
     */
    int                  m_beanType                                   = BEANTYPE_PAGEBEAN;

    /**
     * Set in prepare by asking Logic about the current layout; it drives package derivation and
     * whether a class suffix is added.
     */
    boolean              m_isPageBeanComponent                        = false;

    boolean              m_isPageBeanComponentControl                 = false;

    int                  m_pbcVisibility                              = PBC_VISIBILITY_NO;

    public CreateBean(
            IDispatcher pDispatcher )
    {
        super( pDispatcher );
    }

    /**
     * With package "a.b" and class "Foo" this gives "a.b.Foo"; a null or empty package yields the
     * class name alone.
     */
    public String getBeanPackageClassName()
    {
        if ( m_beanPackageName != null && m_beanPackageName.length() > 0 )
            return m_beanPackageName + "." + m_beanClassName;
        return m_beanClassName;
    }

    public int getPbcVisibility()
    {
        return m_pbcVisibility;
    }

    public void setPbcVisibility(
            int pbcVisibility )
    {
        m_pbcVisibility = pbcVisibility;
    }

    public void setBeanClassName(
            String value )
    {
        m_beanClassName = value;
    }

    public String getBeanClassName()
    {
        return m_beanClassName;
    }

    public void setBeanPackageName(
            String value )
    {
        m_beanPackageName = value;
    }

    public String getBeanPackageName()
    {
        return m_beanPackageName;
    }

    public ValidValuesBinding getBeanPackageNameVVS()
    {
        return m_beanPackageNameVVS;
    }

    public int getBeanType()
    {
        return m_beanType;
    }

    public void setBeanType(
            int beanType )
    {
        m_beanType = beanType;
    }

    /**
     * Inserts the class name before every closing brace of the dispatcher expression, so "#{d}"
     * with class "MyBean" becomes "#{d.MyBean}". Before prepare has set an expression it returns
     * "undefined".
     */
    public String getExpressionBase()
    {
        if ( m_dispatcherExpression == null )
            return "undefined";
        String result = m_dispatcherExpression.replace( "}", "." + m_beanClassName + "}" );
        return result;
    }

    /**
     * The getAvailableType flags tell the page which type options to offer: page bean and workpage
     * bean stay interchangeable, while the component and control types are fixed once prepare sets
     * them.
     */
    public boolean getAvailableType2()
    {
        return m_beanType == BEANTYPE_PAGEBEAN || m_beanType == BEANTYPE_WORKPAGEPAGEBEAN;
    }

    public boolean getAvailableType3()
    {
        return m_beanType == BEANTYPE_PAGEBEAN || m_beanType == BEANTYPE_WORKPAGEPAGEBEAN;
    }

    public boolean getAvailableType4()
    {
        return m_beanType == BEANTYPE_PAGEBEANCOMPONENT;
    }

    public boolean getAvailableType5()
    {
        return m_beanType == BEANTYPE_PAGEBEANCOMPONENTCONTROL;
    }

    public void prepare(
            ProjectInfo pi,
            Class dispatcherClass,
            String dispatcherExpression,
            Runnable runnableAfterCreation,
            ENUMFileMode fileMode,
            String currentPage,
            List<String> extPackageNames )
    {
        try
        {
            m_beanPackageName = null;
            m_beanType = BEANTYPE_PAGEBEAN;
            m_runnableAfterCreation = runnableAfterCreation;
            m_projectInfo = pi;
            m_dispatcherExpression = dispatcherExpression;

            // The dispatcher-info method is static, so it is invoked without a target; its package
            // name becomes the default package for ordinary beans.
            Method m = BeanIntrospectorDT.findStaticDispatcherInfoMethod( dispatcherClass );
            String dispatcherDirectPackageName = ((DefaultDispatcher.DispatcherInfo) m.invoke( null, null )).getPackageName();

            m_currentPage = currentPage;
            m_currentFileMode = fileMode;
            m_isPageBeanComponent = Logic.checkIfLayoutIsPageBeanComponent( pi, fileMode, currentPage );
            m_isPageBeanComponentControl = Logic.checkIfLayoutIsPageBeanComponentControl( pi, fileMode, currentPage );

            // Cleared so that repeated prepare calls do not keep choices from an earlier page.
            m_beanPackageNameVVS.clear();
            // Outside WEBCONTENT mode, component layouts take their package from the page's
            // folder, and that folder becomes the only choice.
            if ( m_isPageBeanComponent && m_currentFileMode != ENUMFileMode.WEBCONTENT )
            {
                if ( m_isPageBeanComponent && !m_isPageBeanComponentControl )
                {
                    // put some vvs valid value for page folder
                    String packageName = currentPage;
                    // For "/com/x/comp/Edit.jsp", the last slash is found, substring(1, index)
                    // gives "com/x/comp", and the replace gives "com.x.comp". A path whose only
                    // slash is the leading one makes substring throw, which the outer catch logs.
                    int index = packageName.lastIndexOf( '/' ); // chop off rightmost part
                    // that is
                    // definitely the
                    // name of the file
                    packageName = packageName.substring( 1, index ); // chop off inital
                    // slash
                    packageName = packageName.replace( '/', '.' ); // and replace by dot
                    m_beanPackageNameVVS.addValidValue( packageName, packageName );
                    m_beanPackageName = packageName;
                    m_beanType = BEANTYPE_PAGEBEANCOMPONENT;
                }
                else
                {
                    if ( !m_isPageBeanComponentControl )
                        throw new Error( "Should not happen" );
                    // Control layouts use the same folder-to-package derivation but select the
                    // control type, so onCreate writes control files.
                    String packageName = currentPage;
                    int index = packageName.lastIndexOf( '/' ); // chop off rightmost part
                    // that is
                    // definitely the
                    // name of the file
                    packageName = packageName.substring( 1, index ); // chop off inital
                    // slash
                    packageName = packageName.replace( '/', '.' ); // and replace by dot
                    m_beanPackageNameVVS.addValidValue( packageName, packageName );
                    m_beanPackageName = packageName;
                    m_beanType = BEANTYPE_PAGEBEANCOMPONENTCONTROL;
                }
            }
            else
            {
                // Ordinary pages always offer the dispatcher's own package.
                m_beanPackageNameVVS.addValidValue( dispatcherDirectPackageName, dispatcherDirectPackageName );

                // The dispatcher class's Java package is offered only when it is among the
                // extension packages; after that, every extension package is added.
                if ( extPackageNames != null )
                {
                    String dispatcherPackageName = dispatcherClass.getPackage().getName();
                    if ( extPackageNames.contains( dispatcherPackageName ) )
                        m_beanPackageNameVVS.addValidValue( dispatcherPackageName, dispatcherPackageName );

                    for ( String name : extPackageNames )
                        m_beanPackageNameVVS.addValidValue( name, name );
                }
                // A package is preselected only when there are no extension packages; otherwise it
                // stays null, and onCreate asks the user to choose one.
                if ( extPackageNames == null || extPackageNames.size() == 0 )
                    m_beanPackageName = dispatcherDirectPackageName;

                if ( !m_isPageBeanComponent )
                {
                    if ( m_beanType == BEANTYPE_PAGEBEANCOMPONENT )
                        m_beanType = BEANTYPE_PAGEBEAN;
                }
            }
            m_beanPackageNameVVS.sortByValue();

            // Cleared first so that a failed proposal leaves no stale name, and onCreate then asks
            // for a class name.
            m_beanClassName = null;
            proposeBeanClassName( currentPage );
        }
        catch ( Throwable t )
        {
            CLog.L.log( CLog.LL_ERR, "", t );
        }
    }

    /**
     * Takes the file name between the last slash and the last dot, passes its first character
     * through toUpperCaseId and appends the project's UI class suffix. For "/pages/orders.jsp"
     * with suffix "UI", the base is "orders" and the proposal is that name with the converted
     * first character and "UI". Component layouts get no suffix, and names already ending in the
     * suffix do not get it twice. A page without a dot makes substring throw, which leaves the
     * name unset.
     */
    private void proposeBeanClassName(
            String currentPage )
    {
        try
        {
            int startIndex = currentPage.lastIndexOf( "/" ) + 1;
            int lastIndex = currentPage.lastIndexOf( "." );
            String pageName = currentPage.substring( startIndex, lastIndex );
            String suffix = m_projectInfo.getCodegeneratorUIClassSuffix();
            if ( m_isPageBeanComponent )
                suffix = "";
            else if ( pageName.endsWith( suffix ) )
                suffix = "";
            pageName = ValueManager.toUpperCaseId( pageName.substring( 0, 1 ) ) + pageName.substring( 1 ) + suffix;
            m_beanClassName = pageName;
        }
        catch ( Throwable e )
        {
            // no proposal if the page name cannot be derived
        }
    }

    public void onCreate(
            ActionEvent ae )
    {
        try
        {
            // indent
            String piIndent = "";
            // Builds a string of as many spaces as the project's configured indent; it fills the
            // @@indent@@ placeholder.
            for ( int i = 0; i < m_projectInfo.getCodegeneratorIndent(); i++ )
                piIndent += " ";

            if ( m_beanPackageName == null || m_beanPackageName.trim().equals( "" ) )
            {
                Statusbar.outputAlert( "Please specify package name." );
                return;
            }
            if ( m_beanClassName == null || m_beanClassName.equals( "" ) )
            {
                Statusbar.outputAlert( "Please specify class name." );
                return;
            }
            // Only a lower-case first character is rejected; digits or other characters pass this
            // check.
            char first = m_beanClassName.charAt( 0 );
            if ( Character.isLowerCase( first ) )
            {
                Statusbar.outputAlert( "Class name must start with some upper case character." );
                return;
            }

            // Package "a.b" and class "Foo" give "a/b/Foo.java". That relative form is kept for
            // the Logic helpers, and the absolute path is prefixed with the Java source directory.
            String fileName = m_beanClassName;
            if ( m_beanPackageName != null && m_beanPackageName.length() > 0 )
                fileName = m_beanPackageName + "." + fileName;
            fileName = fileName.replace( '.', '/' );
            fileName += ".java";
            String relativeFileName = fileName;
            fileName = m_projectInfo.getJavasourcedirectory() + "/" + fileName;

            // An existing class file is never overwritten; the user has to pick another name.
            if ( FileManager.checkIfFileExists( fileName ) )
            {
                Statusbar.outputAlert( "File already exists. Choose a different class name." );
                return;
            }

            String content = new ClassloaderReader().readUTF8File( "org/daltenia/editor/resources/beanclasstemplate" + m_beanType + ".txt", true );
            Map<String, String> variableValues = new HashMap<>();
            // Without a package, the package line is replaced by an empty string and the qualified
            // name is the class name alone.
            if ( m_beanPackageName != null && m_beanPackageName.length() > 0 )
            {
                variableValues.put( "@@package@@", "package " + m_beanPackageName + ";" );
                variableValues.put( "@@classNameWithPackage@@", m_beanPackageName + "." + m_beanClassName );
            }
            else
            {
                variableValues.put( "@@package@@", "" );
                variableValues.put( "@@classNameWithPackage@@", m_beanClassName );
            }
            variableValues.put( "@@expressionBase@@", getExpressionBase() );
            variableValues.put( "@@className@@", m_beanClassName );
            variableValues.put( "@@CLASSNAME@@", ValueManager.toUpperCaseId( m_beanClassName ) );
            variableValues.put( "@@classname@@", ValueManager.toLowerCaseId( m_beanClassName ) );
            variableValues.put( "@@indent@@", piIndent );
            variableValues.put( "@@pageName@@", m_currentPage );
            // @@tldPrefix@@ is only set when the project has a control library extension;
            // otherwise it gets no value here.
            ComponentRepository.TLDInfo tldi = Logic.findControlLibraryExtensionInfo( m_projectInfo );
            if ( tldi != null )
            {
                variableValues.put( "@@tldPrefix@@", tldi.getPrefix() );
            }
            content = Logic.transferTemplateContent( content, variableValues );

            // The package folders may not exist yet, so they are created before writing.
            FileManager.ensureDirectoryForFileExists( fileName );
            FileManager.writeUTF8File( fileName, content, true );
            // Component types get a properties file in every handled case. PBC visibility adds a
            // config file, and CONTROL visibility adds control files from the "pagebeancomponent"
            // templates. The control type always gets properties and "pagebeancomponentcontrol"
            // files. Other types write only the class.
            if ( m_beanType == BEANTYPE_PAGEBEANCOMPONENT )
            {
                if ( m_pbcVisibility == PBC_VISIBILITY_NO )
                {
                    Logic.createPageBeanComponentPropertiesFilesForClass( m_projectInfo, relativeFileName );
                }
                else if ( m_pbcVisibility == PBC_VISIBILITY_PBC )
                {
                    Logic.createPageBeanComponentPropertiesFilesForClass( m_projectInfo, relativeFileName );
                    Logic.createPageBeanComponentConfigFileForClass( m_projectInfo, relativeFileName );
                }
                else if ( m_pbcVisibility == PBC_VISIBILITY_CONTROL )
                {
                    Logic.createPageBeanComponentPropertiesFilesForClass( m_projectInfo, relativeFileName );
                    Logic.createPageBeanComponentControlFilesForClass( m_projectInfo, relativeFileName, "pagebeancomponent", variableValues );
                }
            }
            else if ( m_beanType == BEANTYPE_PAGEBEANCOMPONENTCONTROL )
            {
                Logic.createPageBeanComponentPropertiesFilesForClass( m_projectInfo, relativeFileName );
                Logic.createPageBeanComponentControlFilesForClass( m_projectInfo, relativeFileName, "pagebeancomponentcontrol", variableValues );
            }
            // The refresh and the callback run only after all files are written; any exception
            // before this point skips both.
            Logic.triggerSrcUpdateInEclipse( m_projectInfo );
            if ( m_runnableAfterCreation != null )
                m_runnableAfterCreation.run();
        }
        catch ( Throwable t )
        {
            CLog.L.log( CLog.LL_ERR, "Could not create bean class code", t );
            Statusbar.outputAlert( t.toString() );
        }
    }

}
