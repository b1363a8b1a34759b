// Stand-in for the UI framework's PageBeanComponentRepository.
package org.daltenia.jsfserver.pagebean.component;

public class PageBeanComponentRepository
{
}
