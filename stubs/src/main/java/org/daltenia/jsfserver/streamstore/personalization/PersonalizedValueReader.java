// Stand-in for the UI framework's personalized value reader: reads a personalized value named "name(default)".
package org.daltenia.jsfserver.streamstore.personalization;

public class PersonalizedValueReader
{
    static PersonalizedValueReader s_instance = new PersonalizedValueReader();

    public static PersonalizedValueReader instance()
    {
        return s_instance;
    }

    /**
     * "EditorShowToolbar(true)" gives the stored value of EditorShowToolbar, else "true".
     */
    public String get(String nameWithDefault)
    {
        int index = nameWithDefault.indexOf('(');
        if (index < 0 || !nameWithDefault.endsWith(")"))
            return new PersonalizedValue(nameWithDefault, null).getValue();
        return new PersonalizedValue(nameWithDefault.substring(0, index), nameWithDefault.substring(index + 1, nameWithDefault.length() - 1)).getValue();
    }
}
