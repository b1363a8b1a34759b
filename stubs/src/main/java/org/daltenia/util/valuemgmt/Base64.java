// Stand-in for the UI framework's Base64 helper (java.util.Base64, standard alphabet).
package org.daltenia.util.valuemgmt;

public class Base64
{
    public static String encode(byte[] bytes)
    {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }
}
