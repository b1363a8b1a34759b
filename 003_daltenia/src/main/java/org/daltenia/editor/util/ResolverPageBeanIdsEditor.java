/*
 * Builds the list of page bean ids offered as valid values in the editor. The dispatcher package
 * is taken first, then packages listed in two dispatcher info XML files are added without
 * duplicates. For each package, the Java source folder is scanned, and each file name without
 * ".java" becomes an id. "Dispatcher" is skipped, and an id already seen in an earlier package is
 * not added again. Each id is added as both value and label.
 */
package org.daltenia.editor.util;

import java.util.ArrayList;
import java.util.List;

import org.daltenia.editor.Logic;
import org.daltenia.editor.tools.IResolvePageBeanIds;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.managedbean.util.DispatcherInfo;
import org.daltenia.jsfserver.managedbean.util.DispatcherInfoUtil;
import org.daltenia.jsfserver.managedbean.util.ManagedPackageInfo;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;

public class ResolverPageBeanIdsEditor implements IResolvePageBeanIds
{
    ProjectInfo m_projectInfo;

    public ResolverPageBeanIdsEditor(ProjectInfo projectInfo)
    {
        m_projectInfo = projectInfo;
    }

    public ValidValuesBinding resolvePageBeanIds()
    {
        ValidValuesBinding result = new ValidValuesBinding();

        addPageBeanIds(result, m_projectInfo);

        return result;
    }

    protected void addPageBeanIds(ValidValuesBinding result, ProjectInfo pi)
    {
        List<String> packageNames = new ArrayList<String>();
        List<String> beanNames = new ArrayList<String>();

        // The dispatcher package comes first, so its beans appear first and win over same-named
        // beans in later packages.
        packageNames.add(Logic.findDispatcherPackageName(pi));

        String dispatcherPackageName = Logic.findDispatcherPackageName(pi);
        addAllPackagesByDispatcherInfoXml(packageNames, beanNames, pi, dispatcherPackageName);

        for (String packageName : packageNames)
        {
            List<String> beans = findPageBeanIdsInPackage(pi, packageName);
            for (String bean : beans)
            {
                // Deduplication is by simple class name across packages, e.g. two packages each
                // holding Home.java yield a single "Home".
                if (beanNames.contains(bean))
                    continue;
                beanNames.add(bean);
                result.addValidValue(bean, bean);
            }
        }
    }

    private List<String> findPageBeanIdsInPackage(ProjectInfo pi, String packageName)
    {
        List<String> result = new ArrayList<String>();
        // Any failure while scanning is swallowed, so the method returns whatever ids were
        // gathered before it, possibly an empty list.
        try
        {
            // Package dots become folder separators, e.g. "org.app.pages" maps to
            // "<javasourcedirectory>/org/app/pages".
            String dirName = ValueManager.encodeIntoValidDirectoryName(pi.getJavasourcedirectory() + "/"
                    + packageName.replace(".", "/"));
            List<String> fileNames = FileManager.getFilesOfDirectoryByPattern(dirName, ".java");
            for (String fileName : fileNames)
            {
                fileName = ValueManager.encodeIntoValidFileName(fileName);
                // Takes the text after the last '/' and removes the five characters of ".java",
                // e.g. ".../pages/Home.java" gives "Home".
                String pageBeanId = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length() - 5);
                // The dispatcher class itself is not a page bean, so it is left out.
                if ("Dispatcher".equals(pageBeanId))
                    continue;
                result.add(pageBeanId);
            }
        }
        catch (Throwable t)
        {
        }
        return result;
    }

    protected void addAllPackagesByDispatcherInfoXml(List<String> packageNames, List<String> beanNames,
            ProjectInfo pi, String dispatcherPackageName)
    {
        // An error in one file is logged and the next file is still read.
        try
        {
            // Two sources are read in order: "ccdispatcherinfo.xml" at the root of the property
            // files folder, then "dispatcherinfo.xml" in the folder that mirrors the dispatcher
            // package path.
            String[] fileNames =
                    new String[] {
                            ValueManager.encodeIntoValidFileName(pi.getPropertyfilesdirectory() + "/"
                                    + "ccdispatcherinfo.xml"),
                            ValueManager.encodeIntoValidFileName(pi.getPropertyfilesdirectory() + "/"
                                    + dispatcherPackageName.replace(".", "/") + "/" + "dispatcherinfo.xml") };

            for (String fileName : fileNames)
            {
                try
                {
                    String xml = FileManager.readUTF8File(fileName, false);
                    // An empty or missing file adds no packages and is not treated as an error.
                    if (!ValueManager.isEmpty(xml))
                    {
                        DispatcherInfo di = DispatcherInfoUtil.parsseDispatcherInfoXml(xml);
                        for (ManagedPackageInfo packageInfo : di.getManagedPacakgeInfos())
                        {
                            // Keeps each package name once, including the dispatcher package
                            // already added by the caller.
                            if (packageNames.contains(packageInfo.getName()))
                                continue;
                            packageNames.add(packageInfo.getName());
                        }
                    }
                }
                catch (Throwable t)
                {
                    CLog.L.log(CLog.LL_WAR, "Problem reading dispatcher info " + fileName, t);
                }
            }
        }
        catch (Throwable t)
        {
        }
    }
}
