// Stand-in for the UI framework's IWorkpage.
package org.daltenia.workplace;

public interface IWorkpage
{
}
