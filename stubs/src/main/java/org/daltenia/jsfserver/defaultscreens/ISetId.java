// Stand-in for the UI framework's ISetId.
package org.daltenia.jsfserver.defaultscreens;

public interface ISetId
{
}
