/*
 * Copies a project's web content, extra deploy directories and compiled classes into the server's
 * deploy directory, then tells the server to pick up the change. copyWebapp drives the copy:
 * before-copy hook, each additional directory (zips are unpacked to a temp folder first), the
 * standard web-content directory, then the class and property directories, the deploy-info file,
 * and the after-copy hook. Packages that the project lists for hot deployment are left out of the
 * normal copy and copied into an "eclnthotdeploy" area instead. Comparing directory stamps taken
 * before and after a copy picks the follow-on action: a reload through HTTP URLs or a Wildfly
 * marker file, or a hot-deploy trigger made by rewriting a file. Most steps send progress to an
 * optional observer, which upgradeObserver gives a DeploymentObserver delegate first.
 */
package org.daltenia.editor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.daltenia.ccee.file.ZipFileUtil;
import org.daltenia.ccee.http.HttpDataTransfer;
import org.daltenia.editor.embeddedapiexecute.EmbeddedFunctionsExecutor;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.editor.util.DeployInfo;
import org.daltenia.editor.util.DeploymentObserver;
import org.daltenia.editor.util.ToolConfig;
import org.daltenia.jsfserver.defaultscreens.ObserverPopup;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.util.file.DirectoryStampMgmt;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.log.IObserver;
import org.daltenia.util.valuemgmt.UniqueIdCreator;
import org.daltenia.util.valuemgmt.ValueManager;

public class BeanBrowserLogic implements IEditorConstants
{

    public static final String FILEPREFIX_DEPLOYPROTOCOL = "deployment_";
    public static final String FILEEXTENSION_DEPLOYPROTOCOL = ".txt";

    /**
     * Holds one fingerprint for each of the three deployed areas whose changes decide the
     * follow-on action; 0 means the stamp has not been set.
     */
    static public class DeploymentStamps {

        long stampDalteniaHotDeploy = 0;
        long stampWebInf = 0;
        long stampEclntjsfserverConfig = 0;

        /**
         * Joins the three stamps with "/", e.g. "12/0/7" when WEB-INF has stamp 0.
         */
        public String toString() {
            return "" + stampDalteniaHotDeploy + "/" + stampWebInf + "/" + stampEclntjsfserverConfig;
        }
    }

    /**
     * A plain string prefix test of the encoded class directory against each web-app directory; an
     * empty list gives false.
     */
    private static boolean checkIfClassedDirIsPartOfWebAppDirs( ProjectInfo pi, List<String> wadirs )
    {
        String classDir = ValueManager.encodeIntoValidFileName(pi.getJavaclassdirectory(), true );
        for( String wadir : wadirs )
        {
            if( classDir.startsWith( wadir ))
                return true;
        }
        return false;
    }
    
    /**
     * Each stamp comes from DirectoryStampMgmt over one subdirectory of the web-content deploy
     * directory, so equal stamps before and after a copy mean that area did not change.
     */
    public static DeploymentStamps collectDeploymentStamps(ProjectInfo pi) {
        // collect stamps of deployed directories
        String dirDalteniaHotDeploy = ValueManager.encodeIntoValidFileName(pi.getWebcontentdeploydirectory() + "/eclnthotdeploy/", true);
        String dirWebInf = ValueManager.encodeIntoValidFileName(pi.getWebcontentdeploydirectory() + "/WEB-INF/", true);
        String dirEclntjsfserverConfig = ValueManager.encodeIntoValidFileName(pi.getWebcontentdeploydirectory() + "/eclntjsfserver/config/", true);
        // These two names are passed as names to ignore, so a rewrite of hotdeploy.xml does not
        // count as a change in any of the three stamps.
        Set<String> ignoreNames = new HashSet();
        ignoreNames.add("*ZZZZZ*");
        ignoreNames.add("hotdeploy.xml");
        DeploymentStamps result = new DeploymentStamps();
        result.stampDalteniaHotDeploy = DirectoryStampMgmt.createStampForDirectory(dirDalteniaHotDeploy, ignoreNames);
        result.stampWebInf = DirectoryStampMgmt.createStampForDirectory(dirWebInf, ignoreNames);
        result.stampEclntjsfserverConfig = DirectoryStampMgmt.createStampForDirectory(dirEclntjsfserverConfig, ignoreNames);
        return result;
    }

    /**
     * The order of the checks sets the priority: a change in the config directory or in WEB-INF
     * always gives RELOAD, even when the hot-deploy directory changed too.
     */
    public static ENUMDeploymentFollowOnAction findFollowOnActionAfterCopy(DeploymentStamps beforeCopy,
                                                                          DeploymentStamps afterCopy) {

        // logic: if the stamp of the config directory or of WEB-INF has changed --> 
        // the follow-upon action is 'RELOAD'; if only the hot deploy directory has changed --> 'HOTDEPLOY'
        if( beforeCopy.stampEclntjsfserverConfig != afterCopy.stampEclntjsfserverConfig )
            return ENUMDeploymentFollowOnAction.RELOAD;
        if( beforeCopy.stampWebInf != afterCopy.stampWebInf )
                return ENUMDeploymentFollowOnAction.RELOAD;
        // Reached only when config and WEB-INF are unchanged, e.g. before "5/9/3" and after
        // "6/9/3" gives HOTDEPLOY.
        if( beforeCopy.stampDalteniaHotDeploy != afterCopy.stampDalteniaHotDeploy )
            return ENUMDeploymentFollowOnAction.HOTDEPLOY;

        // All three stamps are equal, so the copy changed nothing that needs an action.
        return ENUMDeploymentFollowOnAction.NOTHING;
    }
    
