/*
 * Lists, reads and writes the language variants of a properties file of literals, for a
 * translation editor. getAvailablePropertyFiles scans the base file's directory for siblings named
 * after the base file and derives each one's language from its file name. readLiterals and
 * saveLiterals map a base name plus a language to one concrete file through findPropertyFileName,
 * then convert between LiteralInfo items and PropertiesFileManager.PropertyValue items handled by
 * Logic.
 */
package org.daltenia.editor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.file.PropertiesFileManager;

public class CCTranslateLogic
{
    /**
     * Properties whose keys() returns a sorted snapshot of the keys; all keys must be mutually
     * comparable, or Collections.sort throws ClassCastException.
     */
    public static class SortedProperties extends Properties
    {
        public synchronized Enumeration keys()
        {
            Enumeration keysEnum = super.keys();
            Vector keyList = new Vector();
            while (keysEnum.hasMoreElements())
            {
                keyList.add(keysEnum.nextElement());
            }
            Collections.sort(keyList);
            return keyList.elements();
        }
    }

    /**
     * One literal: its property key and its text.
     */
    public static class LiteralInfo
    {
        String m_literalId;

        String m_literalText;

        public LiteralInfo()
        {

        }

        public LiteralInfo(String literalId, String literalText)
        {
            m_literalId = literalId;
            m_literalText = literalText;
        }

        public String getLiteralId()
        {
            return m_literalId;
        }

        public String getLiteralText()
        {
            return m_literalText;
        }

    }

    /**
     * One property file found on disk; instances sort by absolute file name.
     */
    public static class PropertyFileInfo implements Comparable<PropertyFileInfo>
    {
        String m_language;

        String m_fileName;

        public PropertyFileInfo()
        {

        }

        public String getFileName()
        {
            return m_fileName;
        }

        public String getLanguage()
        {
            return m_language;
        }

        public int compareTo(CCTranslateLogic.PropertyFileInfo o)
        {
            if (o != null)
                return m_fileName.compareTo(o.m_fileName);
            return m_fileName.compareTo((String) null);
        }
    }

    /**
     * Only files ending in ".properties" whose names start with the base simple name plus "_" or
     * "." are kept; e.g. for "/res/literals.properties", "literals_de.properties" gets language
     * "de" and "literals.properties" gets "".
     */
    public static List<PropertyFileInfo> getAvailablePropertyFiles(String propertyFileName)
    {
        List<PropertyFileInfo> result = new ArrayList<PropertyFileInfo>();

        List<File> files = FileManager.getFilesOfDirectory(findDirectoryNameForPropertyFileName(propertyFileName));

        String propertyFileSimpleName = findPropertyFileSimpleName(propertyFileName);

        for (File file : files)
        {
            String fileAbsPath = file.getAbsolutePath();
            if (!fileAbsPath.endsWith(".properties"))
                continue;
            String simpleFileName = file.getName();
            if (!(simpleFileName.startsWith(propertyFileSimpleName + "_") || simpleFileName.startsWith(propertyFileSimpleName + ".")))
                continue;

            PropertyFileInfo pfi = new PropertyFileInfo();
            pfi.m_fileName = fileAbsPath;
            // The search starts at the end of the simple name so an underscore inside the base
            // name itself is not taken as the language separator; e.g. in "literals_de.properties"
            // it finds index 8, and the substring from 9 to the last dot (11) yields "de".
            int indexUnderscore = file.getName().indexOf('_', propertyFileSimpleName.length());
            int indexPoint = file.getName().lastIndexOf('.');
            if (indexUnderscore < 0)
                pfi.m_language = "";
            else
                pfi.m_language = file.getName().substring(indexUnderscore + 1, indexPoint);

            result.add(pfi);
        }

        Collections.sort(result);

        return result;
    }

    /**
     * Any failure while reading is rethrown wrapped in an Error, so callers need not handle
     * checked exceptions.
     */
    public static List<LiteralInfo> readLiterals(ProjectInfo pi, String propertyFileName, String language)
    {
        try
        {
            String fileName = findPropertyFileName(propertyFileName, language);

            List<PropertiesFileManager.PropertyValue> pvs = Logic.readPropertiesFromFile(pi, fileName);

            List<LiteralInfo> result = new ArrayList<LiteralInfo>();
            for (PropertiesFileManager.PropertyValue pv : pvs)
            {
                LiteralInfo li = new LiteralInfo(pv.getProperty(), pv.getValue());
                result.add(li);
            }

            return result;
        }
        catch (Throwable t)
        {
            throw new Error(t);
        }
    }

    /**
     * Each literal becomes one PropertyValue in list order, and the whole list is written to the
     * file chosen by language.
     */
    public static void saveLiterals(ProjectInfo pi, String propertyFileName, String language, List<LiteralInfo> literals)
    {
        String fileName = findPropertyFileName(propertyFileName, language);

        List<PropertiesFileManager.PropertyValue> pvs = new ArrayList<PropertiesFileManager.PropertyValue>();

        for (LiteralInfo literal : literals)
        {
            PropertiesFileManager.PropertyValue pv = new PropertiesFileManager.PropertyValue(literal.getLiteralId(), literal.getLiteralText());
            pvs.add(pv);
        }

        Logic.savePropertiesInFile(pi, fileName, pvs);
    }

    /**
     * Null or empty language returns the base name unchanged; otherwise "_" plus the language is
     * inserted before the last dot, e.g. "/res/literals.properties" with "de" gives
     * "/res/literals_de.properties", so the name must contain a dot.
     */
    private static String findPropertyFileName(String propertyFileName, String language)
    {
        if ((language != null) && (language.length() > 0))
        {
            int index = propertyFileName.lastIndexOf('.');
            return propertyFileName.substring(0, index) + "_" + language + propertyFileName.substring(index);
        }
        return propertyFileName;
    }

    private static String findAdditionalInfoFileName(String propertyFileName)
    {
        return findPropertyFileName(propertyFileName, "additionalInfo");
    }

    /**
     * Keeps everything up to and including the last '/', e.g. "/res/" for
     * "/res/literals.properties"; a name without '/' gives the empty string.
     */
    private static String findDirectoryNameForPropertyFileName(String propertyFileName)
    {
        int index = propertyFileName.lastIndexOf('/') + 1;
        return propertyFileName.substring(0, index);
    }

    /**
     * Text between the last '/' and the last dot, e.g. "literals"; the name must contain a dot
     * after any slash.
     */
    private static String findPropertyFileSimpleName(String propertyFileName)
    {
        int indexSlash = propertyFileName.lastIndexOf('/');
        int indexDot = propertyFileName.lastIndexOf('.');
        return propertyFileName.substring(indexSlash + 1, indexDot);
    }

}
