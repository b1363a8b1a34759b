/*
 * Manages object maps stored as files named "<mapId>.map.xml" in the ".cc/maps" folder of a
 * project directory. Reads and writes go through ObjectMapLogic's marshal and unmarshal calls.
 * Listing strips the suffix to recover map ids. Removing a map calls ensureOneMapExists, which
 * writes an empty "default" map if none is left, so the folder is not left without a map. Map item
 * ids pack a page and a file mode into one "page|MODE" string, and EncodedId returns them split
 * apart again.
 */
package org.daltenia.editor.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.ccaddons.pbc.util.objectmap.DOObjectMap;
import org.daltenia.ccaddons.pbc.util.objectmap.ObjectMapLogic;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * Logic for object map handling
 * 
 */
public class MapLogic
{
    /**
     * Result of decodeMapItemId. The private constructor means only that method creates instances.
     */
    public static class EncodedId
    {
        String i_page;
        ENUMFileMode i_fileMode;

        private EncodedId(String page, ENUMFileMode fileMode)
        {
            i_page = page;
            i_fileMode = fileMode;
        }

        public String getPage()
        {
            return i_page;
        }

        public ENUMFileMode getFileMode()
        {
            return i_fileMode;
        }

    }
    private static final String MAP_DIRECTORY = ".cc/maps";

    public static List<String> findAllMaps(ProjectInfo pi)
    {
        List<String> result = new ArrayList<String>();

        String mapDir = getMapDirectory(pi);

        List<String> fileNames = FileManager.getFilesOfDirectoryByPattern(mapDir, ".map.xml");

        for (String fileName : fileNames)
        {
            File f = new File(fileName);
            fileName = f.getName();
            // Drops the 8 characters of ".map.xml", so "main.map.xml" becomes the map id "main".
            result.add(fileName.substring(0, fileName.length() - 8));
        }

        return result;
    }

    public static DOObjectMap readObjectMap(ProjectInfo pi, String mapId)
    {
        try
        {
            String fileName = getMapDirectory(pi) + mapId + ".map.xml";

            String xml = FileManager.readUTF8File(fileName, true);

            return ObjectMapLogic.unmarshalObjectMap(xml);
        }
        catch (Throwable t)
        {
            // A missing or unreadable file does not propagate; it is logged as a warning, and the
            // caller gets an empty map instead.
            CLog.L.log(CLog.LL_WAR, "Problem reading object map: " + mapId, t);
        }
        return new DOObjectMap();
    }

    public static void createMap(ProjectInfo pi, String newMapId)
    {
        DOObjectMap om = new DOObjectMap();
        String xml = ObjectMapLogic.marshalObjectMap(om);

        String fileName = getMapDirectory(pi) + newMapId + ".map.xml";
        // Only createMap passes the complete path through encodeIntoValidFileName; the other
        // methods use the directory plus the id as given.
        fileName = ValueManager.encodeIntoValidFileName(fileName, false);

        FileManager.ensureDirectoryForFileExists(fileName);
        FileManager.writeUTF8File(fileName, xml, true);
    }

    private static String getMapDirectory(ProjectInfo pi)
    {
        // Ends with "/" so callers can append "<mapId>.map.xml" directly, e.g. "/proj" gives
        // "/proj/.cc/maps/".
        String result = pi.getProjectdirectory() + "/" + MAP_DIRECTORY + "/";
        result = ValueManager.encodeIntoValidFileName(result, true);
        return result;
    }

    public static void saveObjectMap(ProjectInfo pi, String mapId, DOObjectMap map)
    {
        String fileName = getMapDirectory(pi) + mapId + ".map.xml";
        String xml = ObjectMapLogic.marshalObjectMap(map);
        FileManager.ensureDirectoryForFileExists(fileName);
        FileManager.writeUTF8File(fileName, xml, true);
    }

    public static void ensureOneMapExists(ProjectInfo pi)
    {
        List<String> mapNames = findAllMaps(pi);
        if (mapNames.size() == 0)
        {
            DOObjectMap map = new DOObjectMap();
            // With no maps present, this writes "default.map.xml" containing an empty map.
            saveObjectMap(pi, "default", map);
        }
    }

    public static void removeMap(ProjectInfo pi, String mapId)
    {
        String fileName = getMapDirectory(pi) + mapId + ".map.xml";
        FileManager.deleteFile(fileName);

        // Runs after the delete, so removing the last map immediately recreates "default".
        ensureOneMapExists(pi);
    }

    public static String encodeMapItemId(String page, ENUMFileMode fileMode)
    {
        // The text form of the enum must equal its constant name, because decodeMapItemId restores
        // it with valueOf.
        return page + "|" + fileMode;
    }

    public static EncodedId decodeMapItemId(String id)
    {
        // Splits at the first '|', so the page part must not contain '|'.
        int index = id.indexOf('|');
        if (index < 0)
            return new EncodedId(id, ENUMFileMode.WEBCONTENT);
        String page = id.substring(0, index);
        String fileModeString = id.substring(index + 1);
        // An unknown mode name makes valueOf throw IllegalArgumentException, which is not caught
        // here.
        ENUMFileMode fileMode = ENUMFileMode.valueOf(fileModeString);
        return new EncodedId(page, fileMode);
    }
}
