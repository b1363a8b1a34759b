package org.daltenia.editor.reposlink.api;

import java.util.List;

/**
 * A node of a repository tree.
 */
public interface IReposNode
{
    public String getText();

    public String getImage();

    public String getIconImage();

    /**
     * The texts of the nodes above a dialog template, filled when the templates are collected.
     */
    public List<String> getCategories();

    public List<String> getCategoryIconImages();

    /**
     * The files created from this node; null if the node is no dialog template.
     */
    public ReposTemplateFileInfos getTemplateFileInfos();

    /**
     * The control this node adds to a layout; null if none.
     */
    public ReposControlInfo getControlInfo();
}