    /**
     * The returned list holds encoded directory names that the copy added; it is empty when
     * copying is switched off for the project, while the before-copy hook still runs in that case.
     */
    public static List<String> copyWebapp(ProjectInfo projectInfo, IObserver observer, boolean duringHotDeployment) {
        upgradeObserver(observer);
        // The marker text in the path means the deploy directory was not resolved, so the copy
        // stops with an Error before any hook or file work.
        if (projectInfo.getWebcontentdeploydirectory().contains("<noRutimeDirectoryFound>")) {
            throw new Error("Deployment Error: the webcontent-deploy directory cannot be resolved");
        }
        EmbeddedFunctionsExecutor.executeBeforeDeployCopy(projectInfo, duringHotDeployment);

        // collect list of directories that were copied; the from-directories are needed
        // for deployment of classes in the end of this method
        List<String> toDirectories = new ArrayList();
        // Only the standard source directory goes in here; deployClassesFromCompilationDirectory
        // uses it to skip class directories that lie inside it and were already copied with it.
        List<String> fromDirectoties = new ArrayList();

        // copy only if indicated globally
        if (projectInfo != null && projectInfo.isCopywebapp()) {
            CLog.L.log(CLog.LL_INF, ".....");
            CLog.L.log(CLog.LL_INF, ".....");
            CLog.L.log(CLog.LL_INF, ".....");
            CLog.L.log(CLog.LL_INF, ".....");
            CLog.L.log(CLog.LL_INF, ".....");

            // calculate temp directory for copying from zip packages
            String tempDirectory = HttpSessionAccess.getServletTempDirectory() + "/cctoolset/" + UniqueIdCreator.createUUID();
            tempDirectory = ValueManager.encodeIntoValidFileName(tempDirectory, true);

            // first the AdditionalDeployInfos
            for (ProjectInfo.AdditionalDeployCopyInfo adci : projectInfo.getAdditionalDeployInfos()) {
                // During a hot deployment, entries flagged to be ignored are skipped completely,
                // neither unpacked nor copied.
                if (duringHotDeployment) {
                    if (adci.isIgnoreDuringHotDeployment()) {
                        continue;
                    }
                }
                try {
                    // A zip is used only when no source directory is given; a set directory always
                    // wins over a zip.
                    String fromDir = adci.getFromdir();
                    // extract if needed
                    if (adci.getFromzip() != null && adci.getFromdir() == null) {
                        // Each zip gets a further UUID subfolder, so two zips in the same run
                        // never mix their files.
                        String unzipDirectory = tempDirectory + UniqueIdCreator.createUUID() + "/";
                        CLog.L.log(CLog.LL_INF, "Unzipping file: " + adci.getFromzip() + " to " + unzipDirectory);
                        ZipFileUtil.unzipFileIntoDirectory(adci.getFromzip(), unzipDirectory);
                        fromDir = unzipDirectory;
                    }

                    // now deploy
                    CLog.L.log(CLog.LL_INF, "Copying directory: " + fromDir + " to " + adci.getTodir());

                    // An empty or missing CSV leaves ignoreNames null, which deployDirectory
                    // treats as no extra ignores.
                    String[] ignoreNames = null;
                    if (adci.getIgnorecsv() != null && adci.getIgnorecsv().length() > 0) {
                        ignoreNames = ValueManager.decodeCSV(adci.getIgnorecsv());
                    }
                    deployDirectory(projectInfo, fromDir, adci.getTodir(), ignoreNames, false, observer);

                    toDirectories.add(ValueManager.encodeIntoValidFileName(fromDir, true));
                    toDirectories.add(ValueManager.encodeIntoValidFileName(adci.getTodir(), true));
                } catch (Throwable t) {
                    // keep processing other AdditionalDeployCopyInfos
                    CLog.L.log(CLog.LL_INF, "Problem copying additional deploy directory to " + adci.getTodir(), t);
                    // Any failure in one additional entry is logged and reported, and the loop
                    // goes on with the next one, so a bad entry does not stop the standard copy.
                    if (observer != null) {
                        observer.addMessage("Problem copying additional deploy directory to " + adci.getTodir() + ": " + t.toString());
                    }
                }
            }

            // then the standard dir
            CLog.L.log(CLog.LL_INF, "Copying directory: FROM: " + projectInfo.getWebcontentdeployfromdirectory());
            CLog.L.log(CLog.LL_INF, "Copying directory: TO  : " + projectInfo.getWebcontentdeploydirectory());
            // The standard copy always runs after the additional ones, with the project's own
            // ignore list.
            deployDirectory(projectInfo, projectInfo.getWebcontentdeployfromdirectory(), projectInfo.getWebcontentdeploydirectory(), projectInfo.getCopywebappIgnore(), false, observer);

            fromDirectoties.add(ValueManager.encodeIntoValidFileName(projectInfo.getWebcontentdeployfromdirectory(), true));
            toDirectories.add(ValueManager.encodeIntoValidFileName(projectInfo.getWebcontentdeploydirectory(), true));

            // deploy class directory
            deployClassesFromCompilationDirectories(projectInfo, fromDirectoties, observer);

            CLog.L.log(CLog.LL_INF, "Copying finished");
            CLog.L.log(CLog.LL_INF, ".....");
            CLog.L.log(CLog.LL_INF, ".....");
            CLog.L.log(CLog.LL_INF, ".....");
            CLog.L.log(CLog.LL_INF, ".....");
            CLog.L.log(CLog.LL_INF, ".....");
            // The deploy-info file is written after all copying and before the after-copy hook;
            // its failures are swallowed inside.
            writeDeployInfoFilename(projectInfo);
            EmbeddedFunctionsExecutor.executeAfterDeployCopy(projectInfo, duringHotDeployment);
            return toDirectories;
        }
        return toDirectories;
    }

