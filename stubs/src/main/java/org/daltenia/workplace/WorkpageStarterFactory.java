// Stand-in for the UI framework's WorkpageStarterFactory.
package org.daltenia.workplace;

public class WorkpageStarterFactory
{
}
