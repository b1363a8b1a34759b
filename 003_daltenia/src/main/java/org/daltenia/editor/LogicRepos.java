/*
 * Loads template repositories for a project and generates project files from a repository's
 * template files. Repositories come from XML files in the project's repositories directory and
 * from resources found through the design-time class loader. createReposFiles picks the layout
 * template (web content ending in .jsp or .xml) and the bean template (.java source) and builds
 * text replacements that rename them and their references. It hands each template file to
 * createReposFile, which adds per-file ccparam values, loads the substituted content from the
 * repository and writes it under the web content, property-file or Java source directory. Each
 * written or refused file is recorded in the FileWriteProtocol.
 */
package org.daltenia.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.daltenia.ccaddons.pbc.util.filewriteprotocol.FileWriteProtocol;
import org.daltenia.ccee.util.CloneUtil;
import org.daltenia.editor.reposlink.api.ENUMTemplateFileType;
import org.daltenia.editor.reposlink.api.IRepos;
import org.daltenia.editor.reposlink.api.IReposNode;
import org.daltenia.editor.reposlink.api.ReposNode;
import org.daltenia.editor.reposlink.api.ReposTemplateFileAttributeInfo;
import org.daltenia.editor.reposlink.api.ReposTemplateFileInfo;
import org.daltenia.editor.reposlink.api.ReposTemplateFileInfos;
import org.daltenia.editor.reposlink.xmlbased.XMLReposFileBased;
import org.daltenia.editor.reposlink.xmlbased.XMLReposResourceBased;
import org.daltenia.editor.repostool.ReposNodeResourceInfo;
import org.daltenia.editor.repostool.ReposTool;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.tool.TransferJEE9;
import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;

public class LogicRepos
{

    /**
     * Reads the node's image through the project's design-time class loader; any Throwable on the
     * way, including a failed read or a null node, falls back to a bundled placeholder image read
     * through a ClassloaderReader built without a loader.
     */
    public static byte[] readTemplateImage ( ProjectInfo pi, IRepos repos, IReposNode node )
    {
        try
        {
            String imageName = node.getImage();
            ClassloaderReader clr = new ClassloaderReader ( pi.getCurrentDesignTimeClassLoader() );
            return clr.readFile ( imageName, true );
        }
        catch ( Throwable t )
        {
            return new ClassloaderReader ().readFile ( "org/daltenia/editor/resources/images/noTemplateAvailable.jpg", false );
        }
    }

    public static ReposTemplateFileInfo findTemplateFileLayout ( IReposNode nodeWithTemplateFiles )
    {
        return findTemplateFileLayout ( nodeWithTemplateFiles.getTemplateFileInfos ());
    }
    
    /**
     * Returns the first WEBCONTENT entry whose name ends in .jsp or .xml, or null when there is
     * none or tfis is null.
     */
    public static ReposTemplateFileInfo findTemplateFileLayout ( ReposTemplateFileInfos tfis )
    {
        return findTemplateFile ( tfis, new ICheckCriteria ()
                {
                    @Override
                    public boolean checkIfMatch ( ReposTemplateFileInfo rtfi )
                    {
                        return rtfi.getType () == ENUMTemplateFileType.WEBCONTENT && ( rtfi.getName ().endsWith ( ".jsp" ) || rtfi.getName ().endsWith ( ".xml" ) );
                    }
                } );
    }

    public static ReposTemplateFileInfo findTemplateFileBean ( IReposNode nodeWithTemplateFiles )
    {
        return findTemplateFileBean ( nodeWithTemplateFiles.getTemplateFileInfos () );
    }
    
