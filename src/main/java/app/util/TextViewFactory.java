/*
 * Builds the views of the code-made dialogs, one independent call at a time. Each factory takes a
 * context and layout params, sets the look, and returns the view for the caller to add to its own
 * layout. Most factories attach a click listener only when one is given, while createButton always
 * passes it on. ThemedButton and createIconDrawable use state lists, so a pressed view switches to
 * a second colour or drawable with no touch handling of its own.
 */
package app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the plain views of the code-made dialogs (FolderPickerDialog, InputDialog).
 */
public class TextViewFactory {

    /**
     * A text button whose background and text change colour while pressed.
     */
    public static class ThemedButton extends TextView {
        /**
         * Text is centred for button use. Being clickable lets the view enter the pressed state
         * before any listener is set, and the state lists below need that state.
         */
        public ThemedButton(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setClickable(true);
        }

        public void setBackgroundColors(int normal, int pressed) {
            StateListDrawable bg = new StateListDrawable();
            // A StateListDrawable uses the first state set that matches. The empty set matches
            // every state, so it must be added after the pressed one or the pressed colour would
            // never show.
            bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
            bg.addState(new int[]{}, new ColorDrawable(normal));
            setBackground(bg);
        }

        public void setTextColors(int normal, int pressed) {
            // The rows pair by index: {state_pressed} gives pressed and {} gives normal. The empty
            // row is a catch-all and must stay last, for the same reason as above.
            setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                    new int[]{pressed, normal}));
        }
    }

    /**
     * With a null listener the layout gets no click handler at all.
     */
    public static LinearLayout createLinearLayout(Context context, ViewGroup.LayoutParams lp, int orientation,
                                                  int bgColor, View.OnClickListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(lp);
        layout.setOrientation(orientation);
        layout.setBackgroundColor(bgColor);
        if (listener != null) {
            layout.setOnClickListener(listener);
        }
        return layout;
    }

    public static TextView createTextView(Context context, ViewGroup.LayoutParams lp, String text, int color,
                                          int sizeSp, View.OnClickListener listener) {
        TextView view = new TextView(context);
        view.setLayoutParams(lp);
        view.setText(text);
        view.setTextColor(color);
        // COMPLEX_UNIT_SP scales the size with the user's font-size setting as well as with screen
        // density.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    public static ImageView createImageView(Context context, ViewGroup.LayoutParams lp, Drawable image,
                                            View.OnClickListener listener) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(lp);
        // With a null image the view stays empty, so the caller can set a drawable later.
        if (image != null) {
            view.setImageDrawable(image);
        }
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    public static ThemedButton createButton(Context context, ViewGroup.LayoutParams lp, String text, int sizeSp,
                                            int textColor, int pressedTextColor, View.OnClickListener listener) {
        ThemedButton button = new ThemedButton(context);
        button.setLayoutParams(lp);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        button.setTextColors(textColor, pressedTextColor);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * The view is just its background colour, so the divider's thickness and length come entirely
     * from lp.
     */
    public static View createDivider(Context context, ViewGroup.LayoutParams lp, int color) {
        View view = new View(context);
        view.setLayoutParams(lp);
        view.setBackgroundColor(color);
        return view;
    }

    /** An icon that shows pressedRes while pressed and normalRes otherwise. */
    public static Drawable createIconDrawable(Context context, int normalRes, int pressedRes) {
        StateListDrawable icon = new StateListDrawable();
        // The drawables are loaded with a null theme on every call. The pressed state is added
        // before the catch-all empty state, so it can win.
        icon.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(pressedRes, null));
        icon.addState(new int[]{}, context.getResources().getDrawable(normalRes, null));
        return icon;
    }
}
