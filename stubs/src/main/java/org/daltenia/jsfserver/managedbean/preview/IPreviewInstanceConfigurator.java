// Stand-in for the UI framework's IPreviewInstanceConfigurator.
package org.daltenia.jsfserver.managedbean.preview;

public interface IPreviewInstanceConfigurator<T>
{
}
