/*
 * Extension view for slot 3, which picks ext3.jsp and configuration entry 3.
 */
package org.daltenia.editor;

import org.daltenia.jsfserver.managedbean.IDispatcher;

public class Ext3UI extends ExtBaseUI
{

    public Ext3UI(IDispatcher dispatcher)
    {
        super(dispatcher);
    }

    protected int getExtensionNumber()
    {
        return 3;
    }

}
