// Stand-in for the StyleableToast library (not served here): a Toast whose text view takes the
// style's text colour, background and padding.
package com.muddzdev.styleabletoast;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

public class StyleableToast {

    private final Toast toast;

    private StyleableToast(Toast toast) {
        this.toast = toast;
    }

    public static StyleableToast makeText(Context context, String text, int duration, int style) {
        Toast toast = Toast.makeText(context, text, duration);
        // The style applies as a plain TextView style; the library reads its own attributes.
        TextView textView = new TextView(context, null, 0, style);
        textView.setText(text);
        toast.setView(textView);
        return new StyleableToast(toast);
    }

    public void show() {
        toast.show();
    }
}
