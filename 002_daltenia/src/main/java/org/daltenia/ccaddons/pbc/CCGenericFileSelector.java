/*
 * Lets a user browse a generic file manager and pick files: a directory tree, the files of the
 * selected directory, and a basket of chosen files that are copied one by one into temporary files
 * and handed to a listener. prepare must run first, because it stores the file manager and
 * listener and builds the tree root that every later call reads from. Selecting a tree node fills
 * the file grid, and executing a file row adds the file to the basket or removes it.
 * onRenderBeginAction checks the basket against the count and size limits, which decides whether
 * upload is enabled. onUploadAction opens a blocking protocol popup and runs the copy as a
 * background job, which writes items and progress into the shared protocol bean and clears the
 * basket when it is done.
 */
package org.daltenia.ccaddons.pbc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.ccaddons.pbc.util.genericfile.GenericFileUtil;
import org.daltenia.ccaddons.pbc.util.genericfile.IGenericDirectoryInfo;
import org.daltenia.ccaddons.pbc.util.genericfile.IGenericFileInfo;
import org.daltenia.ccaddons.pbc.util.genericfile.IGenericFileManager;
import org.daltenia.ccaddons.pbc.util.genericfile.impl.GFMFileBased;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.elements.util.DefaultModalPopupListener;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.UniqueIdCreator;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * Page bean component whose tree, grid and basket bindings are shared by the page and the
 * background upload; its expression base matches the string returned by
 * getRootExpressionUsedInPage.
 */
