package app.util;

/**
 * Answers of InputDialog: onConfirm gets the typed text on OK; onResult gets -1 on cancel and
 * 0 with the text on every dismiss.
 */
public interface InputCallback {
    /**
     * The text arrives as an Object, so receivers cast it themselves.
     */
    boolean onConfirm(Object text);

    void onResult(int resultType, String text);
}
