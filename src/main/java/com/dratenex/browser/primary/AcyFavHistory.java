package com.dratenex.browser.primary;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.databinding.FavoriteHistoryBinding;
import com.dratenex.browser.layer.FavoriteListLayout;
import com.dratenex.browser.layer.FavoriteSubDirLayout;
import com.dratenex.browser.layer.HistoryListLayout;

import java.util.ArrayList;

import belderio.CLActivity;
import belderio.CLCB;
import belderio.widget.CLFlipper;

/**
 * Favorites and history, one page each under two tabs. The favorites page is a CLFlipper: the
 * root list (FavoriteListLayout) with a folder's page (FavoriteSubDirLayout) pushed over it. The
 * pages' multi-select and order modes put their bar over the header (showMenuBar), and swiping
 * between the pages is stopped while it is there.
 */
public class AcyFavHistory extends CLActivity {
    private FavoriteHistoryBinding binding;
    private CLFlipper flipper;
    private FavoriteListLayout favoriteList;
    private HistoryListLayout historyList;
    private final ArrayList<View> pages = new ArrayList<>();
    private int pageFavorite;
    private int pageHistory;

    private View menuBar;
    private CLCB.CB cbMenuBar;
    private Animation animIn;
    private Animation animOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = FavoriteHistoryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        animIn = AnimationUtils.loadAnimation(this, R.anim.header_menu_from_top);
        animOut = AnimationUtils.loadAnimation(this, R.anim.header_menu_leave_top);
        // The header menu area is shown only while a mode bar is in it.
        if (binding.fhHeaderMenu.getChildCount() == 0) {
            binding.fhHeaderMenu.setVisibility(View.GONE);
        }

        // the flipper's own back (when it has the key focus) goes the same way as the activity's
        flipper = new CLFlipper(this, new CLCB.CB() {
            @Override
            public void onCB() {
                onBackPressed();
            }
        });
        favoriteList = new FavoriteListLayout(this);
        // The root favorites list is the flipper's first view; folder pages are pushed over it.
        flipper.goNext(favoriteList);
        historyList = new HistoryListLayout(this);

        // pages run from the left, so in a right-to-left layout history comes first
        pageFavorite = isRTL() ? 1 : 0;
        pageHistory = 1 - pageFavorite;
        pages.add(flipper);
        // For a left-to-right layout, pageFavorite is 0 and pages is [flipper, history]. For
        // right-to-left, pageFavorite is 1, history goes in at 0, and pages is [history, flipper].
        pages.add(pageFavorite == 0 ? 1 : 0, historyList);

        binding.favHistoryTabFavorite.setText(R.string.menu_markbook);
        binding.favHistoryTabHistory.setText(R.string.str_history);
        binding.favHistoryTabFavorite.setOnClickListener(listenerTab);
        binding.favHistoryTabHistory.setOnClickListener(listenerTab);
        binding.favHistoryIndicate.setSegment(pages.size());
        binding.favHistoryIndicate.setIndicateWidthRatio(1f);

        // With the limit set to the page count, both pages stay attached while the user swipes.
        binding.favHistoryViewpage.setOffscreenPageLimit(pages.size());
        binding.favHistoryViewpage.setAdapter(new AdapterForPage());
        binding.favHistoryViewpage.addOnPageChangeListener(listenerPage);
        binding.favHistoryViewpage.setCurrentItem(pageFavorite, false);
        // The indicator is placed under the starting tab here rather than waiting for a scroll
        // callback.
        binding.favHistoryIndicate.updateIndicator(pageFavorite, 0);

