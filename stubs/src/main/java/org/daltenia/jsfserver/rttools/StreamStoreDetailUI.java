// Stand-in for the UI framework's StreamStoreDetailUI.
package org.daltenia.jsfserver.rttools;

public class StreamStoreDetailUI
{
}
