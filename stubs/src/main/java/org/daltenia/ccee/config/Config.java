// Stand-in for the UI framework's Config.
package org.daltenia.ccee.config;

public class Config
{
}
