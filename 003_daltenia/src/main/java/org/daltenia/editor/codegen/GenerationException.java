package org.daltenia.editor.codegen;

/**
 * Problem reading or generating the code of a bean class.
 */
public class GenerationException extends Exception
{
    public GenerationException(Throwable cause)
    {
        super(cause);
    }
}
