/*
 * Checked exception thrown by InfiniteLoopObserver.count when its limit is passed.
 */
package org.daltenia.editor.editortools.logic;

public class InfiniteLoopException
	extends Exception
{
	public InfiniteLoopException(String message)
	{
		super (message);
	}
}
