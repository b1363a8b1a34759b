// Stand-in for the UI framework's LongPollingMgr.
package org.daltenia.jsfserver.polling;

public class LongPollingMgr
{
}
