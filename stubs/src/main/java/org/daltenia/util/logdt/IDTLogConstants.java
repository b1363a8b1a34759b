// Stand-in for the UI framework's IDTLogConstants.
package org.daltenia.util.logdt;

public interface IDTLogConstants
{
}
