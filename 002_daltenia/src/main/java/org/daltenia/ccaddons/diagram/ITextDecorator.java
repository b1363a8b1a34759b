package org.daltenia.ccaddons.diagram;

/**
 * A shape's page bean that changes the text before it is shown.
 */
public interface ITextDecorator
{
    String decorateText(String text);
}
