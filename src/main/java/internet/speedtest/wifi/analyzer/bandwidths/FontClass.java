/*
 * Both public methods load one typeface from the assets and apply it with a style to every view in
 * the array; they differ only in the style they pass.
 */
package internet.speedtest.wifi.analyzer.bandwidths;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Sets the app's fonts, which lie in assets/fonts/ under the name of their Font constant.
 */
public class FontClass {

    public enum Font {
        PRO
    }

    public static void setTypeface(Context context, TextView[] views, Font font) {
        setTypeface(context, views, font, Typeface.NORMAL);
    }

    public static void setBoldTypeface(Context context, TextView[] views, Font font) {
        setTypeface(context, views, font, Typeface.BOLD);
    }

    private static void setTypeface(Context context, TextView[] views, Font font, int style) {
        // A new Typeface is built on each call; Font.PRO resolves to fonts/PRO.ttf.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + font.name() + ".ttf");
        for (TextView view : views) {
            view.setTypeface(typeface, style);
        }
    }
}
