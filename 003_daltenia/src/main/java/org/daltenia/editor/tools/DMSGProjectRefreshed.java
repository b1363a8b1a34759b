package org.daltenia.editor.tools;

import java.io.Serializable;

/**
 * Dialog message published when a project was loaded or refreshed in the editor.
 */
public class DMSGProjectRefreshed implements Serializable
{
    ProjectInfo m_projectInfo;

    public DMSGProjectRefreshed(ProjectInfo projectInfo)
    {
        m_projectInfo = projectInfo;
    }

    public ProjectInfo getProjectInfo()
    {
        return m_projectInfo;
    }
}
