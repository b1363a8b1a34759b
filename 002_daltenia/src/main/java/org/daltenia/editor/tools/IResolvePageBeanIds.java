package org.daltenia.editor.tools;

import org.daltenia.jsfserver.elements.util.ValidValuesBinding;

/**
 * Offers the page bean ids that can be used in a layout (value help of page bean attributes).
 */
public interface IResolvePageBeanIds
{
    public ValidValuesBinding resolvePageBeanIds();
}
