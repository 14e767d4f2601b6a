/*
 * Stand-in for the Toasty library, which no registry serves: only the members this app calls.
 * Config keeps colours and a text size, apply() makes them current, normal() makes a Toast styled with them.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    static int textColor = 0xffffffff;
    static int textSize = 16;

    public static Toast normal(Context context, CharSequence message, int duration) {
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(textColor);
        view.setTextSize(textSize);
        view.setBackgroundColor(0xff353a3e);
        view.setPadding(24, 16, 24, 16);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }

    public static class Config {

        int errorColor, infoColor, successColor, warningColor, textColor = Toasty.textColor, textSize = Toasty.textSize;

        public static Config getInstance() {
            return new Config();
        }

        public Config setErrorColor(int color) {
            errorColor = color;
            return this;
        }

        public Config setInfoColor(int color) {
            infoColor = color;
            return this;
        }

        public Config setSuccessColor(int color) {
            successColor = color;
            return this;
        }

        public Config setWarningColor(int color) {
            warningColor = color;
            return this;
        }

        public Config setTextColor(int color) {
            textColor = color;
            return this;
        }

        public Config setTextSize(int size) {
            textSize = size;
            return this;
        }

        /**
         * Only text colour and size become current here; the four tint colours stay in the Config,
         * whereas the library's apply copies them for its error, info, success and warning toasts.
         */
        public void apply() {
            Toasty.textColor = textColor;
            Toasty.textSize = textSize;
        }
    }
}
