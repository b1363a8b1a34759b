/*
 * Serves the layout file messages exchanged through EditorMessageSender against a project's web
 * content directory. processMessage picks a handler by message type; each handler unmarshals the
 * request, works on the files and marshals a response, or returns null for the two write messages.
 * Besides each layout file it keeps a download-stamp file in a .ccrepossynch subdirectory, which
 * the save and stamp-update messages write and the list message reads back. Every path built from
 * request data is first checked against the web content directory.
 */
package org.daltenia.editor.messaginglogic;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.daltenia.editor.messaging.EditorMessageSender;
import org.daltenia.editor.messaging.REQLayoutContent;
import org.daltenia.editor.messaging.REQLayoutContents;
import org.daltenia.editor.messaging.REQLayoutList;
import org.daltenia.editor.messaging.REQLayoutSave;
import org.daltenia.editor.messaging.REQLayoutSaves;
import org.daltenia.editor.messaging.REQLayoutUpdateDownloadStamp;
import org.daltenia.editor.messaging.REQLayoutUpdateDownloadStamps;
import org.daltenia.editor.messaging.RESLayoutContent;
import org.daltenia.editor.messaging.RESLayoutContents;
import org.daltenia.editor.messaging.RESLayoutList;
import org.daltenia.editor.messaging.RESLayoutListItem;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.util.ICCServerConstants;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.valuemgmt.ValueManager;

public class Messaging implements ICCServerConstants {

	/**
	 * An unknown message type raises an Error rather than returning null, because null already
	 * means "no response body" for saves and stamp updates.
	 */
	public static String processMessage(ProjectInfo pi, String messageType, String message) {
		if (EditorMessageSender.MT_LAYOUTLIST.equals(messageType)) {
			return processLayoutListMessage(pi, message);
		} else if (EditorMessageSender.MT_LAYOUTCONTENTS.equals(messageType)) {
			return processLayoutContentsMessage(pi, message);
		} else if (EditorMessageSender.MT_LAYOUTSAVES.equals(messageType)) {
			return processLayoutSavesMessage(pi, message);
		} else if (EditorMessageSender.MT_LAYOUTUPDATEDOWNLOADSTAMPS.equals(messageType)) {
			return processLayoutUpdateDownloadStampsMessage(pi, message);
		} else {
			throw new Error("Message type not supported: " + messageType);
		}
	}

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	// PROCESS RECEIVED MESSAGES
	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	private static String processLayoutListMessage(ProjectInfo pi, String message) {
		REQLayoutList request = REQLayoutList.unmarshal(message);
		RESLayoutList response = processLayoutListMessage(pi, request);
		return RESLayoutList.marshal(response);
	}

	private static String processLayoutContentsMessage(ProjectInfo pi, String message) {
		REQLayoutContents request = REQLayoutContents.unmarshal(message);
		RESLayoutContents response = processLayoutContentsMessage(pi, request);
		return RESLayoutContents.marshal(response);
	}

	private static String processLayoutSavesMessage(ProjectInfo pi, String message) {
		REQLayoutSaves request = REQLayoutSaves.unmarshal(message);
		processLayoutSaveMessage(pi, request);
		// Saving has no reply payload, so the caller receives null.
		return null;
	}

	private static String processLayoutUpdateDownloadStampsMessage(ProjectInfo pi, String message) {
		REQLayoutUpdateDownloadStamps request = REQLayoutUpdateDownloadStamps.unmarshal(message);
		processLayoutUpdateDownloadStampsMessage(pi, request);
		return null;
	}

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	// LAYOUTLIST
	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------

	private static RESLayoutList processLayoutListMessage(ProjectInfo pi, REQLayoutList request) {
		String fileDirectory = pi.getWebcontentdirectory() + "/" + request.getDirectory();
		fileDirectory = ValueManager.encodeIntoValidFileName(fileDirectory, true);
		// The request's directory name is untrusted, so the resolved directory is checked before
		// anything in it is listed.
		checkInsideWebcontentDirectory(pi, fileDirectory);
		RESLayoutList result = new RESLayoutList();
		List<File> files = FileManager.getFilesOfDirectory(fileDirectory);
		// Iterates backwards so that removing an entry does not shift the indexes still to be
		// visited.
		for (int i = files.size() - 1; i >= 0; i--) {
			File file = files.get(i);
			// Only .jsp and .xml files count as layouts; the .ccrepossynch stamp directory and
			// other files are dropped.
			if (!file.getName().endsWith(".jsp") && !file.getName().endsWith(".xml")) {
				files.remove(i);
			}
		}
		for (File file : files) {
			RESLayoutListItem li = new RESLayoutListItem();
			li.setName(file.getName());
			li.setLastChangeTimeStamp(file.lastModified());
			// Null when the file was never downloaded or its stamp file cannot be read; the
			// timestamp from lastModified lets the client compare the two.
			li.setLastDownloadTimeStamp(readLocalDownloadTimestamp(pi, request.getDirectory(), file.getName()));
			result.getItems().add(li);
		}
		return result;
	}

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	// LAYOUTCONTENTS
	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------

