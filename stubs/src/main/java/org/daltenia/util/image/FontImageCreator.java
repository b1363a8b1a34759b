// Stand-in for the UI framework's font icon renderer: draws one glyph of "awesomefont(hex,color,size)" with the Font Awesome font of its webjar, "sapicon(hex,color,size)" with the JDK's Dialog font (that icon font is not to be had).
package org.daltenia.util.image;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import org.daltenia.util.valuemgmt.ValueManager;

public class FontImageCreator
{
    /**
     * The image is as wide as the glyph and as high as the font's ascent plus descent; the colour is "#RRGGBB" or
     * "#RRGGBBAA".
     */
    public static BufferedImage createFontImage(String command)
    {
        String name = ValueManager.decodeMethodName(command);
        if (!"awesomefont".equals(name) && !"sapicon".equals(name))
            throw new IllegalArgumentException("Unknown font image command: " + command);
        String[] params = ValueManager.decodeMethodParams(command);
        String text = new String(Character.toChars(Integer.parseInt(params[0].trim(), 16)));
        Color color = decodeColor(params[1].trim());
        float size = Integer.parseInt(params[2].trim());
        Font font = "awesomefont".equals(name) ? getAwesomeFont().deriveFont(size) : new Font(Font.DIALOG, Font.PLAIN, (int) size);

        Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        FontMetrics fm = probe.getFontMetrics(font);
        probe.dispose();
        BufferedImage result = new BufferedImage(Math.max(1, fm.stringWidth(text)), Math.max(1, fm.getAscent() + fm.getDescent()),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, 0, fm.getAscent());
        g.dispose();
        return result;
    }

    static Font s_awesomeFont;

    private static synchronized Font getAwesomeFont()
    {
        if (s_awesomeFont == null)
        {
            try (InputStream is = FontImageCreator.class.getResourceAsStream("/META-INF/resources/webjars/font-awesome/4.7.0/fonts/fontawesome-webfont.ttf"))
            {
                s_awesomeFont = Font.createFont(Font.TRUETYPE_FONT, is);
            }
            catch (Exception e)
            {
                throw new Error("Problem loading the Font Awesome font", e);
            }
        }
        return s_awesomeFont;
    }

    private static Color decodeColor(String color)
    {
        String hex = color.startsWith("#") ? color.substring(1) : color;
        int rgb = Integer.parseInt(hex.substring(0, 6), 16);
        int alpha = hex.length() >= 8 ? Integer.parseInt(hex.substring(6, 8), 16) : 255;
        return new Color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, alpha);
    }
}
