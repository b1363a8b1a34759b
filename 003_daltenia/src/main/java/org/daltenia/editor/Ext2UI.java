/*
 * Extension view for slot 2, which picks ext2.jsp and configuration entry 2.
 */
package org.daltenia.editor;

import org.daltenia.jsfserver.managedbean.IDispatcher;

public class Ext2UI extends ExtBaseUI
{

    public Ext2UI(IDispatcher dispatcher)
    {
        super(dispatcher);
    }

    protected int getExtensionNumber()
    {
        return 2;
    }

}