        binding.fhBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        binding.fhMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPageMenu();
            }
        });
        onTheme();
    }

    public CLFlipper getFilpper() {
        return flipper;
    }

    /**
     * Puts a page's mode bar over the header; callback is run when the bar is closed from here
     * (back), not when the page itself calls hideMenuBar.
     */
    public void showMenuBar(View bar, CLCB.CB callback) {
        // A different bar replaces the current one, and the old bar's callback is dropped without
        // being run.
        if (menuBar != null && menuBar != bar) {
            binding.fhHeaderMenu.removeView(menuBar);
        }
        // A view can have only one parent; adding a bar that still has a parent would throw, so it
        // is detached first.
        if (bar.getParent() != binding.fhHeaderMenu) {
            if (bar.getParent() != null) {
                ((ViewGroup) bar.getParent()).removeView(bar);
            }
            binding.fhHeaderMenu.addView(bar);
        }
        menuBar = bar;
        cbMenuBar = callback;
        bar.bringToFront();
        binding.fhHeaderMenu.setVisibility(View.VISIBLE);
        bar.startAnimation(animIn);
        binding.favHistoryViewpage.setStop(true);
    }

    public void hideMenuBar() {
        if (menuBar == null) {
            return;
        }
        // The bar is removed at once, so the leave animation may not be seen.
        menuBar.startAnimation(animOut);
        binding.fhHeaderMenu.removeView(menuBar);
        if (binding.fhHeaderMenu.getChildCount() == 0) {
            binding.fhHeaderMenu.setVisibility(View.GONE);
        }
        menuBar = null;
        cbMenuBar = null;
        binding.favHistoryViewpage.setStop(false);
    }

    /** Closes the mode bar as the user leaves it, and lets its page go back to normal. */
    private void closeMenuBar() {
        // The callback is taken before hideMenuBar clears it and is run afterwards, so the page
        // finds the bar already gone. If the page then calls hideMenuBar itself, that call returns
        // early because menuBar is null.
        CLCB.CB callback = cbMenuBar;
        hideMenuBar();
        if (callback != null) {
            callback.onCB();
        }
    }

    /** Back closes the mode bar first, then an open folder (or its own mode), then the screen. */
    @Override
    public void onBackPressed() {
        if (menuBar != null) {
            closeMenuBar();
            return;
        }
        if (binding.favHistoryViewpage.getCurrentItem() == pageFavorite) {
            View current = flipper.getCurrentView();
            // onBack returns true when the shown view dealt with back itself, for example by
            // closing a folder.
            if (current instanceof CLFlipper.Eventer && ((CLFlipper.Eventer) current).onBack()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /** The header's menu button opens the menu of what is shown: the root list, a folder or history. */
    private void showPageMenu() {
        if (binding.favHistoryViewpage.getCurrentItem() == pageHistory) {
            historyList.showHistoryMenu(binding.fhMenu);
            return;
        }
        View current = flipper.getCurrentView();
        if (current instanceof FavoriteSubDirLayout) {
            ((FavoriteSubDirLayout) current).showFavPopwindow(binding.fhMenu);
        } else {
            favoriteList.showFavMenu(binding.fhMenu);
        }
    }

    private void onTheme() {
        ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        binding.fhRoot.setBackgroundColor(theme.bgColor);
        binding.fhHeaderMenu.setBackgroundColor(theme.bgColor);
        binding.fhDiv.setBackgroundColor(theme.divColor);
        updateTabs(binding.favHistoryViewpage.getCurrentItem());
    }

    private void updateTabs(int page) {
        ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        binding.favHistoryTabFavorite.setTextColor(page == pageFavorite ? theme.fhTabFontColorSelect : theme.fhTabFontColor);
        binding.favHistoryTabHistory.setTextColor(page == pageHistory ? theme.fhTabFontColorSelect : theme.fhTabFontColor);
    }

    private final View.OnClickListener listenerTab = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Swiping is stopped while a bar is shown, so a tab tap closes the bar before the page
            // changes.
            if (menuBar != null) {
                closeMenuBar();
            }
            int page = v == binding.favHistoryTabFavorite ? pageFavorite : pageHistory;
            binding.favHistoryViewpage.setCurrentItem(page, true);
        }
    };

    private final ViewPager.OnPageChangeListener listenerPage = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // the bar narrows to nothing halfway between two tabs and is whole under each
            binding.favHistoryIndicate.setIndicateWidthRatio(Math.abs(positionOffset - 0.5f) / 0.5f);
            binding.favHistoryIndicate.updateIndicator(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            updateTabs(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private class AdapterForPage extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            // A page that was kept attached already has a parent; adding it again would throw.
            if (page.getParent() == null) {
                container.addView(page);
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
