package org.daltenia.ccaddons.diagram;

/**
 * A shape's page bean or a line's data bean that keeps the text itself.
 */
public interface ITextProvider
{
    String getText();

    void setText(String text);
}