    /**
     * Returns the first SOURCE entry whose name ends in .java, or null when there is none or tfis
     * is null.
     */
    public static ReposTemplateFileInfo findTemplateFileBean ( ReposTemplateFileInfos tfis )
    {
        return findTemplateFile ( tfis, new ICheckCriteria ()
                {
                    @Override
                    public boolean checkIfMatch ( ReposTemplateFileInfo rtfi )
                    {
                        return rtfi.getType () == ENUMTemplateFileType.SOURCE && rtfi.getName ().endsWith ( ".java" );
                    }
                } );
    }
    
    /**
     * The walk starts with empty category lists, so each found node gets the texts and icons of
     * all its ancestors, root first. It appends to the nodes' own lists, so calling it again on
     * the same repository adds the categories again.
     */
    public static List<IReposNode> findDialogTemplatesOfRepository ( IRepos repos )
    {
        IReposNode rootNode = repos.getRootNode ();
        List<IReposNode> dialogTemplateNodes = new ArrayList<IReposNode> ();
        List<String> categories = new ArrayList<String> ();
        List<String> categoryIconImages = new ArrayList<String> ();
        findAndAddDialogTemplatesInNodeAndSubNodes ( rootNode, dialogTemplateNodes, categories, categoryIconImages );
        return dialogTemplateNodes;
    }
    
    /** 
     * deliver all reposiories for a project both from file system and from resorces
     */
    public static List<IRepos> loadRepositoriesForProject ( ProjectInfo pi )
    {
        List<IRepos> allResult = new ArrayList<IRepos> ();
        // File-system repositories are added before resource ones, so on a shared id the
        // file-system repository is the one kept below.
        allResult.addAll ( loadRepositoriesForProjectFromFileSystem ( pi ));
        allResult.addAll ( loadRepositoriesForProjectFromResources ( pi ) );
                
        List<IRepos> result = new ArrayList<IRepos> ();
        Set<String> ids = new HashSet<String> ();
        for ( IRepos repos : allResult )
        {
            // Keeps only the first repository per id. For example, a file-system repository "x"
            // and a resource repository "x" yield just the file-system one.
            if ( ids.contains ( repos.getId () ) ) continue;
            ids.add ( repos.getId () );
            result.add ( repos );
        }
        
        return result;
    }
    
    /**
     * A resource that fails to load is logged and skipped; a failure while listing the resources
     * yields an empty list.
     */
    public static List<IRepos> loadRepositoriesForProjectFromResources ( ProjectInfo pi )
    {
        //
        // catch any problem and write problems to log
        //
        try
        {
            //
            // loop over all repositories in the resource files
            //
            List<IRepos> result = new ArrayList<IRepos> ();
            List<ReposNodeResourceInfo> resources = ReposTool.readCurrentReposResources ( pi.getCurrentDesignTimeClassLoader () );
            ClassloaderReader clr = new ClassloaderReader ( pi.getCurrentDesignTimeClassLoader () );
            for ( ReposNodeResourceInfo resource : resources )
            {
                //
                // add repository from resource info to result - catch and log any problem
                //
                try
                {
                    result.add ( new XMLReposResourceBased ( resource.getPath (), pi.getCurrentDesignTimeClassLoader () ) );
                }
                catch ( Throwable tt )
                {
                    CLog.L.log ( CLog.LL_ERR, "Problem loading repository file: " + resource, tt );
                }
            }
            return result;
        }
        catch ( Throwable t )
        {
            CLog.L.log ( CLog.LL_ERR, "Problem loading repository files", t );
            return new ArrayList<IRepos> ();
        }
    }
    
