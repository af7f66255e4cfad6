package app.provider;

import android.content.Context;

import java.util.List;

/**
 * Creates a component for the given context.
 */
public interface Initializer {
  /**
   * Builds the component this initializer provides for the given context.
   */
  Object create(Context context);

  /**
   * Returns the dependencies of this initializer.
   */
  List dependencies();
}
