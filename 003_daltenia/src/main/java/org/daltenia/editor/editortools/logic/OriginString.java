/*
 * OriginObject for strings, so ordering follows String.compareTo.
 */
package org.daltenia.editor.editortools.logic;

public class OriginString
	extends OriginObject<String>
{

	public OriginString(String object)
	{
		super(object);
	}

}
