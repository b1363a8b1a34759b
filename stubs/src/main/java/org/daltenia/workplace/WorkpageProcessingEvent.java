// Stand-in for the UI framework's base class of events thrown on a workpage.
package org.daltenia.workplace;

import java.io.Serializable;

public class WorkpageProcessingEvent implements Serializable
{
}
