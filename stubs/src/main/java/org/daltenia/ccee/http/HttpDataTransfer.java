// Stand-in for the UI framework's HttpDataTransfer.
package org.daltenia.ccee.http;

public class HttpDataTransfer
{
}
