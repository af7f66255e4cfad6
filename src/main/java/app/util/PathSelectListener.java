package app.util;

/**
 * Answer of FolderPickerDialog: the path shown in its header when OK was pressed (a String).
 */
public interface PathSelectListener {
    /**
     * path is typed Object, so receivers cast it to String before use.
     */
    void onPathSelected(Object path);
}
