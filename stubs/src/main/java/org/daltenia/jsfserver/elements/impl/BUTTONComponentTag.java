// Stand-in for the UI framework's BUTTON control tag: keeps text, image, content area and action listener for the BUTTON component it creates.
package org.daltenia.jsfserver.elements.impl;

import org.daltenia.jsfserver.elements.BaseComponentTag;

public class BUTTONComponentTag extends BaseComponentTag
{
    public void setText(String value)
    {
        setAttributeInAttributeMap("text", value);
    }

    public void setImage(String value)
    {
        setAttributeInAttributeMap("image", value);
    }

    public void setContentareafilled(String value)
    {
        setAttributeInAttributeMap("contentareafilled", value);
    }

    public void setActionListener(String value)
    {
        setAttributeInAttributeMap("actionListener", value);
    }
}
