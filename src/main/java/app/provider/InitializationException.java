/*
 * Unchecked exception built from either a message or a wrapped cause.
 */
package app.provider;

public final class InitializationException extends RuntimeException {

  public InitializationException(String message) {
    super(message);
  }

  public InitializationException(Throwable cause) {
    super(cause);
  }
}
