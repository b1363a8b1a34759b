// Stand-in for the UI framework's buffered content: bytes a subclass produces on request, served under the URL that BufferedContentMgr gives it.
package org.daltenia.jsfserver.bufferedcontent;

import java.io.Serializable;

public class DefaultBufferedContent implements Serializable
{
    String m_id;
    String m_fileName;
    String m_currentClientFileName;

    public byte[] getContent()
    {
        return null;
    }

    public String getContentType()
    {
        return "application/octet-stream";
    }

    /**
     * "/bufferedcontent/<id>", followed by "/<file name>" when one is set; null before the
     * content was added to BufferedContentMgr.
     */
    public String getURL()
    {
        if (m_id == null)
            return null;
        return "/bufferedcontent/" + m_id + (m_fileName != null ? "/" + m_fileName : "");
    }

    public String getURLForBROWSERUsage()
    {
        return getURL();
    }

    public String getFileName() { return m_fileName; }
    public void setFileName(String value) { m_fileName = value; }

    /**
     * The file name the client requested below the content's URL, while the content is read.
     */
    public String getCurrentClientFileName()
    {
        return m_currentClientFileName;
    }
}
