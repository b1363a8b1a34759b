// Stand-in for the UI framework's attribute macro: a named set of attributes a control gets from the macro, filled from the macro's parameters.
package org.daltenia.jsfserver.elements.macros;

import java.util.List;

public interface IMacro
{
    String getName();

    List<String> getMacroParamNames();

    boolean checkIfAttributeIsAffected(String attribute);
}
