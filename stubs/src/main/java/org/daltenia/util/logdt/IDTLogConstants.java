// Stand-in for the UI framework's design-time log constants (the editor's runtime messages page implements it; it names nothing the code reads).
package org.daltenia.util.logdt;

public interface IDTLogConstants
{
}
