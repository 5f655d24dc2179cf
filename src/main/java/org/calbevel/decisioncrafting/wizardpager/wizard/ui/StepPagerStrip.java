/*
 * Draws a row of equal rectangles, one per page, and colours each by whether it comes before, at
 * or after the current page. Touches on the row become page selections. setPageCount and
 * setCurrentPage set the state that onMeasure, onDraw and getTabIndexAt read. Gravity from the
 * layout attributes places the row; fill horizontal stretches the tabs to the padded width.
 * Touches are reported only while a listener is set.
 */
package org.calbevel.decisioncrafting.wizardpager.wizard.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import org.calbevel.decisioncrafting.R;

/**
 * A strip indicating pages for n steps depending on the set page
 */
public final class StepPagerStrip extends View {

    /**
     * Only gravity is read from XML attributes, at index 0 of the styled array.
     */
    private static final int[] ATTRS = {android.R.attr.gravity};

    /**
     * This value is not bounds-checked: a value of pageCount or more draws every tab in the
     * previous colour, and a negative value draws every tab in the next colour.
     */
    private int currentPage;
    private OnPageSelectedListener onPageSelectedListener;

    private final float tabWidth;
    private final float tabHeight;
    private final float tabSpacing;
    private int gravity = Gravity.START | Gravity.TOP;

    private final RectF tabRect = new RectF();

    private final Paint previousTabPaint = new Paint();
    private final Paint selectedTabPaint = new Paint();
    private final Paint lastTabPaint = new Paint();
    private final Paint nextTabPaint = new Paint();

    /**
     * When this is zero, nothing is drawn and touches find no tab.
     */
    private int pageCount;

    /**
     * A listener for when a page is selected.
     */
    public interface OnPageSelectedListener {
        /**
         * Callback method invoked when a page is selected.
         *
         * @param position   Index of the page position selected by the user.
         */
        void onPageSelected(int position);
    }

    public StepPagerStrip(Context context) {
        this(context, null, 0);
    }

