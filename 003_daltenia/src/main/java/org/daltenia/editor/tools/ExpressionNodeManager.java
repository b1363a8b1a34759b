package org.daltenia.editor.tools;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.daltenia.editor.Logic;
import org.daltenia.util.log.CLog;

/**
 * Builds the expression tree of a page for the expression explorer: one root node per page bean
 * the page refers to ("#{d.MyBean...}"), its children read from the bean class. A project names
 * its manager class in the project file ("expressionmanager"); the class is loaded through the
 * project class loader and may extend this one.
 */
public class ExpressionNodeManager
{
    List<ExpressionNode> m_rootNodes = new ArrayList<ExpressionNode>();

    public void loadRootNodesForPage(ProjectInfo pi, String pageName)
    {
        m_rootNodes.clear();
        if (pi == null || pageName == null)
            return;
        String page = readPage(pi, pageName);
        if (page == null)
            return;
        String prefix = "#{" + pi.getDispatchername() + ".";
        Set<String> beanNames = new TreeSet<String>();
        int index = page.indexOf(prefix);
        while (index >= 0)
        {
            int start = index + prefix.length();
            int end = start;
            while (end < page.length() && Character.isJavaIdentifierPart(page.charAt(end)))
                end++;
            String name = page.substring(start, end);
            // page beans start with an upper case letter, other dispatcher properties are left out
            if (name.length() > 0 && Character.isUpperCase(name.charAt(0)))
                beanNames.add(name);
            index = page.indexOf(prefix, end);
        }
        for (String beanName : beanNames)
        {
            Class<?> beanClass = findBeanClass(pi, beanName);
            m_rootNodes.add(new ExpressionNode(ExpressionNode.NODETYPE_BEAN, beanName, prefix + beanName + "}", beanClass));
        }
    }

    public List<ExpressionNode> getRootNodes()
    {
        return m_rootNodes;
    }

    /**
     * The page is looked up in the web content directory first, then in the property files
     * directory.
     */
    private String readPage(ProjectInfo pi, String pageName)
    {
        String[] dirs = new String[] { pi.getWebcontentdirectory(), pi.getPropertyfilesdirectory() };
        for (String dir : dirs)
        {
            if (dir == null)
                continue;
            File f = new File(dir, pageName);
            if (f.isFile())
            {
                try
                {
                    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                }
                catch (Throwable t)
                {
                    CLog.L.log(CLog.LL_INF, "Could not read page " + f.getAbsolutePath(), t);
                }
            }
        }
        return null;
    }

    /**
     * The class of a page bean: the result type of the dispatcher's getter, or the class of that
     * name in the dispatcher's package; null if neither is found.
     */
    private Class<?> findBeanClass(ProjectInfo pi, String beanName)
    {
        try
        {
            ClassLoader cl = pi.getCurrentDesignTimeClassLoader();
            String dispatcherClassName = Logic.findDispatcherClassName(pi);
            try
            {
                Class<?> dispatcherClass = Class.forName(dispatcherClassName, false, cl);
                Method getter = dispatcherClass.getMethod("get" + beanName);
                if (getter.getReturnType() != Object.class)
                    return getter.getReturnType();
            }
            catch (Throwable t)
            {
                // no getter: the bean is resolved by its class name
            }
            String packageName = dispatcherClassName.substring(0, dispatcherClassName.lastIndexOf('.') + 1);
            return Class.forName(packageName + beanName, false, cl);
        }
        catch (Throwable t)
        {
            return null;
        }
    }
}
