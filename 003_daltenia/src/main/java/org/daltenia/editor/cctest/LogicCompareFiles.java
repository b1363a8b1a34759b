/*
 * Command-line entry that turns its second argument into a test directory path, with forward
 * slashes and a trailing slash, and asks Logic to compare that directory's record and replay logs
 * into uitestresult.log; it needs at least two arguments.
 */
package org.daltenia.editor.cctest;

public class LogicCompareFiles
{
    public static void main(String[] args)
    {
        String function = args[0];

        String testDirName = args[1];
        testDirName = testDirName.replace('\\', '/');
        if (!testDirName.endsWith("/"))
            testDirName = testDirName + "/";

        String clientMessagesRecordLOG = testDirName + "clientmessages_record.log";
        String clientMessagesReplayLOG = testDirName + "clientmessages_replay.log";
        String uitestresultLOG = testDirName + "uitestresult.log";

        Logic.compareIfTestLogFilesAreEqual(clientMessagesRecordLOG, clientMessagesReplayLOG, uitestresultLOG);
    }

}
