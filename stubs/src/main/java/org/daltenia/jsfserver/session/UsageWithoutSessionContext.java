// Stand-in for the UI framework's UsageWithoutSessionContext.
package org.daltenia.jsfserver.session;

public class UsageWithoutSessionContext
{
}
