// Stand-in for the UI framework's DeeplFreeTranslation.
package org.daltenia.ccee.deepl;

public class DeeplFreeTranslation
{
}
