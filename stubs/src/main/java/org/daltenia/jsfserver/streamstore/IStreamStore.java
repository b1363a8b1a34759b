// Stand-in for the UI framework's stream store interface: UTF-8 texts kept per path.
package org.daltenia.jsfserver.streamstore;

public interface IStreamStore
{
    /**
     * Null for a path nothing was written to, unless withException asks for an Error.
     */
    String readUTF8(String path, boolean withException);

    void writeUTF8(String path, String content, boolean withException);
}