    public static List<IRepos> loadRepositoriesForProjectFromFileSystem ( ProjectInfo pi )
    {
        //
        // catch any problem and write problems to log
        //
        try
        {
            //
            // loop over all file names
            //
            List<IRepos> result = new ArrayList<IRepos> ();
            String dirName = pi.getProjectdirectory () + "/repositories";
            dirName = ValueManager.encodeIntoValidFileName ( dirName, true );
            // Candidate files are those FileManager returns for the "xml" pattern in the
            // normalized repositories directory.
            List<String> fileNames = FileManager.getFilesOfDirectoryByPattern ( dirName, "xml" );
            for ( String fileName : fileNames )
            {
                //
                // add repository from file info to result list - catch and log any problem
                //
                try
                {
                    // The read result is discarded; a file that cannot be read throws here and is
                    // logged and skipped before an XMLReposFileBased is built for it.
                    FileManager.readUTF8File ( fileName, true );
                    result.add ( new XMLReposFileBased ( fileName ) );
                }
                catch ( Throwable tt )
                {
                    CLog.L.log ( CLog.LL_ERR, "Problem loading repository file: " + fileName, tt );
                }
            }
            return result;
        }
        catch ( Throwable t )
        {
            CLog.L.log ( CLog.LL_ERR, "Problem loading repository files", t );
            return new ArrayList<IRepos> ();
        }
    }
    
