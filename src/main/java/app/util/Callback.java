package app.util;

/**
 * A plain call-back without arguments (FolderPickerDialog's dismiss, shared with ListContainer).
 */
public interface Callback {
    /**
     * ListContainer calls this when back reaches no page that handles it.
     */
    void invoke();
}
