package com.solbenex.gaze.ui.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a {@link ViewPager}, titled from the pager's adapter. A tap on a
 * tab shows its page; the tab of the shown page is selected, titled and underlined in the
 * colorizer's color and scrolled into view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator color of the tab at a position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /** Padding around a tab title, in dp */
    private static final int TAB_PADDING_DP = 16;

    /** Title text size, in sp */
    private static final int TAB_TEXT_SIZE_SP = 14;

    /** Height of the line under the selected tab, in dp */
    private static final int INDICATOR_HEIGHT_DP = 3;

    /** Row holding the tab views */
    private TabStrip tabStrip = null;

    /** Pager whose pages the tabs show */
    private ViewPager viewPager = null;

    /** Whether the tabs share the width equally */
    private boolean distributeEvenly = false;

    /** Title colors of a tab that is not selected */
    private ColorStateList defaultTextColors = null;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width, which evenly distributed tabs need.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * @param distributeEvenly true to give every tab the same share of the width
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * @param tabColorizer Gives the indicator color of each tab
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.colorizer = tabColorizer;
        tabStrip.invalidate();
    }

    /**
     * Builds one tab per page of the pager's adapter and follows the pager's page changes. The
     * pager must already have its adapter.
     *
     * @param viewPager The pager the tabs control
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        tabStrip.removeAllViews();

        PagerAdapter adapter = viewPager.getAdapter();
        OnClickListener tabClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                SlidingTabLayout.this.viewPager.setCurrentItem(tabStrip.indexOfChild(v));
            }
        };
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = createTabView(adapter.getPageTitle(i));
            tab.setOnClickListener(tabClick);
            if (distributeEvenly) {
                tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            } else {
                tabStrip.addView(tab);
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(viewPager.getCurrentItem());
    }

    /**
     * @param title Title of the page
     * @return A tab view showing the title
     */
    private TextView createTabView(CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        int padding = dpToPx(TAB_PADDING_DP);
        tab.setPadding(padding, padding, padding, padding);
        defaultTextColors = tab.getTextColors();
        return tab;
    }

    /**
     * Marks the tab at position as the selected one, redraws the indicator and scrolls the tab
     * into view.
     */
    private void selectTab(final int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            if (i == position) {
                tab.setTextColor(tabStrip.getIndicatorColor(i));
            } else {
                tab.setTextColor(defaultTextColors);
            }
        }
        tabStrip.selectedPosition = position;
        tabStrip.invalidate();
        // Posted, so the tab has its place once the pending layout pass has run.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToTab(position);
            }
        });
    }

    /**
     * Scrolls the least distance that shows the whole tab at position.
     */
    private void scrollToTab(int position) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        if (tab.getLeft() < getScrollX()) {
            smoothScrollTo(tab.getLeft(), 0);
        } else if (tab.getRight() > getScrollX() + getWidth()) {
            smoothScrollTo(tab.getRight() - getWidth(), 0);
        }
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * The row of tabs; draws the indicator line under the selected tab.
     */
    private class TabStrip extends LinearLayout {

        /** Gives the indicator color, null for the default color */
        private TabColorizer colorizer = null;

        /** Position of the selected tab */
        private int selectedPosition = 0;

        private final Paint indicatorPaint = new Paint();

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // A LinearLayout skips onDraw unless told otherwise.
            setWillNotDraw(false);
        }

        /**
         * @return The colorizer's color for the tab, white without a colorizer
         */
        int getIndicatorColor(int position) {
            return colorizer != null ? colorizer.getIndicatorColor(position) : Color.WHITE;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selected = getChildAt(selectedPosition);
            if (selected == null) {
                return;
            }
            indicatorPaint.setColor(getIndicatorColor(selectedPosition));
            canvas.drawRect(selected.getLeft(), getHeight() - dpToPx(INDICATOR_HEIGHT_DP),
                    selected.getRight(), getHeight(), indicatorPaint);
        }
    }
}
