// Stand-in for the UI framework's value helpers: file name/path/URL normalising, CSV, "key:value;..." complex values, "name(p1,p2)" method strings, number/boolean decoding, XML escaping.
package org.daltenia.util.valuemgmt;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class ValueManager
{
    public static final Charset CHARSET_UTF8 = StandardCharsets.UTF_8;

    static final Pattern s_systemPropertyPattern = Pattern.compile("\\$\\{([^}]+)\\}");

    /**
     * "page" gives "PAGE".
     */
    public static String toUpperCaseId(String value)
    {
        if (value == null)
            return null;
        return value.toUpperCase(Locale.ENGLISH);
    }

    public static String toLowerCaseId(String value)
    {
        if (value == null)
            return null;
        return value.toLowerCase(Locale.ENGLISH);
    }

    public static String toLowerCaseText(String value)
    {
        if (value == null)
            return null;
        return value.toLowerCase();
    }

    public static boolean isEmpty(String value)
    {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value)
    {
        return !isEmpty(value);
    }

    public static boolean checkIfStringsAreEqual(String s1, String s2)
    {
        if (s1 == null)
            return s2 == null;
        return s1.equals(s2);
    }

    public static boolean checkIfFileNamesAreEqual(String fileName1, String fileName2)
    {
        return checkIfStringsAreEqual(encodeIntoValidFileName(fileName1, true), encodeIntoValidFileName(fileName2, true));
    }

    /**
     * Case-insensitive substring test; null text never matches.
     */
    public static boolean checkIfStringContainsSearchString(String text, String searchString)
    {
        if (text == null)
            return false;
        if (searchString == null)
            return true;
        return text.toLowerCase().contains(searchString.toLowerCase());
    }

    /**
     * Every whitespace-separated token of the search string must occur in the text, case-insensitive.
     */
    public static boolean checkIfStringContainsTokenizedSearchString(String text, String searchString)
    {
        if (text == null)
            return false;
        if (searchString == null)
            return true;
        String lowerText = text.toLowerCase();
        for (String token : searchString.toLowerCase().trim().split("\\s+"))
        {
            if (!lowerText.contains(token))
                return false;
        }
        return true;
    }

    public static boolean checkIfStringMatchesRegularExpression(String value, String regex)
    {
        if (value == null)
            return false;
        return Pattern.matches(regex, value);
    }

    /**
     * "*" stands for any sequence of characters; the whole value must match, e.g. "*Bean" matches "MyBean".
     */
    public static boolean checkIfStringMatchesAsteriskExpression(String value, String expression)
    {
        if (expression == null)
            return true;
        if (value == null)
            return false;
        StringBuilder regex = new StringBuilder();
        String[] parts = expression.split("\\*", -1);
        for (int i = 0; i < parts.length; i++)
        {
            if (i > 0)
                regex.append(".*");
            regex.append(Pattern.quote(parts[i]));
        }
        return Pattern.matches(regex.toString(), value);
    }

    public static boolean checkIfXMLIsValid(String xml)
    {
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setErrorHandler(new DefaultHandler());
            db.parse(new InputSource(new StringReader(xml)));
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static Source convertStringIntoXMLSource(String xml)
    {
        return new StreamSource(new StringReader(xml));
    }

    public static int decodeInt(String value, int defaultValue)
    {
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    public static long decodeLong(String value, long defaultValue)
    {
        try
        {
            return Long.parseLong(value.trim());
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    public static float decodeFloat(String value, float defaultValue)
    {
        try
        {
            return Float.parseFloat(value.trim());
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    /**
     * "true"/"false" in any case; anything else gives the default.
     */
    public static boolean decodeBoolean(String value, boolean defaultValue)
    {
        if (value == null)
            return defaultValue;
        if ("true".equalsIgnoreCase(value.trim()))
            return true;
        if ("false".equalsIgnoreCase(value.trim()))
            return false;
        return defaultValue;
    }

    /**
     * Backslashes become "/", repeated slashes collapse (a leading "//" of a network path stays), and a directory
     * gets a trailing "/": "c:\\a\\\\b" with isDirectory gives "c:/a/b/".
     */
    public static String encodeIntoValidFileName(String fileName, boolean isDirectory)
    {
        if (fileName == null)
            return null;
        String result = fileName.replace('\\', '/');
        boolean networkPath = result.startsWith("//");
        while (result.contains("//"))
            result = result.replace("//", "/");
        if (networkPath)
            result = "/" + result;
        if (isDirectory && !result.endsWith("/"))
            result += "/";
        return result;
    }

    public static String encodeIntoValidFileName(String fileName)
    {
        return encodeIntoValidFileName(fileName, false);
    }

    public static String encodeIntoValidDirectoryName(String directoryName)
    {
        return encodeIntoValidFileName(directoryName, true);
    }

    /**
     * Like a file name, but always starting with "/": "java\\x" gives "/java/x".
     */
    public static String encodeIntoValidWebResourcePath(String path, boolean isDirectory)
    {
        String result = encodeIntoValidFileName(path, isDirectory);
        if (result != null && !result.startsWith("/"))
            result = "/" + result;
        return result;
    }

    /**
     * Like a file name, but without leading "/": "/a/b/Tpl.java" gives "a/b/Tpl.java".
     */
    public static String encodeIntoValidClassLoaderPath(String path, boolean isDirectory)
    {
        String result = encodeIntoValidFileName(path, isDirectory);
        while (result != null && result.startsWith("/"))
            result = result.substring(1);
        return result;
    }

    /**
     * Behind the protocol, backslashes become "/" and repeated slashes of the path collapse; blanks become "%20".
     */
    public static String encodeIntoValidURL(String url)
    {
        if (url == null)
            return null;
        String protocol = "";
        String rest = url;
        int index = url.indexOf("://");
        if (index >= 0)
        {
            protocol = url.substring(0, index + 3);
            rest = url.substring(index + 3);
        }
        String query = "";
        int queryIndex = rest.indexOf('?');
        if (queryIndex >= 0)
        {
            query = rest.substring(queryIndex);
            rest = rest.substring(0, queryIndex);
        }
        rest = rest.replace('\\', '/');
        while (rest.contains("//"))
            rest = rest.replace("//", "/");
        return (protocol + rest + query).replace(" ", "%20");
    }

    public static String convertFileNameToCanonical(String fileName, boolean isDirectory)
    {
        File file = new File(fileName);
        String result;
        try
        {
            result = file.getCanonicalPath();
        }
        catch (IOException e)
        {
            result = file.getAbsolutePath();
        }
        return encodeIntoValidFileName(result, isDirectory);
    }

    /**
     * "a/b/Tpl.java" gives "Tpl".
     */
    public static String removeDirectoryPathAndExtensionFromFileName(String fileName)
    {
        String result = removeDirectoryPathFromFileName(fileName);
        int index = result.lastIndexOf('.');
        if (index >= 0)
            result = result.substring(0, index);
        return result;
    }

    /**
     * "a/b/Tpl.jsp" gives "Tpl.jsp".
     */
    public static String removeDirectoryPathFromFileName(String fileName)
    {
        String result = fileName.replace('\\', '/');
        return result.substring(result.lastIndexOf('/') + 1);
    }

    /**
     * "a/b/Tpl.jsp" gives "a/b/"; a name without directory gives "".
     */
    public static String removeFileNameFromDirectoryPath(String fileName)
    {
        String result = fileName.replace('\\', '/');
        return result.substring(0, result.lastIndexOf('/') + 1);
    }

    /**
     * Rejects names that could leave their directory through a ".." segment.
     */
    public static void approveFileName(String fileName)
    {
        if (fileName == null)
            return;
        for (String segment : fileName.replace('\\', '/').split("/"))
        {
            if ("..".equals(segment.trim()))
                throw new IllegalArgumentException("File name is not allowed: " + fileName);
        }
    }

    /**
     * Escapes &amp;, &lt;, &gt;, quotes and apostrophes; a line feed becomes "&amp;#10;" so that it survives in attributes.
     */
    public static String encodeIntoValidXMLString(String value)
    {
        if (value == null)
            return null;
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                case '\n':
                    sb.append("&#10;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String encodeHexString(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        return sb.toString();
    }

    /**
     * CR LF and single CRs become LF.
     */
    public static String rightSizeLineBreaks(String text)
    {
        if (text == null)
            return null;
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }

    public static String getStackstraceString(Throwable t)
    {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * "${name}" is replaced by the system property; an undefined one stays as it is, or is an error when
     * withException is set (context names where the text comes from).
     */
    public static String replaceSystemProperties(String text, String context, boolean withException)
    {
        if (text == null)
            return null;
        Matcher m = s_systemPropertyPattern.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find())
        {
            String value = System.getProperty(m.group(1));
            if (value == null)
            {
                if (withException)
                    throw new IllegalArgumentException("System property not defined: " + m.group(1) + " (" + context + ")");
                value = m.group();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static String[] tokenize(String text, String delimiters)
    {
        StringTokenizer st = new StringTokenizer(text, delimiters);
        String[] result = new String[st.countTokens()];
        for (int i = 0; i < result.length; i++)
            result[i] = st.nextToken();
        return result;
    }

    /**
     * Comma-separated values; a value may be quoted ("a,b" with "" for a quote), and commas inside brackets do not
     * split, so "line(0,0,9,9),image(x)" gives two values. Unquoted values are trimmed; "" and null give none.
     */
    public static String[] decodeCSV(String csv)
    {
        List<String> result = new ArrayList<String>();
        if (csv == null || csv.length() == 0)
            return new String[0];
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        boolean fieldQuoted = false;
        int depth = 0;
        for (int i = 0; i < csv.length(); i++)
        {
            char c = csv.charAt(i);
            if (quoted)
            {
                if (c != '"')
                    current.append(c);
                else if (i + 1 < csv.length() && csv.charAt(i + 1) == '"')
                {
                    current.append('"');
                    i++;
                }
                else
                    quoted = false;
            }
            else if (c == '"' && !fieldQuoted && current.toString().trim().length() == 0)
            {
                current.setLength(0);
                quoted = true;
                fieldQuoted = true;
            }
            else if (c == ',' && depth == 0)
            {
                result.add(fieldQuoted ? current.toString() : current.toString().trim());
                current.setLength(0);
                fieldQuoted = false;
            }
            else if (!(fieldQuoted && !quoted))
            {
                if (c == '(')
                    depth++;
                else if (c == ')')
                    depth--;
                current.append(c);
            }
        }
        result.add(fieldQuoted ? current.toString() : current.toString().trim());
        return result.toArray(new String[result.size()]);
    }

    public static String encodeCSV(List<String> values)
    {
        return encodeCSV(values.toArray(new String[values.size()]));
    }

    /**
     * The reverse of decodeCSV: values with commas, quotes, brackets or outer blanks are quoted.
     */
    public static String encodeCSV(String[] values)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++)
        {
            if (i > 0)
                sb.append(',');
            String value = values[i] == null ? "" : values[i];
            boolean quote = value.contains(",") || value.contains("\"") || value.contains("(") || value.contains(")")
                    || !value.equals(value.trim());
            if (quote)
                sb.append('"').append(value.replace("\"", "\"\"")).append('"');
            else
                sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Plain split at every comma, values trimmed: "a, ,b" gives "a", "", "b".
     */
    public static String[] decodeStraightCSV(String csv)
    {
        if (csv == null)
            return new String[0];
        String[] result = csv.split(",", -1);
        for (int i = 0; i < result.length; i++)
            result[i] = result[i].trim();
        return result;
    }

    /**
     * Numbers separated by ',' or ';' (bounds come as "x;y;width;height").
     */
    public static int[] decodeStraighIntCSV(String csv)
    {
        String[] values = decodeStraightCSV(csv == null ? null : csv.replace(';', ','));
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = Integer.parseInt(values[i]);
        return result;
    }

    public static String encodeComplexValue(Map<String, String> values)
    {
        return encodeComplexValue(values, false);
    }

    /**
     * "key:value;key:value"; a ";" inside a value is doubled. ignoreNullValues leaves out keys whose value is null,
     * otherwise they are written with an empty value.
     */
    public static String encodeComplexValue(Map<String, String> values, boolean ignoreNullValues)
    {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet())
        {
            if (entry.getValue() == null && ignoreNullValues)
                continue;
            if (sb.length() > 0)
                sb.append(';');
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append(entry.getKey()).append(':').append(value.replace(";", ";;"));
        }
        return sb.toString();
    }

    /**
     * Keys and values alternate: {"k1", "v1", "k2", "v2"}.
     */
    public static String encodeComplexValue(String[] keysAndValues)
    {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        return encodeComplexValue(values);
    }

    /**
     * The reverse of encodeComplexValue: "top:1;color:#FF0000" gives {top=1, color=#FF0000} in that order. Keys and
     * values are trimmed; the value starts after the first ":". Null gives an empty map; the map may be changed.
     */
    public static Map<String, String> decodeComplexValue(String complexValue)
    {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (complexValue == null)
            return result;
        List<String> parts = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < complexValue.length(); i++)
        {
            char c = complexValue.charAt(i);
            if (c == ';' && i + 1 < complexValue.length() && complexValue.charAt(i + 1) == ';')
            {
                current.append(';');
                i++;
            }
            else if (c == ';')
            {
                parts.add(current.toString());
                current.setLength(0);
            }
            else
                current.append(c);
        }
        parts.add(current.toString());
        for (String part : parts)
        {
            if (part.trim().length() == 0)
                continue;
            int index = part.indexOf(':');
            if (index < 0)
                result.put(part.trim(), "");
            else
                result.put(part.substring(0, index).trim(), part.substring(index + 1).trim());
        }
        return result;
    }

    /**
     * "name(p1,p2)"; decodeMethodName and decodeMethodParams read it back.
     */
    public static String encodeMethod(String name, String[] params)
    {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < params.length; i++)
        {
            if (i > 0)
                sb.append(',');
            sb.append(params[i] == null ? "" : params[i]);
        }
        return sb.append(')').toString();
    }

    public static String decodeMethodName(String method)
    {
        String result = method.trim();
        int index = result.indexOf('(');
        if (index >= 0)
            result = result.substring(0, index).trim();
        return result;
    }

    /**
     * The comma-separated values between the first "(" and the last ")"; nested brackets stay in one value.
     */
    public static String[] decodeMethodParams(String method)
    {
        int begin = method.indexOf('(');
        int end = method.lastIndexOf(')');
        if (begin < 0 || end < begin)
            return new String[0];
        return decodeCSV(method.substring(begin + 1, end).trim());
    }

    /**
     * The bean property of a getter name: "getName" gives "name", "isVisible" gives "visible", "getURL" gives "URL";
     * other names give null.
     */
    public static String decodePropertyName(String methodName)
    {
        String rest = null;
        if (methodName.startsWith("get") && methodName.length() > 3)
            rest = methodName.substring(3);
        else if (methodName.startsWith("is") && methodName.length() > 2)
            rest = methodName.substring(2);
        if (rest == null || !Character.isUpperCase(rest.charAt(0)))
            return null;
        if (rest.length() > 1 && Character.isUpperCase(rest.charAt(1)))
            return rest;
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    /**
     * "int" formats a number with grouping; a Date is formatted with the pattern (default "yyyy-MM-dd HH:mm:ss") in
     * the time zone (default: the JVM's).
     */
    public static String convertObject2DisplayString(Object value, String type, String format, String timeZone,
            boolean unused)
    {
        if (value == null)
            return "";
        if (value instanceof Date)
        {
            SimpleDateFormat sdf = new SimpleDateFormat(format != null ? format : "yyyy-MM-dd HH:mm:ss");
            if (timeZone != null)
                sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
            return sdf.format((Date) value);
        }
        if (value instanceof Number && "int".equals(type))
            return NumberFormat.getIntegerInstance().format(value);
        return value.toString();
    }

    public static String convertObject2ClientDisplayString(Object value, String type, String format, String timeZone,
            boolean unused1, boolean unused2)
    {
        return convertObject2DisplayString(value, type, format, timeZone, unused1);
    }
}
