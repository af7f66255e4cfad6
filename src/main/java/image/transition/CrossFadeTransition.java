package image.transition;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * An animation that fades from a given {@link Drawable} to an {@link Drawable} of the data provided to
 * {@link Transition#transition(Object, Transition.ViewAdapter)} using a {@link
 * TransitionDrawable} internally.
 */
public class CrossFadeTransition implements Transition<Drawable> {
    private final int duration;
    private final boolean crossFadeEnabled;

    public CrossFadeTransition(int duration, boolean crossFadeEnabled) {
        this.duration = duration;
        this.crossFadeEnabled = crossFadeEnabled;
    }

    @Override
    public boolean transition(Drawable current, ViewAdapter adapter) {
        Drawable previous = adapter.getCurrentDrawable();

        // We might get a null result.
        if (previous == null) {
            previous = new ColorDrawable(Color.TRANSPARENT);
        }

        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{previous, current});
        // When disabled, the new layer fades in over the old one, which stays fully drawn.
        transitionDrawable.setCrossFadeEnabled(crossFadeEnabled);

        // Duration is in milliseconds. The drawable is started before it is handed to the view.
        transitionDrawable.startTransition(duration);
        adapter.setDrawable(transitionDrawable);
        return true;
    }
}
