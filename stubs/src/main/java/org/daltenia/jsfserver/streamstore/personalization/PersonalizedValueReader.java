// Stand-in for the UI framework's PersonalizedValueReader.
package org.daltenia.jsfserver.streamstore.personalization;

public class PersonalizedValueReader
{
}
