/*
 * A bottom action sheet: a title, a close button and a scrolling list sit in a rounded container
 * that starts just below the dialog's view and slides up into sight. setup builds and constrains
 * the views, show posts redraw to run the slide-in, and hide slides the container back and
 * dismisses the window. List item clicks and child actions go to the one listener set by onClick.
 * When the list is taller than the cap, redraw fixes the container height and lets the list fill
 * it, so the list scrolls inside the sheet.
 */
package com.lanlarex.tiyatir.view.dialog;

import android.content.Context;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPAnimate;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.view.common.SPTabItem;

import java.util.ArrayList;

public class SPVipActionSheet extends SPBaseDialog implements SPRecyclerView.Listener {

    public SPTextView titleView;
    public SPRecyclerView recyclerView;

    /**
     * Distance in dp that redraw slides the container up; it also becomes the fixed container
     * height when the content is too tall.
     */
    float height;
    Listener listener;
    SPImageButton closeBtn;

    public int selectedVipType = 0;
    public SPTabItem defaultVipTab,superVipTab;

    public SPVipActionSheet(Context context) {
        super(context);

    }

    public static SPVipActionSheet create(Context context){
        return new SPVipActionSheet(context);
    }

    public void setup(){
        super.setup();

        container.setRadius(10);

        recyclerView = new SPRecyclerView(getContext(), true, 60);
        recyclerView.setListener(this);


        closeBtn = new SPImageButton(getContext(), R.drawable.ic_close);
        closeBtn.setOnClickListener((v) -> {
            hide();
        });

        titleView = new SPTextView(getContext(), 8, SPColor.text);
        titleView.setText("");


        container.addViews(titleView,closeBtn,recyclerView);

        // The container sits below the dialog's view, so it starts off-screen and only appears
        // after redraw moves it up by a negative offset.
        SPDPLayout.init(container)
                .topToBottomOf(view)
                .widthMatchParent()
                .heightWrapContent();


        // The title is pinned to the right, the close button to the left on the title's centre
        // line, and the list 10 below the close button.
        SPDPLayout.init(titleView)
                .rightToRightOf(container,15)
                .topToTopOf(container,15);
        SPDPLayout.init(closeBtn)
                .size(44)
                .centerY(titleView)
                .leftToLeftOf(container);

        SPDPLayout.init(recyclerView)
                .topToBottomOf(closeBtn,10)
                .widthMatchParent(container,0)
                .padding(0,0,0,15);

    }

    public SPVipActionSheet setTitle(int resId){
        titleView.setText(SPUtils.getString(resId));
        return this;
    }

    public SPVipActionSheet show(){
        super.show();
        // Posted so it runs after layout; called directly, container.getHeight() could still be 0
        // and the sheet would not slide at all.
        view.post(this::redraw);
        return this;
    }

    public void hide(){
        super.hide();

        // Moving back to 0 returns the container below the view; the window is dismissed only on
        // Complete so the slide-out is seen, and onHide fires after dismissal.
        SPAnimate.init(container)
                .moveVertically(0)
                .on((v)->{
                   if(v == SPConstant.SPAnimateState.Complete){
                       window.dismiss();
                       if(listener != null){
                           listener.onHide(this);
                       }
                   }
                })
                .run(200);
    }

    public void onItemClick(int position, Object data) {
         if(listener != null) {
             listener.onItemClick(this,position, data);
         }
    }

    @Override
    public void onChildAction(String action, Object target) {
        if(listener != null){
            listener.onChildAction(this,action, target);
        }
    }

    /**
     * Example: on a 2600 px screen the cap is 2000 px; a 2400 px container slides up by
     * px2dp(2000), then on Complete its height is fixed at that value and the list is stretched to
     * its bottom so the extra rows scroll; a 1200 px container slides up by its own height and
     * keeps wrap_content.
     */
    private void redraw(){

        // slide in, capping the sheet height at the screen height divided by 1.3
        height = Math.min(SPUtils.px2dp(container.getHeight()) , SPUtils.px2dp(SPUtils.getScreenPxHeight() / 1.3f));

        SPAnimate.init(container)
                .on((v)->{
                   if(v == SPConstant.SPAnimateState.Complete){
                      if(SPUtils.px2dp(container.getHeight()) > SPUtils.px2dp(SPUtils.getScreenPxHeight() / 1.3f)){
                           SPDPLayout.update(container).height(height);
                           SPDPLayout.update(recyclerView).bottomToBottomOf(container).heightMatchConstraint();
                      }
                   }
                })
                .moveVertically(-height)
                .run(200);
    }

    /**
     * Replaces the list's left and right inset inside the container, which setup leaves at 0.
     */
    public SPVipActionSheet setPadding(int padding){
        SPDPLayout.update(recyclerView).widthMatchParent(container, padding);
        return this;
    }

    /**
     * requestLayout lets the wrap-content container remeasure for the new rows.
     */
    public SPVipActionSheet setData(ArrayList models){
        recyclerView.adapter.setData(models);
        this.requestLayout();
        return this;
    }

    /**
     * Replaces any earlier listener; every callback checks for null, so passing null silences the
     * sheet.
     */
    public SPVipActionSheet onClick(Listener listener){
        this.listener = listener;
        return this;
    }

    /**
     * All three callbacks default to no-ops, so a caller overrides only the ones it needs; the
     * field is stored as a raw type, so T is not checked.
     */
    public interface Listener<T>{

        default void onItemClick(SPVipActionSheet dialog, int position, T model) {

        }
        default void onHide(SPVipActionSheet dialog) {

        }
        default void onChildAction(SPVipActionSheet dialog, String action, Object target) {

        }
    }

}
