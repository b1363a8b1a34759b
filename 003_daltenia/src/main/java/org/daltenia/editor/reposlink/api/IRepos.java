package org.daltenia.editor.reposlink.api;

import java.io.Serializable;
import java.util.List;

/**
 * A repository of templates: a tree of nodes, each offering template files (dialog templates)
 * and/or a control definition.
 */
public interface IRepos
{
    /**
     * A text replacement applied to a template file's content.
     */
    public static class Replace implements Serializable
    {
        String m_from;
        String m_to;

        public Replace(String from, String to)
        {
            m_from = from;
            m_to = to;
        }

        public String getFrom()
        {
            return m_from;
        }

        public String getTo()
        {
            return m_to;
        }
    }

    public String getId();

    public IReposNode getRootNode();

    public List<? extends IReposNode> getChildNodes(IReposNode reposNode);

    /**
     * The content of a template file with the replacements applied.
     */
    public byte[] loadTemplateFile(String projectPath, ReposTemplateFileInfos templateFiles, ReposTemplateFileInfo templateFile, List<Replace> replacements);
}
