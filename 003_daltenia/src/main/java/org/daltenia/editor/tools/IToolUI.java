package org.daltenia.editor.tools;

/**
 * A tool page of the editor that follows the current project.
 */
public interface IToolUI
{
    /**
     * Called whenever a project is loaded or refreshed; null when there is no project.
     */
    public void prepare(ProjectInfo projectInfo);
}
