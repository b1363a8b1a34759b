// Stand-in for the UI framework's IWorkpageProcessingEventListener.
package org.daltenia.workplace;

public interface IWorkpageProcessingEventListener
{
}
