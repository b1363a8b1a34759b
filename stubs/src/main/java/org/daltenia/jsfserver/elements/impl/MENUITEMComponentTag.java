// Stand-in for the UI framework's MENUITEM control tag: keeps text, image and command for the MENUITEM component it creates.
package org.daltenia.jsfserver.elements.impl;

import org.daltenia.jsfserver.elements.BaseComponentTag;

public class MENUITEMComponentTag extends BaseComponentTag
{
    public void setText(String value)
    {
        setAttributeInAttributeMap("text", value);
    }

    public void setImage(String value)
    {
        setAttributeInAttributeMap("image", value);
    }

    public void setCommand(String value)
    {
        setAttributeInAttributeMap("command", value);
    }
}
