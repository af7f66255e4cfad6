/*
 * Declares an empty class with no fields or methods.
 */
package belderio.widget;

public class SslState {
}
