// Stand-in for the UI framework's WorkpageDispatchedBean.
package org.daltenia.workplace;

public class WorkpageDispatchedBean
{
}
