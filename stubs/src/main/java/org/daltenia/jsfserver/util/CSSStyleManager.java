// Stand-in for the UI framework's CSS style manager: reads the RISC style XML (riscstyle*.xml) of a style at design time.
package org.daltenia.jsfserver.util;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class CSSStyleManager
{
    /**
     * Reads the first riscstyle*.xml of the style's directory, which the editor's project info
     * names through getStyleDirectoryName(styleName) (the project info class belongs to the
     * editor, so it is called by name); without such a file the class loader's resource
     * eclntjsfserver/styles/[styleName]/riscstyle_[styleName].xml; else the running web
     * application's file of that path, where the runtime serves its default styles.
     */
    public static String readRiscStyleXMLDesignTime(Object projectInfo, String styleName, ClassLoader cl)
    {
        try
        {
            String dir = (String) projectInfo.getClass().getMethod("getStyleDirectoryName", String.class).invoke(projectInfo, styleName);
            File[] files = dir == null ? null : new File(dir).listFiles();
            if (files != null)
            {
                Arrays.sort(files);
                for (File file : files)
                    if (file.getName().startsWith("riscstyle") && file.getName().endsWith(".xml"))
                        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
            if (cl != null)
            {
                try (InputStream is = cl.getResourceAsStream("eclntjsfserver/styles/" + styleName + "/riscstyle_" + styleName + ".xml"))
                {
                    if (is != null)
                        return new String(is.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            String xml = WebResourceReader.readUTF8FileIntoString("/eclntjsfserver/styles/" + styleName + "/riscstyle_" + styleName + ".xml", false);
            if (xml != null)
                return xml;
            throw new Error("No RISC style XML found for style: " + styleName);
        }
        catch (Exception e)
        {
            throw new Error("Problem reading RISC style XML of style: " + styleName, e);
        }
    }
}
