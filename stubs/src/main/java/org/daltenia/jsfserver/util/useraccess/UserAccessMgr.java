// Stand-in for the UI framework's UserAccessMgr.
package org.daltenia.jsfserver.util.useraccess;

public class UserAccessMgr
{
}