    /**
     * Writes the project, web-content, Java source and Java class directories as UTF-8 XML to the
     * configured file; with no file name set nothing is written, and any error is only logged.
     */
    private static void writeDeployInfoFilename(ProjectInfo projectInfo) {
        try {
            if (projectInfo.getDeployinfofilename() != null) {
                DeployInfo di = new DeployInfo();
                di.setProjectdirectory(projectInfo.getProjectdirectory());
                di.setWebcontentdirectory(projectInfo.getWebcontentdirectory());
                di.setJavasourcedirectory(projectInfo.getJavasourcedirectory());
                di.setJavaclassdirectory(projectInfo.getJavaclassdirectory());
                String fileName = projectInfo.getDeployinfofilename();
                fileName = ValueManager.encodeIntoValidFileName(fileName, false);
                FileManager.writeUTF8File(fileName, di.toXML(), true);
            }
        } catch (Throwable t) {
            // not important
            CLog.L.log(CLog.LL_INF, "Problem writing deploy-info-file, " + projectInfo.getDeployinfofilename(), t);
        }
    }

    /**
     * The Java class directory is always deployed; the property-files directory follows only when
     * its encoded path differs from the encoded source directory, so a shared directory is not
     * copied twice.
     */
    private static void deployClassesFromCompilationDirectories(ProjectInfo projectInfo,
                                                                List<String> alreadyCopiedDirectories,
                                                                IObserver observer) {
        upgradeObserver(observer);
        // deploy class directory
        String classesDirectory = projectInfo.getJavaclassdirectory();
        deployClassesFromCompilationDirectory(projectInfo, classesDirectory, alreadyCopiedDirectories, observer);

        // copy also the properties directory if it is not identical to the source directory
        {
            String sourceDirEncoded = ValueManager.encodeIntoValidFileName(projectInfo.getJavasourcedirectory(), true);
            String propertyFilesDirEncoded = ValueManager.encodeIntoValidFileName(projectInfo.getPropertyfilesdirectory(), true);
            if (!ValueManager.checkIfStringsAreEqual(sourceDirEncoded, propertyFilesDirEncoded)) {
                String propertyFilesDirectory = projectInfo.getPropertyfilesdirectory();
                deployClassesFromCompilationDirectory(projectInfo, propertyFilesDirectory, alreadyCopiedDirectories, observer);
            }
        }
    }

