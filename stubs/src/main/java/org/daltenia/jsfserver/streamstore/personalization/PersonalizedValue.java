// Stand-in for the UI framework's personalized value: a named value kept in the stream store below "personalization/", with a default.
package org.daltenia.jsfserver.streamstore.personalization;

import java.io.Serializable;

import org.daltenia.jsfserver.streamstore.StreamStore;

public class PersonalizedValue implements Serializable
{
    static final String PATH = "personalization/";

    String m_name;
    String m_defaultValue;

    public PersonalizedValue(String name, String defaultValue)
    {
        m_name = name;
        m_defaultValue = defaultValue;
    }

    /**
     * The stored value, else (also after setting null or "") the default.
     */
    public String getValue()
    {
        String result = StreamStore.getInstance().readUTF8(PATH + m_name, false);
        return result != null && result.length() > 0 ? result : m_defaultValue;
    }

    public void setValue(String value)
    {
        StreamStore.getInstance().writeUTF8(PATH + m_name, value == null ? "" : value, true);
    }
}
