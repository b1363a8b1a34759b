/*
 * Writes a deployment protocol to a timestamped text file in the deploy protocol directory and
 * counts the copied files. The constructor first deletes protocol files older than five minutes,
 * then opens the new file and writes a header. start records the caller, and each addMessage
 * appends a line and counts messages that begin with "Copied file:". end, called with the same
 * caller object, writes the count and closes the file; later messages are silently dropped.
 */
package org.daltenia.editor.util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.daltenia.editor.BeanBrowserLogic;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.IObserver;
import org.daltenia.util.valuemgmt.ValueManager;

public class DeploymentObserver implements IObserver {

    /**
     * The object passed to start; only an end call with this same object closes the file.
     */
    Object m_caller = null;
    String m_fileName;
    FileOutputStream m_fileOutputStream;
    int m_copyCounter = 0;

    public DeploymentObserver() {
        removeExistingFiles();
        String stamp = ValueManager.convertObject2ClientDisplayString(new Date(), "datetime", "yyyyMMdd_HHmmss",
                TimeZone.getDefault().getID(), false, false);
        m_fileName = BeanBrowserLogic.findDeployProtocolDirectory() + "deployment_" + stamp + ".txt";
        m_fileName = ValueManager.encodeIntoValidFileName(m_fileName, false);
        FileManager.ensureDirectoryForFileExists(m_fileName);
        m_fileOutputStream = FileManager.openFileOutputStream(m_fileName, false);
        writeMessageToStream("Deployment: " + stamp + "\r\n");
    }

    public void start(Object caller) {
        m_caller = caller;
    }

    public void end(Object caller) {
        // Compared by reference, so an end call from any other object leaves the file open.
        if (caller == m_caller) {
            if (m_fileOutputStream != null) {
                writeMessageToStream("Number of copied files: " + m_copyCounter);
                FileManager.closeFileOutputStream(m_fileOutputStream);
                m_fileOutputStream = null;
            }
        }
    }

    @Override
    public void addMessage(String message) {
        if (message.startsWith("Copied file:")) {
            m_copyCounter++;
        }
        writeMessageToStream(message);
    }

    /**
     * This observer does not support the method; callers must not poll it.
     */
    public boolean checkIfRunning() {
        throw new Error("Should not be called.");
    }

    public String getText() {
        throw new Error("Should not be called.");
    }

    /**
     * Each message is followed by CRLF and flushed at once, so the file stays readable even if end
     * is never called.
     */
    private void writeMessageToStream(String message) {

        if (m_fileOutputStream == null)
            return;
        if (message == null)
            return;
        try {
            byte[] bytesMessage = message.getBytes("UTF-8");
            m_fileOutputStream.write(bytesMessage);
            byte[] bytesNextLine = "\r\n".getBytes("UTF-8");
            m_fileOutputStream.write(bytesNextLine);
            m_fileOutputStream.flush();
        } catch (Throwable e) {
            // protocol output is best effort only
        }
    }

    private void removeExistingFiles() {
        long now = System.currentTimeMillis();
        // Five minutes in milliseconds (300000): a file modified six minutes ago is deleted, while
        // one modified four minutes ago is kept.
        long duration = 5 * 60000;
        List<File> files = FileManager.getFilesOfDirectory(BeanBrowserLogic.findDeployProtocolDirectory());
        for (File file : files) {
            // Only files matching this class's deployment_*.txt naming are considered for
            // deletion.
            if (file.getName().startsWith("deployment_") && file.getName().endsWith(".txt")) {
                if (file.lastModified() + duration < now) {
                    FileManager.deleteFile(file.getAbsolutePath());
                }
            }
        }
    }

}
