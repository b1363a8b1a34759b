/*
 * Starts the Spring Boot application on a free port with a temporary config directory, then checks
 * over HTTP that the server answers and that the editor's Logic holds that directory.
 */
package org.daltenia.eclnteditor_springboot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Path;

import org.daltenia.editor.Logic;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SBApplicationTest
{
    @TempDir
    Path m_configDir;

    @Test
    @DisplayName("J03 start: the server comes up on its port and configDir reaches the editor")
    void start() throws Exception
    {
        int port;
        // Port 0 lets the system choose a free port; the socket is closed before main runs so the
        // server can bind it.
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        SBApplication.main(new String[] { "--server.port=" + port, "configDir=" + m_configDir });

        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/").openConnection();
        // A 404 on the root is enough to show the server is listening; only the status is checked.
        assertEquals(404, connection.getResponseCode());
        // The expected value is the real path with forward slashes and a trailing slash, e.g.
        // C:\tmp\cfg becomes C:/tmp/cfg/.
        assertEquals(m_configDir.toRealPath().toString().replace('\\', '/') + "/", Logic.getConfigDirectory());
        Logic.initConfigDir(null);
    }
}
