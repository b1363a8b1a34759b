// Stand-in for the UI framework's StreamStore.
package org.daltenia.jsfserver.streamstore;

public class StreamStore
{
}