    /**
     * When mainBeanClassName or mainLayoutName is given, the matching bean or layout template must
     * exist in fileInfos, because its name is read without a null check. beanPackageName must be
     * set if there is any SOURCE file.
     */
    public static void createReposFiles ( FileWriteProtocol protocol, ProjectInfo projectInfo, String absDir, String relDir, ENUMFileMode fileMode, String mainLayoutName, String mainLayoutNameExtension, String mainBeanClassName, String beanPackageName, IRepos repos, ReposTemplateFileInfos fileInfos  )
    {
        ReposTemplateFileInfo rtfiLayout = findTemplateFileLayout ( fileInfos );
        ReposTemplateFileInfo rtfiBean = findTemplateFileBean ( fileInfos );
        Map<String, String> replacements = new HashMap<String, String> ();
        // The template root path is rewritten to relDir in every generated file's content.
        replacements.put ( fileInfos.getRoot (), relDir );
        if ( mainBeanClassName != null )
        {
            // Renaming happens only when the name differs. Example: for a bean template
            // DemoBean.java, target OrderBean and dispatcher name d, "#{d.DemoBean." becomes
            // "#{d.OrderBean.", "#{d.DemoBean}" becomes "#{d.OrderBean}", and the class
            // declaration and constructor are renamed.
            if ( !ValueManager.removeDirectoryPathAndExtensionFromFileName ( rtfiBean.getName () ).equals ( mainBeanClassName ) )
            {
                String classNameBefore = ValueManager.removeDirectoryPathAndExtensionFromFileName ( rtfiBean.getName () );
                replacements.put ( "#{"+projectInfo.getDispatchername()+"."+classNameBefore+".", "#{"+projectInfo.getDispatchername()+"."+mainBeanClassName+"." );
                replacements.put ( "#{"+projectInfo.getDispatchername()+"."+classNameBefore+"}", "#{"+projectInfo.getDispatchername()+"."+mainBeanClassName+"}" );
                replacements.put ( "class " + classNameBefore, "class " + mainBeanClassName );
                replacements.put ( "public " + classNameBefore + "(", "public " + mainBeanClassName + "(" );
            }
        }
        if ( mainLayoutName != null )
        {
            if ( !ValueManager.removeDirectoryPathAndExtensionFromFileName ( rtfiLayout.getName () ).equals ( mainLayoutName ) )
            {
                // Only references preceded by a slash are rewritten. Example: layout web/demo.jsp
                // with name order and extension .jsp turns "/demo.jsp" into "/order.jsp".
                String oldFileName = ValueManager.removeDirectoryPathFromFileName ( rtfiLayout.getName () );
                String newFileName = mainLayoutName + mainLayoutNameExtension;
                replacements.put ( "/" + oldFileName, "/" + newFileName );
            }
        }
        
        for ( ReposTemplateFileInfo fileInfo : fileInfos.getFiles () )
        {
            // Each file gets its own copy of the map, so the package replacement added for one
            // source file does not leak into the next one.
            Map<String, String> fileReplacements = new HashMap<String, String> ();
            fileReplacements.putAll ( replacements );
            String newFileName = null;
            // Identity comparison works because rtfiLayout and rtfiBean are the same objects
            // returned by getFiles. The new name keeps the template's directory part and swaps
            // only the file name.
            if ( fileInfo == rtfiLayout && mainLayoutName != null )
            {
                String beforeDirName = ValueManager.removeFileNameFromDirectoryPath ( fileInfo.getName() );
                newFileName = beforeDirName + mainLayoutName + mainLayoutNameExtension;
            }
            if ( fileInfo == rtfiBean && mainBeanClassName != null )
            {
                String beforeDirName = ValueManager.removeFileNameFromDirectoryPath ( fileInfo.getName() );
                newFileName = beforeDirName + mainBeanClassName + ".java";
            }
            if ( fileInfo.getType() == ENUMTemplateFileType.SOURCE )
            {
                // The old package is the directory part of root plus name, dotted. For example, a
                // path a/b/C.java yields a.b. The path must contain a slash, or substring(0, -1)
                // throws.
                String oldPackageName = ValueManager.encodeIntoValidClassLoaderPath ( fileInfos.getRoot()+fileInfo.getName(), false );
                int lastSlashIndex = oldPackageName.lastIndexOf ( "/" );
                oldPackageName = oldPackageName.substring ( 0, lastSlashIndex );
                oldPackageName = oldPackageName.replace ( "/", "." );
                fileReplacements.put ( "package " + oldPackageName + ";", "package " + beanPackageName + ";" );
            }
            createReposFile ( protocol, projectInfo, absDir, relDir, fileMode, beanPackageName, repos, fileInfos, fileInfo, newFileName, fileReplacements );
        }
        // Runs once after all files have been handled, whatever their individual outcome.
        Logic.triggerSrcUpdateInEclipse( projectInfo );
    }
    
    
    /**
     * Works on a clone of fileInfo, so the caller's template list keeps its names. Results are
     * reported only through the protocol. An empty or null template content produces neither a
     * file nor a protocol entry.
     */
    private static void createReposFile ( FileWriteProtocol protocol, ProjectInfo projectInfo, String absDir, String relDir, ENUMFileMode fileMode, String beanPackageName, IRepos repos, ReposTemplateFileInfos fileInfos, ReposTemplateFileInfo fileInfo, String newFileName, Map<String,String> replacementsFirst )
    {
        //
        // clone the file info and enhance information after clone (so
        // that the original is not changed!)
        //
        fileInfo = (ReposTemplateFileInfo) CloneUtil.createClone ( fileInfo );
        // These checks throw Error rather than an Exception subclass, so catch blocks limited to
        // Exception do not intercept them.
        if ( fileInfo.getType() == null ) throw new Error ( "File info does not contain type" );
        if ( fileInfo.getName() == null ) throw new Error ( "File info does not contain name" );
        
        CLog.L.log ( CLog.LL_INF, "Creating file from repository interface: " + fileInfo.getName () );
        
        //
        // calculate absolute directory (where file resides in file system)
        // and the relative directory (which is added to the "dispatched" url of
        // the application
        //
        relDir = ValueManager.encodeIntoValidWebResourcePath ( relDir, true ).substring(1);
        absDir = ValueManager.encodeIntoValidFileName ( absDir, true );
        
        // Built before the rename below, so ${ccparam.fileName} and
        // ${ccparam.fileNameWithoutExtension} hold the template's own name, not newFileName.
        Map<String,String> replacementsSecond = createReposParameters ( projectInfo, absDir, relDir, fileMode, beanPackageName, fileInfos, fileInfo );
        
        // The first map's entries come first in the list, each group in HashMap iteration order. A
        // key present in both maps appears twice.
        List<IRepos.Replace> replacements = buildReplacements ( replacementsFirst, replacementsSecond );
        
        //
        // load the content from the repos
        //
        byte[] content = repos.loadTemplateFile ( relDir, fileInfos, fileInfo, replacements );
        
        //
        // modify the file name if new file name part is present
        //
        if ( newFileName != null )
        {
            // The rename is applied only after loading, so the repository reads the template under
            // its original name while the file is written under the new one.
            fileInfo.setName ( newFileName );
        }
        
        //
        // write content to file system and add information to protocol
        //
        String fileName = null;
        // Set only for WEBCONTENT; its presence later triggers the second write into the deploy
        // directory.
        String fileNameDeploy = null;
        if ( content != null && content.length > 0 )
        {
            switch ( fileInfo.getType () )
            {
                case WEBCONTENT:
                    // absDir and the name are joined with no separator in between.
                    fileName = absDir + fileInfo.getName ();
                    // The deploy copy goes to the web content deploy directory under relDir, with
                    // the same file name.
                    fileNameDeploy = projectInfo.getWebcontentdeploydirectory() + "/" +  relDir + "/" + fileInfo.getName();
                    fileNameDeploy = ValueManager.encodeIntoValidFileName ( fileNameDeploy, false );
                    break;
                case RESOURCE:
                    fileName = calculateTargetFileName ( projectInfo, projectInfo.getPropertyfilesdirectory(), relDir, fileInfo, beanPackageName );
                    break;
                case SOURCE:
                    // The target directory comes from the bean package. For example, com.acme
                    // gives com/acme/ under the Java source directory. beanPackageName must not be
                    // null here.
                    String srcRelDir = beanPackageName.replace ( ".", "/" ) + "/";
                    fileName = calculateTargetFileName ( projectInfo, projectInfo.getJavasourcedirectory(), srcRelDir, fileInfo, beanPackageName );
                    if ( fileName.endsWith ( ".java" ) )
                    {
                        try
                        {
                            String s = new String ( content, "UTF-8" );
                            // The text is decoded as UTF-8 for TransferJEE9.transferCode and
                            // re-encoded as UTF-8 afterwards.
                            s = TransferJEE9.transferCode ( s );
                            content = s.getBytes ( "UTF-8" );
                        }
                        catch ( Throwable t )
                        {
                            // on any problem the original content is kept
                        }
                    }
                    break;
                default:
                    throw new Error ( "Unknown file type: " + fileInfo.getType () );
            }
            fileName = ValueManager.encodeIntoValidFileName ( fileName, false );
            // An existing file without the overwrite flag is left untouched; the generated content
            // is still stored in the protocol with the problem.
            if ( FileManager.checkIfFileExists ( fileName ) && !fileInfo.getOverwrite() )
            {
                CLog.L.log ( CLog.LL_INF, "File alread exists and not overwritten: " + fileName );
                protocol.addProblem ( fileName, content, "File already exists" );
                return;
            }
            
            CLog.L.log ( CLog.LL_INF, "File does not exist yet and will be written: " + fileName );
            try
            {
                FileManager.ensureDirectoryForFileExists ( fileName );
                // The deploy copy is attempted only after the main write succeeded. Its failure
                // adds a problem, but the main file stays recorded as a success.
                FileManager.writeFile ( fileName, content, true );
                protocol.addSuccess ( fileName, content );
                if ( fileNameDeploy != null )
                {
                    try
                    {
                        FileManager.writeFile ( fileNameDeploy, content, false );
                    }
                    catch ( Throwable td )
                    {
                        protocol.addProblem ( fileNameDeploy, content, td.toString () );
                    }
                }
            }
            catch ( Throwable tt )
            {
                protocol.addProblem ( fileName, content, tt.toString () );
                return;
            }
        }
    }

