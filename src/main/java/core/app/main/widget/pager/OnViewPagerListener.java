package core.app.main.widget.pager;

/**
 * Page events of a list that pages one full-screen item at a time.
 */
public interface OnViewPagerListener {

    /** The first page is laid out. */
    void onInitComplete();

    /** A page left the screen; isNext when the list moved on to a later page. */
    void onPageRelease(boolean isNext, int position);

    /** The list came to rest on this page; isBottom when it is the last one. */
    void onPageSelected(int position, boolean isBottom);
}
