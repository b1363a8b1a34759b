// Stand-in for the UI framework's JEE9 transfer: rewrites the javax.* package names that Jakarta EE 9 renamed to jakarta.*; javax.faces stays, it is this runtime's own faces layer.
package org.daltenia.tool;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TransferJEE9
{
    // javax.annotation.processing and javax.transaction.xa belong to Java SE and stay
    static final Pattern JEE_PACKAGES = Pattern.compile("\\bjavax\\.((?:servlet|el|inject|enterprise|persistence|validation|ejb|interceptor"
            + "|decorator|websocket|json|mail|jms|batch|resource|activation|jws|ws\\.rs|xml\\.bind|xml\\.ws|xml\\.soap|security\\.enterprise"
            + "|annotation(?!\\.processing)|transaction(?!\\.xa))\\b)");

    public static String transferCode(String code)
    {
        if (code == null)
            return null;
        return JEE_PACKAGES.matcher(code).replaceAll("jakarta.$1");
    }

    /**
     * Rewrites each .java file of the directory (and of its subdirectories if recursive) whose content changes.
     */
    public static void transferCodeInJavaFilesOfDirectory(String directory, boolean recursive)
    {
        Path dir = Paths.get(directory);
        if (!Files.isDirectory(dir))
            return;
        try (Stream<Path> paths = recursive ? Files.walk(dir) : Files.list(dir))
        {
            List<Path> javaFiles = paths.filter(p -> Files.isRegularFile(p) && p.toString().endsWith(".java")).collect(Collectors.toList());
            for (Path javaFile : javaFiles)
            {
                String code = Files.readString(javaFile, StandardCharsets.UTF_8);
                String transferred = transferCode(code);
                if (!transferred.equals(code))
                    Files.writeString(javaFile, transferred, StandardCharsets.UTF_8);
            }
        }
        catch (IOException e)
        {
            throw new Error("Problem transferring java files of " + directory + ": " + e, e);
        }
    }
}
