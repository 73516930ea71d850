/*
 * Loads typefaces from the app's bundled font assets and keeps them in static fields, so repeated
 * lookups reuse one Typeface per font. Callers either ask for a specific Font, or set a
 * process-wide current font and fetch it later through getCurrentTypeface. The book face also has
 * its own separately cached field.
 */
package com.braranex.android.ui.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontManager {
    public static enum Font {
	TwcRoundWebBook("fonts/twc-round-book-webfont.ttf"),
	TwcRoundWebBold("fonts/twc-round-bold-webfont.ttf"),
	TwcRoundWebLight("fonts/twc-round-light-webfont.ttf"),
	TwcRoundWebMedium("fonts/twc-round-medium-webfont.ttf"),
	TwcRoundWebSemiBold("fonts/twc-round-semibold-webfont.ttf");
	
	private String filename;
	private Font(String filename) {this.filename=filename;}
	/**
	 * Returns the asset path, which getTypeface passes to createFromAsset.
	 */
	public String toString() {return filename;}
    };
    
    /**
     * Gains one entry per distinct Font requested and is never cleared.
     */
    private static Map<Font, Typeface> typefaceCache = new HashMap<Font,Typeface>();
    /**
     * Stays the light face until setCurrentFont changes it.
     */
    private static Font currentFont = Font.TwcRoundWebLight;
    private static Typeface bookTypeface;
    
    public static Typeface getTypeface(Context context, Font f) {
  	Typeface myTypeface = typefaceCache.get(f);
  	if (myTypeface == null) {
  	  myTypeface = Typeface.createFromAsset(context.getAssets(), f.toString());
  	  typefaceCache.put(f, myTypeface);
  	}
  	return myTypeface;
    }
    
    public static void setCurrentFont(Font f) {
    	currentFont=f;
    }
    
    public static Typeface getCurrentTypeface(Context context) {
    	return getTypeface(context, currentFont);
    }

    /**
     * Uses its own field instead of typefaceCache, so it can return a different Typeface instance
     * than getTypeface(context, Font.TwcRoundWebBook).
     */
    public static Typeface getBookTypeface(Context context) {
      if (bookTypeface == null) {
    	bookTypeface = Typeface.createFromAsset(context.getAssets(), Font.TwcRoundWebBook.toString());
      }
      return bookTypeface;
    }
}
