package org.daltenia.ccaddons.dof.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.daltenia.ccaddons.dof.DOFObjectType;
import org.daltenia.ccaddons.dof.ui.tool.DOFProjectInfo;
import org.daltenia.ccaddons.dof.ui.tool.DOFToolLogic;

/**
 * Reads and saves object types as XML files below the project's XML root (see
 * DOFToolLogic.getFileForObjectTypeName). The design time instance works on the files directly.
 */
public class DOFRepository
{
    DOFProjectInfo m_dofProjectInfo;

    DOFRepository(DOFProjectInfo dofProjectInfo)
    {
        m_dofProjectInfo = dofProjectInfo;
    }

    public static DOFRepository designTimeInstance(DOFProjectInfo dofProjectInfo)
    {
        return new DOFRepository(dofProjectInfo);
    }

    /**
     * Reads the object type. When no file exists, a new object type with the id is returned if
     * createIfNotExisting is set, otherwise an Error is thrown.
     */
    public DOFObjectType readObjectType(String id, boolean createIfNotExisting)
    {
        File file = DOFToolLogic.getFileForObjectTypeName(m_dofProjectInfo, id);
        if (!file.exists())
        {
            if (!createIfNotExisting)
            {
                throw new Error("Object type " + id + " not found: " + file.getAbsolutePath());
            }
            DOFObjectType result = new DOFObjectType();
            result.setId(id);
            return result;
        }
        try
        {
            String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return (DOFObjectType) DOFJaxb.unmarshalObject(xml, DOFObjectType.class);
        }
        catch (IOException e)
        {
            throw new Error("Problem reading object type " + id, e);
        }
    }

    public void saveObjectType(DOFObjectType objectType)
    {
        File file = DOFToolLogic.getFileForObjectTypeName(m_dofProjectInfo, objectType.getId());
        try
        {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), DOFJaxb.marshalObject(objectType).getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            throw new Error("Problem saving object type " + objectType.getId(), e);
        }
    }
}
