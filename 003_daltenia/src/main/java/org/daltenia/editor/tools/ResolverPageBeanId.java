/*
 * Merges the page bean ids from every resolver added through addPageBeanResolver into one
 * ValidValuesBinding, in the order the resolvers were added and each returns its values. A
 * resolver that returns null is passed over, so with no resolvers or only null results the binding
 * is empty.
 */
package org.daltenia.editor.tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.daltenia.jsfserver.elements.util.ValidValuesBinding;

/**
 * Combines the page bean resolvers registered by the tools (tool.xml "resolverPageBeanId"): the
 * ids of all resolvers, in order, each id once.
 */
public class ResolverPageBeanId implements IResolvePageBeanIds
{
    List<IResolvePageBeanIds> m_resolvers = new ArrayList<IResolvePageBeanIds>();

    public void addPageBeanResolver(IResolvePageBeanIds resolver)
    {
        m_resolvers.add(resolver);
    }

    public ValidValuesBinding resolvePageBeanIds()
    {
        ValidValuesBinding result = new ValidValuesBinding();
        // Tracks ids already taken; ids.add is false for a repeat, so resolvers giving a,b and b,c
        // yield a,b,c, and the second b is dropped.
        Set<String> ids = new HashSet<String>();
        for (IResolvePageBeanIds resolver : m_resolvers)
        {
            ValidValuesBinding vvb = resolver.resolvePageBeanIds();
            if (vvb == null)
                continue;
            Iterator<ValidValuesBinding.ValidValue> vvs = vvb.getValidValues();
            while (vvs.hasNext())
            {
                String id = vvs.next().getValue();
                // Each id is used as both the value and the text of the valid value.
                if (ids.add(id))
                    result.addValidValue(id, id);
            }
        }
        return result;
    }
}
