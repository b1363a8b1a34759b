// Stand-in for the UI framework's WorkpageDispatcher.
package org.daltenia.workplace;

public class WorkpageDispatcher
{
}
