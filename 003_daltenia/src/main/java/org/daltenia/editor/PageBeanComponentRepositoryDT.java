/*
 * Caches page bean component metadata for one class loader at a time. readPageBeanConfig loads and
 * enriches a single component's PageBeanConfig, and readPageBeanClasses builds the sorted list of
 * component class names from ccpagebeancomponentinfo.xml resources and from service-loaded
 * providers. Both synchronized methods first call clearBufferIfRequired, so passing a different
 * classLoader argument drops both caches. The first loader argument only decides whether the cache
 * is still valid; all reading goes through independentClassLoader.
 */
package org.daltenia.editor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.daltenia.editor.util.ClassForName;
import org.daltenia.jsfserver.pagebean.component.IPageBeanComponentInfoService;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponentInfo;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponentInfos;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponentRepository;
import org.daltenia.jsfserver.pagebean.component.PageBeanConfig;
import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.JAXBManager;

public class PageBeanComponentRepositoryDT {

    /*
     * page bean configs by class name, buffered for the last used classloader
     */
    static Map<String, PageBeanConfig> s_configs = new HashMap<String, PageBeanConfig>();

    /*
     * list of all classes that are page bean components
     */
    static List<String> s_allClasses = null;

    /**
     * Loader the current cache contents belong to, compared by reference in clearBufferIfRequired.
     */
    static ClassLoader s_lastUsedClassLoader = null;

    /**
     * Returns the cached config when there is one. Otherwise it reads the class name with dots
     * turned into slashes plus .config, so org.x.MyBean becomes org/x/MyBean.config, parses it, or
     * falls back to an empty PageBeanConfig when the file is absent. It then adds class init
     * parameters and parent exit definitions before caching. Any failure is logged and returns
     * null, which is not cached, so the next call tries again.
     */
    static synchronized public PageBeanConfig readPageBeanConfig(ClassLoader classLoader, ClassLoader independentClassLoader, String className) {
        try {
            clearBufferIfRequired(classLoader);
            PageBeanConfig result = s_configs.get(className);
            if (result != null)
                return result;
            String configName = className.replace('.', '/') + ".config"; //$NON-NLS-1$
            ClassloaderReader clr = new ClassloaderReader(independentClassLoader);
            String xml = clr.readUTF8File(configName, false);
            if (xml != null)
                result = PageBeanConfig.createFromXML(xml);
            else
                result = new PageBeanConfig();
            PageBeanComponentRepository.addClassInitParameters(independentClassLoader, result);
            PageBeanComponentRepository.addParentExitDefinitions(independentClassLoader, className, result);

            s_configs.put(className, result);
            return result;
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_INF, "Problem reading PageBeanConfig for page bean component: " + className, t); //$NON-NLS-1$
            return null;
        }
    }

    /**
     * Returns the shared cached list itself, so a caller that changes it changes the cache. Names
     * come first from every ccpagebeancomponentinfo.xml found, in resource order and without
     * duplicates; a file that fails to unmarshal is logged and skipped.
     */
    static synchronized public List<String> readPageBeanClasses(ClassLoader classLoader, ClassLoader independentClassLoader) {
        clearBufferIfRequired(classLoader);
        if (s_allClasses != null)
            return s_allClasses;
        // The list is assigned before it is filled, so if filling fails partway, the partial list
        // stays cached until the class loader changes.
        s_allClasses = new ArrayList<String>();

        List<String> xmls = new ClassloaderReader(independentClassLoader).readUTF8Files("ccpagebeancomponentinfo.xml", false); //$NON-NLS-1$
        for (String xml : xmls) {
            try {
                PageBeanComponentInfos pis = (PageBeanComponentInfos) JAXBManager.unmarshal(xml, PageBeanComponentInfos.class);
                for (PageBeanComponentInfo pi : pis.getPageBeanComponents()) {
                    if (s_allClasses.contains(pi.getClassName()) == false)
                        s_allClasses.add(pi.getClassName());
                }
            } catch (Throwable tt) {
                CLog.L.log(CLog.LL_ERR, "Problem reading ccpagebeancomponentinfo.xml content: " + xml, tt); //$NON-NLS-1$
            }
        }
        try {
            List<Class> allClasses = new ArrayList<Class>();

            /*
             * get all classes provided by page bean component info services
             */

            Class clazz = ClassForName.invoke(IPageBeanComponentInfoService.class.getName(), independentClassLoader);
            // The service interface is looked up by name in independentClassLoader, so
            // ServiceLoader matches providers against that loader's copy of the interface. For
            // that reason getPageBeanComponents is called reflectively instead of through a cast.
            ServiceLoader sl = ServiceLoader.load(clazz, independentClassLoader);
            Iterator it = sl.iterator();
            while (it.hasNext()) {
                // A failing provider is logged and skipped, so the remaining providers still
                // contribute.
                try {
                    Object pbcis = it.next();
                    Method m = pbcis.getClass().getMethod("getPageBeanComponents"); //$NON-NLS-1$
                    List<Class> cs = (List<Class>) m.invoke(pbcis);
                    allClasses.addAll(cs);
                } catch (Throwable t) {
                    CLog.L.log(CLog.LL_INF, "Problem when loading page bean component classes", t); //$NON-NLS-1$
                }
            }

            /*
             * sort all classes alphabetically
             */

            Collections.sort(allClasses, new Comparator<Class>() {

                // This full-name order fixes the relative order of provider classes that share a
                // simple name, because the final sort below is stable.
                @Override
                public int compare(Class o1, Class o2) {
                    return o1.getName().compareTo(o2.getName());
                }

            });

            /*
             * attach new classes to global list of plain and dynamic classes
             */

            for (Class c : allClasses) {
                // Provider classes are appended after the XML-listed names, and any name already
                // present is skipped.
                if (s_allClasses.contains(c.getName()) == false) {
                    s_allClasses.add(c.getName());
                }
            }

            /*
             * sort classes alphabetically based on the short class name
             */

            Collections.sort(s_allClasses, new Comparator<String>() {

                @Override
                public int compare(String o1, String o2) {
                    // Compares only the text after the last dot, so com.b.Alpha sorts before
                    // a.Beta. A null name compares as empty, and a name whose only dot is at index
                    // 0 is compared whole.
                    if (o1 == null)
                        o1 = ""; //$NON-NLS-1$
                    if (o2 == null)
                        o2 = ""; //$NON-NLS-1$
                    int index1 = o1.lastIndexOf(".");
                    if (index1 > 0)
                        o1 = o1.substring(index1 + 1);
                    int index2 = o2.lastIndexOf(".");
                    if (index2 > 0)
                        o2 = o2.substring(index2 + 1);
                    return o1.compareTo(o2);
                }

            });

        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Problem reading page bean component classes", t); //$NON-NLS-1$
        }
        return s_allClasses;
    }

    /**
     * When cl differs from the recorded loader, empties both caches and records cl. A null cl on
     * the first call matches the initial null and clears nothing.
     */
    static private void clearBufferIfRequired(ClassLoader cl) {
        if (cl == s_lastUsedClassLoader)
            return;
        s_allClasses = null;
        s_configs.clear();
        s_lastUsedClassLoader = cl;
    }
}
