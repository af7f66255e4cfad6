package app.webview;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.util.Callback;

/**
 * A stack of full-size pages: push covers the top page with a new one, pop takes a page off and
 * shows the one below. Back goes to the top page first; when it does not handle it, the
 * container's callback runs (FolderPickerDialog closes).
 */
public class ListContainer extends FrameLayout {

    /** A page of the stack. */
    public interface PageBackListener {
        /** True when the page handled back itself. */
        boolean handleBack();

        void onPageReleased();

        void onPageShown();

        void onPageCovered();
    }

    private final Callback backCallback;

    public ListContainer(Context context, Callback backCallback) {
        super(context);
        this.backCallback = backCallback;
    }

    public void push(View page) {
        View top = topPage();
        // top is read before addView, so it is the page being covered, not the new one.
        if (top instanceof PageBackListener) {
            ((PageBackListener) top).onPageCovered();
        }
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (top != null) {
            // Covered pages are hidden, not removed, so pop can show them again with their state
            // kept.
            top.setVisibility(View.GONE);
        }
        if (page instanceof PageBackListener) {
            ((PageBackListener) page).onPageShown();
        }
    }

    /** Takes page off the stack; the root page (the first one) stays. */
    public void pop(View page, boolean animate) {
        // The root page is never removed, and a page that is not a child is ignored.
        if (getChildCount() <= 1 || indexOfChild(page) < 0) {
            return;
        }
        boolean wasTop = page == topPage();
        removeView(page);
        if (page instanceof PageBackListener) {
            ((PageBackListener) page).onPageReleased();
        }
        View top = topPage();
        // Removing a page below the top leaves the visible page as it is. Only popping the top
        // shows the next one.
        if (wasTop && top != null) {
            top.setVisibility(View.VISIBLE);
            if (top instanceof PageBackListener) {
                ((PageBackListener) top).onPageShown();
            }
        }
    }

    private View topPage() {
        int index = getChildCount() - 1;
        return index >= 0 ? getChildAt(index) : null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                View top = topPage();
                boolean handled = top instanceof PageBackListener && ((PageBackListener) top).handleBack();
                if (!handled && backCallback != null) {
                    backCallback.invoke();
                }
            }
            // Back is consumed on both down and up, so it goes no further. Only up acts, so one
            // press runs once.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
