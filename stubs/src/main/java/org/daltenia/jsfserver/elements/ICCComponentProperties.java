// Stand-in for the UI framework's ICCComponentProperties.
package org.daltenia.jsfserver.elements;

public interface ICCComponentProperties
{
    public static class ATT_configtype
    {
    }
    public static class ATT_pagebeanbinding
    {
    }
    public static class ATT_pagebeanclass
    {
    }
    public static class ATT_shownullcontent
    {
    }
    public static class ATT_styleseq
    {
    }
}
