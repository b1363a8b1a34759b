// Stand-in for the UI framework's DYNAMICCONTENTBinding.
package org.daltenia.jsfserver.elements.impl;

public class DYNAMICCONTENTBinding
{
}
