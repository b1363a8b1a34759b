// Stand-in for the UI framework's WorkpageByPageBean.
package org.daltenia.workplace;

public class WorkpageByPageBean
{
}
