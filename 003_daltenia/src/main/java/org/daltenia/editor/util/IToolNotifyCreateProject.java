/*
 * Single-method callback contract: implementers receive a ProjectInfo through notifyCreate.
 */
package org.daltenia.editor.util;

import org.daltenia.editor.tools.ProjectInfo;

public interface IToolNotifyCreateProject
{
	public void notifyCreate(ProjectInfo projectInfo);
}
