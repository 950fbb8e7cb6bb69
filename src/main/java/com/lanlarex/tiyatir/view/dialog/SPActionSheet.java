/*
 * Bottom sheet that lists rows in an SPRecyclerView under a title and close button, on
 * SPBaseDialog's masked popup. show() adds the sheet to SPUtils.actionSheetList and posts redraw,
 * which slides the container up from below the view by its measured height, capped at the screen
 * height divided by 1.3. hide() removes it from that list, slides it back, then dismisses the
 * window. Rows come from setData, setActionSheetData, confirm or share; recycler callbacks go to
 * the Listener, and a ConfirmListener turns a click into a yes/no answer.
 */
package com.lanlarex.tiyatir.view.dialog;

import android.content.Context;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPAnimate;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPCategory;

import java.util.ArrayList;

public class SPActionSheet extends SPBaseDialog implements SPRecyclerView.Listener {

    public SPRecyclerView recyclerView;
    public SPTextView titleView;
    SPImageButton closeBtn;
    Listener listener;
    ConfirmListener confirmListener;
    /**
     * Slide distance in dp computed by redraw; it is also the fixed container height used when the
     * content is taller than the cap.
     */
    float height;

    public static SPActionSheet create(Context context) {
        return new SPActionSheet(context);
    }

    public SPActionSheet(Context context) {
        super(context);
    }

    public SPConstraintLayout getContainer() {
        return container;
    }

    /**
     * Runs from the SPBaseDialog constructor, so these views exist before any setter is called.
     * The container is anchored below the full-screen view, which keeps it out of sight until
     * redraw moves it up.
     */
    @Override
    public void setup() {
        super.setup();

        container.setRadius(10f);

        this.recyclerView = new SPRecyclerView(getContext(), true, 60);
        this.recyclerView.setListener(this);

        this.closeBtn = new SPImageButton(getContext(), R.drawable.ic_close);
        this.closeBtn.setOnClickListener(view -> SPActionSheet.this.hide());

        titleView = new SPTextView(getContext(), 8f, SPColor.text);
        titleView.setText("");

        container.addViews(titleView, closeBtn, recyclerView);

        // setupConstraints
        SPDPLayout.init(container)
                .topToBottomOf(view)
                .widthMatchParent()
                .heightWrapContent();

        SPDPLayout.init(titleView)
                .rightToRightOf(container, 15f)
                .topToTopOf(container, 15f);

        SPDPLayout.init(closeBtn)
                .size(44f)
                .centerY(titleView)
                .leftToLeftOf(container);

        // In the overflow case redraw re-anchors the list's bottom to the container so it takes
        // the remaining height and scrolls.
        SPDPLayout.init(recyclerView)
                .topToBottomOf(closeBtn, 10)
                .widthMatchParent(container, 0f)
                .padding(0, 0, 0, 15);
    }

    public SPActionSheet setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public SPActionSheet setTitle(int title) {
        titleView.setText(SPUtils.getString(title));
        return this;
    }

    public SPActionSheet setMaskColor(int color) {
        setBackgroundColor(color);
        return this;
    }

    @Override
    public SPActionSheet show() {
        super.show();

        if (SPUtils.actionSheetList == null) {
            SPUtils.actionSheetList = new ArrayList<>();
        }

        SPUtils.actionSheetList.add(this);
        // Posted so that redraw reads the container height on a later turn of the message queue,
        // after the popup has been shown.
        this.view.post(this::redraw);

        return this;
    }

    @Override
    public void hide() {
        // super.hide() is empty in SPBaseDialog. The removal from the shared list happens at once,
        // while the dismiss and onHide wait until the 200 ms slide back to offset 0 completes.
        super.hide();

        if (SPUtils.actionSheetList != null) {
            SPUtils.actionSheetList.remove(this);
        }

        SPAnimate.init(container)
                .moveVertically(0f)
                .on(state -> {
                    if (state == SPConstant.SPAnimateState.Complete) {
                        window.dismiss();

                        if (listener != null) {
                            listener.onHide(this);
                        }
                    }
                })
                .run(200L);
    }

    @Override
    public void onItemClick(int position, Object object) {
        if (this.listener != null) {
            this.listener.onItemClick(this, position, object);
        }

        if (this.confirmListener != null) {
            // A ConfirmListener requires the clicked object to be an SPCategory, or the cast
            // throws. The sheet is hidden before onConfirm runs. agree is true only when the row
            // name equals the localized yes string, so with confirm() the first row gives true and
            // the second gives false.
            SPCategory category = (SPCategory) object;
            hide();
            confirmListener.onConfirm(this, category.name.equals(SPUtils.getString(R.string.yes)));
        }
    }

    @Override
    public void onChildAction(String action, Object object) {
        if (this.listener != null) {
            this.listener.onChildAction(this, action, object);
        }
    }

    @Override
    public void onLoadMore(SPRecyclerView view) {
        if (this.listener != null) {
            this.listener.onLoadMore(this);
        }
    }

