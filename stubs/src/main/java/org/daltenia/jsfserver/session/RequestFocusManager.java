// Stand-in for the UI framework's RequestFocusManager.
package org.daltenia.jsfserver.session;

public class RequestFocusManager
{
}
