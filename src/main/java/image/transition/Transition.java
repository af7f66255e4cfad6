package image.transition;

import android.graphics.drawable.Drawable;

/**
 * A class that provides a transition animation for a given {@link Drawable}
 * saved as the current image for a view.
 *
 * @param <R> The type of the resource that will be used in this transition.
 */
public interface Transition<R> {
    /**
     * A view that can display a {@link Drawable} representing a loaded resource.
     */
    interface ViewAdapter {
        /**
         * Returns the current Drawable for this view, possibly {@code null}.
         */
        Drawable getCurrentDrawable();

        /**
         * Sets the current Drawable for this view.
         *
         * @param drawable The Drawable to set.
         */
        void setDrawable(Drawable drawable);
    }

    /**
     * Transitions to the given data.
     *
     * @param current The Drawable to display or model that can be used to load the Drawable.
     * @param adapter A view that can load {@link Drawable}s into itself and from which a
     *                current drawable can be obtained.
     * @return True if the current view was updated in the transition, and false otherwise.
     */
    boolean transition(R current, ViewAdapter adapter);
}
