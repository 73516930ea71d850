/*
 * Maps a content rating to its drawable resource and builds a small rating badge sized to a
 * TextView's text. getRatingBitmap loads the drawable, trims its transparent margins, scales it to
 * the text height, fades its alpha, and caches the result by text size and rating.
 */
package com.braranex.android.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.braranex.android.resources.AppResourceIds;
import com.braranex.android.util.ContentRating;

import java.util.HashMap;

public class RatingIcons {
	public static int getRatingDrawableId(ContentRating contentRating) {
		// Zero means no icon; it is returned for a null rating or one not listed below, and
		// getRatingDrawable turns it into null.
		int drawableId = 0;
		if (contentRating != null) {
			switch(contentRating) {
				case ADULT:
					drawableId = AppResourceIds.rating_adult;
					break;
				case G:
					drawableId = AppResourceIds.rating_g;
					break;
				case NC17:
					drawableId = AppResourceIds.rating_nc17;
					break;
				case PG:
					drawableId = AppResourceIds.rating_pg;
					break;
				case PG13:
					drawableId = AppResourceIds.rating_pg13;
					break;
				case R:
					drawableId = AppResourceIds.rating_r;
					break;
				case TV14:
					drawableId = AppResourceIds.rating_tv14;
					break;
				case TVMA:
					drawableId = AppResourceIds.rating_tvma;
					break;
				case TVG:
					drawableId = AppResourceIds.rating_tvg;
					break;
				case TVPG:
					drawableId = AppResourceIds.rating_tvpg;
					break;
				case TVY:
					drawableId = AppResourceIds.rating_tvy;
					break;
				case TVY7:
					drawableId = AppResourceIds.rating_tvy7;
					break;				
				// NR and NOTRATED share the same icon.
				case NR:
					drawableId = AppResourceIds.rating_nr;
					break;
				case NOTRATED:
					drawableId = AppResourceIds.rating_nr;
					break;
				default:
					break;
			}
		}
		return drawableId;
	}
	
	public static BitmapDrawable getRatingDrawable(Context context, ContentRating contentRating) {
		int ratingResId = getRatingDrawableId(contentRating);
		if (ratingResId == 0) { return null; }
		// The rating resources must be bitmap images, or this cast fails.
		return (BitmapDrawable) context.getResources().getDrawable(ratingResId);
	}

	/**
	 * Keyed by makeCacheKey and never evicted, so each rating and text size pair is built only
	 * once.
	 */
	private static HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
	public static Bitmap getRatingBitmap(Context context, ContentRating contentRating, TextView textView) {
		// A null contentRating has no icon, so it returns before makeCacheKey needs its ordinal.
		if (contentRating == null) { return null; }
		Bitmap bitmap = bitmapCache.get(makeCacheKey(contentRating, (int)textView.getTextSize()));
		if (bitmap == null) {
			BitmapDrawable bitmapDrawable = getRatingDrawable(context, contentRating);
			if (bitmapDrawable == null) {
				bitmap = null;
			} else {
				Bitmap original = bitmapDrawable.getBitmap();
				Bitmap crop = cropToContent(original);
				// The height is 80% of the text size, and the width keeps the cropped aspect
				// ratio; for example, a 40px text and a 100x50 crop give 32px high and 100*32/50 =
				// 64px wide.
				int bitmapHeight = (int)(textView.getTextSize()*0.8);
				int bitmapWidth = crop.getWidth()*bitmapHeight/crop.getHeight();
				// Passing false turns off filtering, so pixels are sampled without smoothing.
				bitmap = Bitmap.createScaledBitmap(crop, bitmapWidth, bitmapHeight, false);
				// Scales each pixel's existing alpha to 60%, so a fully opaque pixel at 255
				// becomes 153.
				applyAlpha(bitmap, 0.6f);
				bitmapCache.put(makeCacheKey(contentRating, (int)textView.getTextSize()), bitmap);
			}
		}
		return bitmap;
	}

	private static int makeCacheKey(ContentRating contentRating, int textSize) {
		// Puts the text size above the low 8 bits and the ordinal in them; for example, size 40
		// with ordinal 3 gives 40*256+3 = 10243. Keys stay distinct only while ordinals fit in 8
		// bits.
		return textSize<<8 | contentRating.ordinal();
	}

	private static void applyAlpha(Bitmap bitmap, float finalAlpha) {
		int pixels[] = new int[bitmap.getWidth()*bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		for(int i=0; i<pixels.length; i++) {
			int currentA = (pixels[i] >> 24) & 0xFF;
			// With currentA in 0..255, a factor between 0 and 1 never reaches the clamps below;
			// they only matter for other factors.
			int newA = (int) (finalAlpha * currentA);
			if (newA>255) newA=255;
			if (newA<0) newA=0;
			// Keeps the RGB bits and replaces only the alpha byte.
			pixels[i] = (newA << 24) | (pixels[i] & 0x00FFFFFF);
		}
		bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
	}
	
	private static Bitmap cropToContent(Bitmap input) {
		// Each edge is found by scanning only the middle row or column for the first pixel that is
		// not fully zero.
		int leftmost = findLeftEdge(input);
		int rightmost = findRightEdge(input);
		int topmost = findTopEdge(input);
		int bottommost = findBottomEdge(input);
		// The subtraction makes the crop span columns leftmost through rightmost-1; for example,
		// edges 2 and 97 give a width of 95.
		int width=rightmost-leftmost;
		int height=bottommost-topmost;
		return Bitmap.createBitmap(input, leftmost, topmost, width, height);		
	}
	
	private static int findLeftEdge(Bitmap bmap) {
		int y = bmap.getHeight()/2;
		for(int x=0; x<bmap.getWidth(); x++) {
			int pixel = bmap.getPixel(x, y);
			if (pixel != 0) { return x; }
		}
		// Thrown when the whole middle row is zero, for example in a fully transparent image.
		throw new IllegalStateException("No border found");		
	}
	private static int findRightEdge(Bitmap bmap) {
		int y = bmap.getHeight()/2;
		for(int x=bmap.getWidth()-1; x>=0; x--) {
			if (bmap.getPixel(x, y) != 0) { return x; }
		}
		throw new IllegalStateException("No border found");		
	}
	private static int findTopEdge(Bitmap bmap) {
		int x = bmap.getWidth()/2;
		for(int y=0; y<bmap.getHeight(); y++) {
			if (bmap.getPixel(x, y) != 0) { return y; }
		}
		throw new IllegalStateException("No border found");		
	}
	private static int findBottomEdge(Bitmap bmap) {
		int x = bmap.getWidth()/2;
		for(int y=bmap.getHeight()-1; y>=0; y--) {
			if (bmap.getPixel(x, y) != 0) { return y; }
		}
		throw new IllegalStateException("No border found");		
	}
}
