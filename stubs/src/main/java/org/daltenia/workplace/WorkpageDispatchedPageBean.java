// Stand-in for the UI framework's WorkpageDispatchedPageBean.
package org.daltenia.workplace;

public class WorkpageDispatchedPageBean
{
}
