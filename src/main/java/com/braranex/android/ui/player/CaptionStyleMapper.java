/*
 * Translates the app's caption preference enums into the media library's TextFormat values.
 * toTextFormat combines them into the single format the player applies. Every converter falls back
 * to a default for constants it does not list: white, no edge, medium size, default font.
 * Switching on a null enum throws NullPointerException, so preferences must supply non-null
 * values.
 */
package com.braranex.android.ui.player;

import com.adobe.mediacore.TextFormat;
import com.adobe.mediacore.TextFormatBuilder;
import com.braranex.android.service.captions.CaptionPreferences;

public class CaptionStyleMapper {
    public static TextFormat.Color toTextColor(CaptionPreferences.CaptionColor color) {
        // Text, background and edge colors all go through this one mapping, so they share the
        // white fallback.
        switch (color) {
            case White: return TextFormat.Color.WHITE;
            case Black: return TextFormat.Color.BLACK;
            case Red: return TextFormat.Color.RED;
            case Green: return TextFormat.Color.GREEN;
            case Blue: return TextFormat.Color.BLUE;
            case Yellow: return TextFormat.Color.YELLOW;
            case Magenta: return TextFormat.Color.MAGENTA;
            case Cyan: return TextFormat.Color.CYAN;
            default: return TextFormat.Color.WHITE;
        }
    }

    public static TextFormat.FontEdge toTextEdge(CaptionPreferences.EdgeStyle style) {
        switch (style) {
            case None: return TextFormat.FontEdge.NONE;
            // DropShadow is mapped specifically to the right-side drop shadow.
            case DropShadow: return TextFormat.FontEdge.DROP_SHADOW_RIGHT;
            case Raised: return TextFormat.FontEdge.RAISED;
            case Depressed: return TextFormat.FontEdge.DEPRESSED;
            case Uniform: return TextFormat.FontEdge.UNIFORM;
            default: return TextFormat.FontEdge.NONE;
        }
    }

    public static TextFormat.Size toTextSize(CaptionPreferences.TextSize size) {
        switch (size) {
            case Small: return TextFormat.Size.SMALL;
            case Medium: return TextFormat.Size.MEDIUM;
            case Large: return TextFormat.Size.LARGE;
            default: return TextFormat.Size.MEDIUM;
        }
    }

    public static TextFormat.Font toTextFont(CaptionPreferences.FontFamily font) {
        switch (font) {
            case Normal: return TextFormat.Font.DEFAULT;
            case Serif: return TextFormat.Font.PROPORTIONAL_WITH_SERIFS;
            case Monospace: return TextFormat.Font.MONOSPACED_WITHOUT_SERIFS;
            default: return TextFormat.Font.DEFAULT;
        }
    }

    public static TextFormat toTextFormat(CaptionPreferences captionPrefs) {
        TextFormatBuilder out = new TextFormatBuilder();
        out.setFont(toTextFont(captionPrefs.getFont()));
        out.setFontColor(toTextColor(captionPrefs.getTextColor()));
        // Opacities are passed as the preference's percent value, for text here and for the
        // background below.
        out.setFontOpacity(captionPrefs.getTextOpacity().getPercent());
        // The fill is not driven by preferences: it is always the library default color with
        // opacity -1, while the background takes the user's color and opacity.
        out.setFillColor(TextFormat.Color.DEFAULT);
        out.setFillOpacity(-1);
        out.setBackgroundColor(toTextColor(captionPrefs.getBackgroundColor()));
        out.setBackgroundOpacity(captionPrefs.getBackgroundOpacity().getPercent());
        out.setFontEdge(toTextEdge(captionPrefs.getEdgeStyle()));
        out.setEdgeColor(toTextColor(captionPrefs.getEdgeColor()));
        out.setSize(toTextSize(captionPrefs.getTextSize()));
        return out.toTextFormat();
    }
}
