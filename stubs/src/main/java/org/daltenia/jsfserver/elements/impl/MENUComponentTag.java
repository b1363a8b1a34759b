// Stand-in for the UI framework's MENU control tag: keeps text and image for the MENU component it creates.
package org.daltenia.jsfserver.elements.impl;

import org.daltenia.jsfserver.elements.BaseComponentTag;

public class MENUComponentTag extends BaseComponentTag
{
    public void setText(String value)
    {
        setAttributeInAttributeMap("text", value);
    }

    public void setImage(String value)
    {
        setAttributeInAttributeMap("image", value);
    }
}
