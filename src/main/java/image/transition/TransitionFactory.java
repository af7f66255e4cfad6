/*
 * Chooses a Transition from the resource's data source and whether it is the first resource.
 */
package image.transition;

import load.DataSource;

public interface TransitionFactory<R> {
    Transition<R> build(DataSource dataSource, boolean isFirstResource);
}
