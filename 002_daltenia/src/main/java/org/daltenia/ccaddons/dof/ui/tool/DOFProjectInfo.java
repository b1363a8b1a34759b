package org.daltenia.ccaddons.dof.ui.tool;

import java.io.Serializable;

/**
 * The project the DOF tool works on. Object type XML files are kept in the Java source directory
 * (the XML root), one folder per package, so that they are on the project's class path.
 */
public class DOFProjectInfo
    implements Serializable
{
    public interface ICallBack
        extends Serializable
    {
        public ClassLoader getClassLoaderForJDBC();
    }

    String m_javaSourceDirectory;

    String m_webContentDirectory;

    ICallBack m_callBack;

    public DOFProjectInfo(String javaSourceDirectory, String webContentDirectory, ICallBack callBack)
    {
        m_javaSourceDirectory = javaSourceDirectory;
        m_webContentDirectory = webContentDirectory;
        m_callBack = callBack;
    }

    public String getXmlRootDirectory()
    {
        return m_javaSourceDirectory;
    }
}
