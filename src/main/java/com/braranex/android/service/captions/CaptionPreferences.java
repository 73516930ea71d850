/*
 * Holds one user's closed-caption style: whether captions are on, the text, background and edge
 * colors with their opacities, text size, edge style, font and window look. On API 19 and later
 * the values are read from the system CaptioningManager and mapped onto the nearest enum constant;
 * earlier versions load them from the app's Preferences. Setters change only the in-memory fields
 * until saveToPreferences writes them. When useSystemDefaults is true the plain getters return
 * fixed defaults, while the getRaw variants always return the stored field.
 */
package com.braranex.android.service.captions;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.WindowManager;
import android.view.accessibility.CaptioningManager;

import com.braranex.android.service.Preferences;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.auth.BhtvLoginService;

public class CaptionPreferences
{
	public static final ServiceSingleton<CaptionPreferences> instance = new ServiceSingleton<>(CaptionPreferences.class, ServiceSingleton.logoutPreloginEvents);

	/**
	 * Each code is a 24-bit RGB value with no alpha byte; opacity is kept apart in Opacity.
	 */
	public enum CaptionColor
	{
		White(0xffffff),
		Black(0),
		Red(0xff0000),
		Green(0x00ff00),
		Blue(0x0000ff),
		Yellow(0xffff00),
		Magenta(0xff00ff),
		Cyan(0x00ffff);

		private final int colorCode;

		CaptionColor(int colorCode)
		{
			this.colorCode = colorCode;
		}

		public int getColorCode()
		{
			return colorCode;
		}
	}

	/**
	 * opacity255 is an alpha value from 0 to 255, and the display name is what fromDisplayName
	 * matches against.
	 */
	public enum Opacity
	{
		Opaque(255),
		SemiTransparent(127, "Semi Transparent"),
		Transparent(0);

		private final int opacity255;
		private final String displayName;

		Opacity(int opacity255)
		{
			this.opacity255 = opacity255;
			this.displayName = name();
		}

		Opacity(int opacity255, String displayName)
		{
			this.opacity255 = opacity255;
			this.displayName = displayName;
		}

		public int getOpacity255()
		{
			return opacity255;
		}

		public String getDisplayName()
		{
			return displayName;
		}

		public int getPercent()
		{
			// Integer division truncates: SemiTransparent gives 127 * 100 / 255 = 49, not 50;
			// Opaque gives 100 and Transparent 0.
			return opacity255 * 100 / 255;
		}

		/**
		 * The match is exact and case-sensitive against display names, so "SemiTransparent" fails
		 * where "Semi Transparent" succeeds; no match, null included, throws.
		 */
		public static Opacity fromDisplayName(String displayName)
		{
			for (Opacity opacity: values())
				if (opacity.displayName.equals(displayName))
					return opacity;
			throw new IllegalArgumentException("invalid display name - " + displayName);
		}
	}

	/**
	 * Each size starts from a fixed sp value and is shrunk to fit the current screen.
	 */
	public enum TextSize
	{
		Small,
		Medium,
		Large;

		public int getSizeSp(Context context)
		{
			switch (this)
			{
				case Small:
					return getSizeSp(context, 12, Small);
				case Large:
					return getSizeSp(context, 40, Large);
				case Medium:
				// Medium and the default branch share 25 sp as their starting size.
				default:
					return getSizeSp(context, 25, Medium);
			}
		}

		// calculate number of characters that fit and determine font size to fit at least one line of text
		// on screen.  use the smallest size.
		private int getSizeSp(Context context, int startingFontSize, TextSize sizeType)
		{
			// Both dimensions are in pixels, so the starting size is scaled by density before
			// being compared with them.
			int width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			int height = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
			float density = context.getResources().getDisplayMetrics().density;
			int smallerDimension = width <= height ? width : height;
			// The long side split over the column count gives a per-character cap, and the short
			// side split over 17 rows gives a per-line cap.
			int largerDimension = (width > height ? width : height) / minColumns();
			int smallerSize = smallerDimension / minRows();
			int size = (int)(startingFontSize * density);
			size = size > largerDimension ? largerDimension : size;
			size = size > smallerSize ? smallerSize : size;
			// Example: 1920 x 1080 pixels, density 2, Medium: the caps are 1920/46 = 41 and
			// 1080/17 = 63, so the start 25 * 2 = 50 becomes 41, then 41 / 2.0 = 20.5 times 1.3
			// returns 26.
			return (int)((size / density) * 1.3f);
		}

