/*
 * Provides a transition that never animates: transition returns false to report that the view was
 * not updated and leaves the adapter untouched. A single static instance serves every type
 * parameter through unchecked casts, since it holds no state tied to R. The nested factory returns
 * that same instance.
 */
package image.transition;

import load.DataSource;

public class NoTransition<R> implements Transition<R> {
    static final NoTransition<?> noTransition = new NoTransition<>();
    private static final TransitionFactory noTransitionFactory = new NoTransitionFactory();

    @SuppressWarnings("unchecked")
    public static <R> Transition<R> getNoTransition() {
        return (Transition<R>) noTransition;
    }

    @SuppressWarnings("unchecked")
    public static <R> TransitionFactory<R> getNoTransitionFactory() {
        return (TransitionFactory<R>) noTransitionFactory;
    }

    @Override
    public boolean transition(R current, ViewAdapter adapter) {
        return false;
    }

    public static class NoTransitionFactory<R> implements TransitionFactory<R> {

        @SuppressWarnings("unchecked")
        @Override
        public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
            return (Transition<R>) NoTransition.noTransition;
        }
    }
}
