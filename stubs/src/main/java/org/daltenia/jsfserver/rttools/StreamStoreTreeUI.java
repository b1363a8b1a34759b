// Stand-in for the UI framework's StreamStoreTreeUI.
package org.daltenia.jsfserver.rttools;

public class StreamStoreTreeUI
{
}
