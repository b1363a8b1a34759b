/*
 * Converts template file lists and control infos to XML strings and back; each method hands the
 * object or string to JAXBUtil, and the two unmarshal methods fix the target class.
 */
package org.daltenia.editor.reposlink.api;

import org.daltenia.editor.util.JAXBUtil;

/**
 * XML form of template file lists and control infos, as passed by drag and drop.
 */
public class ReposUtils
{
    public static String marshalTemplateFiles(ReposTemplateFileInfos templateFiles)
    {
        return JAXBUtil.marshalSimpleObject(templateFiles);
    }

    public static ReposTemplateFileInfos unmarshalTemplateFiles(String xml)
    {
        return JAXBUtil.unmarshalSimpleObject(xml, ReposTemplateFileInfos.class);
    }

    public static String marshalReposControlInfo(ReposControlInfo controlInfo)
    {
        return JAXBUtil.marshalSimpleObject(controlInfo);
    }

    /**
     * Pairs with marshalReposControlInfo, so the drag source and the drop target exchange the same
     * "control" XML shape.
     */
    public static ReposControlInfo unmarshalControlInfo(String xml)
    {
        return JAXBUtil.unmarshalSimpleObject(xml, ReposControlInfo.class);
    }
}
