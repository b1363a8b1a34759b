/*
 * Creates a new project on disk from a template jar downloaded from a repository.
 * createTemplatedProjectInFileSystem builds the URL with findURLStringForProject and fetches the
 * bytes through readBytesForProjectType. It writes them to a temp jar, unzips that into a temp
 * directory and copies the template tree into the target. It then rewrites placeholders through
 * updateFileContent and moves the template's default Java packages under groupId.artifactId. Every
 * failure in that sequence is rethrown as a single Error naming the root directory.
 */
package org.daltenia.editor.maven.logic;

import org.daltenia.ccee.file.ZipFileUtil;
import org.daltenia.ccee.http.HttpDataTransfer;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.valuemgmt.UniqueIdCreator;
import org.daltenia.util.valuemgmt.ValueManager;

public class MavenLogic {

	public static final String URL_MAVENREPOSITORY_WS = "https://www.vendor.example/mavenrepository/";

	public static final String MAVENGROUPID = "org.daltenia";

	// --------------------------------------------------------------------
	// --------------------------------------------------------------------
	// read template from repository and put it into filesystem
	// --------------------------------------------------------------------
	// --------------------------------------------------------------------
	public static void createTemplatedProjectInFileSystem(String repositoryURL, String rootDir,
			ENUMTemplateType templateType, ENUMProjectType projectType, String ccVersion, String groupId,
			String artifactId, String version, boolean forced) {
		try {

			// calculate directory name
			//
			String dirName = rootDir;
			// Later paths are built by plain concatenation such as dirName + "pom.xml", so the
			// value here has to end in a path separator.
			dirName = ValueManager.encodeIntoValidFileName(dirName, true);

			// check if directory exists
			//
			if (FileManager.checkIfFileExists(dirName) && !forced) {
				// Only forced lets an existing directory be reused; template files then overwrite
				// files of the same name. The exception is turned into an Error by the catch at
				// the end.
				throw new Exception("Directory already exists.");
			}

			// read jar file
			//
			byte[] jar = readBytesForProjectType(repositoryURL, templateType, projectType, ccVersion, true);

			// store bytes into temp file
			//
			String tempFileName = FileManager.getTempFileDirectory() + "/cctemplateunzip/"
					+ UniqueIdCreator.createRandomId() + ".jar";
			String tempDirName = FileManager.getTempFileDirectory() + "/cctemplateunzip/"
					+ UniqueIdCreator.createRandomId() + "/";
			tempFileName = ValueManager.encodeIntoValidFileName(tempFileName, false);
			FileManager.ensureDirectoryForFileExists(tempFileName);
			FileManager.ensureDirectoryExists(tempDirName);
			FileManager.writeFile(tempFileName, jar, true);

			// unzip jar
			//
			ZipFileUtil.unzipFileIntoDirectory(tempFileName, tempDirName);

			// make sure target exists
			//
			FileManager.ensureDirectoryExists(dirName);

			// copy from temp dir to target
			//
			if (templateType == ENUMTemplateType.MAVEN) {
				// A Maven archetype jar keeps the project files under archetype-resources/, while
				// a Gradle template jar has them at its root.
				FileManager.copyDirectory(tempDirName + "archetype-resources/", dirName, null, true);
			} else if (templateType == ENUMTemplateType.GRADLE) {
				FileManager.copyDirectory(tempDirName, dirName, null, true);
			} else {
				throw new Error("Unknown template type: " + templateType);
			}

			// Fill in arguments
			//
			updateFileContent(dirName + "pom.xml", groupId, artifactId, version);
			updateFileContent(dirName + ".ccproject", new String[] { "0.0.1-SNAPSHOT" }, new String[] { version });
			updateFileContent(dirName + "build.gradle", groupId, artifactId, version);
			updateFileContent(dirName + "settings.gradle", groupId, artifactId, version);

			// move managed bean directory
			//
			moveManagedBeanDir(projectType, dirName, groupId, artifactId);

			// Spring Boot: Move Spring Boot Startup class
			//
			moveSBApplicationDir(dirName, groupId, artifactId);

			// tidy up
			//
			FileManager.deleteFile(tempFileName);
			FileManager.deleteDirectory(tempDirName);

		} catch (Throwable t) {
			// Wraps everything, including the existing-directory exception, so callers see one
			// Error type whose cause holds the detail.
			throw new Error("Problem when creating Maven project: " + rootDir, t);
		}
	}

	/**
	 * Only templates that ship a springbootstartup directory are affected. For example, groupId
	 * "com.acme" and artifactId "shop" move SBApplication.java to src/main/java/com/acme/shop/
	 * with the package line rewritten to match.
	 */
	private static void moveSBApplicationDir(String dirName, String groupId, String artifactId) {
		String newMBPackage = groupId + "." + artifactId;
		String fromDir = dirName + "src/main/java/springbootstartup/";
		String toDir = dirName + "src/main/java/" + newMBPackage.replace('.', '/') + "/";

		if (!FileManager.checkIfFileExists(fromDir)) {
			return;
		}

		updateFileContent(fromDir + "SBApplication.java", new String[] { "package springbootstartup;" },
				new String[] { "package " + newMBPackage + ";" });

		FileManager.ensureDirectoryExists(toDir);
		FileManager.copyDirectory(fromDir, toDir, null, true);
		FileManager.deleteDirectory(fromDir);
	}

