// Stand-in for the UI framework's per-thread value stack used during rendering; the servlet clears it per request.
package org.daltenia.jsfserver.util;

import java.util.Stack;

public class StackedValueKeeper
{
    static ThreadLocal<StackedValueKeeper> s_instances = ThreadLocal.withInitial(StackedValueKeeper::new);

    Stack<Object> m_stack = new Stack<Object>();

    public static StackedValueKeeper getInstance()
    {
        return s_instances.get();
    }

    public void clearStack()
    {
        m_stack.clear();
    }
}