    /**
     * Copies a compiled-class directory into WEB-INF/classes of the deploy directory, leaving out
     * hot-deploy packages, then copies those packages into eclnthotdeploy/classes when the project
     * supports hot deploy.
     */
    private static void deployClassesFromCompilationDirectory(ProjectInfo projectInfo,
                                                              String classDirectory,
                                                              List<String> alreadyCopiedDirectories,
                                                              IObserver observer) {
        upgradeObserver(observer);

        // check if directory might have been already copied
        classDirectory = ValueManager.encodeIntoValidFileName(classDirectory, true);
        // A prefix match ends the whole method, e.g. class directory "/p/web/WEB-INF/classes/"
        // under the already copied "/p/web/" is left alone, hot-deploy packages included.
        for (String acd : alreadyCopiedDirectories) {
            if (classDirectory.startsWith(acd)) {
                CLog.L.log(CLog.LL_INF, "Class directory was already copied by previous directory copies");
                return;
            }
        }

        // Now copy the classes directory - normally excluding all classes coming from hot-deploy packages
        List<String> hotDeployDirectoriesIgnores = findHotDeployDirectoriesIgnores(projectInfo, classDirectory, "", "");
        // The empty subdirectory arguments used above make class and jar names resolve directly
        // under classDirectory, since it already is the class root.
        String[] ignoreFilesArray = new String[hotDeployDirectoriesIgnores.size()];
        hotDeployDirectoriesIgnores.toArray(ignoreFilesArray);

        // get target dir
        String toDir = projectInfo.getWebcontentdeploydirectory() + "/WEB-INF/classes/";
        toDir = ValueManager.encodeIntoValidFileName(toDir, true);
        // Normal copy to WEB-INF/classes; the paths found for hot-deploy packages are passed as
        // ignore names.
        FileManager.updateDirectory(classDirectory, toDir, ignoreFilesArray, false, observer);

        if (projectInfo.getSupportsHotDeploy() == true) {
            // now go over hot deploy packages
            List<String> invertedIgnores = createInvertIgnoreList(findHotDeployDirectoriesIgnores(projectInfo, classDirectory, "", ""));
            // createInvertIgnoreList keeps only the entries marked with "!", so parts of a
            // hot-deploy package that the project excludes are ignored in the copies below.
            String[] invertedIgnoreNames = new String[invertedIgnores.size()];
            invertedIgnores.toArray(invertedIgnoreNames);

            List<ProjectInfo.HotDeploymentPackage> packages = projectInfo.readHotDeploymentPackagesCombined();
            for (ProjectInfo.HotDeploymentPackage pack : packages) {
                String name = pack.getName();
                if (name == null) {
                    continue;
                }
                ;
                // Names starting with "!" are exclusions, not packages to copy.
                if (name.startsWith("!")) {
                    continue;
                }
                ; // not possible

                // Jar entries are not handled for a compiled-class directory, only in
                // deployDirectory.
                if (name.endsWith(".jar")) {
                    continue; // not possible yet
                }

                // directory or class file
                HDFileInfo hdfi = checkIfHotDeployPackageNameIsFile(classDirectory, name);
                // Names ending in "*" are always reported as existing directories by
                // checkIfHotDeployPackageNameIsFile; other names must exist under classDirectory.
                if (!hdfi.getExists()) {
                    continue; // not possible to find
                }

                if (hdfi.isDirectory()) {

                    // A lone "*" becomes the empty name, so the whole class directory is copied to
                    // eclnthotdeploy/classes/.
                    if ("*".equals(name)) { // * covers ALL! (hot deployment level)
                        name = "";
                    }

                    // get class dir name
                    name = name.replace("*", "");
                    String classDir = classDirectory + name.replace(".", "/");
                    // e.g. "com.x" or "com.x.*" gives classDirectory + "com/x".
                    classDir = ValueManager.encodeIntoValidFileName(classDir, true);

                    // get target dir for hot
                    String toDirectory = projectInfo.getWebcontentdeploydirectory() + "/eclnthotdeploy/classes/" + name.replace(".", "/");
                    // The target mirrors the package path under eclnthotdeploy/classes, e.g.
                    // "com.x.*" goes to ".../eclnthotdeploy/classes/com/x".
                    toDirectory = ValueManager.encodeIntoValidFileName(toDirectory, true);

                    CLog.L.log(CLog.LL_INF, "Copying classes for hot deploy, from: " + classDir + ", to " + toDirectory);
                    FileManager.updateDirectory(classDir, toDirectory, invertedIgnoreNames, true, observer);
                } else {

                    // copy single class
                    String fileNameFrom = classDirectory + "/" + hdfi.getRelativeFileName();
                    // The relative name from the lookup already has slashes for package levels,
                    // e.g. "com/x/Y.class", and is used unchanged on both sides.
                    String fileNameTo = projectInfo.getWebcontentdeploydirectory() + "/eclnthotdeploy/classes/" + hdfi.getRelativeFileName();
                    fileNameFrom = ValueManager.encodeIntoValidFileName(fileNameFrom, false);
                    fileNameTo = ValueManager.encodeIntoValidFileName(fileNameTo, false);
                    FileManager.copyFile(fileNameFrom, fileNameTo, true);
                }
            }
        }
    }

