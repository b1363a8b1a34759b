// Stand-in for the UI framework's buffered content registry: gives each content its URL and reads the content a URL names.
package org.daltenia.jsfserver.bufferedcontent;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class BufferedContentMgr
{
    static AtomicLong s_counter = new AtomicLong();
    static Map<String, DefaultBufferedContent> s_contents = new ConcurrentHashMap<String, DefaultBufferedContent>();

    public static void add(DefaultBufferedContent content)
    {
        content.m_id = "bc" + s_counter.incrementAndGet();
        s_contents.put(content.m_id, content);
    }

    /**
     * What a request of the URL gets: the content's bytes; a path below the content's id, or the
     * parameter "cc_clientfilename" (decoded as a servlet container does), is the client file name the content sees while it is read.
     */
    public static byte[] readContent(String url)
    {
        String rest = url.substring(url.indexOf("/bufferedcontent/") + "/bufferedcontent/".length());
        String clientFileName = null;
        int query = rest.indexOf('?');
        if (query >= 0)
        {
            for (String param : rest.substring(query + 1).split("&"))
                if (param.startsWith("cc_clientfilename="))
                    clientFileName = URLDecoder.decode(param.substring("cc_clientfilename=".length()), StandardCharsets.UTF_8);
            rest = rest.substring(0, query);
        }
        int index = rest.indexOf('/');
        DefaultBufferedContent content = s_contents.get(index < 0 ? rest : rest.substring(0, index));
        if (content == null)
            throw new Error("No buffered content for " + url);
        synchronized (content)
        {
            content.m_currentClientFileName = index < 0 ? clientFileName : rest.substring(index + 1);
            try
            {
                return content.getContent();
            }
            finally
            {
                content.m_currentClientFileName = null;
            }
        }
    }
}