    /**
     * Flattens both maps into one Replace list, entries of the first map before those of the
     * second, which is the order the repository receives them in.
     */
    private static List<IRepos.Replace> buildReplacements ( Map<String,String> replacementsFirst, Map<String,String> replacementsSecond )
    {
        List<IRepos.Replace> result = new ArrayList<IRepos.Replace> ();
        for ( String key : replacementsFirst.keySet() )
        {
            result.add ( new IRepos.Replace ( key, replacementsFirst.get ( key ) ) );
        }
        for ( String key : replacementsSecond.keySet () )
        {
            result.add ( new IRepos.Replace ( key, replacementsSecond.get ( key ) ) );
        }
        return result;
    }
    
    /**
     * Builds the per-file placeholder values. The extension is cut at the last dot of the whole
     * name, directory included. For example, web/demo.jsp gives web/demo, and a.b/file, having no
     * dot after the slash, gives a.
     */
    private static Map<String,String> createReposParameters ( ProjectInfo projectInfo, String absDir, String relDir, ENUMFileMode fileMode, String beanPackageName, ReposTemplateFileInfos fileInfos, ReposTemplateFileInfo fileInfo )
    {
        //
        // build the replacement map
        //
        Map<String, String> ccParams = new HashMap<String, String> ();
        ccParams.put ( "${ccparam.fileName}", fileInfo.getName() );
        int lastDotFileName = fileInfo.getName().lastIndexOf('.');
        if ( lastDotFileName >= 0 )
        {
            ccParams.put ( "${ccparam.fileNameWithoutExtension}", fileInfo.getName().substring ( 0, lastDotFileName ) );
        }
        else
            ccParams.put ( "${ccparam.fileNameWithoutExtension}", fileInfo.getName() );
        ccParams.put ( "${ccparam.relativeDirectory}", relDir );
        // Without a bean package, the package placeholders fall back to the dispatcher's package.
        if ( beanPackageName != null )
        {
            ccParams.put ( "${ccparam.package}", beanPackageName );
            ccParams.put( "${ccparam.packageWithSlashes}", beanPackageName.replace ( ".", "/" ));
        }
        else
        {
            String dispatcherPackageName = Logic.findDispatcherPackageName ( projectInfo );
            ccParams.put ( "${ccparam.package}", dispatcherPackageName );
            ccParams.put( "${ccparam.packageWithSlashes}", dispatcherPackageName.replace ( ".", "/" ));
                
        }
        ccParams.put ( "${ccparam.fileType}", fileInfo.getType() + "" );
        ccParams.put ( "${ccparam.projectName}", projectInfo.getName () );
        // Template attributes are inserted under their raw names and overwrite any ccparam entry
        // of the same name; attributes with a null name or value are skipped.
        for ( ReposTemplateFileAttributeInfo ai : fileInfo.getAttributes () )
        {
            if ( ai.getName () == null || ai.getValue () == null ) continue;
            ccParams.put ( ai.getName (), ai.getValue () );
        }
        // The root is normalized the same way relDir is and mapped to relDir, so root references
        // in the content point to the target directory.
        if ( fileInfos.getRoot () != null )
        {
            String rootFrom = fileInfos.getRoot ();
            rootFrom = ValueManager.encodeIntoValidWebResourcePath ( rootFrom, true ).substring( 1 );
            String rootTo = relDir;
            ccParams.put ( rootFrom, rootTo );
        }
        return ccParams;
    }

