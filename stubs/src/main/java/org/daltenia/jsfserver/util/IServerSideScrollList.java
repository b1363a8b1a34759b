// Stand-in for the UI framework's server side scroll list: the marker type of lists the server scrolls.
package org.daltenia.jsfserver.util;

public interface IServerSideScrollList
{
}
