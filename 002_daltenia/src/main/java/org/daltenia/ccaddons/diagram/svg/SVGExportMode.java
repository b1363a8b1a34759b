package org.daltenia.ccaddons.diagram.svg;

/**
 * SERVER references images as file URLs (for transcoding on the server), CLIENT embeds them as
 * base64 data so the SVG stands on its own in the browser or a download.
 */
public enum SVGExportMode
{
    SERVER, CLIENT;
}
