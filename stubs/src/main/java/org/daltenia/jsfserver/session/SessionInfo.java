// Stand-in for the UI framework's SessionInfo.
package org.daltenia.jsfserver.session;

public class SessionInfo
{
}
