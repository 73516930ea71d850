/*
 * Stand-in for the Adobe media SDK's caption style builder (com.adobe.mediacore.TextFormatBuilder):
 * collects the style values and builds a TextFormat. Unset values are DEFAULT / -1.
 */
package com.adobe.mediacore;

public class TextFormatBuilder {
    private TextFormat.Font font = TextFormat.Font.DEFAULT;
    private TextFormat.Color fontColor = TextFormat.Color.DEFAULT;
    private int fontOpacity = -1;
    private TextFormat.Color fillColor = TextFormat.Color.DEFAULT;
    private int fillOpacity = -1;
    private TextFormat.Color backgroundColor = TextFormat.Color.DEFAULT;
    private int backgroundOpacity = -1;
    private TextFormat.FontEdge fontEdge = TextFormat.FontEdge.NONE;
    private TextFormat.Color edgeColor = TextFormat.Color.DEFAULT;
    private TextFormat.Size size = TextFormat.Size.MEDIUM;

    public TextFormatBuilder setFont(TextFormat.Font font) { this.font = font; return this; }
    public TextFormatBuilder setFontColor(TextFormat.Color color) { this.fontColor = color; return this; }
    public TextFormatBuilder setFontOpacity(int opacity) { this.fontOpacity = opacity; return this; }
    public TextFormatBuilder setFillColor(TextFormat.Color color) { this.fillColor = color; return this; }
    public TextFormatBuilder setFillOpacity(int opacity) { this.fillOpacity = opacity; return this; }
    public TextFormatBuilder setBackgroundColor(TextFormat.Color color) { this.backgroundColor = color; return this; }
    public TextFormatBuilder setBackgroundOpacity(int opacity) { this.backgroundOpacity = opacity; return this; }
    public TextFormatBuilder setFontEdge(TextFormat.FontEdge edge) { this.fontEdge = edge; return this; }
    public TextFormatBuilder setEdgeColor(TextFormat.Color color) { this.edgeColor = color; return this; }
    public TextFormatBuilder setSize(TextFormat.Size size) { this.size = size; return this; }

    public TextFormat toTextFormat() {
        return new TextFormat(font, fontColor, fontOpacity, fillColor, fillOpacity,
                backgroundColor, backgroundOpacity, fontEdge, edgeColor, size);
    }
}