    /**
     * Copies fromDir into toDir with the given ignores plus the hot-deploy paths, making fromDir
     * first so a missing source still exists; with hot deploy on, it then copies each hot-deploy
     * package into toDir's eclnthotdeploy area. Both directories are joined directly with
     * "WEB-INF/..." and "eclnthotdeploy/...", so they need a trailing separator.
     */
    private static void deployDirectory(ProjectInfo projectInfo, String fromDir, String toDir, String[] ignoreNames, boolean withError, IObserver observer) {
        upgradeObserver(observer);
        List<String> hotDeployDirectoriesIgnores = findHotDeployDirectoriesIgnores(projectInfo, fromDir);
        // Without hot-deploy support the list holds no package paths, so the standard copy uses
        // only the given ignore names.
        if (projectInfo.getSupportsHotDeploy() == false) {
            hotDeployDirectoriesIgnores.clear();
        }
        List<String> ignoreFilesList = new ArrayList();
        if (ignoreNames != null) {
            for (String s : ignoreNames) {
                ignoreFilesList.add(s);
            }

        }
        // The combined list is the whole exclusion set of the standard copy, which therefore
        // leaves out exactly the hot-deploy packages plus the given ignores.
        ignoreFilesList.addAll(hotDeployDirectoriesIgnores);
        String[] ignoreFilesArray = new String[ignoreFilesList.size()];
        ignoreFilesList.toArray(ignoreFilesArray);

        // make sure that directory exists
        FileManager.mkdir(fromDir);

        // standard copy --> what will be excluded here is exactly the ignore list of the hot deployment
        FileManager.updateDirectory(fromDir, toDir, ignoreFilesArray, false, observer);

        if (projectInfo.getSupportsHotDeploy()) {

            // dynamic copy of additonal hot deployment stuff, if supposed, and include ignore list
            List<String> invertedIgnores = createInvertIgnoreList(findHotDeployDirectoriesIgnores(projectInfo, fromDir));
            // The caller's ignore names also apply to the hot-deploy copy, so a file ignored for
            // the web app is not copied into eclnthotdeploy either.
            if (ignoreNames != null) { // include AdditonalDeployCopy ignore names
                for (String s : ignoreNames) {
                    invertedIgnores.add(s);
                }
            }
            String[] invertedIgnoreNames = new String[invertedIgnores.size()];
            invertedIgnores.toArray(invertedIgnoreNames);

            List<ProjectInfo.HotDeploymentPackage> packages = projectInfo.readHotDeploymentPackagesCombined();
            for (ProjectInfo.HotDeploymentPackage hdp : packages) {
                String packageName = hdp.getName();
                if (packageName == null) {
                    continue;
                }
                ;
                if (packageName.startsWith("!")) {
                    continue;
                }
                ;

                // Package names are resolved against fromDir's WEB-INF/classes, where the built
                // classes of the web content sit.
                HDFileInfo hdfi = checkIfHotDeployPackageNameIsFile(fromDir + "WEB-INF/classes/", packageName);
                if (!hdfi.getExists()) {
                    continue;
                }

                if (hdfi.isDirectory()) {
                    // Dots become slashes before "*" is removed, e.g. "com.x.*" becomes "com/x/";
                    // a lone "*" becomes "", which copies all of WEB-INF/classes.
                    packageName = packageName.replace('.', '/');
                    packageName = packageName.replace("*", "");
                    String sourceDir = fromDir + "WEB-INF/classes/" + packageName + "/";
                    String targetDir = toDir + "eclnthotdeploy/classes/" + packageName + "/";
                    sourceDir = ValueManager.encodeIntoValidFileName(sourceDir, true);
                    targetDir = ValueManager.encodeIntoValidFileName(targetDir, true);
                    FileManager.updateDirectory(sourceDir, targetDir, invertedIgnoreNames, false, observer);

                } else {
                    // Jar names, which the lookup reports as files without checking they exist,
                    // are copied from WEB-INF/lib to eclnthotdeploy/lib.
                    if (hdfi.getRelativeFileName().endsWith(".jar")) {
                        String fname_from = fromDir + "WEB-INF/lib/" + hdfi.getRelativeFileName();
                        String fname_to = toDir + "eclnthotdeploy/lib/" + hdfi.getRelativeFileName();
                        FileManager.copyFile(fname_from, fname_to, false);
                    } else {
                        String fname_from = fromDir + "WEB-INF/classes/" + hdfi.getRelativeFileName();
                        String fname_to = toDir + "eclnthotdeploy/classes/" + hdfi.getRelativeFileName();
                        fname_from = ValueManager.encodeIntoValidFileName(fname_from, false);
                        fname_to = ValueManager.encodeIntoValidFileName(fname_to, false);
                        FileManager.copyFile(fname_from, fname_to, false);
                    }
                }
            }
        }
    }

    /**
     * Keeps only entries that start with "!" and drops that sign, e.g. ["/c/a/", "!/c/a/b/"] gives
     * ["/c/a/b/"]; null entries are skipped.
     */
    private static List<String> createInvertIgnoreList(List<String> ignores) {
        List<String> result = new ArrayList();
        for (String ignore : ignores) {
            if (ignore == null) {
                continue;
            }
            if (!ignore.startsWith("!")) {
                continue;
            }
            result.add(ignore.substring(1));
        }
        return result;
    }

    /**
     * Resolves names against the web-app layout: classes under fromDir + "WEB-INF/classes", jars
     * under fromDir + "WEB-INF/lib".
     */
    private static List<String> findHotDeployDirectoriesIgnores(ProjectInfo projectInfo, String fromDir) {
        return findHotDeployDirectoriesIgnores(projectInfo, fromDir, "WEB-INF/classes", "WEB-INF/lib");
    }

    /**
     * Turns each hot-deploy package name into the absolute path it covers under the class or jar
     * directory; a leading "!" on a name is kept on its path. The list is empty when hot deploy is
     * not supported, and names that cannot be found are left out.
     */
    private static List<String> findHotDeployDirectoriesIgnores(ProjectInfo projectInfo, String fromDir, String classSubDir, String jarSubDir) {
        List<String> result = new ArrayList();
        if (projectInfo.getSupportsHotDeploy() == false) {
            return result;
        }
        String classDirName = fromDir + classSubDir;
        String jarDirName = fromDir + jarSubDir;
        classDirName = ValueManager.encodeIntoValidFileName(classDirName, true);
        jarDirName = ValueManager.encodeIntoValidFileName(jarDirName, true);

        List<ProjectInfo.HotDeploymentPackage> packages = projectInfo.readHotDeploymentPackagesCombined();
        for (ProjectInfo.HotDeploymentPackage hdp : packages) {
            String name = hdp.getName();
            if (name == null) {
                continue;
            }

            // The "!" is removed for the lookup and put back on the built path, so
            // createInvertIgnoreList can pick out exclusions later.
            boolean isIgnoreExclude = false;
            if (name.startsWith("!")) {
                name = name.substring(1);
                isIgnoreExclude = true;
            }

            HDFileInfo hdfi = checkIfHotDeployPackageNameIsFile(classDirName, name);
            if (!hdfi.getExists()) {
                continue;
            }
            if (hdfi.isDirectory()) {
                name = name.replace('.', '/');
                name = name.replace("*", "");
                // Package "com.x" gives classDirName + "com/x/", encoded as a directory name.
                String packageDir = classDirName + name + "/";
                packageDir = ValueManager.encodeIntoValidDirectoryName(packageDir);
                if (isIgnoreExclude) {
                    packageDir = "!" + packageDir;
                }
                result.add(packageDir);
            } else {
                // Jar names pass the lookup without a check on disk, so every jar entry yields a
                // path under the jar directory.
                if (hdfi.getRelativeFileName().endsWith(".jar")) {
                    String jarFileName = jarDirName + hdfi.getRelativeFileName();
                    jarFileName = ValueManager.encodeIntoValidFileName(jarFileName);
                    if (isIgnoreExclude) {
                        jarFileName = "!" + jarFileName;
                    }
                    result.add(jarFileName);
                } else {
                    // A single class file, e.g. relative name "com/x/Y.class", becomes
                    // classDirName + "/com/x/Y.class".
                    String fileName = classDirName + "/" + hdfi.getRelativeFileName();
                    fileName = ValueManager.encodeIntoValidFileName(fileName, false);
                    if (isIgnoreExclude) {
                        fileName = "!" + fileName;
                    }
                    result.add(fileName);
                }
            }
        }
        return result;
    }

