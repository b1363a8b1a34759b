// Stand-in for the UI framework's PageBeanComponent.
package org.daltenia.jsfserver.pagebean.component;

public class PageBeanComponent
{
}
