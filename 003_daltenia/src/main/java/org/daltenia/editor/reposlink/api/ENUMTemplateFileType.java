package org.daltenia.editor.reposlink.api;

/**
 * Where a template file is created: web content directory, property files directory or Java
 * source directory.
 */
public enum ENUMTemplateFileType
{
    WEBCONTENT,
    RESOURCE,
    SOURCE
}
