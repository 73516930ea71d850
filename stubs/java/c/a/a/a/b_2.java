/*
 * Stand-in for the font library's context wrapper (obfuscated name as the app calls it):
 * b_2.a(Context) wraps a context so that the framework text views its layouts inflate get the
 * default font set up through a_2.
 */
package c.a.a.a;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class b_2 extends ContextWrapper {

    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    private LayoutInflater inflater;

    private b_2(Context base) {
        super(base);
    }

    public static Context a(Context base) {
        return new b_2(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (inflater == null) {
                inflater = ((LayoutInflater) super.getSystemService(name)).cloneInContext(this);
                inflater.setFactory2(new FontFactory(inflater));
            }
            return inflater;
        }
        return super.getSystemService(name);
    }

    private static Typeface typeface(Context context, String path) {
        Typeface typeface = typefaces.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            typefaces.put(path, typeface);
        }
        return typeface;
    }

    /** Creates framework widgets by their short name and gives text views the default font. */
    private static class FontFactory implements LayoutInflater.Factory2 {
        private final LayoutInflater inflater;

        FontFactory(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            String path = a_2.defaultFontPath();
            if (path == null || name.indexOf('.') >= 0) {
                return null;
            }
            try {
                View view = inflater.createView(context, name, "android.widget.", attrs);
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    Typeface current = textView.getTypeface();
                    textView.setTypeface(typeface(context, path), current == null ? Typeface.NORMAL : current.getStyle());
                }
                return view;
            } catch (Throwable notAWidget) {
                return null;
            }
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }
    }
}
