// Stand-in for the UI framework's WorkpageProcessingEvent.
package org.daltenia.workplace;

public class WorkpageProcessingEvent
{
}
