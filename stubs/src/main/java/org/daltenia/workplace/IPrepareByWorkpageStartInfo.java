// Stand-in for the UI framework's interface of page beans that a workpage prepares with its start info when it creates them.
package org.daltenia.workplace;

public interface IPrepareByWorkpageStartInfo
{
    void prepare(IWorkpageStartInfo workpageStartInfo);
}
