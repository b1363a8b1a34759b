/*
 * Page bean that shows the project's XML root directory as a lazily loaded tree of subdirectories
 * and "DOFObjectType.*.xml" files and passes file events to an optional listener. prepare must run
 * before the tree is used, because building nodes reads m_dofProjectInfo; it replaces the root and
 * loads one level. Each directory loads its children the first time it is toggled. onNewAction
 * opens a popup that asks for a new id in the selected folder. createNewObjectType then saves the
 * object type through DOFRepository, rebuilds the tree with prepare and notifies the listener.
 */
package org.daltenia.ccaddons.dof.ui;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.ccaddons.dof.DOFObjectType;
import org.daltenia.ccaddons.dof.ui.tool.DOFProjectInfo;
import org.daltenia.ccaddons.dof.ui.tool.DOFTest;
import org.daltenia.ccaddons.dof.ui.tool.DOFToolLogic;
import org.daltenia.ccaddons.dof.util.DOFRepository;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * dof tool xml tree
 *
 */
@CCGenClass (expressionBase="#{d.DOFToolXMLTree}")
public class DOFToolXMLTree
    extends PageBeanComponent
    implements Serializable
{
    
    // =========================================================================
    // listener to react on notifications from Tree UI
    // =========================================================================
    public interface IListener
    {
        /**
         * Receives the absolute path of a file node, never a directory, when that row is selected.
         */
        public void reactOnXMLFileSelection(String filename);

        public void reactOnXMLFileExecution(String filename);
        
        public void reactOnObjectTypeCreation( String objectTypeId );
    }

    // May be null; every callback site checks it before calling.
    private IListener      m_listener;

    // =========================================================================
    // internal members
    // =========================================================================
    DOFProjectInfo         m_dofProjectInfo;

    // Created once per bean; each prepare call sets a new root node on it and so discards the
    // previous tree.
    FIXGRIDTreeBinding<TreeNode>    m_tree               = new FIXGRIDTreeBinding<TreeNode>();

    TreeNode                        m_rootNode;
    
    // =========================================================================
    // constructor
    // =========================================================================
    public DOFToolXMLTree()
    {
        // Only in layout editor preview is the tree filled here, with test project data, so the
        // page renders without a caller; otherwise it stays empty until prepare is called.
        if (HttpSessionAccess.checkIfInLayoutEditorPreview())
        {
            DOFProjectInfo dpi = DOFTest.testCreateProjectInfo();
            prepare(dpi, null);
        }
    }

    /**
     * root expression in page
     */
    public String getRootExpressionUsedInPage()
    {
        return "#{d.DOFToolXMLTree}";
    }

    // =========================================================================
    // Access to tool content
    // =========================================================================

    /**
     * Prepare
     */
    public void prepare(DOFProjectInfo dofProjectInfo, IListener listener)
    {
        m_dofProjectInfo = dofProjectInfo;
        m_listener = listener;
        // m_dofProjectInfo is assigned first because node construction and getRelativeFolder read
        // it.
        m_rootNode = new TreeNode(null, new File(m_dofProjectInfo.getXmlRootDirectory()));
        m_tree.setRootNode(m_rootNode);
        // Loads only the root's direct children; deeper levels load on demand through onToggle.
        m_rootNode.readSubNodes();
        // open
        m_rootNode.setStatus(0);
    }

    /**
     * get tree
     */
    public FIXGRIDTreeBinding<TreeNode> getTree()
    {
        return m_tree;
    }
    
    // ==========================================================================
    // Drill down Class
    // ==========================================================================
    public class TreeNode
            extends
                FIXGRIDTreeItem
            implements
                Serializable
    {
        File i_file;

        /**
         * Guards readSubNodes so a directory is listed at most once, no matter how often it is
         * toggled.
         */
        boolean i_subNodesRead = false;

        public TreeNode(FIXGRIDTreeItem parentNode, File file)
        {
            super(parentNode);
            i_file = file;
            if (i_file.isDirectory())
            {
                setImage("/org.daltenia.ccaddons.dof.pbc.resources.folderlight.png.ccclresource");
                setText(i_file.getName());
            }
            else
            {
                setImage("/org.daltenia.ccaddons.dof.pbc.resources.objecttype.png.ccclresource");
                // The label keeps only the part after the last dot, so "a.b.Customer" shows as
                // "Customer"; a name without a dot is kept whole.
                String objectTypeName = DOFToolLogic.getObjectTypeNameFromFile(m_dofProjectInfo, i_file);
                int lastDot = objectTypeName.lastIndexOf(".");
                if (lastDot >= 0)
                {
                    objectTypeName = objectTypeName.substring(lastDot + 1);
                }

                setText(objectTypeName);
            }
            // directories closed, files are end nodes
            if (i_file.isDirectory())
                setStatus(1);
            else
                setStatus(2);
        }

        @Override
        public void onToggle()
        {
            // The first toggle loads the children; later toggles find i_subNodesRead set and load
            // nothing again.
            readSubNodes();
        }

        @Override
        public void onRowSelect()
        {
            // Selecting a directory does nothing; only file rows reach the listener.
            if (i_file.isDirectory())
                return;

            if (m_listener != null)
            {
                m_listener.reactOnXMLFileSelection(i_file.getAbsolutePath());
            }
        }

        @Override
        public void onRowExecute()
        {
            // Executing a directory row opens or closes it instead of notifying the listener.
            if (i_file.isDirectory())
            {
                toggleNode();
                return;
            }
            if (m_listener != null)
            {
                m_listener.reactOnXMLFileExecution(i_file.getAbsolutePath());
            }

        }
        
        private void readSubNodes()
        {
            if (!i_subNodesRead)
            {
                i_subNodesRead = true;
                List<File> children = FileManager.getFilesOfDirectory(i_file.getAbsolutePath());
                List<File> fileChildren = new ArrayList<File>();
                for (File child : children)
                {
                    // Files are kept only if the name starts with "DOFObjectType." in exact case
                    // and ends with ".xml" in any case. So "DOFObjectType.x.XML" is kept and
                    // "dofobjecttype.x.xml" is not. Directories are added afterwards without
                    // filtering.
                    if (child.getName().startsWith("DOFObjectType.") && child.getName().toLowerCase().endsWith(".xml"))
                    {
                        fileChildren.add(child);
                    }
                }
                fileChildren.addAll(FileManager.getDirectoriesOfDirectory(i_file.getAbsolutePath()));
                // Puts directories before files, then orders within each group by
                // String.compareTo, which is case-sensitive, so "B" sorts before "a".
                Collections.sort(fileChildren, new Comparator<File>()
                {
                    public int compare( File o1, File o2 )
                    {
                        if (o1.isDirectory() && !o2.isDirectory())
                        {
                            return -1;
                        }
                        if (o2.isDirectory() && !o1.isDirectory())
                        {
                            return 1;
                        }
                        return o1.getName().compareTo(o2.getName());
                    };
                });
                for (File fileChild : fileChildren)
                {
                    // The new node is not stored here; it receives this node as its parent node.
                    new TreeNode(this, fileChild);
                }
            }
        }

        /**
         * Returns the path of this node's directory (a file's parent) relative to the XML root,
         * after both paths pass through encodeIntoValidFileName. A trailing "/" is stripped from
         * the root so the result starts with "/". For example, root "/p/xml/" and folder
         * "/p/xml/a" give "/a", and the root itself gives "". The substring assumes the folder
         * path begins with the root path.
         */
        private String getRelativeFolder()
        {
            File myFile = i_file;
            if (!myFile.isDirectory())
            {
                myFile = myFile.getParentFile();
            }
            String myPath = myFile.getAbsolutePath();
            String prPath = m_dofProjectInfo.getXmlRootDirectory();

            myPath = ValueManager.encodeIntoValidFileName(myPath, true);
            prPath = ValueManager.encodeIntoValidFileName(prPath, true);

            if (prPath.endsWith("/"))
            {
                prPath = prPath.substring(0,prPath.length() - 1);
            }

            return myPath.substring(prPath.length());
        }

        /**
         * Unlike onRowExecute, this makes no directory check, so a directory row passes its own
         * path to reactOnXMLFileExecution.
         */
        public void onEditAction( ActionEvent event )
        {
            if (m_listener != null)
            {
                m_listener.reactOnXMLFileExecution(i_file.getAbsolutePath());
            }
        }

    }
    
    // =========================================================================
    // new dialog
    // =========================================================================
    
    public void onNewAction( ActionEvent event )
    {
        final DOFToolXMLTreeNew ui = new DOFToolXMLTreeNew();
        
        // With no selected row the folder stays "", which createNewObjectType turns into an id at
        // the root level.
        TreeNode n = m_tree.getSelectedItem();
        String relativeFolder = "";
        if (n != null)
        {
            relativeFolder = n.getRelativeFolder();
        }
        
        ui.prepare( relativeFolder, new DOFToolXMLTreeNew.IListener()
        {
            public void reactOnNew( String id, String folder )
            {
                // The popup is closed on confirm, cancel and user close alike, so it never stays
                // open after any of these outcomes.
                closePopup( ui );
                createNewObjectType( id, folder );
            }
            public void reactOnCancel()
            {
                closePopup( ui );
            }
        });
        
        openModalPopup( ui, "Create new object type", 0, 0, new ModalPopup.IModalPopupListener(){
            public void reactOnPopupClosedByUser()
            {
                closePopup( ui );                
            }});
    }
    
    // Builds the dotted id from folder and id. For example, folder "/a/b" and id "Customer" give
    // "/a/b.Customer", then ".a.b.Customer", then "a.b.Customer". Folder "/a/" gives
    // ".a..Customer", which the ".." replacement reduces to ".a.Customer" and finally
    // "a.Customer". An empty folder gives "Customer".
    private void createNewObjectType( String id, String folder )
    {
        // compose the ID from folder and id
        String oid = folder +"." + id;
        oid = oid.replace( "/", "." );
        oid = oid.replace("..", ".");
        if (oid.startsWith(".")) oid = oid.substring(1);
        
        DOFRepository rep = DOFRepository.designTimeInstance( m_dofProjectInfo );
        // The object read here is given the composed id and a default name before it is saved.
        DOFObjectType dot = rep.readObjectType( oid, true );
        
        dot.setId( oid );
        dot.setName( "Text for " + oid );
        rep.saveObjectType( dot );
        
        // refresh the tree
        prepare( m_dofProjectInfo, m_listener );
        
        // and call external callback
        if (m_listener != null)
        {
            // Called after the tree has been rebuilt, so the listener sees a tree that already
            // contains the new file.
            m_listener.reactOnObjectTypeCreation( oid );
        }
        
    }

}
