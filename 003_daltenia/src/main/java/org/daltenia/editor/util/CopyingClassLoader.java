/*
 * Builds a class loader that copies each file of its file-URL class path into a base directory and
 * then loads from those copies. Each copy is named from the original name, modification time and
 * size. preprocessUrls runs inside the constructor call: it turns the URLs into files, copies
 * them, and turns the copies back into URLs; directories are used in place. The factory methods
 * are the only way to create an instance, and they then store the uncopied URLs and the directory
 * infos. Any conversion or copy error is logged and rethrown as an Error, which aborts
 * construction.
 */
package org.daltenia.editor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.editor.Logic;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;

public class CopyingClassLoader extends URLClassLoader {

    List<Logic.DirectoryInfo> m_directoryInfos;
    URL[] m_originalUrls;

    /**
     * Passing null as parent makes the loader delegate only to the bootstrap loader, so
     * application classes are found only in the copied URLs.
     */
    private CopyingClassLoader(String baseDirectory, URL[] urls) {
        super(preprocessUrls(baseDirectory, urls), null);
    }

    private CopyingClassLoader(String baseDirectory, URL[] urls, ClassLoader parent) {
        super(preprocessUrls(baseDirectory, urls), parent);
    }

    /**
     * Instances built here see only bootstrap classes and the copies; m_originalUrls keeps the
     * URLs as they were given, before copying.
     */
    public static CopyingClassLoader createInstance(String baseDirectory, URL[] urls,
            List<Logic.DirectoryInfo> directoryInfos) {
        CopyingClassLoader result = new CopyingClassLoader(baseDirectory, urls);
        result.m_originalUrls = urls;
        result.m_directoryInfos = directoryInfos;
        return result;
    }

    public static CopyingClassLoader createInstance(String baseDirectory, URL[] urls, ClassLoader parent,
            List<Logic.DirectoryInfo> directoryInfos) {
        CopyingClassLoader result = new CopyingClassLoader(baseDirectory, urls, parent);
        result.m_originalUrls = urls;
        result.m_directoryInfos = directoryInfos;
        return result;
    }

    public URL[] getOriginalUrls() {
        return m_originalUrls;
    }

    public List<Logic.DirectoryInfo> getDirectoryInfos() {
        return m_directoryInfos;
    }

    /**
     * Public and static so the copied URL list can be computed without creating a loader; each
     * call may copy files into baseDirectory.
     */
    public static URL[] preprocessUrls(String baseDirectory, URL[] urls) {
        CLog.L.log(CLog.LL_INF, "########## CopyingClassloader - begin");
        List<File> originalFiles = convertURLsToFileNames(urls);
        List<File> copiedFiles = createCopies(baseDirectory, originalFiles);
        URL[] result = convertFilesToUrls(copiedFiles);
        CLog.L.log(CLog.LL_INF, "########## CopyingClassloader - end");
        return result;
    }

    private static URL[] convertFilesToUrls(List<File> files) {
        try {
            URL[] urls = new URL[files.size()];
            int counter = 0;
            for (File file : files) {
                URL url = file.toURI().toURL();
                urls[counter] = url;
                counter++;
            }
            return urls;
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "", t);
            throw new Error(t);
        }
    }

    private static List<File> convertURLsToFileNames(URL[] urls) {
        try {
            List<File> result = new ArrayList<File>();
            for (URL url : urls) {
                String urlString = url.toString();
                CLog.L.log(CLog.LL_INF, "Processing: " + urlString);
                // Only file URLs are supported; any other scheme aborts the whole conversion.
                if (!urlString.startsWith("file:")) {
                    throw new Error("Only file URLs are allowed!");
                }
                String fileName = null;
                if (urlString.startsWith("file:///")) {
                    fileName = urlString.substring("file:///".length());
                } else if (urlString.startsWith("file://")) {
                    fileName = urlString.substring("file://".length());
                } else if (urlString.startsWith("file:/")) {
                    fileName = urlString.substring("file:/".length());
                } else if (urlString.startsWith("file:")) {
                    fileName = urlString.substring("file:".length());
                }
                if (fileName == null) {
                    throw new Error("Could not find filename for " + urlString);
                }
                if (!fileName.startsWith("/")) {
                    fileName = "/" + fileName;
                }
                // URLDecoder turns "+" into a space, so plus signs are first escaped as %2B to
                // survive decoding: "a+b%20c.jar" becomes "a%2Bb%20c.jar" and decodes to "a+b
                // c.jar".
                fileName = java.net.URLDecoder.decode(fileName.replace("+", "%2B"), "UTF-8");
                File f = new File(fileName);
                result.add(f);
            }
            return result;
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Error when converting URLs to file names", t);
            throw new Error(t);
        }
    }

    private static List<File> createCopies(String baseDirectory, List<File> originalFiles) {
        try {
            // The base directory is joined directly to the file names below, so it must end with a
            // path separator.
            baseDirectory = ValueManager.encodeIntoValidFileName(baseDirectory, true);
            // The dummy file name makes the base directory itself the directory that must exist.
            FileManager.ensureDirectoryForFileExists(baseDirectory + "/test.test");

            List<File> result = new ArrayList<File>();
            for (File originalFile : originalFiles) {
                // Directories are kept as they are and not copied.
                if (originalFile.isDirectory()) {
                    result.add(originalFile);
                } else if (originalFile.length() == 0) {
                    // empty or missing files are left out
                } else {
                    // The copy name puts the modification time and size before the extension:
                    // "lib.jar" with lastModified 5000 and length 2048 becomes
                    // "lib_5000_2048.jar". A changed original therefore gets a new copy name,
                    // while an unchanged one maps to the same copy across runs.
                    String newFileName = originalFile.getName();
                    int dotIndex = newFileName.lastIndexOf('.');
                    if (dotIndex >= 0) {
                        newFileName = newFileName.substring(0, dotIndex) + "_" + originalFile.lastModified() + "_"
                                + originalFile.length() + newFileName.substring(dotIndex);
                    } else {
                        newFileName = newFileName + "_" + originalFile.lastModified() + "_" + originalFile.length();
                    }
                    newFileName = baseDirectory + newFileName;
                    File newFile = new File(newFileName);
                    // An existing complete copy with the same name is reused, not overwritten.
                    if (!newFile.exists() || newFile.length() != originalFile.length()) {
                        CLog.L.log(CLog.LL_INF, "Creating copy: " + newFile.getAbsolutePath());
                        copyFileUsingStream(originalFile, newFile);
                    }
                    result.add(newFile);
                }
            }
            return result;
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "", t);
            throw new Error(t);
        }
    }

    /**
     * Copies in 1024-byte chunks until read reports the end of the stream, overwriting dest; the
     * finally block closes both streams even when copying fails.
     */
    private static void copyFileUsingStream(File source, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }

}
