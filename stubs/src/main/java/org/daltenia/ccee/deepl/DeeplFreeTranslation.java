// Stand-in for the UI framework's DeepL translation: POSTs the texts to the URL of the system property "daltenia.deepl.url" and reads the translated texts of the JSON answer.
package org.daltenia.ccee.deepl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DeeplFreeTranslation
{
    public static final String URL_SETTING = "daltenia.deepl.url";

    static final DeeplFreeTranslation s_instance = new DeeplFreeTranslation();
    static String s_apiKey;

    public static void initializeDeeplAPIKey(String apiKey)
    {
        s_apiKey = apiKey;
    }

    public static DeeplFreeTranslation instance()
    {
        return s_instance;
    }

    /**
     * One result per text, in the same order. A null text is sent as empty text.
     */
    public String[] translateLiterals(String[] texts, String fromLanguage, String toLanguage, String context) throws IOException
    {
        String url = System.getProperty(URL_SETTING);
        if (url == null)
            throw new Error("No DeepL URL defined: set the system property " + URL_SETTING);
        StringBuilder form = new StringBuilder();
        for (String text : texts)
            appendParam(form, "text", text == null ? "" : text);
        appendParam(form, "source_lang", fromLanguage);
        appendParam(form, "target_lang", toLanguage);
        if (context != null && context.length() > 0)
            appendParam(form, "context", context);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "DeepL-Auth-Key " + s_apiKey);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = connection.getOutputStream())
            {
                os.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream is = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String answer = is == null ? "" : new String(is.readAllBytes(), StandardCharsets.UTF_8);
            if (status >= 400)
                throw new IOException("DeepL answered HTTP " + status + ": " + answer);
            List<String> result = readTranslatedTexts(answer);
            if (result.size() != texts.length)
                throw new IOException("DeepL returned " + result.size() + " texts for " + texts.length + ": " + answer);
            return result.toArray(new String[0]);
        }
        finally
        {
            connection.disconnect();
        }
    }

    private static void appendParam(StringBuilder form, String name, String value)
    {
        if (form.length() > 0)
            form.append('&');
        form.append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    /**
     * The values of all "text" members of {"translations":[{"detected_source_language":"EN","text":"..."}, ...]}.
     */
    static List<String> readTranslatedTexts(String json)
    {
        List<String> result = new ArrayList<String>();
        int[] pos = { 0 };
        while (true)
        {
            int quote = json.indexOf('"', pos[0]);
            if (quote < 0)
                return result;
            pos[0] = quote;
            String token = readString(json, pos);
            int next = skipBlanks(json, pos[0]);
            if (next < json.length() && json.charAt(next) == ':')
            {
                int valueStart = skipBlanks(json, next + 1);
                if (token.equals("text") && valueStart < json.length() && json.charAt(valueStart) == '"')
                {
                    pos[0] = valueStart;
                    result.add(readString(json, pos));
                }
                else
                {
                    pos[0] = next + 1;
                }
            }
        }
    }

    private static int skipBlanks(String s, int index)
    {
        while (index < s.length() && Character.isWhitespace(s.charAt(index)))
            index++;
        return index;
    }

    /**
     * Reads the JSON string starting at the quote at pos[0]; pos[0] is then behind its closing quote.
     */
    private static String readString(String s, int[] pos)
    {
        StringBuilder sb = new StringBuilder();
        int i = pos[0] + 1;
        while (i < s.length() && s.charAt(i) != '"')
        {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length())
            {
                char e = s.charAt(++i);
                switch (e)
                {
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u': sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                default: sb.append(e);
                }
            }
            else
            {
                sb.append(c);
            }
            i++;
        }
        pos[0] = i + 1;
        return sb.toString();
    }
}
