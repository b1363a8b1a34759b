// Stand-in for the UI framework's UniqueIdCreator.
package org.daltenia.util.valuemgmt;

public class UniqueIdCreator
{
}
