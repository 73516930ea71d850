/*
 * Stand-in for the Adobe media SDK's caption text format (com.adobe.mediacore.TextFormat): an
 * immutable value holding the caption style the player is asked to draw.
 */
package com.adobe.mediacore;

public class TextFormat {

    public enum Color { WHITE, BLACK, RED, GREEN, BLUE, YELLOW, MAGENTA, CYAN, DEFAULT }

    public enum FontEdge { NONE, DROP_SHADOW_RIGHT, RAISED, DEPRESSED, UNIFORM }

    public enum Size { SMALL, MEDIUM, LARGE }

    public enum Font { DEFAULT, PROPORTIONAL_WITH_SERIFS, MONOSPACED_WITHOUT_SERIFS }

    private final Font font;
    private final Color fontColor;
    private final int fontOpacity;
    private final Color fillColor;
    private final int fillOpacity;
    private final Color backgroundColor;
    private final int backgroundOpacity;
    private final FontEdge fontEdge;
    private final Color edgeColor;
    private final Size size;

    TextFormat(Font font, Color fontColor, int fontOpacity, Color fillColor, int fillOpacity,
               Color backgroundColor, int backgroundOpacity, FontEdge fontEdge, Color edgeColor, Size size) {
        this.font = font;
        this.fontColor = fontColor;
        this.fontOpacity = fontOpacity;
        this.fillColor = fillColor;
        this.fillOpacity = fillOpacity;
        this.backgroundColor = backgroundColor;
        this.backgroundOpacity = backgroundOpacity;
        this.fontEdge = fontEdge;
        this.edgeColor = edgeColor;
        this.size = size;
    }

    public Font getFont() { return font; }
    public Color getFontColor() { return fontColor; }
    public int getFontOpacity() { return fontOpacity; }
    public Color getFillColor() { return fillColor; }
    public int getFillOpacity() { return fillOpacity; }
    public Color getBackgroundColor() { return backgroundColor; }
    public int getBackgroundOpacity() { return backgroundOpacity; }
    public FontEdge getFontEdge() { return fontEdge; }
    public Color getEdgeColor() { return edgeColor; }
    public Size getSize() { return size; }

    @Override
    public String toString() {
        return "TextFormat{font=" + font + ", fontColor=" + fontColor + ", fontOpacity=" + fontOpacity
                + ", fillColor=" + fillColor + ", fillOpacity=" + fillOpacity + ", backgroundColor=" + backgroundColor
                + ", backgroundOpacity=" + backgroundOpacity + ", fontEdge=" + fontEdge + ", edgeColor=" + edgeColor
                + ", size=" + size + "}";
    }
}
