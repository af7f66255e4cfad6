/*
 * Keeps a set of browser windows (MainLayout views) stacked in one FrameLayout, with one current
 * window, crtWindow, visible and resumed while the others are hidden with View.GONE. create,
 * delete and show keep the list, the container's children, each window's uiSelected flag and the
 * activity's window count in step, and the navigation methods forward to the current window when
 * there is one. A selector dialog built over the same list sends clicks, deletions, clear-all and
 * new-window requests back into these methods. Every created window reports its back/forward state
 * through one listener, which passes on only the current window's state.
 */
package com.dratenex.browser.affairs;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratenex.browser.R;
import com.dratenex.browser.primary.AcyMain;

import com.dratenex.browser.layer.MainLayout;
import com.dratenex.browser.views.DialogMutilWindow;
import belderio.CL;
import app.util.ToastUtil;

import java.util.ArrayList;

public class MutilWindowManager<T extends MainLayout>
{
    private AcyMain mAcy;
    private FrameLayout mContainer;
    /**
     * Windows in creation order; new windows are appended, and delete picks a replacement by
     * position in this list. The same list object is passed to the selector dialog.
     */
    private ArrayList<T> datas = new ArrayList<>();
    /**
     * The window currently shown, or null; every window-specific action below does nothing while
     * it is null.
     */
    private T crtWindow;
    @SuppressWarnings("rawtypes")
    private DialogMutilWindow dialogSelector;


    @SuppressWarnings({"rawtypes", "unchecked"})
    public MutilWindowManager(AcyMain acy, FrameLayout container)
    {
        mAcy = acy;
        mContainer = container;
        // listenerDialog is declared further down, but instance field initializers run before the
        // constructor body, so it is already assigned here.
        dialogSelector = new DialogMutilWindow(mAcy, datas, listenerDialog);
    }


    // ================ PUBLIC ================
    public void activityOnPause()
    {
        if (crtWindow != null)
        {
            // Errors from pausing are logged and swallowed so the selector dialog below is still
            // dismissed.
            try
            {
                crtWindow.onPause();
            }
            catch (Exception e)
            {
                CL.CLOGI("MutilWindowManager activityOnPause error: " + e.getMessage());
            }
        }

        if (dialogSelector.isShowing())
        {
            dialogSelector.dismiss();
        }
    }


    public void activityOnResume()
    {
        if (crtWindow != null)
            crtWindow.onResume();
    }


    public boolean canGoBack()
    {
        return crtWindow != null && crtWindow.canGoBack();
    }


    /**
     * When no window is current, the new one becomes current and visible; otherwise it is added
     * hidden and needs show to appear.
     */
    public T create(String url, Message resultMsg)
    {
        @SuppressWarnings("unchecked")
        T window = (T)new MainLayout(mAcy, url, resultMsg);

        window.setListener(listenerBottomBar);
        datas.add(window);
        if (crtWindow == null)
        {
            mContainer.addView(window, CL.GetLPMM());
            crtWindow = window;
            crtWindow.uiSelected = true;
        }
        else
        {
            mContainer.addView(window, CL.GetLPMM());
            ((View)window).setVisibility(View.GONE);
        }

        // This refreshes the current window, which is the new one only when it was the first.
        crtWindow.updateStatus(crtWindow.canGoBack(), crtWindow.canGoForward());
        mAcy.updateWindowCount(datas.size());
        return window;
    }


    public void delete(T window)
    {
        if (window != null && datas.contains(window))
        {
            int idx = datas.indexOf(window);
            // Only deleting the selected window needs a replacement; deleting a hidden one leaves
            // crtWindow unchanged.
            if (window.uiSelected)
            {
                // 看下是页面后移还是前移
                T next_window = null;
                // The window after the deleted one is preferred, else the one before. With [A, B,
                // C] and C selected, idx is 2 and size-1 is 2, so the second branch picks index 1,
                // B; with A selected, B is picked too. With one window nothing is picked and
                // crtWindow becomes null.
                if (datas.size() - 1 > idx)
                {
                    // 后面还有窗口, 显示后一个窗口
                    next_window = datas.get(idx + 1);
                }
                else if (datas.size() > 1)
                {
                    // 删的是最后一个, 显示前一个窗口
                    next_window = datas.get(datas.size() - 2);
                }

                if (next_window != null)
                {
                    crtWindow = next_window;
                    crtWindow.uiSelected = true;
                    ((View)crtWindow).setVisibility(View.VISIBLE);
                    crtWindow.onResume();
                    crtWindow.updateStatus(crtWindow.canGoBack(), crtWindow.canGoForward());

                    // 发通知更新下截图
                    Intent intent = new Intent("intent_update_screenshot");
                    // The new current window is identified by its hashCode under the "tag" extra.
                    intent.putExtra("tag", crtWindow.hashCode());
                    LocalBroadcastManager.getInstance(mAcy).sendBroadcast(intent);
                }
                else
                {
                    crtWindow = null;
                }

            }

            // Removal comes after the replacement is chosen because the index lookups above need
            // the deleted window still in the list.
            mContainer.removeView((View)window);
            datas.remove(window);
            mAcy.updateWindowCount(datas.size());
        }
    }


