/*
 * Converts between object type names and their XML file paths below the project's XML root. The
 * package becomes folders, and the simple name is wrapped as "DOFObjectType.<name>.xml". For files
 * inside the root the two static methods undo each other.
 */
package org.daltenia.ccaddons.dof.ui.tool;

import java.io.File;

/**
 * Maps object type files to object type names.
 */
public class DOFToolLogic
{
    public static final String FILE_PREFIX = "DOFObjectType.";

    public static final String FILE_SUFFIX = ".xml";

    /**
     * The folder below the XML root gives the package, the file name the rest: for root "/p/src",
     * "/p/src/a/b/DOFObjectType.Customer.xml" gives "a.b.Customer".
     */
    public static String getObjectTypeNameFromFile(DOFProjectInfo dofProjectInfo, File file)
    {
        String name = file.getName();
        // Prefix and suffix are only stripped when present; the suffix test ignores case, so
        // "DOFObjectType.X.XML" also gives "X".
        if (name.startsWith(FILE_PREFIX))
        {
            name = name.substring(FILE_PREFIX.length());
        }
        if (name.toLowerCase().endsWith(FILE_SUFFIX))
        {
            name = name.substring(0, name.length() - FILE_SUFFIX.length());
        }
        // Both paths are made absolute and normalized so that "." or ".." segments do not spoil
        // the prefix test below.
        String root = new File(dofProjectInfo.getXmlRootDirectory()).getAbsoluteFile().toPath().normalize().toString();
        String folder = file.getAbsoluteFile().getParentFile().toPath().normalize().toString();
        // The separator check keeps a sibling folder such as "/p/srcx" from matching root
        // "/p/src"; a file directly in the root, or outside it, gets its bare name with no
        // package.
        if (folder.startsWith(root) && folder.length() > root.length() && folder.charAt(root.length()) == File.separatorChar)
        {
            String pkg = folder.substring(root.length() + 1).replace(File.separatorChar, '.');
            return pkg + "." + name;
        }
        return name;
    }

    /**
     * Reverse of getObjectTypeNameFromFile: "a.b.Customer" gives "<root>/a/b/DOFObjectType.Customer.xml".
     */
    public static File getFileForObjectTypeName(DOFProjectInfo dofProjectInfo, String objectTypeName)
    {
        int lastDot = objectTypeName.lastIndexOf('.');
        File folder = new File(dofProjectInfo.getXmlRootDirectory());
        // Without a dot the name has no package and the file lies directly in the XML root;
        // lastDot is then -1, so substring(lastDot + 1) keeps the whole name.
        if (lastDot >= 0)
        {
            folder = new File(folder, objectTypeName.substring(0, lastDot).replace('.', File.separatorChar));
        }
        return new File(folder, FILE_PREFIX + objectTypeName.substring(lastDot + 1) + FILE_SUFFIX);
    }
}
