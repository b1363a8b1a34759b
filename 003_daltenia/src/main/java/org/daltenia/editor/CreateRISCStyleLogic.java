package org.daltenia.editor;

import java.util.ArrayList;
import java.util.List;

import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.util.StyleManager;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.valuemgmt.ValueManager;

public class CreateRISCStyleLogic
{

    static final String STYLEXML = "<style extends=\"@extends@\">\n" +
            "</style>";

    static final String RISCSTYLEXML = "<riscstyle>\n" + "</riscstyle>";

    /**
     * Checks whether a style with the given name exists in the web content or in the webapp addons.
     */
    public static boolean checkIfStyleExists(
            ProjectInfo pi,
            String styleName )
    {
        // The path is passed through encodeIntoValidFileName with false, the form used for file
        // paths here, before it is checked.
        String styleFileName = pi.getWebcontentdirectory() + "/eclntjsfserver/styles/" + styleName + "/style.xml";
        styleFileName = ValueManager.encodeIntoValidFileName( styleFileName, false );
        if ( FileManager.checkIfFileExists( styleFileName ) )
            return true;
        styleFileName = pi.getWebappaddonsdirectory( true ) + "/eclntjsfserver/styles/" + styleName + "/style.xml";
        styleFileName = ValueManager.encodeIntoValidFileName( styleFileName, false );
        if ( FileManager.checkIfFileExists( styleFileName ) )
            return true;
        return false;
    }

    /**
     * Returns false for names reserved to default styles.
     */
    public static boolean checkStyleName(
            String styleName )
    {
        String lowerCase = ValueManager.toLowerCaseId( styleName );
        // The check is on the name as given. For example, "ccBlue" and "defaultX" return false,
        // while "blue" returns true.
        if ( styleName.startsWith( "default" ) )
            return false;
        if ( styleName.startsWith( "cc" ) )
            return false;
        return true;
    }

    /**
     * Writes the server style and the client style file, returns a protocol of the created files.
     */
    public static String createStyle(
            ProjectInfo pi,
            String styleName,
            String styleBase )
    {
        StringBuffer protocol = new StringBuffer();

        // File names are appended directly to styleFileDir below, so this relies on the directory
        // form (flag true) ending in a separator. The dummy file name only serves to create the
        // directory.
        String styleFileDir = pi.getWebcontentdirectory() + "/eclntjsfserver/styles/" + styleName;
        styleFileDir = ValueManager.encodeIntoValidFileName( styleFileDir, true );
        FileManager.ensureDirectoryForFileExists( styleFileDir + "dummy.dummy" );

        String styleXml = STYLEXML;
        styleXml = styleXml.replace( "@extends@", styleBase );
        FileManager.writeUTF8File( styleFileDir + "style.xml", styleXml, true );
        protocol.append( "Created server style: " + styleFileDir + "style.xml" );
        protocol.append( "\n" );

        // The client style file carries the style name, so style "blue" gets riscstyle_blue.xml.
        FileManager.writeUTF8File( styleFileDir + "riscstyle_" + styleName + ".xml", RISCSTYLEXML, true );
        protocol.append( "Created client style: " + styleFileDir + "riscstyle_" + styleName + ".xml" );
        protocol.append( "\n" );

        return protocol.toString();
    }

    private static String calculateBaseStyleNamesCSV(
            ProjectInfo pi,
            String styleBase )
    {
        List<String> l = calculateBaseStyleNames( pi, styleBase );
        return ValueManager.encodeCSV( l );
    }

    /**
     * Starts at styleBase and follows each style's extends attribute. Each client style file is
     * inserted at the front, so the list runs from the root style down to styleBase. For example,
     * blue extending base, where base extends nothing, gives [base's file, blue's file]. A style
     * that cannot be located throws an Error from findStyleDirectory.
     */
    private static List<String> calculateBaseStyleNames(
            ProjectInfo pi,
            String styleBase )
    {
        List<String> result = new ArrayList<>();
        String current = styleBase;
        while ( true )
        {
            String dirName = findStyleDirectory( pi, current );
            String xmlName = org.daltenia.editor.editortools.logic.StyleLogic.findRiscStyleNameInDirectory( dirName );
            result.add( 0, dirName + xmlName );
            StyleManager.Style style = StyleManager.readDesignTimeStyle( current, dirName + "style.xml" );
            if ( style.getExtends() == null )
                return result;
            current = style.getExtends();
        }
    }

    /**
     * Web content takes precedence over the webapp add-ons; if neither holds a style.xml for the
     * name, an Error is thrown.
     */
    private static String findStyleDirectory(
            ProjectInfo pi,
            String styleName )
    {
        String dirName = ValueManager
                .encodeIntoValidFileName( pi.getWebcontentdirectory() + "/eclntjsfserver/styles/" + styleName, true );
        String fileName = ValueManager.encodeIntoValidFileName( dirName + "style.xml", false );
        if ( FileManager.checkIfFileExists( fileName ) )
            return dirName;
        String dirName1 = ValueManager
                .encodeIntoValidFileName( pi.getWebappaddonsdirectory( true ) + "/eclntjsfserver/styles/" + styleName, true );
        String fileName1 = ValueManager.encodeIntoValidFileName( dirName1 + "style.xml", false );
        if ( FileManager.checkIfFileExists( fileName1 ) )
            return dirName1;
        throw new Error( "Could not find directory for styleName: " + styleName );
    }

}