		private int minColumns()
		{
			int columns = 46;
			// Only Large narrows to 36 columns; Small and Medium keep 46.
			switch (this)
			{
				case Large:
					columns = 36;
			}
			return columns;
		}

		private int minRows()
		{
			return 17;
		}
	}

	public enum EdgeStyle
	{
		None,
		DropShadow("Drop Shadow"),
		Raised,
		Depressed,
		Uniform;

		/**
		 * Not final, but assigned only in the constructors.
		 */
		private String displayName;

		EdgeStyle()
		{
			this.displayName = name();
		}

		EdgeStyle(String displayName)
		{
			this.displayName = displayName;
		}

		public String getDisplayName()
		{
			return displayName;
		}

		/**
		 * Same exact-match lookup as Opacity.fromDisplayName; an unknown name throws.
		 */
		public static EdgeStyle fromDisplayName(String displayName)
		{
			for (EdgeStyle edgeStyle: values())
				if (edgeStyle.displayName.equals(displayName))
					return edgeStyle;
			throw new IllegalArgumentException("invalid display name - " + displayName);
		}
	}

	public enum FontFamily
	{
		Normal("normal"),
		Serif("serif"),
		Monospace("monospace");

		private final String osFontName;

		FontFamily(String osFontName)
		{
			this.osFontName = osFontName;
		}

		public String getOsFontName()
		{
			return osFontName;
		}

		public Typeface getTypeface()
		{
			// Looked up by family name with the normal style.
			return Typeface.create(getOsFontName(), Typeface.NORMAL);
		}
	}

	private boolean enabled;
	private boolean useSystemDefaults;
	private CaptionColor textColor;
	private Opacity textOpacityField;
	private CaptionColor backgroundColor;
	private Opacity backgroundOpacity;
	private TextSize textSize;
	private EdgeStyle edgeStyle;
	private CaptionColor edgeColor;
	private FontFamily font;
	private CaptionColor windowColor;
	private Opacity windowOpacity;

	/**
	 * The same for every user; neither loaded nor saved.
	 */
	public final float shadowRadius = 8;
	public final float shadowDistance = 3;

	private final String enabledKey;
	private final String useDefaultsKey;
	private final String textColorKey;
	private final String textOpacityKey;
	private final String backgroundColorKey;
	private final String backgroundOpacityKey;
	private final String textSizeKey;
	private final String edgeStyleKey;
	private final String edgeColorKey;
	private final String fontKey;
	private final String windowColorKey;
	private final String windowOpacityKey;

	public CaptionPreferences()
	{
		// The username is read once, so this instance stays bound to the user logged in at
		// construction; the first eight keys carry it so those settings are kept apart per user.
		String username = BhtvLoginService.SINGLETON.get().getUsername();
		enabledKey			= username + "_cc_on_key";
		useDefaultsKey		= username + "_cc_use_defaults_key";
		textColorKey 		= username + "_cc_text_color";
		textOpacityKey 		= username + "_cc_text_opacity";
		backgroundColorKey	= username + "_cc_bg_color";
		backgroundOpacityKey= username + "_cc_bg_opacity";
		textSizeKey 		= username + "_cc_text_size";
		edgeStyleKey 		= username + "_cc_text_edge_style";
		edgeColorKey 		= "_cc_text_edge_color";
		fontKey 			= edgeColorKey + "_cc_font";
		windowColorKey 		= edgeColorKey + "_cc_window_color";
		windowOpacityKey 	= edgeColorKey + "_cc_window_opacity";

		// Runs in the constructor so every field is set before any getter is called, on either API
		// path.
		loadSettings();
	}