    /**
     * Lookup result for one hot-deploy name: whether it was found, whether it is a directory, and
     * its path relative to the class directory.
     */
    static class HDFileInfo {

        /**
         * Defaults to true; only the one-argument constructor can set it to false, and it leaves
         * the other two fields at false and null.
         */
        boolean i_exists = true;
        boolean i_isDirectory;
        String i_relativeFileName;

        public HDFileInfo(boolean exists) {
            i_exists = exists;
        }

        public HDFileInfo(boolean exists, boolean isDirectory, String relativeFileName) {
            i_exists = exists;
            i_isDirectory = isDirectory;
            i_relativeFileName = relativeFileName;
        }

        public boolean getExists() {
            return i_exists;
        }

        public boolean isDirectory() {
            return i_isDirectory;
        }

        public String getRelativeFileName() {
            return i_relativeFileName;
        }
    }

    /**
     * Names ending in "*" or ".jar" are accepted without looking at the disk; other names are
     * tried first as a directory and then as a file.
     */
    private static HDFileInfo checkIfHotDeployPackageNameIsFile(String classDirName, String name) {
        if (name == null) {
            return new HDFileInfo(false);
        }

        try {
            if (name.endsWith("*")) {
                return new HDFileInfo(true, true, name);
            }
            if (name.endsWith(".jar")) {
                return new HDFileInfo(true, false, name);
            }

            // First try: every dot is a path level, e.g. "com.x" becomes "com/x", and an existing
            // entry of either kind is returned with its real directory flag.
            String currentName = name.replace('.', '/');
            String dirName = classDirName + "/" + currentName;
            dirName = ValueManager.encodeIntoValidFileName(dirName, true);
            File f = new File(dirName);
            if (f.exists()) {
                return new HDFileInfo(true, f.isDirectory(), currentName);
            }
            // turn the last path separators back into dots one by one to find a file (e.g. "x/y/Z.class")
            for (;;) {
                // Each pass turns the rightmost remaining slash back into a dot, e.g.
                // "com/x/Y/class" tries "com/x/Y.class", then "com/x.Y.class", then
                // "com.x.Y.class"; once no slash is left the name counts as not found.
                int index = currentName.lastIndexOf('/');
                if (index < 0) {
                    return new HDFileInfo(false);
                }
                String fileName = currentName.substring(0, index) + '.' + currentName.substring(index + 1);
                String totalFileName = classDirName + "/" + fileName;
                totalFileName = ValueManager.encodeIntoValidFileName(totalFileName, false);
                File candidateFile = new File(totalFileName);
                if (candidateFile.exists()) {
                    return new HDFileInfo(true, false, fileName);
                }
                currentName = fileName;
            }
        } catch (Throwable e) {
            // Any exception makes the name count as an existing directory with the raw name, so it
            // is kept rather than dropped.
            return new HDFileInfo(true, true, name);
        }
    }

    /**
     * A project set to deploy by Wildfly file trigger uses marker files; all others go through the
     * Tomcat reload URLs.
     */
    public static void reloadWebapp(ProjectInfo projectInfo, IObserver observer) {
        if (!projectInfo.getWildflyDeployByFileTrigger()) {
            reloadWebappTomcat(projectInfo, observer);
        } else {
            reloadWebappWildflyByFileTrigger(projectInfo, observer);
        }
    }

