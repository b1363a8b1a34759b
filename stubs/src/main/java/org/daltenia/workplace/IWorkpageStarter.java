// Stand-in for the UI framework's IWorkpageStarter.
package org.daltenia.workplace;

public interface IWorkpageStarter
{
}
