// Stand-in for the UI framework's IWorkpageStartInfo.
package org.daltenia.workplace;

public interface IWorkpageStartInfo
{
}
