/*
 * Extension view for slot 1, which picks ext1.jsp and configuration entry 1.
 */
package org.daltenia.editor;

import org.daltenia.jsfserver.managedbean.IDispatcher;

public class Ext1UI extends ExtBaseUI
{

    public Ext1UI(IDispatcher dispatcher)
    {
        super(dispatcher);
    }

    protected int getExtensionNumber()
    {
        return 1;
    }

}
