// Stand-in for the UI framework's action listener delegation: a component's action listener given as Java code instead of an expression.
package org.daltenia.jsfserver.util.valuemgmt;

import javax.faces.event.ActionEvent;

public interface IActionListenerDelegation
{
    void onAction(ActionEvent event);
}