    /**
     * An explicit toPath wins: the result is the directory plus toPath, and relDir and the name
     * are ignored.
     */
    private static String calculateTargetFileName ( ProjectInfo pi, String directory, String relDir, ReposTemplateFileInfo fileInfo, String packageName )
    {
        if ( fileInfo.getToPath() != null )
        {
            String result = directory + "/" +  fileInfo.getToPath();
            return result;
        }
        int index = fileInfo.getName().indexOf ( "${dispatchedPackageDir}" );
        String result = null;
        // Names containing the ${dispatchedPackageDir} marker go under the package directory. For
        // example, directory src, package com.acme and name ${dispatchedPackageDir}Msg.properties
        // give src/com/acme/Msg.properties once the marker is removed.
        if ( index >= 0 )
        {
            try
            {
                if ( packageName == null )
                {
                    String dispatcherClassName = Logic.findDispatcherClassName ( pi );
                    int indexlastDot = dispatcherClassName.lastIndexOf ( "." );
                    // With no package given, the dispatcher class's package is used. For example,
                    // com.acme.Disp gives com/acme.
                    packageName = dispatcherClassName.substring ( 0, indexlastDot ).replace ( ".", "/" );
                }
                result = directory + "/" + packageName.replace ( ".", "/" ) + "/" + fileInfo.getName ();
                result = result.replace ( "${dispatchedPackageDir}", "" );
                return result;
            }
            catch ( Throwable t )
            {
                // Any failure, for instance a dispatcher class name without a dot, is rethrown as
                // an Error naming the template file.
                throw new Error ( "Problems calculating target file name for: " + fileInfo.getName (), t );
            }
        }
        else
        {
            // Names without the marker go to directory/relDir/name.
            result = directory + "/" + relDir + "/" + fileInfo.getName ();
            if ( index >= 0 )
            {
                result = result.replace ( "${dispatchedPackageDir}", "" );
            }
            return result;
        }
    }
    /**
     * A node with template files ends the descent; its sub-nodes are not visited. Each child gets
     * fresh copies of the category lists extended by the current node's text and icon, so siblings
     * never share a list. A node with no template files that is not a ReposNode is ignored.
     */
    private static void findAndAddDialogTemplatesInNodeAndSubNodes ( IReposNode node, List<IReposNode> dialogTemplateNodes, List<String> categories, List<String> categoryIconImages )
    {
        if ( node.getTemplateFileInfos () != null )
        {
            //
            // we're in a node with assigned template files, which is 
            // therefore a dialog template main node, we add it
            // to the list of main templates
            //
            dialogTemplateNodes.add ( node );
            node.getCategories ().addAll ( categories );
            node.getCategoryIconImages ().addAll ( categoryIconImages );
        }
        else if ( node instanceof ReposNode )
        {
            for ( IReposNode subNode : ((ReposNode) node).getSubNodes () )
            {
                List<String> subCategories = new ArrayList<String> ( categories );
                List<String> subCategoryIconImages = new ArrayList<String> ( categoryIconImages );
                subCategories.add ( node.getText () );
                subCategoryIconImages.add ( node.getIconImage () );
                findAndAddDialogTemplatesInNodeAndSubNodes ( subNode, dialogTemplateNodes, subCategories, subCategoryIconImages );
            }
        }
        
    }
    
    /**
     * Only names ending in .java, .jsp or .xml count as text; every other name, such as an image,
     * returns false.
     */
    public static boolean checkIfTemplateFileIsAString ( ReposTemplateFileInfo templateFile )
    {
        if ( templateFile.getName ().endsWith ( ".java" ) 
          || templateFile.getName ().endsWith ( ".jsp" ) 
          || templateFile.getName ().endsWith( ".xml" ) )
            return true;
        return false;
    }
    
    /**
     * Returns the first match in getFiles order. Entries without a name are skipped before the
     * criteria runs, so the criteria may call getName without a null check.
     */
    private static ReposTemplateFileInfo findTemplateFile ( ReposTemplateFileInfos rtfis, ICheckCriteria criteria )
    {
        if ( rtfis == null ) return null;
        for ( ReposTemplateFileInfo rtfi : rtfis.getFiles () )
        {
            if ( rtfi.getName () == null )
                continue;
            
            if ( criteria.checkIfMatch ( rtfi ) )
                return rtfi;
        }
        return null;
    }
    
    /**
     * Filter used by findTemplateFile to select one template file entry.
     */
    static interface ICheckCriteria
    {
        public boolean checkIfMatch ( ReposTemplateFileInfo rtfi );
    }
}