@CCGenClass(expressionBase="#{d.CCGenericFileSelector}")
public class CCGenericFileSelector 
    extends PageBeanComponent
    implements Serializable
{
    /**
     * Servlet temp directory path ending in a slash, so a UUID can be appended directly to form
     * each temporary file name.
     */
    String m_tempFileDir;
    
    /**
     * Receives the upload callbacks and is set only by prepare; uploadFilesInOwnThread does
     * nothing while it is null.
     */
    private IListener m_listener;
    
    //******************************************************************
    //* Beans of the dialog
    //******************************************************************
    FIXGRIDTreeBinding<TreeNode> m_tree = new FIXGRIDTreeBinding<>();
    /**
     * Source of directory listings and file streams; it is null until prepare runs, so tree reads,
     * getTitle and uploads all depend on prepare having been called.
     */
    IGenericFileManager m_gfm;
    FIXGRIDListBinding<FileGridItem> m_fileGrid = new FIXGRIDListBinding<>();
    FIXGRIDListBinding<BasketItem> m_basket = new FIXGRIDListBinding<>();
    /**
     * Node whose files are shown; selectDirectory compares it by identity, so selecting the same
     * node again does not reread the directory.
     */
    TreeNode m_selectedTreeNode;
    /**
     * Bean of the upload popup that is currently open; each onUploadAction replaces it, and the
     * background copy writes protocol items and progress into it.
     */
    CCAsynchronousJobProtocol m_protocol;
    boolean m_singleFileOnly = false;
    /**
     * These three limits count as unset at zero or below (the default is -1), because each check
     * in onRenderBeginAction needs a value greater than zero.
     */
    long m_maxTotalSize = -1;
    long m_maxSingleSize = -1;
    int m_maxNumberOfFiles = -1;
    Statusbar m_statusbar = new Statusbar();
    /**
     * Set when onRenderBeginAction has written any limit error; while it is true, getEnabledUpload
     * returns false.
     */
    boolean m_renderedStatusbar = false;
    
    
    /**
     * Tree row that wraps one directory; the super constructor attaches it to its parent, so
     * creating a node also inserts it into the tree.
     */
    public class TreeNode
        extends FIXGRIDTreeItem
        implements Serializable
    {
        
        /**
         * Guards readSubDirs so each node lists its directory only once; later toggles keep the
         * children that were already built.
         */
        boolean i_subDirsRead = false;
        IGenericDirectoryInfo i_dir;

        public TreeNode(IGenericDirectoryInfo dir, FIXGRIDTreeItem parentNode)
        {
            super(parentNode);
            i_dir = dir;
            setText(dir.getName());
            setImage("/org.daltenia.ccaddons.pbc.resources.stst_folder_16x16.svg.ccclresource");
        }

        public void onRowSelect()
        {
            selectDirectory(this);
        }

        public void onRowExecute()
        {
        }

        public void onToggle()
        {
            readSubDirs();
        }
        
        // sub directories are read lazily, on first expansion
        private void readSubDirs()
        {
            if (!i_subDirsRead)
            {
                i_subDirsRead = true;
                // Only the directory part of the listing is used here; files are read separately
                // when the node is selected.
                List<IGenericDirectoryInfo> subDirs = m_gfm.readDirectory(i_dir.getAbsoluteName()).directories;
                GenericFileUtil.sortDirrectories(subDirs);
                for (IGenericDirectoryInfo subDir: subDirs)
                {
                    TreeNode sub = new TreeNode(subDir, this);
                    // Each child gets status 1 before its own subdirectories are known; a node
                    // found to have none is switched to status 2 just below.
                    sub.setStatus(1);
                }
                if (subDirs.size()==0)
                    setStatus(2);
            }
        }
        
    }
    
    //******************************************************************
    //* the list of files in a directory
    //******************************************************************
    public class FileGridItem
        extends FIXGRIDItem
        implements Serializable
    {
        IGenericFileInfo i_file;

        /**
         * Private, so rows are created only inside this class, by refreshFileGrid.
         */
        private FileGridItem(IGenericFileInfo file)
        {
            i_file = file;
        }
        
        public IGenericFileInfo getFile()
        {
            return i_file;
        }
        
        /**
         * Membership is decided by absolute name rather than object identity, so a file is still
         * recognized after the grid was rebuilt.
         */
        public boolean getPartOfBasket()
        {
            return checkIfContainedInBasket(i_file);
        }

        public void onRowSelect()
        {
        }

        /**
         * Outside single-file mode, executing a row toggles the file: it is added when missing and
         * removed when present.
         */
        public void onRowExecute()
        {
            if (!m_singleFileOnly)
            {
                if (!getPartOfBasket())
                    addToBasket(i_file);
                else
                    removeFromBasket(i_file);
            }
            else
            {
                // In single-file mode the basket is replaced by this one file and the upload
                // starts at once, without an event, when the limits checked at render allow it.
                clearBasket();
                addToBasket(i_file);
                // Runs the limit checks at this point so that getEnabledUpload sees this single
                // file; for example, with a maxSingleSize of 20000 a 30000-byte file writes an
                // error and no upload starts.
                onRenderBeginAction(null);
                if (getEnabledUpload())
                    onUploadAction(null);
            }
        }
    }

    //******************************************************************
    //* the list of selected files ("basket")
    //******************************************************************
    public class BasketItem
        extends FIXGRIDItem
        implements Serializable
    {
        IGenericFileInfo i_file;

        private BasketItem(IGenericFileInfo file)
        {
            i_file = file;
        }
        
        public IGenericFileInfo getFile()
        {
            return i_file;
        }
        
        public void onRowSelect()
        {
        }

        public void onRowExecute()
        {
        }
        
        /**
         * Removes this row by object, unlike removeFromBasket, which matches by absolute name.
         */
        public void onRemoveItem(ActionEvent event)
        {
            m_basket.getItems().remove(this);
        }
    }

    //******************************************************************
    //* Helper methods to open component
    //******************************************************************
    public static OpenPopupResult openAsPopup(String title, final IPageBean caller, IGenericFileManager gfm, final IListener listener)
    {
        // Opens the selector in an 800x600 modal popup of the caller and wraps the given listener,
        // so finishing or failing an upload also closes the popup; start and per-file events pass
        // through unchanged.
        final CCGenericFileSelector gfs = new CCGenericFileSelector();
        ModalPopup pop = caller.openModalPopup(gfs, title, 800, 600, new DefaultModalPopupListener(caller, gfs));
        IListener delegator = new IListener()
        {
            @Override
            public void onUploadStarted(int numberOfFiles, long totalSize)
            {
                listener.onUploadStarted(numberOfFiles, totalSize);
            }

            @Override
            public void onUploadFinished()
            {
                listener.onUploadFinished();
                caller.closePopup(gfs);
            }

            @Override
            public void onUploadFile(String path, long size, File file)
            {
                listener.onUploadFile(path, size, file);
            }

            @Override
            public void onUploadError(Throwable t)
            {
                listener.onUploadError(t);
                caller.closePopup(gfs);
            }
        };
        // prepare runs after the popup is opened and gives the selector its file manager and the
        // wrapping listener.
        gfs.prepare(gfm, delegator);
        return new OpenPopupResult(pop, gfs);
    }
    
    /**
     * Pairs the opened popup with its selector, so the caller can still set limits or single-file
     * mode after openAsPopup returns.
     */
    public static class OpenPopupResult
    {
        ModalPopup i_popup;
        
        CCGenericFileSelector i_fileSelector;

        private OpenPopupResult(ModalPopup popup, CCGenericFileSelector fileSelector)
        {
            i_popup = popup;
            i_fileSelector = fileSelector;
        }

        public CCGenericFileSelector getFileSelector()
        {
            return i_fileSelector;
        }

        public ModalPopup getPopup()
        {
            return i_popup;
        }
    }
    
    //******************************************************************
    //* Formal constructor
    //******************************************************************
    public CCGenericFileSelector()
    {
        // ensureDirectoryForFileExists is given a dummy file name inside the directory so that the
        // directory itself is created.
        m_tempFileDir = HttpSessionAccess.getServletTempDirectory() + "ccgenericfileselector/";
        FileManager.ensureDirectoryForFileExists(m_tempFileDir + "test.test");
        
        // In the layout editor preview, the component prepares itself with a file-based manager, a
        // listener that prints events to standard output, and sample limits of 5 files, 100000
        // total and 20000 per file.
        if (HttpSessionAccess.checkIfInLayoutEditorPreview())
        {
            try
            {
                
                prepare(new GFMFileBased("C:/temp/aaa/"), new IListener()
                {
                    @Override
                    public void onUploadStarted(int numberOfFiles, long totalSize)
                    {
                        System.out.println("uploadStarted");
                    }

                    @Override
                    public void onUploadFinished()
                    {
                        System.out.println("uploadFinished");
                    }

                    @Override
                    public void onUploadFile(String path, long size, File file)
                    {
                        System.out.println("uploadFile " + path + ", " + file.getAbsolutePath());
                    }

                    @Override
                    public void onUploadError(Throwable t)
                    {
                        System.out.println("uploadError " + t);
                        t.printStackTrace();
                    }
                    
                });
                setMaxNumberOfFiles(5);
                setMaxTotalSize(100000);
                setMaxSingleSize(20000);
            } catch (Throwable t)
            {
                // Any failure in the preview setup is logged and rethrown as an Error, so
                // construction fails rather than returning an unprepared component.
                CLog.L.log(CLog.LL_INF, "", t);
                throw new Error(t);
            }
        }
    }
    
    public String getRootExpressionUsedInPage()
    {
        return "#{d.CCGenericFileSelector}";
    }
    
    //******************************************************************
    //* Callback interface
    //******************************************************************
    public static interface IListener
    {
        /**
         * Called once before any file is copied, with the basket size and the sum from
         * calculateTotalUploadSize.
         */
        public void onUploadStarted(int numberOfFiles, long totalSize);
        
        /**
         * Called for each file after its content has been fully written to file; the temporary
         * file is deleted as soon as this returns, so it has to be used within the call.
         */
        public void onUploadFile(String path, long size, File file);
        
        /**
         * Called by the finish operation passed to processLongOperation, after the basket has been
         * cleared.
         */
        public void onUploadFinished();
        
        /**
         * Receives any Throwable from the upload loop; the files not yet copied are then skipped.
         */
        public void onUploadError(Throwable t);
    }
    
    //******************************************************************
    //* direct responder methods
    //******************************************************************
    public void prepare(IGenericFileManager gfm, IListener listener)
    {
        m_gfm = gfm;
        m_listener = listener;
        // The top node is built under the binding's own root node and given status 0; its children
        // are read at once rather than on a toggle, and it is then selected.
        TreeNode top = new TreeNode(m_gfm.getRootDirectory(), m_tree.getRootNode());
        top.setStatus(0);
        top.readSubDirs();
        m_tree.selectItem(top);
    }
    
    public FIXGRIDTreeBinding<TreeNode> getTree()
    {
        return m_tree;
    }
    
    public FIXGRIDListBinding<FileGridItem> getFileGrid()
    {
        return m_fileGrid;
    }
    
    public FIXGRIDListBinding<BasketItem> getBasket()
    {
        return m_basket;
    }
    
    public Statusbar getStatusbar()
    {
        return m_statusbar;
    }
    
    public boolean getRenderedStatusbar()
    {
        return m_renderedStatusbar;
    }

    public boolean getSingleFileOnly()
    {
        return m_singleFileOnly;
    }

    public void setSingleFileOnly(boolean singleFileOnly)
    {
        m_singleFileOnly = singleFileOnly;
    }
    
    public long getMaxTotalSize()
    {
        return m_maxTotalSize;
    }

    public void setMaxTotalSize(long maxTotalSize)
    {
        m_maxTotalSize = maxTotalSize;
    }

    public long getMaxSingleSize()
    {
        return m_maxSingleSize;
    }

    public void setMaxSingleSize(long maxSingleSize)
    {
        m_maxSingleSize = maxSingleSize;
    }
    
    public int getMaxNumberOfFiles()
    {
        return m_maxNumberOfFiles;
    }

    public void setMaxNumberOfFiles(int maxNumberOfFiles)
    {
        m_maxNumberOfFiles = maxNumberOfFiles;
    }

    /**
     * Reads the root directory's absolute name, so it needs the file manager set by prepare.
     */
    public String getTitle()
    {
        return m_gfm.getRootDirectory().getAbsoluteName();
    }
    
    
    public boolean getEnabledClearBasket()
    {
        return m_basket.getItems().size()>0;
    }
    
    public void onClearBasketAction(ActionEvent event)
    {
        m_basket.getItems().clear();
    }
    
    public void onUploadAction(ActionEvent event)
    {
        // The copy runs as the long operation, while the finish operation clears the basket and
        // notifies the listener.
        Runnable longOperation = new Runnable()
        {
            @Override
            public void run()
            {
                uploadFilesInOwnThread();
            }
        };
        Runnable finishOperation = new Runnable()
        {
            @Override
            public void run()
            {
                m_basket.getItems().clear();
                m_listener.onUploadFinished();
            }
        };
        // A new blocking popup is opened on every call, and its bean is stored before the job
        // starts, because the background copy writes items and progress into it.
        CCAsynchronousJobProtocol.OpenPopupResult opr = CCAsynchronousJobProtocol.openAsBlockingPopup("File upload", this);
        m_protocol = opr.getProtocolBean();
        // The popup is set to close itself after the job, with a delay of 2000.
        m_protocol.setFinishedClosePopup(true);
        m_protocol.setFinishedClosePopupDelay(2000);
        m_protocol.setWidthTitleColumn("0");
        m_protocol.setWithInfoPane(true);
        m_protocol.setInfoPaneImage("/org.daltenia.ccaddons.pbc.resources.upload_16x16.svg.ccclresource");
        CCAsynchronousJobProtocol.processLongOperation(m_protocol, longOperation, finishOperation);
       
    }
    
    /**
     * Rechecks the basket on each render: the flag is reset first, and each check can add an error
     * and set it, so several messages can appear together. For example, 6 files against a maximum
     * of 5 gives msgTooManyFilesSelected with $1 replaced by 5.
     */
    public void onRenderBeginAction(ActionEvent event)
    {
        m_renderedStatusbar = false;
        
        if (m_maxNumberOfFiles>0 && m_basket.getItems().size()>m_maxNumberOfFiles)
        {
            String message = readLiteral("msgTooManyFilesSelected").replace("$1", "" + m_maxNumberOfFiles);
            m_statusbar.writeError(message);
            m_renderedStatusbar = true;
        }
        
        if (m_maxTotalSize>0 && calculateTotalUploadSize()>m_maxTotalSize)
        {
            String message = readLiteral("msgTooMuchDataSelected").replace("$1", "" + m_maxTotalSize);
            m_statusbar.writeError(message);
            m_renderedStatusbar = true;
        }
        
        // Each oversized file gets its own message, with $1 set to the limit and $2 to the file's
        // absolute name.
        if (m_maxSingleSize>0)
        {
            for (BasketItem bi: m_basket.getItems())
            {
                if (bi.getFile().getSize()>m_maxSingleSize)
                {
                    String message = readLiteral("msgTooMuchDataSingelFile").replace("$1", "" + m_maxSingleSize).replace("$2", "" + bi.getFile().getAbsoluteName());
                    m_statusbar.writeError(message);
                    m_renderedStatusbar = true;
                }
            }
        }
        
    }
    
    
    //******************************************************************
    //* Helper methods
    //******************************************************************
    private boolean checkIfContainedInBasket(IGenericFileInfo file)
    {
        for (BasketItem bi: m_basket.getItems())
        {
            if (bi.i_file.getAbsoluteName().equals(file.getAbsoluteName()))
                return true;
        }
        return false;
    }
    
    private void selectDirectory(TreeNode node)
    {
        if (m_selectedTreeNode==node)
            return;
        m_selectedTreeNode = node;
        refreshFileGrid();
    }
    
    /**
     * Clears the grid first so it stays empty when nothing is selected; otherwise it lists the
     * directory's files in the order given by GenericFileUtil.sortFiles.
     */
    private void refreshFileGrid()
    {
        m_fileGrid.getItems().clear();
        if (m_selectedTreeNode!=null)
        {
            List<IGenericFileInfo> files = m_gfm.readDirectory(m_selectedTreeNode.i_dir.getAbsoluteName()).files;
            GenericFileUtil.sortFiles(files);
            for (IGenericFileInfo file: files)
                m_fileGrid.getItems().add(new FileGridItem(file));
        }
    }
    
    /**
     * Upload needs a non-empty basket and no limit error from the last onRenderBeginAction; the
     * flag is not recomputed here, so basket changes made since then are seen only after the next
     * render check.
     */
    public boolean getEnabledUpload()
    {
        if (m_basket.getItems().size()==0)
            return false;
        if (m_renderedStatusbar)
            return false;
        return true;
    }
    
    /**
     * Removes the first item whose absolute name matches and returns at once, so iteration never
     * continues after the list has changed.
     */
    public void removeFromBasket(IGenericFileInfo file)
    {
        for (BasketItem bi: m_basket.getItems())
        {
            if (bi.i_file.getAbsoluteName().equals(file.getAbsoluteName()))
            {
                m_basket.getItems().remove(bi);
                return;
            }
        }
    }
    
    public void clearBasket()
    {
        m_basket.getItems().clear();
    }
    
    /**
     * No duplicate check is done here; FileGridItem checks getPartOfBasket or calls clearBasket
     * before adding. ensureItemToBeDisplayed is asked to show the new row.
     */
    public void addToBasket(IGenericFileInfo file)
    {
        BasketItem bi = new BasketItem(file);
        m_basket.getItems().add(bi);
        m_basket.ensureItemToBeDisplayed(bi);
    }
    
    //******************************************************************
    //* Upload of the selected files
    //******************************************************************
    private void uploadFilesInOwnThread()
    {
        // With no listener, nothing is copied and no protocol items are written.
        if (m_listener!=null)
        {
            try
            {
                // The total is computed once and feeds both onUploadStarted and the percentage;
                // with files of 300 and 700 bytes, halfway through the second file the progress is
                // (300+350)/1000, which is 65%.
                long totalSize = calculateTotalUploadSize();
                long alreadyUploadedSize = 0;
                m_listener.onUploadStarted(m_basket.getItems().size(), totalSize);
                for (BasketItem bi: m_basket.getItems())
                {
                    IGenericFileInfo gfi = bi.getFile();
                    String path = bi.getFile().getAbsoluteName();
                    // Adds one protocol line per file, showing its name and its absolute name with
                    // the size formatted by convertFileSize.
                    CCAsynchronousJobProtocol.ProtocolItem pi = new CCAsynchronousJobProtocol.ProtocolItem(gfi.getName(), gfi.getAbsoluteName() + " (" + convertFileSize(gfi.getSize()) + ")", null, null);
                    m_protocol.addProtocolItemFromAsynchronousProcessing(pi);
                    InputStream is = m_gfm.readFile(path);
                    File file = null;
                    try
                    {
                        file = writeInputStreamToFile(gfi, is, totalSize, alreadyUploadedSize);
                        // Adds the declared size rather than the bytes actually read, so the next
                        // file's progress starts from the sum of the earlier declared sizes.
                        alreadyUploadedSize += gfi.getSize();
                        m_listener.onUploadFile(path, gfi.getSize(), file);
                    }
                    finally
                    {
                        try
                        {
                            is.close();
                        } catch (Throwable t)
                        {
                            // failures on closing are ignored
                        }
                        // delete temporary file
                        if (file!=null)
                            FileManager.deleteFile(file.getAbsolutePath());
                    }
                }
            } catch (Throwable t)
            {
                // Any failure, including the Error thrown by writeInputStreamToFile, ends the
                // loop; files already reported stay reported, and the listener gets the error
                // once.
                m_listener.onUploadError(t);
            }
        }
    }
    /**
     * Formats the size through ValueManager's display conversion for type int.
     */
    private String convertFileSize(long size)
    {
        return ValueManager.convertObject2DisplayString(size, "int", null, null, false);
    }
    
    private File writeInputStreamToFile(IGenericFileInfo gfi, InputStream is, long totalSize, long alreadyUploadedSize)
    {
        // A fresh UUID for each file keeps repeated or parallel uploads in the shared temp
        // directory from colliding on a name.
        String fileName = m_tempFileDir + UniqueIdCreator.createUUID();
        OutputStream os = null;
        try
        {
            File file = new File(fileName);
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long totalBytesRead = 0;
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1)
            {
                totalBytesRead += bytesRead;
                // The percentage covers the whole upload rather than this file alone: earlier
                // files plus the bytes read so far, divided by totalSize and rounded.
                int perc = Math.round(100.0f*((float) alreadyUploadedSize + totalBytesRead)/(float) totalSize);
                m_protocol.setProgressValue(perc);
                os.write(buffer, 0, bytesRead);
            }
            // The input is closed here after a full read; the caller closes it again in its
            // finally block, where close failures are ignored.
            is.close();
            os.flush();
            os.close();
            return file;
        } catch (Throwable t)
        {
            // The partial temporary file is closed and deleted only if the output stream was
            // opened; the cause is then wrapped in an Error naming both the source and the
            // temporary file.
            if (os!=null)
            {
                try
                {
                    os.close();
                } catch (Throwable t2)
                {
                    // failures on closing are ignored
                }
                FileManager.deleteFile(fileName);
            }
            throw new Error("Problem reading input stream and writing to file: " + gfi.getAbsoluteName() + ", " + fileName, t);
        }
    }
    
    /**
     * Sums the declared sizes of all basket items; an empty basket gives 0.
     */
    private long calculateTotalUploadSize()
    {
        long result = 0;
        for (BasketItem bi: m_basket.getItems())
        {
            result += bi.i_file.getSize();
        }
        return result;
    }
}