	/**
	 * Below API 19 this does nothing, so unsaved setter changes survive; it returns this for
	 * chaining.
	 */
	public CaptionPreferences refresh()
	{
		// load directly from os
		if (Build.VERSION.SDK_INT >= 19)
			loadFromSystem();
		return this;
	}

	private void loadSettings()
	{
		// CaptioningManager exists from API 19 onward, which is why this check guards the system
		// path.
		if (Build.VERSION.SDK_INT >= 19)
		{
			loadFromSystem();
		}
		else
			loadFromPreferences();
	}

	// load from app preferences
	private void loadFromPreferences()
	{
		Preferences preferences = Preferences.holder.get();

		// Missing keys give captions off, system defaults on, medium opaque white text on opaque
		// black, no edge with black edge color, normal font and a transparent black window.
		enabled				= preferences.getBooleanOrDefault(enabledKey,				false);
		useSystemDefaults	= preferences.getBooleanOrDefault(useDefaultsKey,			true);
		// valueOf throws IllegalArgumentException if a stored string is not a constant name of
		// that enum.
		textColor			= CaptionColor.valueOf(preferences.getStringOrDefault(textColorKey,			CaptionColor.White.name()));
		textOpacityField	= Opacity.valueOf(preferences.getStringOrDefault(textOpacityKey,		Opacity.Opaque.name()));
		backgroundColor 	= CaptionColor.valueOf(preferences.getStringOrDefault(backgroundColorKey,	CaptionColor.Black.name()));
		backgroundOpacity 	= Opacity.valueOf(preferences.getStringOrDefault(backgroundOpacityKey,	Opacity.Opaque.name()));
		textSize			= TextSize.valueOf(preferences.getStringOrDefault(textSizeKey,			TextSize.Medium.name()));
		edgeStyle			= EdgeStyle.valueOf(preferences.getStringOrDefault(edgeStyleKey,		EdgeStyle.None.name()));
		edgeColor			= CaptionColor.valueOf(preferences.getStringOrDefault(edgeColorKey,			CaptionColor.Black.name()));
		font				= FontFamily.valueOf(preferences.getStringOrDefault(fontKey,			FontFamily.Normal.name()));
		windowColor			= CaptionColor.valueOf(preferences.getStringOrDefault(windowColorKey,		CaptionColor.Black.name()));
		windowOpacity		= Opacity.valueOf(preferences.getStringOrDefault(windowOpacityKey,		Opacity.Transparent.name()));
	}

	@TargetApi(19)
	// load os settings
	private void loadFromSystem()
	{
		CaptioningManager captioningManager =
				(CaptioningManager)ServiceManager.getAppContext().getSystemService(Context.CAPTIONING_SERVICE);
		CaptioningManager.CaptionStyle captionStyle = captioningManager.getUserStyle();

		enabled				= captioningManager.isEnabled();
		// Cleared so the getters return these system-derived values instead of the fixed defaults.
		useSystemDefaults	= false;
		textColor			= toCaptionColor(captionStyle.foregroundColor);
		// Text opacity is fixed here; the foreground color's alpha is not read.
		textOpacityField	= Opacity.Opaque;
		backgroundColor		= toCaptionColor(captionStyle.backgroundColor);
		// The background color's alpha byte becomes the opacity, its RGB bytes the color.
		backgroundOpacity	= toOpacity(captionStyle.backgroundColor);
		textSize			= toTextSize(captioningManager.getFontScale());
		edgeStyle			= toEdgeStyle(captionStyle.edgeType);
		edgeColor			= toCaptionColor(captionStyle.edgeColor);
		if (captionStyle.getTypeface() != null)
			font = toFontFamily(captionStyle.getTypeface());
		else
			font			= FontFamily.Normal;
		// Window color and opacity are not read from the system and always take these values.
		windowColor			= CaptionColor.Black;
		windowOpacity		= Opacity.Transparent;
	}

