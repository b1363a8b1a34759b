package org.daltenia.editor;

/**
 * What has to follow a deploy copy: reload the web application, hot deploy, or nothing.
 */
public enum ENUMDeploymentFollowOnAction
{
    RELOAD,
    HOTDEPLOY,
    NOTHING
}
