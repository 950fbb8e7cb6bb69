/*
 * Extends RecyclerView with its own adapter that maps integer view types to item view classes and
 * builds each row by reflection from a constructor taking a Context. Adapter positions can include
 * a refresh header at position 0 and a load-more footer at the last position. Span lookup,
 * binding, view types and insert notifications all shift data indices by one while the header is
 * enabled. Touch events drive the header's pull and release. An idle scroll near the end switches
 * the footer to loading and calls the listener's onLoadMore. The header and footer views are
 * captured as they are created, which lets refreshComplete and loadMoreComplete reach them later.
 */
package com.lanlarex.tiyatir.base;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.tiyatir.fragment.book.SPBookDetailFragment;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBaseModel;
import com.lanlarex.tiyatir.model.SPViewModel;
import com.lanlarex.tiyatir.view.actionsheet.SPActionSheetNavItem;
import com.lanlarex.tiyatir.view.book.SPBookChapterGridItem;
import com.lanlarex.tiyatir.view.book.SPBookChapterItem;
import com.lanlarex.tiyatir.view.book.SPBookChapterListItem;
import com.lanlarex.tiyatir.view.book.SPBookCollectionItem;
import com.lanlarex.tiyatir.view.book.SPBookItem;
import com.lanlarex.tiyatir.view.book.SPPlayingBook;
import com.lanlarex.tiyatir.view.book.SPReadSettingItem;
import com.lanlarex.tiyatir.view.common.SPActionCard;
import com.lanlarex.tiyatir.view.common.SPActionSheetMenuItem;
import com.lanlarex.tiyatir.view.common.SPAdItem;
import com.lanlarex.tiyatir.view.common.SPBannerItem;
import com.lanlarex.tiyatir.view.common.SPCategoryItem;
import com.lanlarex.tiyatir.view.common.SPFilterView;
import com.lanlarex.tiyatir.view.common.SPIconMenuItem;
import com.lanlarex.tiyatir.view.common.SPKeywordItem;
import com.lanlarex.tiyatir.view.common.SPLoadMoreView;
import com.lanlarex.tiyatir.view.common.SPRefreshView;
import com.lanlarex.tiyatir.view.common.SPSearchBannerItem;
import com.lanlarex.tiyatir.view.common.SPSectionHeader;
import com.lanlarex.tiyatir.view.common.SPSectionMore;
import com.lanlarex.tiyatir.view.common.SPSettingItem;
import com.lanlarex.tiyatir.view.common.SPSettingSectionHeader;
import com.lanlarex.tiyatir.view.common.SPSpaceItem;
import com.lanlarex.tiyatir.view.common.SPTabDarkItem;
import com.lanlarex.tiyatir.view.common.SPTabGridItem;
import com.lanlarex.tiyatir.view.common.SPTabItem;
import com.lanlarex.tiyatir.view.common.SPTextViewItem;
import com.lanlarex.tiyatir.view.common.SPWeatherItem;
import com.lanlarex.tiyatir.view.download.SPDownloadingChapterItem;
import com.lanlarex.tiyatir.view.download.SPDownloadingItem;
import com.lanlarex.tiyatir.view.live.SPVideoLiveBannerItem;
import com.lanlarex.tiyatir.view.live.SPVideoLivePlayerItem;
import com.lanlarex.tiyatir.view.live.SPVideoLivePlayerPreviewItem;
import com.lanlarex.tiyatir.view.order.SPOrderItem;
import com.lanlarex.tiyatir.view.sapp.SPSAppItem;
import com.lanlarex.tiyatir.view.search.SPSearchHistoryViewItem;
import com.lanlarex.tiyatir.view.search.SPSearchHotViewItem;
import com.lanlarex.tiyatir.view.svideo.SPShortVideoItem;
import com.lanlarex.tiyatir.view.svideo.SPShortVideoListDarkItem;
import com.lanlarex.tiyatir.view.svideo.SPShortVideoListItem;
import com.lanlarex.tiyatir.view.svideo.SPShortVideoPlayerItem;
import com.lanlarex.tiyatir.view.user.SPInviteBar;
import com.lanlarex.tiyatir.view.user.SPQrcodeItem;
import com.lanlarex.tiyatir.view.user.SPUserArchiveItem;
import com.lanlarex.tiyatir.view.user.SPUserItem;
import com.lanlarex.tiyatir.view.video.SPMovieCollectionItem;
import com.lanlarex.tiyatir.view.video.SPMovieDarkItem;
import com.lanlarex.tiyatir.view.video.SPMovieEpisodeItem;
import com.lanlarex.tiyatir.view.video.SPMovieEpisodeItemHorizontal;
import com.lanlarex.tiyatir.view.video.SPMovieEpisodeItemHorizontal2;
import com.lanlarex.tiyatir.view.video.SPMovieEpisodeItemHorizontalGrid;
import com.lanlarex.tiyatir.view.video.SPMovieItem;
import com.lanlarex.tiyatir.view.video.SPMovieItemHistory;
import com.lanlarex.tiyatir.view.video.SPMovieItemHorizontal;
import com.lanlarex.tiyatir.view.video.SPMoviePlayerMeta;
import com.lanlarex.tiyatir.view.video.SPMovieSeasonItem;
import com.lanlarex.tiyatir.view.video.SPShortPlayItem;
import com.lanlarex.tiyatir.view.vip.SPVipAccept;
import com.lanlarex.tiyatir.view.vip.SPVipItem;
import com.lanlarex.tiyatir.view.vip.SPVipRuleItem;
import com.qmuiteam.qmui.layout.QMUILayoutHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SPRecyclerView extends RecyclerView {

    /**
     * A value of -1 means there is no previous raw Y. onTouchEvent resets it to -1 on every action
     * other than down and move.
     */
    private float mLastY = -1;
    /**
     * Finger movement is divided by this before it reaches the refresh header, so a 30 px drag
     * moves the header by 10 px.
     */
    private static final float DRAG_RATE = 3;
    /**
     * When true, position 0 is the refresh header and every data index sits one adapter position
     * later.
     */
    boolean refreshEnabled;


    /**
     * Maps a view type to the item class that renders it. registerViews fills it and
     * getItemViewByType reads it when rows are created.
     */
    HashMap<Integer, Class> views;

    /**
     * Created at the end of init; the corner-radius and shadow setters below depend on init having
     * run, which every constructor does.
     */
    QMUILayoutHelper layoutHelper;

    public SPRecyclerView(@NonNull Context context) {
        super(context);
        init(new SPLinearLayoutManager(context, VERTICAL, false));
    }

    public SPRecyclerView(@NonNull Context context, int orientation) {
        super(context);
        init(new SPLinearLayoutManager(context, orientation, false));
    }

    /**
     * isGrid is not read; the grid comes from spanCount alone.
     */
    public SPRecyclerView(@NonNull Context context, boolean isGrid, int spanCount) {
        super(context);
        SPGridLayoutManager manager = new SPGridLayoutManager(context, spanCount);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer check comes before the header shift because it tests the raw adapter
                // position. Both the footer and the header span the full row.
                if (loadMoreEnabled && adapter.getItemCount() - 1 == position) {
                    return spanCount;
                }
                if (refreshEnabled) {
                    if (position == 0) {
                        return spanCount;
                    }
                    position = position - 1;
                }
                // In grid mode every data element must be an SPBaseModel, or this cast throws.
                SPBaseModel model = (SPBaseModel) adapter.data.get(position);
                if (model.viewColumn == 0) {
                    return 1;
                }
                if (model.viewColumn == -1) {
                    return spanCount;
                }
                // Integer division. With spanCount 6, viewColumn 3 gives 2 spans (three per row),
                // while viewColumn 4 gives 6 / 4 = 1 span.
                return spanCount / model.viewColumn;
            }
        });
        init(manager);
    }

    /**
     * Rebuilt on every init call. A view type missing from this map is still drawn, as a plain
     * SPBaseItem. Keys must be unique, because a second put with the same key replaces the first
     * class.
     */
    public void registerViews() {
        views = new HashMap();
        views.put(1064, SPWeatherItem.class);
        views.put(1033, SPAdItem.class);
        views.put(1032, SPTextViewItem.class);
        views.put(1030, SPDownloadingItem.class);
        views.put(1029, SPSearchBannerItem.class);
        views.put(1028, SPActionCard.class);
        views.put(1027, SPSettingSectionHeader.class);
        views.put(1026, SPSettingItem.class);
        views.put(1025, SPShortVideoListItem.class);
        views.put(1024, SPShortVideoItem.class);
        views.put(1023, SPFilterView.FilterItem.class);
        views.put(1022, SPOrderItem.class);
        views.put(1021, SPMovieItemHistory.class);
        views.put(1020, SPSpaceItem.class);
        views.put(1019, SPIconMenuItem.class);
        views.put(1018, SPActionSheetMenuItem.class);
        views.put(1017, SPVipRuleItem.class);
        views.put(1015, SPMovieItemHorizontal.class);
        views.put(1014, SPMovieEpisodeItemHorizontal.class);
        views.put(1057, SPMovieEpisodeItemHorizontal2.class);
        views.put(1016, SPMovieEpisodeItemHorizontalGrid.class);
        views.put(1013, SPMovieCollectionItem.class);
        views.put(1012, SPShortVideoPlayerItem.class);
        views.put(1003, SPKeywordItem.class);
        views.put(1006, SPBookItem.class);
        views.put(1007, SPBannerItem.class);
        views.put(1002, SPCategoryItem.class);
        views.put(1008, SPSectionHeader.class);
        views.put(1009, SPMovieItem.class);
        views.put(1063, SPMovieDarkItem.class);
        views.put(1010, SPMovieEpisodeItem.class);
        views.put(1011, SPSectionMore.class);
        views.put(1004, SPLoadMoreView.class);
        views.put(1005, SPRefreshView.class);
        views.put(1001, SPUserItem.class);
        views.put(1036, SPTabItem.class);
        views.put(1048, SPTabDarkItem.class);
        views.put(1037, SPTabGridItem.class);
        views.put(2006, SPBookChapterItem.class);
        views.put(1038, SPBookChapterListItem.class);
        views.put(1039, SPReadSettingItem.class);
        views.put(1040, SPPlayingBook.class);
        views.put(1041, SPSAppItem.class);
        views.put(1042, SPBookCollectionItem.class);
        views.put(1043, SPVipItem.class);
        views.put(1044, SPMoviePlayerMeta.class);
        views.put(1045, SPVideoLiveBannerItem.class);
        views.put(1046, SPVideoLivePlayerItem.class);
        views.put(1047, SPVideoLivePlayerPreviewItem.class);
        views.put(1049, SPShortVideoListDarkItem.class);
        views.put(1050, SPSearchHistoryViewItem.class);
        views.put(1051, SPSearchHotViewItem.class);
        views.put(1052, SPDownloadingChapterItem.class);
        views.put(1053, SPBookChapterGridItem.class);
        views.put(1054, SPBookDetailFragment.SPBookDetailHeader.class);
        views.put(1055, SPActionSheetNavItem.class);
        views.put(1056, SPMovieSeasonItem.class);
        views.put(1058, SPUserArchiveItem.class);
        views.put(1059, SPInviteBar.class);
        views.put(1060, SPQrcodeItem.class);
        views.put(1061, SPVipAccept.class);
        views.put(1062, SPShortPlayItem.class);
    }


    public Adapter adapter;

    /**
     * registerViews must run before the adapter is attached, since creating view holders reads the
     * views map. The adapter also gets a back reference to this view for the rows it binds.
     */
    public void init(RecyclerView.LayoutManager manager) {
        registerViews();
        adapter = new Adapter();
        adapter.recyclerView = this;
        setAdapter(adapter);
        setLayoutManager(manager);

        // Layout direction follows the app-wide RTL setting, not the system locale alone.
        if (SPUtils.rtl()) {
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        layoutHelper = new QMUILayoutHelper(getContext(), null, 0, this);
    }

    public void setRadius(float radius) {
        // The radius is given in dp and converted to pixels, but the shadow elevation below is
        // passed through unconverted.
        layoutHelper.setRadius(SPUtils.dp2px(radius));
    }

    public void setShadowElevation(int shadowElevation) {
        layoutHelper.setShadowElevation(shadowElevation);
    }

    public void setShadowColor(int color) {
        layoutHelper.setShadowColor(color);
    }

    public void setSpace(int space) {
        setSpace(space, space);
    }

    /**
     * Both values are in dp. Each call adds another decoration, so calling it twice stacks the
     * offsets.
     */
    public void setSpace(int leftAndRightSpace, int spaceV) {
        addItemDecoration(new SpaceItemDecoration(SPUtils.dp2px(leftAndRightSpace), SPUtils.dp2px(spaceV)));
    }

    /**
     * Grid cells get half spacing on inner edges and full spacing on outer edges, so two
     * neighbours add up to one full gap. With space 16 and 3 columns: column 0 gets left 16, right
     * 8; column 1 gets 8 and 8; column 2 gets left 8, right 16. RTL mirrors the first and last
     * columns.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        private int bottom;

        public SpaceItemDecoration(int space) {
            this.space = space;
            bottom = 0;
        }

        /**
         * space is the horizontal offset and bottom the vertical one, both in pixels.
         */
        public SpaceItemDecoration(int space, int bottom) {
            this.space = space;
            this.bottom = bottom;
        }


        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                // The cast relies on the view having been laid out by a GridLayoutManager, which
                // the instanceof check above ensures.
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();

                int spanSize = params.getSpanSize();
                int spanInex = params.getSpanIndex();
                int spanCount = layoutManager.getSpanCount();


                // A full-width cell starting at span 0 keeps full spacing on both sides, and this
                // case is tested before the first-column case.
                if (spanCount == spanSize && spanInex == 0) {
                    outRect.left = space;
                    outRect.right = space;
                } else if (spanInex == 0) {
                    outRect.left = SPUtils.rtl() ? space / 2 : space;
                    outRect.right = SPUtils.rtl() ? space : space / 2;
                } else if ((spanInex + spanSize) == spanCount) {
                    outRect.right = SPUtils.rtl() ? space / 2 : space;
                    outRect.left = SPUtils.rtl() ? space : space / 2;
                } else if (spanInex > 0 && (spanInex + spanSize) < spanCount) {
                    outRect.left = space / 2;
                    outRect.right = space / 2;
                }

                outRect.bottom = bottom;
            } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                // In a linear list the vertical space is split into half above and half below each
                // row, so two adjacent rows are separated by the full value.
                outRect.bottom = bottom / 2;
                outRect.left = space;
                outRect.right = space;
                outRect.top = bottom / 2;
            }

        }
    }

    /**
     * Lets callers switch vertical scrolling off without changing the orientation. Horizontal
     * scrolling is not affected.
     */
    public static class SPLinearLayoutManager extends LinearLayoutManager {
        boolean canScroll = true;

        public SPLinearLayoutManager(Context context) {
            super(context);
        }

        public SPLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public SPLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public boolean canScrollVertically() {
            // When scrolling is disabled this returns false even for a vertical list, which stops
            // drag scrolling.
            if (canScroll) {
                return super.canScrollVertically();
            } else {
                return false;
            }
        }

        public void setCanScroll(boolean canScroll) {
            this.canScroll = canScroll;
        }
    }


    public static class SPGridLayoutManager extends GridLayoutManager {

        public SPGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public boolean isAutoMeasureEnabled() {
            return true;
        }
    }


    public interface SwipeListener {
        boolean onSwipe(SPConstant.TouchMoveDirection direction);
    }

    /**
     * Item Click Listener
     */
    public interface Listener<T> {
        /**
         * Every callback has an empty default, so an implementer overrides only the ones it needs.
         * Each item click calls both onItemClick overloads, this one first.
         */
        default void onItemClick(int pos, T data) {
        }

        default void onItemClick(SPRecyclerView recyclerView, int pos, T data) {
        }

        default void onItemFocused(int pos, View v, boolean after) {
        }

        default void onDelete(int pos) {
        }

        /**
         * Called from onScrollStateChanged after the footer has been switched to Loading.
         */
        default void onLoadMore(SPRecyclerView recyclerView) {
        }

        /**
         * Called when a touch ends while the header is attached and the header's releaseAction
         * reports that the release should refresh.
         */
        default void onRefresh() {
        }

        default boolean onChildLongClick(View view, SPBaseModel item) {
            return false;
        }

        default void onChildOnClick(View view, SPBaseModel item) {

        }

        default void onChildAction(String action, Object obj) {
        }
    }

    /**
     * Also handed to every bound item view, so items can report child clicks and actions through
     * the same object.
     */
    Listener listener;
    /**
     * Stays null until the adapter first creates the footer view.
     */
    SPLoadMoreView loadMoreView;

    boolean loadMoreEnabled;

    SPRefreshView refreshView;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        // getItemCount reads this flag directly; no notify call is made here, so the change
        // appears at the next data notification.
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }


    /**
     * Returns the header to its Normal state. Does nothing if refresh is off or the header has
     * never been created.
     */
    public void refreshComplete() {
        if (refreshEnabled) {
            if (refreshView != null) {
                refreshView.setLoadState(SPConstant.LoadState.Normal);
            }
        }
    }


    /**
     * Resetting the footer to Normal re-arms load more, because onScrollStateChanged skips the
     * trigger while the footer is Loading.
     */
    public void loadMoreComplete() {
        if (loadMoreEnabled) {
            if (loadMoreView != null) {
                loadMoreView.setState(SPConstant.LoadState.Normal);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Seeds the last Y when a gesture arrives without a fresh ACTION_DOWN. Otherwise the first
        // move would measure from -1 and jump.
        if (mLastY == -1) {
            mLastY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getRawY();
                y1 = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // From rawY 500 to 530 the delta is 30, and the header moves by 30 / 3 = 10.
                final float deltaY = e.getRawY() - mLastY;
                mLastY = e.getRawY();
                if (isOnTop() && refreshEnabled) {
                    refreshView.onMove(deltaY / DRAG_RATE);
                }
                break;

            // Covers ACTION_UP, ACTION_CANCEL and every other action. The release is handed to the
            // header, which decides whether a refresh starts.
            default:
                mLastY = -1; // reset
                if (isOnTop() && refreshEnabled) {
                    if (refreshView.releaseAction()) {
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                }
                break;
        }
        // Always forwards the event, so normal scrolling continues alongside the pull handling.
        return super.onTouchEvent(e);
    }

    /**
     * Tells whether the top row is on screen by checking whether the header view currently has a
     * parent. With refresh enabled it dereferences refreshView, which must already exist.
     */
    private boolean isOnTop() {
        if (!refreshEnabled) {
            return false;
        }
        if (refreshView.getParent() != null) {
            return true;
        } else {
            return false;
        }
    }

    float y1;
    float y2;

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Runs only when scrolling settles, so a fling triggers at most one check, after it ends.
        if (state == RecyclerView.SCROLL_STATE_IDLE && loadMoreEnabled) {
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            int lastVisibleItemPosition;
            if (layoutManager instanceof SPGridLayoutManager) {
                lastVisibleItemPosition = ((SPGridLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else {
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
            // With refresh on, a header taller than 5 px means a pull is showing, and load more is
            // held back. With refresh off, isOnTop() is always false.
            boolean isOnTop = false;
            if (refreshEnabled) {
                isOnTop = (isOnTop() && refreshView.view.getHeight() > 5);
            } else {
                isOnTop = isOnTop();
            }
            // With 20 rows and both extras on, the count is 22, so the trigger fires once the last
            // visible position is 20 or more (the last data row or the footer). Setting the footer
            // to Loading prevents repeat triggers until loadMoreComplete.
            if (loadMoreView != null
                    && !isOnTop
                    && lastVisibleItemPosition >= adapter.getItemCount() - 2 && loadMoreView.state != SPConstant.LoadState.Loading) {
                // swipe to next page
                loadMoreView.setState(SPConstant.LoadState.Loading);
                // Posted so the scroll runs after the current scroll-state callback. It brings the
                // footer (the last position) into view so its loading indicator shows.
                post(() -> smoothScrollToPosition(adapter.getItemCount() - 1));
                if (listener != null) {
                    listener.onLoadMore(this);
                }
            }
        }
    }


    /**
     * Does nothing when no layout manager is set.
     */
    public void smoothScrollToPositionCenter(int pos) {
        RecyclerView.SmoothScroller scroller = new CenterSmoothScroller(getContext());
        scroller.setTargetPosition(pos);
        if (getLayoutManager() != null) {
            getLayoutManager().startSmoothScroll(scroller);
        }
    }

    public void smoothScrollToPositionWithDuration(int pos, float duration) {
        RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(getContext()) {

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The result is milliseconds per pixel, so duration acts as milliseconds per inch.
                // At 400 dpi a duration of 50 gives 0.125 ms per pixel, which makes 800 px take
                // about 100 ms.
                return duration / displayMetrics.densityDpi;
            }

            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_ANY stops the scroll as soon as the target is fully visible rather than
                // aligning it to an edge.
                return SNAP_TO_ANY;
            }
        };

        scroller.setTargetPosition(pos);
        if (getLayoutManager() != null) {
            getLayoutManager().startSmoothScroll(scroller);
        }
    }

    public class CenterSmoothScroller extends LinearSmoothScroller {

        public CenterSmoothScroller(Context context) {
            super(context);
        }

        // Scrolls so that the center of the target view lines up with the center of the box
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // A box from 0 to 1000 and a view from 1200 to 1400 give 500 - 1300 = -800, which
            // moves the view up until its center sits at 500.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2) ;//居中

        }
    }


    /**
     * The item view itself carries the row's state; the holder only wraps it.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * An inner class, so it reads the outer view's refresh and load-more flags, the listener and
     * the views map directly.
     */
    public class Adapter extends RecyclerView.Adapter<Holder> {

        /**
         * Assigned in init and passed to each bound item view.
         */
        SPRecyclerView recyclerView;

        /**
         * Holds only data items. The header and footer have no entries here and exist only through
         * adapter positions.
         */
        ArrayList data = new ArrayList();

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(getItemViewByType(viewType, parent));
        }

        public ArrayList getData() {
            return data;
        }

        /** The adapter position of a data index: one on while the refresh header takes position 0. */
        int adapterPosition(int dataIndex) {
            // With refresh on, data index 0 is adapter position 1.
            return refreshEnabled ? dataIndex + 1 : dataIndex;
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            if (loadMoreEnabled && position == (getItemCount() - 1)) {
                return;
            }
            if (refreshEnabled) {
                if (position == 0) {
                    return;
                } else {
                    position = position - 1;
                }
            }

            // Every data row's view must be an SPBaseItem; view types without a registered class
            // fall back to that base class.
            SPBaseItem view = (SPBaseItem) holder.itemView;
            view.listener = listener;
            view.recyclerView = recyclerView;
            int finalPosition = position;
            // The listeners capture the data index at bind time, so rows must be rebound after
            // earlier rows are removed, which removeAt arranges.
            view.setOnFocusChangeListener((v, hasFocus) -> {
                if (listener != null) {
                    listener.onItemFocused(finalPosition, view, hasFocus);
                }
            });
            view.setOnClickListener((v) -> {
                if (listener != null) {
                    // The model is looked up at click time, and an index at or past the current
                    // size is ignored.
                    if (data != null && finalPosition < data.size()) {
                        Object model = data.get(finalPosition);
                        listener.onItemClick(finalPosition, model);
                        listener.onItemClick(recyclerView, finalPosition, model);
                    }
                }
            });

            view.setData(data.get(position));// set data last !!!
        }

        @Override
        public int getItemCount() {
            // With 10 items and both extras on, the count is 12.
            int count = data.size();
            if (loadMoreEnabled) {
                count++;
            }
            if (refreshEnabled) {
                count++;
            }
            return count;
        }

        /**
         * Copies the references into the adapter's own list. Later structural changes to the
         * caller's list are not seen, and null just clears the rows.
         */
        public void setData(List datas) {
            data.clear();
            if (datas != null) {
                data.addAll(datas);
            }
            notifyDataSetChanged();
        }


        /**
         * Shows exactly one row, or none for null.
         */
        public void setData(Object object) {
            data.clear();
            if (object != null) {
                data.add(object);
            }
            notifyDataSetChanged();
        }

        /**
         * Writes viewType into the caller's model objects themselves. Every element must be an
         * SPBaseModel.
         */
        public void setData(List datas, int viewType) {
            data.clear();
            if (datas != null) {
                for (SPBaseModel item : (List<SPBaseModel>) datas) {
                    item.viewType = viewType;
                }
                data.addAll(datas);
            }
            notifyDataSetChanged();
        }

        /**
         * Stamps both viewType and viewColumn, which drive getItemViewType and the grid span
         * lookup.
         */
        public void setData(List datas, int viewType, int viewColumn) {
            data.clear();
            if (datas != null) {
                for (SPBaseModel item : (List<SPBaseModel>) datas) {
                    item.viewType = viewType;
                    item.viewColumn = viewColumn;
                }
                data.addAll(datas);
                notifyDataSetChanged();
            }
        }

        public void addData(ArrayList array, int viewType, int viewColumn) {

            // The start is taken before adding, so it counts the header but not the footer. The new
            // rows are announced starting at the footer's old position.
            int start = adapterPosition(data.size());

            // An empty array changes nothing and sends no notification.
            if (array.size() != 0) {
                for (SPBaseModel item : (ArrayList<SPBaseModel>) array) {
                    item.viewType = viewType;
                    item.viewColumn = viewColumn;
                }
                data.addAll(array);
                // With refresh on and 10 rows, start is 11. Adding 5 reports positions 11 through
                // 15, and the footer moves to 16.
                notifyItemRangeInserted(start, array.size());
            }
        }


        public void addData(ArrayList array, int viewType) {

            int start = adapterPosition(data.size());

            if (array.size() != 0) {
                for (SPBaseModel item : (ArrayList<SPBaseModel>) array) {
                    item.viewType = viewType;
                }
                data.addAll(array);
                notifyItemRangeInserted(start, array.size());
            }
        }

        /**
         * No stamping, so the items must already carry their viewType.
         */
        public void addData(ArrayList array) {
            int start = adapterPosition(data.size());
            if (array.size() != 0) {
                data.addAll(array);
                notifyItemRangeInserted(start, array.size());
            }
        }

        /**
         * The new items go in front of the existing data. The insertion is reported from the
         * first data position, after the refresh header if any.
         */
        public void addDataToTop(ArrayList array) {
            if (array.size() != 0) {
                data.addAll(0, array);
                // With refresh on the rows are reported from position 1, leaving the header in
                // place.
                notifyItemRangeInserted(adapterPosition(0), array.size());
            }
        }

        /**
         * pos is a data index; only the notification is shifted for the header.
         */
        public void updateData(int pos, SPViewModel object){
            data.set(pos, object);
            notifyItemRangeChanged(adapterPosition(pos), 1);
        }

        public void updateData(int startPos, ArrayList array, int viewType, int viewColumn) {
            int start = 0;
            if (refreshEnabled == false ) {
                start = startPos + 1;
            } else {
                start =  startPos;
            }
            // Overwrites data entries from start onward with array entries, stamping each one.
            // Array entries past the end of the data are dropped, not appended.
            for (int i = 0; i < data.size(); i++) {
                if (i >= start) {
                    if (i - start < array.size()) {
                        SPViewModel object = (SPViewModel) array.get(i - start);
                        object.viewType = viewType;
                        object.viewColumn = viewColumn;
                        data.set(i, object);
                    }
                }
            }
            if (refreshEnabled == false ) {
                start = startPos + 1;
                notifyItemRangeChanged(start, array.size());
            } else {
                start =  startPos + 1 ;
                notifyItemRangeChanged(start, array.size());
            }
        }

        /**
         * position is a data index and must be in range, or the list removal throws.
         */
        public void removeAt(int position) {
            data.remove(position);
            int adapterPos = adapterPosition(position);
            notifyItemRemoved(adapterPos);
            // Rebinds every row after the removed one so their click listeners capture the new
            // indices. Removing index 3 of 10 leaves 9 rows and rebinds 6 positions.
            notifyItemRangeChanged(adapterPos, data.size() - position);
        }

        /**
         * The footer and header types are the keys registered for SPLoadMoreView and
         * SPRefreshView, so creation builds exactly those views.
         */
        public int getItemViewType(int position) {
            if (loadMoreEnabled && position == (getItemCount() - 1)) {
                return 1004;
            }
            if (refreshEnabled) {
                if (position == 0) {
                    return 1005;
                }
                position = position - 1;
            }
            // Data rows must be SPBaseModel instances; their own viewType picks the row view.
            SPBaseModel object = (SPBaseModel) data.get(position);
            return object.viewType;
        }

        public View getItemViewByType(int viewType, View parent) {

            // The raw map value is used as a Class of View without a check.
            Class<View> toolbarItem = views.get(viewType);
            View view;
            if (toolbarItem != null) {
                try {
                    // Needs a public constructor that takes a single Context. If construction
                    // fails, the stack trace is printed and a plain SPBaseItem is built instead.
                    view = toolbarItem.getConstructor(Context.class).newInstance(parent.getContext());
                } catch (InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
                    e.printStackTrace();
                    view = new SPBaseItem(parent.getContext());
                }
            } else {
                view = new SPBaseItem(parent.getContext());
            }

            // Keeps the most recently created footer and header, so when several are created, the
            // last one is what the completion methods and touch handling reach.
            if (view instanceof SPLoadMoreView) {
                loadMoreView = (SPLoadMoreView) view;
            }

            if (view instanceof SPRefreshView) {
                refreshView = (SPRefreshView) view;
            }

            return view;
        }
    }
}
