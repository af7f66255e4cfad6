/*
 * Picks an image transition by load source. Results served from the memory cache get the shared
 * no-op transition. Every other source gets one lazily created cross-fade transition, built with
 * the configured duration and cross-fade flag and shared across builds.
 */
package image.transition;

import android.graphics.drawable.Drawable;

import load.DataSource;

public class CrossFadeFactory implements TransitionFactory {
    private final int duration;
    private final boolean crossFade;

    private CrossFadeTransition cachedTransition;

    protected CrossFadeFactory(int i, boolean b) {
        duration = i;
        crossFade = b;
    }

    /**
     * Created on the first build from a source other than the memory cache and reused afterwards.
     */
    private Transition<Drawable> getCrossFadeTransition() {
        if (cachedTransition == null) {
            cachedTransition = new CrossFadeTransition(duration, crossFade);
        }
        return cachedTransition;
    }

    @Override
    public Transition build(DataSource dataSource, boolean isFirstResource) {
        // isFirstResource is ignored; only the data source decides the transition.
        if (dataSource == DataSource.MEMORY_CACHE) {
            return NoTransition.getNoTransition();
        }
        return getCrossFadeTransition();
    }

    public static class Builder {
        private final int duration;
        private boolean crossFade;

        public Builder(int duration) {
            this.duration = duration;
        }

        public CrossFadeFactory build() {
            return new CrossFadeFactory(duration, crossFade);
        }
    }
}
