package org.daltenia.editor.tools;

/**
 * A tool page that also gets access to the tool set, before the project is passed.
 */
public interface IToolUI2 extends IToolUI
{
    public void prepare(ICCToolSet toolSet);
}
