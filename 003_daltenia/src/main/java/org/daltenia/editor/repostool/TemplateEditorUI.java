/*
 * Backs a page where the user picks a repository dialog template and generates layout and bean
 * files from it into a project. prepare must run first: it gathers the dialog templates of all the
 * project's repositories into one indexed list, builds a category tree over that list, and fills
 * the choices for bean package and layout extension. Selecting a tree row shows that row's
 * template images. Picking an image stores the template's list index in m_templateId and derives a
 * default layout name, bean class name and preview image. The generate action writes files through
 * LogicRepos and shows the write protocol; the open action then reports the layout path to the
 * listener.
 */
package org.daltenia.editor.repostool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.daltenia.ccaddons.pbc.CCFileWriteProtocol;
import org.daltenia.ccaddons.pbc.CCImageSelector;
import org.daltenia.ccaddons.pbc.util.filewriteprotocol.FileWriteProtocol;
import org.daltenia.editor.BeanIntrospectorDT;
import org.daltenia.editor.Logic;
import org.daltenia.editor.LogicRepos;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.reposlink.api.IRepos;
import org.daltenia.editor.reposlink.api.IReposNode;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.jsfserver.util.FacesConfigReader;
import org.daltenia.jsfserver.util.tempfile.TempFileManager;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass(expressionBase = "#{t.TemplateEditorUI}")
public class TemplateEditorUI
    extends PageBean
    implements Serializable
{
    // -----------------------------------------------------------------
    //
    //                LISTENER
    //
    // -----------------------------------------------------------------
    public static interface IListener
        extends Serializable
    {
        /**
         * Called by the open action with the relative directory, layout name and extension joined
         * directly, with no separator added.
         */
        public void reactOnLayoutGenerated( String layoutFileName );
    }

    // -----------------------------------------------------------------
    //
    //                STRUCTURES
    //
    // -----------------------------------------------------------------
    class ReposTemplateNode
    {
        /**
         * The repository that owns i_node; the two are always passed to LogicRepos together when
         * reading images or creating files.
         */
        IRepos     i_repos;

        IReposNode i_node;

        public ReposTemplateNode( IRepos repos, IReposNode node )
        {
            i_repos = repos;
            i_node = node;
        }

        public IRepos getRepos()
        {
            return i_repos;
        }

        public IReposNode getNode()
        {
            return i_node;
        }
    }

    /**
     * One tree row per category level. i_reposTemplateNodes holds the templates whose category
     * path ends exactly at this row, so rows that only group subcategories have an empty list.
     */
    public class TemplateTreeNode
        extends FIXGRIDTreeItem
        implements Serializable
    {
        List<ReposTemplateNode> i_reposTemplateNodes = new ArrayList<ReposTemplateNode>();

        public TemplateTreeNode( FIXGRIDTreeItem parentNode )
        {
            super( parentNode );
        }

        @Override
        public void onRowSelect()
        {
            // Hands this row's own list to the image selector by reference, so
            // m_currentReposTemplatesNodes becomes this exact list.
            loadImageSelector( i_reposTemplateNodes );
        }

        @Override
        public void onRowExecute()
        {
        }

        @Override
        public void onToggle()
        {
        }

        /**
         * Returns the descendant reached by following categories one level at a time, creating
         * rows that are missing; categoryIconImages runs parallel and needs at least as many
         * entries. For example, [Forms, Simple] from the root reuses a child titled Forms or
         * creates it, then does the same for Simple beneath it and returns that row. A null or
         * empty list returns this row itself.
         */
        public TemplateTreeNode findParentTreeNode( List<String> categories, List<String> categoryIconImages )
        {
            if ( categories == null || categories.size() == 0 )
                return this;

            // one of my child nodes already for this category?
            for ( Object childNodeObj : getChildNodes() )
            {
                // The cast assumes every child is a TemplateTreeNode, which holds for the rows
                // created below.
                TemplateTreeNode childNode = (TemplateTreeNode) childNodeObj;
                if ( ValueManager.checkIfStringsAreEqual( categories.get( 0 ), childNode.getText() ) )
                {
                    // Shortened copies leave the caller's lists unchanged while each recursion
                    // level consumes one entry.
                    List<String> subCategories = new ArrayList<String>( categories );
                    List<String> subCategoryIconImages = new ArrayList<String>( categoryIconImages );
                    subCategories.remove( 0 );
                    subCategoryIconImages.remove( 0 );
                    return childNode.findParentTreeNode( subCategories, subCategoryIconImages );
                }
            }

            // adds a new child node
            TemplateTreeNode newNode = new TemplateTreeNode( this );
            newNode.setText( categories.get( 0 ) );
            newNode.setImage( categoryIconImages.get( 0 ) );

            List<String> subCategories = new ArrayList<String>( categories );
            List<String> subCategoryIconImages = new ArrayList<String>( categoryIconImages );
            subCategories.remove( 0 );
            subCategoryIconImages.remove( 0 );

            setStatus( 0 );
            newNode.setStatus( 2 );

            return newNode.findParentTreeNode( subCategories, subCategoryIconImages );
        }

        private void addReposTemplateNode( ReposTemplateNode reposTemplateNode )
        {
            i_reposTemplateNodes.add( reposTemplateNode );
        }
    }

    // -----------------------------------------------------------------
    //
    //                BASIC PAGE FRAMEWORK
    //
    // -----------------------------------------------------------------
    public String getPageName()
    {
        return "/tools/ccrepos/templateeditor.jsp";
    }

    public String getRootExpressionUsedInPage()
    {
        // Returns the same expression as the expressionBase in the class annotation.
        return "#{t.TemplateEditorUI}";
    }

    private ProjectInfo m_projectInfo;

    private IListener   m_listener;

    /**
     * Must run before the page is used. Order matters here, because loadTemplateTree reads
     * m_reposTemplatesNodes, which loadValidValuesTemplates fills.
     */
    public void prepare( ProjectInfo pi, ENUMFileMode fileMode, String layoutRelDir, IListener listener )
    {
        m_projectInfo = pi;
        m_listener = listener;
        m_fileMode = fileMode;
        m_layoutRelDir = layoutRelDir;

        // init the valid values
        loadValidValuesTemplates();
        loadTemplateTree();
        loadValidValuesPackages();
        loadValidValuesLayoutNameExtensions();

        // With exactly one candidate package, that package is preselected, so the mandatory
        // package check in onGenerateAction passes without user input.
        if ( m_beanPackageNameVVS.size() == 1 )
            m_beanPackageName = ( (ValidValuesBinding.ValidValue) m_beanPackageNameVVS.getValidValues().next() ).getValue();
    }

    public CCImageSelector getImageSelector()
    {
        return m_imageSelector;
    }

    public CCFileWriteProtocol getFileWriteProtocol()
    {
        return m_fileWriteProtocol;
    }

    // -----------------------------------------------------------------
    //
    //                DATA
    //
    // -----------------------------------------------------------------
    String                         m_templateId;

    /**
     * Overwritten by prepare; selects the project directory that startGeneration resolves
     * layoutRelDir against.
     */
    ENUMFileMode                   m_fileMode          = ENUMFileMode.WEBCONTENT;

    String                         m_layoutRelDir;

    String                         m_beanPackageName;

    String                         m_beanClassName;

    /**
     * Package choices, each keyed and labelled by the package name itself.
     */
    ValidValuesBinding             m_beanPackageNameVVS      = new ValidValuesBinding();

    ValidValuesBinding             m_templateIdVVS     = new ValidValuesBinding();

    /**
     * All dialog templates of all repositories, in load order. Positions in this list serve as the
     * template ids in m_templateIdVVS, m_templateId and m_tempImageIndex.
     */
    List<ReposTemplateNode>        m_reposTemplatesNodes      = new ArrayList<ReposTemplateNode>();

    /**
     * Templates of the selected tree row. m_templateId is an index into m_reposTemplatesNodes.
     */
    List<ReposTemplateNode>        m_currentReposTemplatesNodes      = new ArrayList<ReposTemplateNode>();

    String                         m_protocol;

    /**
     * Receives each generation run's FileWriteProtocol through transferProtocol.
     */
    CCFileWriteProtocol            m_fileWriteProtocol = new CCFileWriteProtocol();
    
    ValidValuesBinding             m_layoutNameExtensionVVS  = new ValidValuesBinding();

    String                         m_layoutNameExtension;

    /**
     * Defaults to the template's layout file name without directory or extension; it is null when
     * the template has no layout or the lookup fails.
     */
    String                         m_layoutName;

    /**
     * Set only after a successful generation, and no method here resets it.
     */
    boolean                        m_availableOpen     = false;

    /**
     * Temp file name of the chosen template's image, or null when the image could not be read.
     */
    String                         m_imageURL          = null;

    /**
     * Replaced by a new selector on every row select; it is null before the first select.
     */
    CCImageSelector                m_imageSelector     ;
    
    /**
     * Maps each temp image name to its position in m_reposTemplatesNodes. It is rebuilt on
     * every row select.
     */
    Map<String,Integer>            m_tempImageIndex    = new HashMap<String,Integer>();

    FIXGRIDTreeBinding<TemplateTreeNode> m_templateTree   = new FIXGRIDTreeBinding<TemplateTreeNode>();

    // -----------------------------------------------------------------
    //
    //                ACCESSORS
    //
    // -----------------------------------------------------------------
    public String getTemplateId()
    {
        return m_templateId;
    }

    public void setTemplateId( String templateId )
    {
        m_templateId = templateId;
    }

    public ENUMFileMode getFileMode()
    {
        return m_fileMode;
    }

    public void setFileMode( ENUMFileMode fileMode )
    {
        m_fileMode = fileMode;
    }
    

    public String getLayoutRelDir()
    {
        return m_layoutRelDir;
    }

    public void setLayoutRelDir( String value )
    {
        m_layoutRelDir = value;
    }

    public String getBeanPackageName()
    {
        return m_beanPackageName;
    }

    public void setBeanPackageName( String beanPackageName )
    {
        this.m_beanPackageName = beanPackageName;
    }

    public String getBeanClassName()
    {
        return m_beanClassName;
    }

    public void setBeanClassName( String beanClassName )
    {
        this.m_beanClassName = beanClassName;
    }

    public ValidValuesBinding getBeanPackageNameVVS()
    {
        return m_beanPackageNameVVS;
    }

    public ValidValuesBinding getTemplateIdVVS()
    {
        return m_templateIdVVS;
    }

    public String getProtocol()
    {
        return m_protocol;
    }

    public void setProtocol( String value )
    {
        m_protocol = value;
    }

    public String getLayoutNameExtension()
    {
        return m_layoutNameExtension;
    }

    public void setLayoutNameExtension( String value )
    {
        m_layoutNameExtension = value;
    }

    public String getLayoutName()
    {
        return m_layoutName;
    }

    public void setLayoutName( String value )
    {
        m_layoutName = value;
    }

    public ValidValuesBinding getLayoutNameExtensionVVS()
    {
        return m_layoutNameExtensionVVS;
    }
    
    public FIXGRIDTreeBinding<TemplateTreeNode> getTemplateTree()
    {
        return m_templateTree;
    }

    public String getImageURL()
    {
        return m_imageURL;
    }

    public boolean getAvailableOpen()
    {
        return m_availableOpen;
    }

    /**
     * The extension can be edited when there is a real choice (more than one extension) or when
     * none is preset; a single preset extension stays locked.
     */
    public boolean getLayoutNameExtensionEnabled()
    {
        if ( m_layoutNameExtensionVVS.size() > 1 )
            return true;
        if ( m_layoutNameExtension == null )
            return true;
        return false;
    }
    
    // -----------------------------------------------------------------
    //
    //                ACTIONS
    //
    // -----------------------------------------------------------------
    public void onGenerateAction( ActionEvent event )
    {
        try
        {
            // checkStringInput reports problems by throwing Error, and the catch below turns that
            // into a status bar message, so generation is skipped.
            checkStringInput( m_templateId, "Template" );
            checkStringInput( m_beanPackageName, "Java package" );

            // Keeps the path concatenations in startGeneration and onOpenAction from inserting the
            // text null.
            if ( m_layoutRelDir == null )
                m_layoutRelDir = "";

            startGeneration();
            // Reached only when generation finished without throwing.
            m_availableOpen = true;
        }
        catch ( Throwable t )
        {
            Statusbar.outputError( "Please check input: " + t.getMessage() );
        }
    }

    public void onOpenAction( ActionEvent event )
    {
        try
        {
            // The path is plain concatenation, so pages/, Customer and .xml give
            // pages/Customer.xml; a non-empty layoutRelDir therefore needs its own trailing
            // separator.
            if ( m_listener != null )
                m_listener.reactOnLayoutGenerated( m_layoutRelDir + m_layoutName + m_layoutNameExtension );
        }
        catch ( Throwable t )
        {
            Statusbar.outputError( "Please check input: " + t.getMessage() );
        }
    }

    public void onTemplateIdAction( ActionEvent event )
    {
        // Called outside the try blocks, so an unset or non-numeric m_templateId makes this method
        // throw.
        ReposTemplateNode rtn = findCurrentTemplateInfos();

        // layout name
        try
        {
            // Cleared first so that a failed lookup leaves null rather than the previous
            // template's value; the class name and image below follow the same pattern.
            m_layoutName = null;
            m_layoutName = LogicRepos.findTemplateFileLayout( rtn.i_node ).getName();
            m_layoutName = ValueManager.removeDirectoryPathAndExtensionFromFileName( m_layoutName );
        }
        catch ( Throwable e )
        {
            // undefined
        }

        // java class name
        try
        {
            m_beanClassName = null;
            m_beanClassName = LogicRepos.findTemplateFileBean( rtn.i_node ).getName();
            m_beanClassName = ValueManager.removeDirectoryPathAndExtensionFromFileName( m_beanClassName );
        }
        catch ( Throwable e )
        {
        }

        // layout image
        try
        {
            m_imageURL = null;
            // The image bytes are stored as a temp file, and the page receives the returned name
            // rather than the bytes.
            byte[] image = LogicRepos.readTemplateImage( m_projectInfo, rtn.i_repos, rtn.i_node );
            m_imageURL = TempFileManager.saveTempFile( "templateImage", image );
        }
        catch ( Throwable e )
        {
            // undefined
        }
    }

    // -----------------------------------------------------------------
    //
    //                INTERNALS
    //
    // -----------------------------------------------------------------
    private void startGeneration()
    {
        // The absolute directory starts from the web content directory in WEBCONTENT mode and from
        // the property files directory otherwise, with layoutRelDir appended after a slash.
        String layoutRelDir = m_layoutRelDir;
        String layoutAbsDir = null;
        if ( m_fileMode == ENUMFileMode.WEBCONTENT )
            layoutAbsDir = ValueManager.encodeIntoValidFileName(
                    m_projectInfo.getWebcontentdirectory() + "/" + layoutRelDir, true );
        else
            layoutAbsDir = ValueManager.encodeIntoValidFileName(
                    m_projectInfo.getPropertyfilesdirectory() + "/" + layoutRelDir, true );

        ReposTemplateNode rtn = findCurrentTemplateInfos();
        
        // Records the writes made by createReposFiles; transferProtocol then passes the record to
        // the page's protocol component.
        FileWriteProtocol fwp = new FileWriteProtocol( m_projectInfo.getProjectdirectory() );
        LogicRepos.createReposFiles( fwp, m_projectInfo, layoutAbsDir, layoutRelDir, m_fileMode, m_layoutName, m_layoutNameExtension, 
                m_beanClassName, m_beanPackageName, rtn.i_repos, rtn.i_node.getTemplateFileInfos() );
        transferProtocol( fwp );
    }

    private void transferProtocol( FileWriteProtocol fwp )
    {
        m_fileWriteProtocol.prepare( fwp, null );
    }

    private void loadImageSelector( List<ReposTemplateNode> reposTemplatesNodes )
    {
        // Stored as the templates of the selected tree row.
        m_currentReposTemplatesNodes = reposTemplatesNodes;
        // A fresh selector and a cleared index map mean the previous row's images can no longer be
        // selected.
        m_imageSelector = new CCImageSelector();
        m_tempImageIndex.clear();
        List<String> images = new ArrayList<String>();
        List<String> texts = new ArrayList<String>();
        int counter = 0;
        for ( ReposTemplateNode rtn : reposTemplatesNodes )
        {
            byte[] imageBytes = LogicRepos.readTemplateImage( m_projectInfo, rtn.getRepos(), rtn.getNode() );
            // Each image is written as a temp file named after the template text; the returned
            // name is both the image shown and the key in m_tempImageIndex.
            String imageName = TempFileManager.saveTempFile( rtn.getNode().getText(), imageBytes );
            images.add( imageName );
            texts.add( rtn.getNode().getText() );
            // indexOf compares by identity here, because ReposTemplateNode does not override
            // equals. It yields the template's global id, not its position in this row's list.
            m_tempImageIndex.put( imageName, m_reposTemplatesNodes.indexOf( rtn ) );
            counter++;
        }
        m_imageSelector.prepare( null, images, new CCImageSelector.DefaultListener() {

            public void reactOnImageSelected( String image )
            {
                int index = m_tempImageIndex.get( image );
                // Storing the global index as text and reusing onTemplateIdAction gives the same
                // result as choosing the template from m_templateIdVVS.
                m_templateId = ""+index;
                onTemplateIdAction( null );
            }
            
        });
        // Texts are added in the same order as the images, so each caption sits with its own
        // template's image.
        m_imageSelector.setTexts(texts);

    }

    /**
     * Appends each template and registers it under its new list position, which is size - 1 right
     * after the add. The first template across all repositories gets id 0, the next gets 1, and so
     * on.
     */
    private void loadValidValuesTemplates()
    {
        List<IRepos> reposs = LogicRepos.loadRepositoriesForProject( m_projectInfo );
        for ( IRepos repos : reposs )
        {
            List<IReposNode> nodes = LogicRepos.findDialogTemplatesOfRepository( repos );
            for ( IReposNode node : nodes )
            {
                ReposTemplateNode rtn = new ReposTemplateNode( repos, node );
                m_reposTemplatesNodes.add( rtn );
                // The label is the repository root text, a colon, and the template text.
                String text = rtn.i_repos.getRootNode().getText() + ": " + rtn.i_node.getText();
                m_templateIdVVS.addValidValue( m_reposTemplatesNodes.size() - 1, text );
            }
        }
    }

    /**
     * Offers the packages found for the class of the managed bean that the project's faces config
     * registers under the dispatcher name. If no such bean exists, the list stays empty; otherwise
     * it is sorted by value.
     */
    private void loadValidValuesPackages()
    {
        // finds packages of current dispatcher
        m_beanPackageNameVVS.clear();
        String facesConfigProjectXml = Logic.readProjectFacesConfigXml( m_projectInfo );
        FacesConfigReader.ManagedBean mb = FacesConfigReader.getManagedBeanFromFacesConfigXml( facesConfigProjectXml,
                m_projectInfo.getDispatchername() );
        if ( mb != null )
        {
            List<String> packageNames = BeanIntrospectorDT.findExtPackageNamesOfDispatcherClass( m_projectInfo, mb
                    .getClassName() );
            for ( String packageName : packageNames )
            {
                m_beanPackageNameVVS.addValidValue( packageName, packageName );
            }
        }
        m_beanPackageNameVVS.sortByValue();
    }

    /**
     * Rejects null and whitespace-only input by throwing Error with the given field name, which
     * the caller shows to the user.
     */
    private void checkStringInput( String s, String name )
    {
        if ( s == null )
            throw new Error( "Mandatory input missing: " + name );
        if ( s.trim().length() == 0 )
            throw new Error( "Mandatory input missing: " + name );
    }
    
    /**
     * The first extension returned for the project becomes the default, so the list must not be
     * empty, or get(0) throws.
     */
    private void loadValidValuesLayoutNameExtensions()
    {
        m_layoutNameExtensionVVS.clear();
        List<String> l = Logic.findLayoutFileNameExtensionsForProject( m_projectInfo );
        for ( String s : l )
        {
            m_layoutNameExtensionVVS.addValidValue( s, s );
        }
        m_layoutNameExtension = l.get( 0 );
    }
    
    /**
     * Turns m_templateId back into a position in m_reposTemplatesNodes, so "2" returns the third
     * template. -1 is the fallback for decodeInt, so an id that does not decode ends in an Error.
     */
    private ReposTemplateNode findCurrentTemplateInfos()
    {
        int templateIndex = ValueManager.decodeInt( m_templateId, -1 );
        if ( templateIndex < 0 )
            throw new Error("Template index could not be found");
        
        return this.m_reposTemplatesNodes.get( templateIndex );
    }

    /**
     * Builds the category tree by attaching each template to the row at the end of its category
     * path, creating rows along the way; a template with no categories lands on the root row.
     */
    private void loadTemplateTree()
    {
        TemplateTreeNode root = new TemplateTreeNode(null);
        m_templateTree.setRootNode(root);
        TemplateTreeNode firstNode = null;
        for ( ReposTemplateNode rtn : m_reposTemplatesNodes )
        {
            TemplateTreeNode treeNode = root.findParentTreeNode(rtn.i_node.getCategories(), rtn.i_node.getCategoryIconImages());
            treeNode.addReposTemplateNode(rtn);
            if ( firstNode == null )
                firstNode = treeNode;
        }
        // Selects the row of the first loaded template; firstNode is still null when no templates
        // were loaded.
        m_templateTree.selectItem(firstNode);
    
    }
}