	// pick the closest caption color for the given color code
	private CaptionColor toCaptionColor(int colorCode)
	{
		CaptionColor color = CaptionColor.White;

		float red = Color.red(colorCode);
		float green = Color.green(colorCode);
		float blue = Color.blue(colorCode);
		// The color is chosen from each channel's share of this sum, and alpha is ignored.
		// Example: 0xFFFF8000 has red 255, green 128, blue 0, sum 383, so red's share is 66.6
		// percent and the result is Red.
		float composition = red + green + blue;
		// Pure black is handled first, which also avoids dividing by a zero sum.
		if (composition == 0)
			color = CaptionColor.Black;
		else
		{
			float redPercent = red / composition * 100;
			float greenPercent = green / composition * 100;
			float bluePercent = blue / composition * 100;
			// Red wins at exactly 66 percent, while green and blue need more than 66.
			if (redPercent >= 66)
				color = CaptionColor.Red;
			else if (greenPercent > 66)
				color = CaptionColor.Green;
			else if (bluePercent > 66)
				color = CaptionColor.Blue;
			else if (redPercent > 34 && greenPercent < 34 && bluePercent < 34)
				color = CaptionColor.Red;
			else if (greenPercent > 34 && redPercent < 34 && bluePercent < 34)
				color = CaptionColor.Green;
			else if (bluePercent > 34 && greenPercent < 34 && redPercent < 34)
				color = CaptionColor.Blue;
			else if (redPercent > 34 && greenPercent > 34)
				color = CaptionColor.Yellow;
			else if (redPercent > 34 && bluePercent > 34)
					color = CaptionColor.Magenta;
			else if (greenPercent > 34 && bluePercent > 34)
					color = CaptionColor.Cyan;
			else if (composition > 256 + 128)
					color = CaptionColor.White;
			else
					color = CaptionColor.Black;
		}

		return color;
	}

	private Opacity toOpacity(int colorCode)
	{
		Opacity opacity = Opacity.Opaque;

		// Any alpha from 1 to 254 maps to SemiTransparent; only 0 and 255 map to the other two.
		int alpha = Color.alpha(colorCode);
		if (alpha == 0)
			opacity = Opacity.Transparent;
		else if (alpha < 255)
			opacity = Opacity.SemiTransparent;

		return opacity;
	}

	private TextSize toTextSize(float captionFontScale)
	{
		TextSize textSize = TextSize.Medium;

		// A scale of exactly 1 stays Medium; any scale above, such as 1.5, is Large, and any below
		// is Small.
		if (captionFontScale > 1)
			textSize = TextSize.Large;
		else if (captionFontScale < 1)
			textSize = TextSize.Small;

		return textSize;
	}

	private EdgeStyle toEdgeStyle(int captionEdgeType)
	{
		EdgeStyle edgeStyle = EdgeStyle.None;
		// Any other edge type falls back to None, so Raised and Depressed never come from this
		// mapping.
		if (captionEdgeType == CaptioningManager.CaptionStyle.EDGE_TYPE_NONE)
			edgeStyle = EdgeStyle.None;
		else if (captionEdgeType == CaptioningManager.CaptionStyle.EDGE_TYPE_DROP_SHADOW)
			edgeStyle = EdgeStyle.DropShadow;
		else if (captionEdgeType == CaptioningManager.CaptionStyle.EDGE_TYPE_OUTLINE)
			edgeStyle = EdgeStyle.Uniform;

		return edgeStyle;
	}

	private FontFamily toFontFamily(Typeface typeface)
	{
		FontFamily fontFamily = FontFamily.Normal;
		Typeface condensed = Typeface.create("sans-serif-condensed", Typeface.NORMAL);

		// Default bold, sans-serif and condensed faces all count as Normal, and a face matched by
		// none of the tests also stays Normal.
		if (typeface.equals(Typeface.DEFAULT) || typeface.equals(Typeface.DEFAULT_BOLD))
			fontFamily = FontFamily.Normal;
		else if (typeface.equals(Typeface.MONOSPACE))
			fontFamily = FontFamily.Monospace;
		else if (typeface.equals(Typeface.SANS_SERIF) || typeface.equals(condensed))
			fontFamily = FontFamily.Normal;
		else if (typeface.equals(Typeface.SERIF))
			fontFamily = FontFamily.Serif;

		return fontFamily;
	}