    private static void reloadWebappTomcat(ProjectInfo projectInfo, IObserver observer) {
        upgradeObserver(observer);
        // Does nothing unless the project asks for a reload.
        if (projectInfo != null && projectInfo.getReloadwebapp()) {
            String[] reloadURLs = ToolConfig.getReloadURLs();
            boolean requiresStart = false;
            List<String> reloadProblemMessages = new ArrayList();
            for (String reloadURL : reloadURLs) {
                reloadURL = "http://" + projectInfo.getWebhostport() + reloadURL.replace("${webapp}", projectInfo.getWebcontextroot());
                if (observer != null) {
                    observer.addMessage("Sending reload URL: " + reloadURL);
                }
                try {
                    CLog.L.log(CLog.LL_INF, "Sending reload command to tomcat manager " + reloadURL);
                    String responseString = HttpDataTransfer.instance().readUrlContentAsUTF8String(reloadURL, ToolConfig.getReloadUser(), ToolConfig.getReloadPassword(), true);
                    // A response that mentions IllegalStateException marks the app as needing the
                    // start URL after the reload attempt.
                    if (responseString.contains("IllegalStateException")) {
                        requiresStart = true;
                    }
                    // The first URL that answers ends the loop; setting the list to null hides the
                    // failures of earlier URLs, so problems are reported only when every URL
                    // failed.
                    reloadProblemMessages = null;
                    break;
                } catch (Throwable t) {
                    reloadProblemMessages.add("Sending reload URL " + reloadURL + ": result - " + t.toString());
                    CLog.L.log(CLog.LL_INF, "Could not reload tomcat context: " + reloadURL);
                    CLog.L.log(CLog.LL_INF, "Could not reload tomcat context: " + t.toString());
                }
            }
            if (observer != null && reloadProblemMessages != null) {
                for (String message : reloadProblemMessages) {
                    observer.addMessage(message);
                }
            }

            // The start URL is sent only once, after the loop, and a failure is reported to the
            // observer and logged without being thrown.
            if (requiresStart) {
                String startURL = "http://" + projectInfo.getWebhostport() + ToolConfig.getReloadStartURL().replace("${webapp}", projectInfo.getWebcontextroot());
                try {
                    if (observer != null) {
                        observer.addMessage("Sending start URL: " + startURL);
                    }
                    HttpDataTransfer.instance().readUrlContentAsUTF8String(startURL, ToolConfig.getReloadUser(), ToolConfig.getReloadPassword(), true);
                } catch (Throwable t) {
                    if (observer != null) {
                        observer.addMessage("Sending reload URL: problem - " + t.toString());
                    }
                    CLog.L.log(CLog.LL_INF, "Could not start tomcat context: " + startURL);
                    CLog.L.log(CLog.LL_INF, "Could not start tomcat context: " + t.toString());
                }
            }
            if (observer != null) {
                observer.addMessage("Sending reload URL: finished");
            }
        }
    }

    /**
     * Triggers hot deployment by reading the hot-deploy file and writing the same bytes back,
     * which renews the file without changing its content; errors are only logged.
     */
    public static void hotDeployWebapp(ProjectInfo projectInfo, IObserver observer) {
        upgradeObserver(observer);
        if (projectInfo != null && projectInfo.getSupportsHotDeploy()) {
            if (observer != null) {
                observer.addMessage("Triggering hot deployment - begin");
            }
            try {
                byte[] content = FileManager.readFile(projectInfo.getHotDeployFileName(), true);
                FileManager.writeFile(projectInfo.getHotDeployFileName(), content, true);
            } catch (Throwable t) {
                CLog.L.log(CLog.LL_INF, "Could not hot deploy web application: " + projectInfo.getHotDeployFileName());
            }
            if (observer != null) {
                observer.addMessage("Triggering hot deployment - end");
            }
        }
    }

    /**
     * Gives a LongPollerObserver a DeploymentObserver delegate if it has none; an existing
     * delegate is kept, so repeated calls from the copy methods are harmless.
     */
    public static void upgradeObserver(IObserver observer) {
        if (observer != null && observer instanceof ObserverPopup.LongPollerObserver) {
            ObserverPopup.LongPollerObserver lpo = (ObserverPopup.LongPollerObserver) observer;
            if (lpo.getDelegate() == null) {
                lpo.setDelegate(new DeploymentObserver());
            }
        }
    }

    /**
     * Reads the ".txt" protocol file whose name sorts last, which is the newest only as long as
     * names sort by creation time; with no file a fixed message is returned.
     */
    public static String readLastDeployProtocol() {
        String dir = findDeployProtocolDirectory();
        List<String> fileNames = FileManager.getFilesOfDirectoryByPattern(dir, FILEEXTENSION_DEPLOYPROTOCOL);
        if (fileNames.size() == 0) {
            return "No protocol available.";
        }
        Collections.sort(fileNames);
        String newestFileName = fileNames.get(fileNames.size() - 1);
        String result = FileManager.readUTF8File(newestFileName, false);
        return result;
    }

    public static String findDeployProtocolDirectory() {
        return HttpSessionAccess.getServletTempDirectory() + "/cceditor/deploymentlogs/";
    }

