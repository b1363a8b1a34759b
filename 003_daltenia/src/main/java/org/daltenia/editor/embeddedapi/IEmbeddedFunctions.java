package org.daltenia.editor.embeddedapi;

import org.daltenia.editor.tools.ProjectInfo;

/**
 * Implemented by a project class (named in the project file, "embeddedfunctions") that the
 * editor calls around cleaning and deploying the project.
 */
public interface IEmbeddedFunctions
{
    public void beforeClean(ProjectInfo pi);

    public void afterClean(ProjectInfo pi);

    public void beforeDeployCopy(ProjectInfo pi, boolean asHotDeploy);

    public void afterDeployCopy(ProjectInfo pi, boolean asHotDeploy);
}
