/*
 * Receives project creation and update notifications from the tools and only logs the project name
 * at info level; the project passed in must not be null because its name is read.
 */
package org.daltenia.editor.util;

import org.daltenia.editor.util.IToolNotifyCreateProject;
import org.daltenia.editor.util.IToolNotifyUpdateProject;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.util.log.CLog;

public class DefaultToolListener implements IToolNotifyCreateProject, IToolNotifyUpdateProject {

    @Override
    public void notifyUpdate(ProjectInfo project) {
        CLog.L.log(CLog.LL_INF, "PROCESSING Tool-noityUpdate, " + project.getName());
    }

    @Override
    public void notifyCreate(ProjectInfo project) {
        CLog.L.log(CLog.LL_INF, "PROCESSING Tool-notifyCreate, " + project.getName());
    }

}