    public StepPagerStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepPagerStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The styled array is recycled once gravity is read. The sizes below come from dimension
        // resources, rounded to whole pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        gravity = a.getInteger(0, gravity);
        a.recycle();
        tabWidth = context.getResources().getDimensionPixelSize(R.dimen.step_pager_tab_width);
        tabHeight = context.getResources().getDimensionPixelSize(R.dimen.step_pager_tab_height);
        tabSpacing = context.getResources().getDimensionPixelSize(R.dimen.step_pager_tab_spacing);
        previousTabPaint.setColor(
                ContextCompat.getColor(context, R.color.step_pager_previous_tab_color));
        selectedTabPaint.setColor(
                ContextCompat.getColor(context, R.color.step_pager_selected_tab_color));
        lastTabPaint.setColor(
                ContextCompat.getColor(context, R.color.step_pager_selected_tab_color));
        nextTabPaint.setColor(
                ContextCompat.getColor(context, R.color.step_pager_next_tab_color));
    }

    /**
     * Get the view position of the pager tab that contains the provided view-local
     * x coordinate.
     *
     * @param x    View-local x coordinate
     * @return Index of the tab found at the provided coordinate or -1 if none
     */
    private int getTabIndexAt(float x) {
        // Returning early here also keeps the divisions by pageCount below from running with zero.
        if (pageCount == 0) {
            return -1;
        }
        // Unstretched width counts spacing between tabs but none after the last. Example: 3 tabs
        // 40 wide with spacing 8 give 3*48-8 = 136.
        float stripWidth = pageCount * (this.tabWidth + tabSpacing) - tabSpacing;
        float x0;
        boolean stretchTabs = false;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                x0 = (getWidth() - stripWidth) / 2;
                break;
            case Gravity.RIGHT:
                x0 = (float) getWidth() - getPaddingRight() - stripWidth;
                break;
            case Gravity.FILL_HORIZONTAL:
                x0 = getPaddingLeft();
                stretchTabs = true;
                break;
            // Any other horizontal gravity, including left, starts the row at the left padding.
            default:
                x0 = getPaddingLeft();
                break;
        }
        float tabWidth = this.tabWidth;
        if (stretchTabs) {
            // The stretched width shares the padded width among the tabs after removing the
            // spacing. Example: width 300, padding 10 on each side, 4 tabs, spacing 8:
            // (300-20-24)/4 = 64.
            tabWidth = ((float) getWidth() - getPaddingRight() - getPaddingLeft() - (pageCount - 1) * tabSpacing) / pageCount;
        }
        // x1 includes one trailing spacing, so the hit range splits into pageCount equal slots of
        // tab plus spacing. A touch in the gap after a tab counts as that tab.
        float x1 = pageCount * (tabWidth + tabSpacing) + x0;
        if (x >= x0 && x <= x1 && x1 > x0) {
            // Example: x0 20, tabs 40 wide, spacing 8, 3 pages give x1 = 164. A touch at x 70
            // gives 50/144*3 = 1.04, truncated to tab 1.
            return (int) ((x - x0) / (x1 - x0) * pageCount);
        }
        return -1;
    }

    public final OnPageSelectedListener getOnPageSelectedListener() {
        return onPageSelectedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount == 0) {
            return;
        }

        // This placement repeats the one in getTabIndexAt; change both together or touches stop
        // matching the drawn tabs.
        float stripWidth = pageCount * (this.tabWidth + tabSpacing) - tabSpacing;
        float x0;
        boolean stretchTabs = false;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                x0 = (getWidth() - stripWidth) / 2;
                break;
            case Gravity.RIGHT:
                x0 = (float) getWidth() - getPaddingRight() - stripWidth;
                break;
            case Gravity.FILL_HORIZONTAL:
                x0 = getPaddingLeft();
                stretchTabs = true;
                break;
            default:
                x0 = getPaddingLeft();
                break;
        }

        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                // The cast applies before the division, so the centred top uses integer division
                // and drops the half pixel when the difference is odd.
                tabRect.top = (int) (getHeight() - tabHeight) / 2;
                break;
            case Gravity.BOTTOM:
                tabRect.top = (float) getHeight() - getPaddingBottom() - tabHeight;
                break;
            default:
                // Any other vertical gravity, including top, puts the tabs at the top padding.
                tabRect.top = getPaddingTop();
                break;
        }
        tabRect.bottom = tabRect.top + tabHeight;
        float tabWidth = this.tabWidth;
        if (stretchTabs) {
            tabWidth = ((float) getWidth() - getPaddingRight() - getPaddingLeft() - (pageCount - 1) * tabSpacing) / pageCount;
        }

        for (int i = 0; i < pageCount; i++) {
            Paint paint;
            tabRect.left = i * (tabSpacing + tabWidth) + x0;
            tabRect.right = tabRect.left + tabWidth;
            // Tabs before the current page get the previous colour and tabs after it get the next
            // colour. The current tab uses lastTabPaint only when it is the final page. Example: 4
            // pages with currentPage 1 draw previous, selected, next, next.
            if (i < currentPage) {
                paint = previousTabPaint;
            } else if (i > currentPage) {
                paint = nextTabPaint;
            } else if (i == pageCount - 1) {
                paint = lastTabPaint;
            } else {
                paint = selectedTabPaint;
            }
            canvas.drawRect(tabRect, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize;
        int heightSpecSize;

        // The desired width is the unstretched strip plus horizontal padding. resolveSize uses an
        // exact parent size as is and caps the width at an at-most limit. With zero pages, the
        // strip term comes to minus one spacing.
        int stripWidth = (int) (pageCount * (tabWidth + tabSpacing) - tabSpacing);
        widthSpecSize = View.resolveSize(stripWidth + getPaddingLeft() + getPaddingRight(),
                widthMeasureSpec);
        // The height is one tab plus vertical padding, whatever the page count.
        heightSpecSize = View.resolveSize((int) tabHeight + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        OnPageSelectedListener listener = onPageSelectedListener;
        if (listener != null) {
            int action = event.getActionMasked();
            // Down and move both select, so a drag reports the tab under the finger on every such
            // event, repeating an index while it stays on one tab. The event is consumed even when
            // the touch lands outside every tab.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                int tabIndex = getTabIndexAt(event.getX());
                if (tabIndex >= 0) {
                    listener.onPageSelected(tabIndex);
                }
                return true;
            }
        }

        // Without a listener, and for actions other than down and move, the default View handling
        // applies.
        return super.onTouchEvent(event);
    }

    public final void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        // Only a redraw is needed, because the measured size does not depend on the current page.
        invalidate();
    }

    /**
     * @param listener Callback to notify when a page is selected by the user
     */
    public final void setOnPageSelectedListener(OnPageSelectedListener listener) {
        onPageSelectedListener = listener;
    }

    /**
     * @param pageCount Number of logical pages in this strip
     */
    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        // The measured width follows the page count, so the strip is measured again.
        requestLayout();
        // This redraws with the new number of tabs even when the layout pass keeps the same size.
        invalidate();
    }
}
