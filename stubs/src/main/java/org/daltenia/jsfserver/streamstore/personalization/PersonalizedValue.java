// Stand-in for the UI framework's PersonalizedValue.
package org.daltenia.jsfserver.streamstore.personalization;

public class PersonalizedValue
{
}
