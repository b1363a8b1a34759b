package org.daltenia.editor;

/**
 * The format a layout is written in: JSP page or XML.
 */
public enum ENUMLayoutWriteFormat
{
    JSP,
    XML
}
