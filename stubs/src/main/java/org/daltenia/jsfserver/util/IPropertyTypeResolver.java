// Stand-in for the UI framework's IPropertyTypeResolver.
package org.daltenia.jsfserver.util;

public interface IPropertyTypeResolver
{
}