    /**
     * Example: on a 2600 px screen the cap is 2000 px. A 1200 px container slides by its own
     * height with no overflow. A 2400 px container slides by the 2000 px value and, once the slide
     * completes, is fixed at that height with the list stretched to its bottom.
     */
    private void redraw() {
        height = Math.min(SPUtils.px2dp(container.getHeight()), SPUtils.px2dp(SPUtils.getScreenPxHeight() / 1.3f));

        SPAnimate.init(container)
                .on(state -> {
                    if (state == SPConstant.SPAnimateState.Complete) {
                        if (listener != null) {
                            listener.onShow(this);
                        }

                        // Same cap as height, so the resize applies only when the measured
                        // container was taller than the cap.
                        boolean isOverflow = SPUtils.px2dp(container.getHeight()) > SPUtils.px2dp(SPUtils.getScreenPxHeight() / 1.3f);

                        if (isOverflow) {
                            SPDPLayout.update(container)
                                    .height(height);
                            SPDPLayout.update(recyclerView)
                                    .bottomToBottomOf(container)
                                    .heightMatchConstraint();
                        }
                    }
                })
                .moveVertically(-height)
                .run(200L);
    }

    public SPActionSheet setPadding(int padding) {
        SPDPLayout.update(recyclerView)
                .widthMatchParent(container, padding);
        return this;
    }

    /**
     * The setData overloads replace the adapter data and request a layout. redraw measures once
     * per show(), so data set after the slide does not change the slide distance or the cap.
     */
    public SPActionSheet setData(ArrayList models) {
        this.recyclerView.adapter.setData(models);
        this.requestLayout();
        return this;
    }

    public SPActionSheet setData(ArrayList models, int viewType) {
        this.recyclerView.adapter.setData(models, viewType);
        this.requestLayout();
        return this;
    }

    public SPActionSheet setData(ArrayList models, int viewType, int viewColumn) {
        this.recyclerView.adapter.setData(models, viewType, viewColumn);
        this.requestLayout();
        return this;
    }

    /**
     * Resolves each resource id to its string in order and delegates to the String overload, which
     * appends the cancel row.
     */
    public SPActionSheet setActionSheetData(int... values) {
        ArrayList<String> rows = new ArrayList<>();

        for (int i = 0; i < values.length; i++) {
            rows.add(SPUtils.getString(values[i]));
        }

        String[] strings = new String[rows.size()];
        rows.toArray(strings);

        return setActionSheetData(strings);
    }

    /**
     * Each string becomes a single-column row of view type 1018, followed by one cancel row in the
     * danger colour; an empty call still yields the cancel row. The rows go through
     * adapter.addData, not setData.
     */
    public SPActionSheet setActionSheetData(String... strings) {
        ArrayList rows = new ArrayList<>();

        for (int i = 0; i < strings.length; i++) {
            SPCategory category = new SPCategory();
            category.name = strings[i];
            category.viewType = 1018;
            category.viewColumn = 1;

            rows.add(category);
        }

        // add cancel button
        rows.add(
                SPCategory.create(R.string.cancel)
                        .setTextColor(SPColor.danger)
                        .setLastOne(true)
                        .setAlight(4)
        );

        this.recyclerView.adapter.addData(
                rows,
                1018,
                1
        );

        this.requestLayout();
        return this;
    }

    public SPActionSheet onClick(Listener listener) {
        this.listener = listener;
        return this;
    }

    public SPActionSheet onConfirm(ConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public SPActionSheet setLoadMore(Boolean loadMore) {
        this.recyclerView.setLoadMoreEnabled(loadMore);
        return this;
    }

    /**
     * Two button rows for use with onConfirm: yes in the danger colour, and no marked as the last
     * one.
     */
    public SPActionSheet confirm() {
        ArrayList rows = new ArrayList<>();
        rows.add(SPCategory
                .makeButton(
                        SPUtils.getString(R.string.yes))
                .setTextColor(SPColor.danger));
        rows.add(SPCategory
                .makeButton(
                        SPUtils.getString(R.string.no))
                .setLastOne(true));
        setData(rows);
        return this;
    }

    public SPActionSheet share() {
        return share(
                new int[]{
                        R.string.wechat_moment,
                        R.string.wechat,
                        R.string.link,
                        R.string.report,
                        R.string.help},
                new int[]{
                        R.drawable.ic_bg_container_circle,
                        R.drawable.ic_bg_container_wechat,
                        R.drawable.ic_bg_container_link,
                        R.drawable.ic_bg_container_reported,
                        R.drawable.ic_stuff});
    }

    /**
     * names and iconDrawables are parallel arrays, and a shorter icon array throws
     * ArrayIndexOutOfBoundsException. viewColumn equals the item count, so the default five items
     * use five columns. No requestLayout follows.
     */
    public SPActionSheet share(int[] names, int[] iconDrawables) {
        setTitle(R.string.share);
        ArrayList rows = new ArrayList<>();

        for (int i = 0; i < names.length; i++) {
            SPCategory category = new SPCategory();
            category.name = SPUtils.getString(names[i]);
            category.iconDrawable = iconDrawables[i];
            category.viewColumn = names.length;
            rows.add(category);
        }

        this.recyclerView.adapter.setData(rows);
        return this;
    }

    public interface ConfirmListener {
        public void onConfirm(SPActionSheet actionSheet, boolean agree);
    }

    /**
     * T is unchecked: onItemClick passes the adapter's Object through as T. Every method defaults
     * to a no-op, so callers override only what they need.
     */
    public interface Listener<T> {
        default void onShow(SPActionSheet actionSheet) {
        }

        default void onHide(SPActionSheet actionSheet) {
        }

        default void onItemClick(SPActionSheet actionSheet, int position, T model) {
        }

        default void onChildAction(SPActionSheet actionSheet, String action, Object child) {
        }

        default void onLoadMore(SPActionSheet actionSheet) {
        }
    }
}
