// Stand-in for the design library's Snackbar under the names this app was compiled against:
// k() shows the text at the bottom of the given layout for a short time, f() is its view.
package android.support.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Snackbar {
    /**
     * The stub uses this as a delay in milliseconds. In the design library the constant is -1, a
     * code mapped to a short time.
     */
    public static final int LENGTH_SHORT = 1500;

    private final ViewGroup parent;
    private final TextView view;
    private final int duration;

    private Snackbar(View parent, CharSequence text, int duration) {
        this.parent = (ViewGroup) parent;
        this.duration = duration;
        view = new TextView(parent.getContext());
        view.setPadding(32, 32, 32, 32);
        view.setTextColor(Color.WHITE);
        view.setText(text);
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    public Snackbar setText(CharSequence text) {
        view.setText(text);
        return this;
    }

    public void k() {
        parent.removeView(view);
        parent.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        view.removeCallbacks(hide);
        view.postDelayed(hide, duration);
    }

    public View f() {
        return view;
    }

    private final Runnable hide = new Runnable() {
        public void run() {
            parent.removeView(view);
        }
    };
}