    /**
     * Writes the ".dodeploy" marker and polls every 500 ms: a ".deployed" file newer than the
     * marker means success, a newer ".failed" file or a timeout throws an Error. Once an
     * ".isdeploying" file appears, only the deploy timeout counts, not the start timeout.
     */
    private static void reloadWebappWildflyByFileTrigger(ProjectInfo pi, IObserver observer) {
        try {
            String fileNameBase = pi.getWildflyDeployFilenameBase();
            String fileNameStart = calculateWildflyDeployFile(pi, fileNameBase + ".dodeploy");
            String fileNameEnd = calculateWildflyDeployFile(pi, fileNameBase + ".deployed");
            String fileNameError = calculateWildflyDeployFile(pi, fileNameBase + ".failed");
            String fileNameProcessing = calculateWildflyDeployFile(pi, fileNameBase + ".isdeploying");

            // check if start file already exists
            if (FileManager.checkIfFileExists(fileNameStart)) {
                // An existing marker is only logged; it is overwritten below so its modification
                // time marks this run.
                CLog.L.log(CLog.LL_INF, "File to trigger wildfly deployment already exists: " + fileNameStart);
            }

            // write start file
            FileManager.writeUTF8File(fileNameStart, "Deployment by CaptainCasa toolset: " + System.currentTimeMillis(), true);
            if (observer != null) {
                observer.addMessage("Wrote file: " + fileNameStart);
            }
            // The marker's modification time is the reference that the result files must beat, so
            // results left from an earlier deployment are ignored.
            File fStart = new File(fileNameStart);

            // measure the timeout until start and deployment resulted in one of the ending files
            long duration2Start = 0;
            int maxDurationStart = pi.getWildflyDeployTimeoutStart();
            int maxDurationDeploy = pi.getWildflyDeployTimeout();
            // -1 means processing has not been seen; the deploy timer starts at 0 on the first
            // poll that sees the processing file and grows by 500 ms on each later poll.
            int durationDeploy = -1;
            for (;;) {
                Thread.sleep(500);
                duration2Start += 500;
                if (durationDeploy >= 0) {
                    durationDeploy = durationDeploy + 500;
                }

                // Check end states
                {
                    File fEnd = new File(fileNameEnd);
                    // Success needs a result file strictly newer than the marker; after it the
                    // method waits 2 s more before returning.
                    if (fEnd.exists() && fEnd.lastModified() > fStart.lastModified()) {
                        if (observer != null) {
                            observer.addMessage("Recognized file: " + fileNameEnd);
                        }
                        if (observer != null) {
                            observer.addMessage("Deployment ended successfully.");
                        }
                        // wait a bit before returning
                        try {
                            Thread.sleep(2000);
                        } catch (Throwable t) {
                        }
                        ;
                        return;
                    }
                    File fError = new File(fileNameError);
                    if (fError.exists() && fError.lastModified() > fStart.lastModified()) {
                        if (observer != null) {
                            observer.addMessage("Recognized file: " + fileNameError);
                        }
                        if (observer != null) {
                            observer.addMessage("Deployment ended with problem. Check wildfly logs for more details.");
                        }
                        // This Error, like every other failure in the loop, is caught below,
                        // reported and wrapped again.
                        throw new Error("Deployment error happened. Check Wildfly logs.");
                    }
                }

                // deployment already processing?
                {
                    File fProcessing = new File(fileNameProcessing);
                    // The processing file may be as old as the marker (>=), unlike the result
                    // files, which must be newer.
                    if (fProcessing.exists() && fProcessing.lastModified() >= fStart.lastModified()) {
                        if (durationDeploy < 0) {
                            durationDeploy = 0;
                        }
                        if (observer != null) {
                            observer.addMessage("...waiting for deployment results... (" + durationDeploy + "ms)");
                        }
                        // E.g. a deploy timeout of 2000 is reached on the fifth poll after
                        // processing was first seen (0, 500, 1000, 1500, 2000).
                        if (durationDeploy >= maxDurationDeploy) {
                            throw new Error("Problem occurred: duration of deployment reached timeout");
                        }
                        // While the server reports processing, the start timeout is no longer
                        // checked.
                        continue; // no duration start-check anymore
                    }
                }

                if (observer != null) {
                    observer.addMessage("...waiting for deployment to start...(" + duration2Start + "ms)");
                }
                // E.g. a start timeout of 3000 with no marker reaction throws on the sixth poll,
                // when 3000 ms have passed.
                if (duration2Start >= maxDurationStart) {
                    throw new Error("Problem occurred: deployment did not start after " + duration2Start + " ms.");
                }
            }
        } catch (Throwable t) {
            // Every failure, including the timeout Errors above and an interrupted sleep, is
            // reported and, after a 3 s pause, rethrown as one Error naming the project.
            if (observer != null) {
                observer.addMessage("PROBLEM DURING DEPLOYMENT: " + t.getMessage());
            }
            try {
                Thread.sleep(3000);
            } catch (Throwable t2) {
            }
            throw new Error("Problem during deployment by file trigger: " + pi.getName() + ": " + t.getMessage(), t);
        }
    }

    /**
     * Builds the absolute marker path in the web-content deploy directory, e.g. base
     * "${projectname}.war" plus ".dodeploy" for project "demo" gives ".../demo.war.dodeploy".
     */
    private static String calculateWildflyDeployFile(ProjectInfo pi, final String pFileName) {
        try {
            String fileName = pFileName;
            fileName = fileName.replace("${projectname}", pi.getName());
            // System properties in the name are filled in after the project name, so both kinds of
            // placeholder may appear.
            fileName = ValueManager.replaceSystemProperties(fileName, null, false);
            fileName = pi.getWebcontentdeploydirectory() + "/" + fileName;
            fileName = ValueManager.encodeIntoValidFileName(fileName, false);

            // get the canonical path --> resolves dots
            File f = new File(fileName);
            // The canonical path resolves parts such as ".." in the name, so the same marker
            // always gets the same path.
            fileName = f.getCanonicalPath();
            fileName = ValueManager.encodeIntoValidFileName(fileName);
            return fileName;
        } catch (Throwable t) {
            // Any failure while building the name becomes an Error that carries the unresolved
            // name.
            throw new Error("Problem creating file name for: " + pFileName);
        }
    }
    
}
