// Stand-in for the UI framework's properties file access: reads the entries of a properties file in file order and writes a list of entries back in list order.
package org.daltenia.util.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PropertiesFileManager
{
    public static class PropertyValue implements Comparable<PropertyValue>
    {
        String m_property;
        String m_value;

        public PropertyValue(String property, String value)
        {
            m_property = property;
            m_value = value;
        }

        public String getProperty()
        {
            return m_property;
        }

        public String getValue()
        {
            return m_value;
        }

        @Override
        public int compareTo(PropertyValue o)
        {
            return m_property.compareTo(o.m_property);
        }
    }

    /**
     * utf8 reads the file as UTF-8, otherwise as ISO-8859-1 with \\uXXXX escapes (the java.util.Properties rules
     * apply either way). A missing file gives an empty list, or an error with withException.
     */
    public static List<PropertyValue> readPropertiesFromFile(String fileName, boolean utf8, boolean withException)
    {
        final List<PropertyValue> result = new ArrayList<PropertyValue>();
        Properties properties = new Properties()
        {
            @Override
            public synchronized Object put(Object key, Object value)
            {
                result.removeIf(pv -> pv.getProperty().equals(key));
                result.add(new PropertyValue((String) key, (String) value));
                return super.put(key, value);
            }
        };
        File file = new File(fileName);
        if (!file.exists() && !withException)
            return result;
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), charset(utf8)))
        {
            properties.load(reader);
        }
        catch (IOException e)
        {
            if (withException)
                throw new UncheckedIOException(e);
        }
        return result;
    }

    /**
     * Writes "property=value" lines in the order of the list; ensureDirectory creates the file's directory first.
     */
    public static void savePropertiesInFile(String fileName, List<PropertyValue> propertyValues, boolean utf8,
            boolean ensureDirectory)
    {
        StringBuilder sb = new StringBuilder();
        for (PropertyValue pv : propertyValues)
        {
            sb.append(escape(pv.getProperty(), true, utf8));
            sb.append('=');
            sb.append(escape(pv.getValue() == null ? "" : pv.getValue(), false, utf8));
            sb.append('\n');
        }
        if (ensureDirectory)
            FileManager.ensureDirectoryForFileExists(fileName);
        try
        {
            Files.write(new File(fileName).toPath(), sb.toString().getBytes(charset(utf8)));
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    private static Charset charset(boolean utf8)
    {
        return utf8 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
    }

    private static String escape(String s, boolean isKey, boolean utf8)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '\\' || c == '=' || c == ':' || c == '#' || c == '!')
                sb.append('\\').append(c);
            else if (c == ' ' && (isKey || i == 0))
                sb.append("\\ ");
            else if (c == '\t')
                sb.append("\\t");
            else if (c == '\n')
                sb.append("\\n");
            else if (c == '\r')
                sb.append("\\r");
            else if (c == '\f')
                sb.append("\\f");
            else if (c < 0x20 || (c > 0x7e && !utf8))
                sb.append(String.format("\\u%04X", (int) c));
            else
                sb.append(c);
        }
        return sb.toString();
    }
}
