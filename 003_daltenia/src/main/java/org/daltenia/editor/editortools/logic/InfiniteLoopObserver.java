/*
 * Counts calls to count and throws InfiniteLoopException with the given comment once calls exceed
 * the limit; with the default 100, the 101st call throws.
 */
package org.daltenia.editor.editortools.logic;

public class InfiniteLoopObserver
{
	int				m_counter			= 0;
	
	int 			m_max				= 100;
	
	public InfiniteLoopObserver()
	{
	}
	
	public InfiniteLoopObserver(int max)
	{
		m_max = max;
	}
	
	public void count(String comment)
		throws InfiniteLoopException
	{
		m_counter++;
		if (m_counter > m_max)
			throw new InfiniteLoopException(comment);
	}
}
