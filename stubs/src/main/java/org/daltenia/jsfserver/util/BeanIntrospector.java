// Stand-in for the UI framework's BeanIntrospector.
package org.daltenia.jsfserver.util;

public class BeanIntrospector
{
}
