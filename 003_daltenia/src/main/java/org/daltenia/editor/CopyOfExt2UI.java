/*
 * UI class that passes its dispatcher to ExtBaseUI and reports extension number 1.
 */
package org.daltenia.editor;

import org.daltenia.jsfserver.managedbean.IDispatcher;

public class CopyOfExt2UI extends ExtBaseUI {
    
    //==========================================================================
    // Standard methods
    //==========================================================================
    public CopyOfExt2UI(IDispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    protected int getExtensionNumber() {
        // Fixed value, independent of the dispatcher passed in.
        return 1;
    }
}
