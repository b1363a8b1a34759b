/*
 * Single-method callback contract: implementers receive a ProjectInfo through notifyUpdate.
 */
package org.daltenia.editor.util;

import org.daltenia.editor.tools.ProjectInfo;

public interface IToolNotifyUpdateProject
{
	public void notifyUpdate(ProjectInfo projectInfo);
}