	private static RESLayoutContents processLayoutContentsMessage(ProjectInfo pi, REQLayoutContents request) {
		RESLayoutContents result = new RESLayoutContents();
		for (REQLayoutContent item : request.getItems()) {
			// buildFileName checks each item's path separately, so one name that escapes the
			// directory raises an Error for the whole request.
			String fileName = buildFileName(pi, request.getDirectory(), item.getJspName());
			String content = FileManager.readUTF8File(fileName, false);
			RESLayoutContent itemResult = new RESLayoutContent();
			itemResult.setContent(content);
			itemResult.setJspName(item.getJspName());
			result.getItems().add(itemResult);
		}
		return result;
	}

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	// LAYOUTSAVE
	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------

	private static void processLayoutSaveMessage(ProjectInfo pi, REQLayoutSaves request) {
		for (REQLayoutSave item : request.getItems()) {
			String fileName = buildFileName(pi, item.getDirectory(), item.getJspName());
			// The write comes first because writing resets the modification time; the stamp set
			// below must be applied afterwards to survive.
			FileManager.writeUTF8File(fileName, item.getContent(), true);

			// set last modified
			//
			File f = new File(fileName);
			// Setting the file time to the client's change time keeps the change and download
			// stamps comparable in later layout lists.
			f.setLastModified(item.getLastChangeTimeStamp());

			// store download stamp (to remember that file was downloaded!)
			//
			writeLocalDownloadStamp(pi, item.getDirectory(), item.getJspName(), item.getLastDownloadTimeStamp());
		}
	}

	private static void processLayoutUpdateDownloadStampsMessage(ProjectInfo pi, REQLayoutUpdateDownloadStamps request) {
		for (REQLayoutUpdateDownloadStamp item : request.getItems()) {
			writeLocalDownloadStamp(pi, item.getDirectory(), item.getJspName(), item.getLastDownloadTimeStamp());
		}
	}

	/**
	 * The stamp is stored as its decimal text in a separate file, so the layout file itself is not
	 * touched.
	 */
	private static void writeLocalDownloadStamp(ProjectInfo pi, String subDirName, String jspName, long timeStamp) {
		String fileName = buildFileName(pi, subDirName, jspName);
		String versionFileName = buildVersionFileName(fileName);
		FileManager.ensureDirectoryForFileExists(versionFileName);

		FileManager.writeUTF8File(versionFileName, "" + timeStamp, true);
	}

	/**
	 * Returns null when the stamp file is missing, unreadable or not a number; decodeLong falls
	 * back to -1, which is mapped to null, so a stored -1 also reads as "no stamp".
	 */
	private static Long readLocalDownloadTimestamp(ProjectInfo pi, String subDirName, String jspName) {
		try {
			String fileName = buildFileName(pi, subDirName, jspName);
			String versionFileName = buildVersionFileName(fileName);
			String content = FileManager.readUTF8File(versionFileName, true);
			Long result = ValueManager.decodeLong(content, -1L);
			if (result == -1L) {
				result = null;
			}
			return result;
		} catch (Throwable t) {
			return null;
		}
	}

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	// HELPER
	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------

	private static String buildFileName(ProjectInfo pi, String subDirectory, String jspName) {
		// Joining with "/" and no normalisation; any ".." parts in the request values are resolved
		// only by the containment check.
		String fileName = pi.getWebcontentdirectory() + "/" + subDirectory + "/" + jspName;
		fileName = ValueManager.encodeIntoValidFileName(fileName, false);
		checkInsideWebcontentDirectory(pi, fileName);
		return fileName;
	}

	private static void checkInsideWebcontentDirectory(ProjectInfo pi, String fileName) {
		// Both paths are made absolute and normalised, so ".." parts are resolved before the
		// comparison. For example, base /w with file /w/../etc/a.jsp becomes /etc/a.jsp and is
		// rejected. Path.startsWith compares whole name elements, so /w2/a.jsp does not pass for
		// base /w.
		String baseDir = ValueManager.encodeIntoValidFileName(pi.getWebcontentdirectory() + "/", true);
		Path basePath = new File(baseDir).toPath().toAbsolutePath().normalize();
		Path filePath = new File(fileName).toPath().toAbsolutePath().normalize();
		if (!filePath.startsWith(basePath)) {
			throw new Error("File name outside of web content directory: " + fileName);
		}
	}

	/**
	 * Inserts the stamp directory before the last name part: "/w/pages/a.jsp" becomes
	 * "/w/pages/.ccrepossynch/a.jsp_version".
	 */
	private static String buildVersionFileName(String fileName) {
		int lastSlash = fileName.lastIndexOf('/');
		String versionFileName = fileName.substring(0, lastSlash) + "/.ccrepossynch" + fileName.substring(lastSlash) + "_version";
		return versionFileName;
	}
}
