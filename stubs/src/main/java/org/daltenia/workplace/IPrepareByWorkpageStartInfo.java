// Stand-in for the UI framework's IPrepareByWorkpageStartInfo.
package org.daltenia.workplace;

public interface IPrepareByWorkpageStartInfo
{
}