	/**
	 * For example, groupId "com.acme" and artifactId "shop" give package
	 * com.acme.shop.view.managedbeans in src/main/java/com/acme/shop/view/managedbeans/. The
	 * Dispatcher reference in faces-config.xml is updated to match the moved class.
	 */
	private static void moveManagedBeanDir(ENUMProjectType projectType, String dirName, String groupId,
			String artifactId) {
		String newViewPackage = groupId + "." + artifactId + ".view";
		String newMBPackage = newViewPackage + ".managedbeans";
		String fromDir = dirName + "src/main/java/managedbeans/";
		String toDir = dirName + "src/main/java/" + newMBPackage.replace('.', '/') + "/";
		// Dispatcher.java is rewritten before the copy so that the moved file already carries the
		// new package line and project name.
		updateFileContent(fromDir + "Dispatcher.java", //
				new String[] { "package managedbeans;", "@@projectName@@" }, //
				new String[] { "package " + newMBPackage + ";", artifactId });
		FileManager.ensureDirectoryExists(toDir);
		FileManager.copyDirectory(fromDir, toDir, null, true);
		FileManager.deleteDirectory(fromDir);
		updateFileContent(dirName + "src/main/webapp/WEB-INF/faces-config.xml", new String[] { "managedbeans.Dispatcher" },
				new String[] { newMBPackage + ".Dispatcher" });
		// Narrows hot deployment from the wildcard to the new view package, which contains the
		// moved managed beans.
		updateFileContent(dirName + ".ccproject", new String[] { "<hotdeploymentpackage name=\"*\"/>" },
				new String[] { "<hotdeploymentpackage name=\"" + newViewPackage + "\"/>" });
		updateFileContent(dirName + "src/main/resources/ccee_config.properties", new String[] { "@@projectName@@" },
				new String[] { artifactId });

		updateFileContent(dirName + "src/main/resources/ccda_metadata.xml",
				new String[] { "@@projectName@@", "@@groupId@@", "@@artifactId@@" },
				new String[] { artifactId, groupId, artifactId });
	}

	private static void updateFileContent(String fileName, String groupId, String artifactId, String version) {
		updateFileContent(fileName, new String[] { "${groupId}", "${artifactId}", "${version}" },
				new String[] { groupId, artifactId, version });
	}

	/**
	 * froms and tos are parallel arrays; each pair replaces every literal occurrence, in array
	 * order, so a later pair also sees text inserted by an earlier one. A file whose content is
	 * null or empty is left untouched.
	 */
	private static void updateFileContent(String fileName, String[] froms, String[] tos) {
		String content = FileManager.readUTF8File(fileName, false);
		if ((content == null) || (content.length() == 0))
			return;
		for (int i = 0; i < froms.length; i++) {
			content = content.replace(froms[i], tos[i]);
		}
		FileManager.writeUTF8File(fileName, content, true);
	}

	/**
	 * With withError false, any failure, including an unknown template type, yields an empty
	 * array, so callers can treat zero length as "not available".
	 */
	public static byte[] readBytesForProjectType(String repositoryURL, ENUMTemplateType templateType,
			ENUMProjectType projectType, String ccVersion, boolean withError) {
		try {
			String urlString = findURLStringForProject(repositoryURL, templateType, projectType, ccVersion);
			byte[] bytes = HttpDataTransfer.instance().readURLContent(urlString, true);
			return bytes;
		} catch (Throwable t) {
			if (withError) {
				throw new Error("Error when reading bytes for: " + templateType + ", " + projectType + ", " + ccVersion,
						t);
			} else {
				return new byte[0];
			}
		}
	}

	public static String findURLStringForProject(String repositoryURL, ENUMTemplateType templateType,
			ENUMProjectType projectType, String ccVersion) {

		// make sure repository URL ends with '/'
		//
		repositoryURL = repositoryURL.replace("\\", "/");
		repositoryURL = ValueManager.encodeIntoValidURL(repositoryURL);
		if (!repositoryURL.endsWith("/")) {
			repositoryURL += "/";
		}

		// prepare URL
		//
		if (templateType == ENUMTemplateType.MAVEN) {
			// For example, ".../mavenrepository/" with ccVersion "1.0" gives
			// .../org/daltenia/eclntwebapparchetype/1.0/eclntwebapparchetype-1.0.jar.
			return repositoryURL + MAVENGROUPID.replace('.', '/') + "/" + projectType.getMavenId() + "/" + ccVersion
					+ "/" + projectType.getMavenId() + "-" + ccVersion + ".jar";
		} else if (templateType == ENUMTemplateType.GRADLE) {
			// The Gradle location is derived by swapping the path segment. For example,
			// ".../mavenrepository/" with JEE_SPRING and "1.0" gives
			// ".../gradleprojecttemplates/gradleccproject_spring-1.0.jar". A URL without that
			// segment is used unchanged.
			String gradleTemplateURL = repositoryURL.replace("/mavenrepository/", "/gradleprojecttemplates/");
			return gradleTemplateURL + projectType.getGradleId() + "-" + ccVersion + ".jar";
		} else {
			throw new Error("Unknown templateType: " + templateType);
		}
	}
}
