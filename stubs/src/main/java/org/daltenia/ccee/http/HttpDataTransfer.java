// Stand-in for the UI framework's HTTP data transfer: plain HTTP GET with java.net, optional basic authentication.
package org.daltenia.ccee.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class HttpDataTransfer
{
    static final HttpDataTransfer s_instance = new HttpDataTransfer();

    public static HttpDataTransfer instance()
    {
        return s_instance;
    }

    public byte[] readURLContent(String url, boolean withError) throws IOException
    {
        return readURLContent(url, null, null, withError);
    }

    public String readUrlContentAsUTF8String(String url, boolean withError) throws IOException
    {
        return new String(readURLContent(url, null, null, withError), StandardCharsets.UTF_8);
    }

    public String readUrlContentAsUTF8String(String url, String user, String password, boolean withError) throws IOException
    {
        return new String(readURLContent(url, user, password, withError), StandardCharsets.UTF_8);
    }

    /**
     * withError: an HTTP error status (400 and above) throws an IOException; otherwise the error body is returned.
     */
    private byte[] readURLContent(String url, String user, String password, boolean withError) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            if (user != null)
            {
                String credentials = user + ":" + (password == null ? "" : password);
                connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            }
            int status = connection.getResponseCode();
            InputStream is = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = is == null ? new byte[0] : is.readAllBytes();
            if (is != null)
                is.close();
            if (status >= 400 && withError)
                throw new IOException("HTTP " + status + " for " + url + ": " + new String(body, StandardCharsets.UTF_8));
            return body;
        }
        finally
        {
            connection.disconnect();
        }
    }
}