    /**
     * Returns the live list, not a copy; changes made through it bypass the container and the
     * window count.
     */
    public ArrayList<T> getAllWindows()
    {
        return datas;
    }


    public int getWindowSize()
    {
        return datas.size();
    }


    public void goBack()
    {
        if (crtWindow != null)
        {
            crtWindow.goBack();
        }
    }


    public void goFind(String text)
    {
        if (crtWindow != null)
            crtWindow.goFind(text);
    }


    public void goFindNext(boolean is_next)
    {
        if (crtWindow != null)
            crtWindow.goFindNext(is_next);
    }


    public void goForward()
    {
        if (crtWindow != null)
            crtWindow.goForward();
    }


    public void goHome()
    {
        if (crtWindow != null)
            crtWindow.goHomepage();
    }


    public void loadUrl(String url)
    {
        if (crtWindow != null)
            crtWindow.loadUrl(url);
    }


    public void setSlideEnable(boolean b)
    {
        for (int i = 0; i < datas.size(); i++)
        {
            datas.get(i).setSlideEnable(b);
        }
    }

    public T show(T window)
    {
        if (window == null || datas.contains(window) == false)
        {
            return null;
        }

        if (crtWindow == window)
        {
            // 点了同一个窗口
            return window;
        }


        // The old window is hidden and paused before the new one is shown and resumed.
        if (crtWindow != null)
        {
            crtWindow.uiSelected = false;
            ((View)crtWindow).setVisibility(View.GONE);
            crtWindow.onPause();
        }

        crtWindow = window;

        crtWindow.setVisibility(View.VISIBLE);
        crtWindow.requestFocus();
        crtWindow.uiSelected = true;
        crtWindow.updateStatus(crtWindow.canGoBack(), crtWindow.canGoForward());
        crtWindow.onResume();
        mAcy.updateWindowCount(datas.size());
        return crtWindow;
    }


    /**
     * A call while the dialog is showing closes it instead.
     */
    public void showMutilWindowSelector()
    {
        // 切换显示和隐藏
        if (dialogSelector.isShowing())
        {
            dialogSelector.dismiss();
            return;
        }

        dialogSelector.show();
    }






    // ================ EVENT ================
    /* 底部栏的状态监听 */
    private MainLayout.Eventer listenerBottomBar = new MainLayout.Eventer()
    {
        public void onStatusUpdate(MainLayout window, boolean can_back, boolean can_forward)
        {
            // Updates from hidden windows are dropped so the activity's back/forward state follows
            // only the visible window.
            if (crtWindow == null || window == null || crtWindow != window)
                return;

            mAcy.updateNavigationState(can_back, can_forward);
        }

    };



    private DialogMutilWindow.Eventer<T> listenerDialog = new DialogMutilWindow.Eventer<T>()
    {
        public void onItemClick(T window)
        {
            show(window);
        }


        public void onItemDelete(T window)
        {
            delete(window);
            // When the last window is gone, a blank one is created and shown; if delete left
            // crtWindow null, create already makes it current and show returns at its same-window
            // check.
            if (getWindowSize() == 0)
            {
                // 删没了
                dialogSelector.dismiss();
                show(create(null, null));
            }
        }


        public void onClearAll()
        {
            mContainer.removeAllViews();
            datas.clear();
            crtWindow = null;
            // The new blank window becomes current because crtWindow was just set to null.
            create(null, null);
        }


        public void onCreateNew()
        {
            // At 15 windows a toast is shown, nothing is created and the dialog stays open.
            if (datas.size() >= 15)
            {
                ToastUtil.show2(mAcy, mAcy.getString(R.string.tip_create_window_limit), true);
                return;
            }

            show(create(null, null));
            dialogSelector.dismiss();
        }
    };



}
