// Stand-in for the UI framework's callback of an id/text selection: receives the id the user picked.
package org.daltenia.jsfserver.defaultscreens;

public interface ISetId
{
    void setId(String id);
}
