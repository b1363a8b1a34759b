// Stand-in for the UI framework's IWorkpageDispatcher.
package org.daltenia.workplace;

public interface IWorkpageDispatcher
{
}
