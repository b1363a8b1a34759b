// Stand-in for the UI framework's IWorkpageContainer.
package org.daltenia.workplace;

public interface IWorkpageContainer
{
}
