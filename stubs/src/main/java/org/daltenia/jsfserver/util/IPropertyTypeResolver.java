// Stand-in for the UI framework's property type resolver: a map-like bean tells the expression layer the type of a property it holds.
package org.daltenia.jsfserver.util;

public interface IPropertyTypeResolver
{
    public Class resolveType(String propertyName);
}
