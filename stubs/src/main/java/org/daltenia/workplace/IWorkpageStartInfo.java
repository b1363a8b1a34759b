// Stand-in for the UI framework's workpage start info: what a workpage starter opens (page bean name or page, id, title, parameters).
package org.daltenia.workplace;

public interface IWorkpageStartInfo
{
    String getId();

    String getText();

    String getPageBeanName();

    String getJspPage();

    boolean getDecorated();

    boolean getOpenMultipleInstances();

    String getParam(String name);
}
