// Stand-in for the UI framework's IStreamStore.
package org.daltenia.jsfserver.streamstore;

public interface IStreamStore
{
}