	/**
	 * Writes the raw fields even when useSystemDefaults is true, so custom choices survive
	 * toggling it. Each enum is stored by name(), which loadFromPreferences reads back with
	 * valueOf, and a null field makes name() throw.
	 */
	public void saveToPreferences()
	{
		Preferences preferences = Preferences.holder.get();

		preferences.setBoolean(enabledKey,			enabled);
		preferences.setBoolean(useDefaultsKey,		useSystemDefaults);
		preferences.setString(textColorKey,			textColor.name());
		preferences.setString(textOpacityKey,		textOpacityField.name());
		preferences.setString(backgroundColorKey,	backgroundColor.name());
		preferences.setString(backgroundOpacityKey,	backgroundOpacity.name());
		preferences.setString(textSizeKey,			textSize.name());
		preferences.setString(edgeStyleKey,			edgeStyle.name());
		preferences.setString(edgeColorKey,			edgeColor.name());
		preferences.setString(fontKey,				font.name());
		preferences.setString(windowColorKey,		windowColor.name());
		preferences.setString(windowOpacityKey,		windowOpacity.name());
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isUseSystemDefaults()
	{
		return useSystemDefaults;
	}

	public void setUseSystemDefaults(boolean useSystemDefaults)
	{
		this.useSystemDefaults = useSystemDefaults;
	}

	public CaptionColor getTextColor()
	{
		// With system defaults on this returns White whatever is stored; getRawTextColor bypasses
		// the flag, and the other getter pairs below follow the same pattern.
		return useSystemDefaults ? CaptionColor.White : textColor;
	}

	public CaptionColor getRawTextColor()
	{
		return  textColor;
	}

	/**
	 * Accepts null, which later makes saveToPreferences throw when it calls name().
	 */
	public void setTextColor(CaptionColor textColor)
	{
		this.textColor = textColor;
	}

	public Opacity getTextOpacity()
	{
		return useSystemDefaults ? Opacity.Opaque : textOpacityField;
	}

	public Opacity getRawTextOpacity()
	{
		return textOpacityField;
	}

	public void setTextOpacity(Opacity textOpacity)
	{
		this.textOpacityField = textOpacity;
	}

	public CaptionColor getBackgroundColor()
	{
		return useSystemDefaults ? CaptionColor.Black : backgroundColor;
	}

	public CaptionColor getRawBackgroundColor()
	{
		return backgroundColor;
	}

	public void setBackgroundColor(CaptionColor backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public Opacity getBackgroundOpacity()
	{
		return useSystemDefaults ? Opacity.Opaque : backgroundOpacity;
	}

	public Opacity getRawBackgroundOpacity()
	{
		return backgroundOpacity;
	}

	public void setBackgroundOpacity(Opacity backgroundOpacity)
	{
		this.backgroundOpacity = backgroundOpacity;
	}

	public TextSize getTextSize()
	{
		// Under system defaults the size is always Medium, so the screen-fitted sp value comes
		// from the 25 sp start.
		return useSystemDefaults ? TextSize.Medium : textSize;
	}

	public TextSize getRawTextSize()
	{
		return textSize;
	}

	public void setTextSize(TextSize textSize)
	{
		this.textSize = textSize;
	}

	public EdgeStyle getEdgeStyle()
	{
		return useSystemDefaults ? EdgeStyle.None : edgeStyle;
	}

	public EdgeStyle getRawEdgeStyle()
	{
		return  edgeStyle;
	}

	public void setEdgeStyle(EdgeStyle edgeStyle)
	{
		this.edgeStyle = edgeStyle;
	}

	public CaptionColor getEdgeColor()
	{
		return useSystemDefaults ? CaptionColor.Black : edgeColor;
	}

	public CaptionColor getRawEdgeColor()
	{
		return edgeColor;
	}

	public void setEdgeColor(CaptionColor edgeColor)
	{
		this.edgeColor = edgeColor;
	}

	public FontFamily getFont()
	{
		// Normal under system defaults, whatever font was loaded or set.
		return useSystemDefaults ? FontFamily.Normal : font;
	}


	public FontFamily getRawFont()
	{
		return  font;
	}

	public void setFont(FontFamily font)
	{
		this.font = font;
	}
}
