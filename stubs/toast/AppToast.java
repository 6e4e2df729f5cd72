package toast;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for a toast library that cannot be identified: show() puts up a short Toast with the text
 * set on the background colour set. The second argument of init and the style are not used (the app
 * passes null and the default style).
 */
public final class AppToast {
    private static Context context;
    private static int backgroundColor = Color.BLACK;
    private static String text;

    public static void init(Context context, Object options) {
        AppToast.context = context;
    }

    public static void setColor(ToastColor slot, int color) {
        backgroundColor = color;
    }

    public static void setText(String text) {
        AppToast.text = text;
    }

    public static void setStyle(AdConstants style) {
    }

    public static void show() {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(backgroundColor);
        view.setPadding(24, 16, 24, 16);
        toast.setView(view);
        toast.show();
    }
}
