// Stand-in for the UI framework's IServerSideScrollList.
package org.daltenia.jsfserver.util;

public interface IServerSideScrollList
{
}
