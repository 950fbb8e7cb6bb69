/*
 * Builds the reader settings panel: a font-size slider from 8 to 30 and a row of background-color
 * swatches. Nothing is applied here. Releasing the slider reports "seek_bar" with the size in an
 * SPCategory id, and tapping a swatch reports "bg_color" with that swatch's color string in the
 * category name, both through listener.onChildAction. The slider and the swatch highlight start
 * from the stored "reader_font_size" and "reader_bg_color". Because updateCurrentColorView runs
 * right after the bg_color callback, the highlight only moves if the listener has already stored
 * the new color.
 */
package com.lanlarex.tiyatir.view.book;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseItem;
import com.lanlarex.tiyatir.base.SPFlexLayout;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBaseModel;
import com.lanlarex.tiyatir.model.SPCategory;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;

public class SPReadSettingItem extends SPBaseItem<SPBaseModel> implements OnSeekChangeListener {
    SPTextView sizeLabel;
    SPTextView colorLabel;
    IndicatorSeekBar seekBar;
    ArrayList<View> colorViews;

    public SPReadSettingItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        addContainer();

        sizeLabel = new SPTextView(getContext(), 8, SPColor.text);
        sizeLabel.setText(R.string.text_size_label);

        colorLabel = new SPTextView(getContext(), 8, SPColor.text);
        colorLabel.setText(R.string.bg_color_label);

        seekBar = IndicatorSeekBar.with(getContext())
                .indicatorColor(SPColor.white)
                .trackBackgroundColor(SPColor.getColorWithAlpha(0.3f, SPColor.black))
                .trackProgressColor(SPColor.primary)
                .trackRoundedCorners(true)
                .trackBackgroundSize(2)
                .trackProgressSize(2)
                .thumbSize(16)
                .min(8)
                .max(30)
                .onlyThumbDraggable(false)
                .indicatorTextSize(16)
                .showIndicatorType(0)
                .thumbColor(SPColor.primary)
                .build();
        seekBar.setOnSeekChangeListener(this);
        // Forcing left-to-right keeps small sizes on the left even when the app runs in a
        // right-to-left locale.
        seekBar.setLayoutDirection(LAYOUT_DIRECTION_LTR);

        SPFlexLayout line = new SPFlexLayout(getContext());
        line.justifyContent(SPConstant.JustifyContent.SpaceBetween);

        colorViews = new ArrayList<>();
        // Each string serves as both the swatch's tag and its parsed fill. The tag is what gets
        // compared with the stored color and sent to the listener, so a stored value must match
        // one of these strings exactly.
        String[] colors = new String[] { "#f9f9f9", "#1f2022", "#FAF9DE", "#DCE2F1", "#EAEAEF" };
        for (String color: colors) {
            View view1 = new View(getContext());
            view1.setTag(color);
            view1.setBackgroundColor(Color.parseColor(color));
            view1.setOnClickListener((v)-> {
                // With no listener set, a tap does nothing at all, and the highlight is not
                // refreshed either.
                if (listener != null) {
                    SPCategory category = new SPCategory();
                    category.name = v.getTag().toString();
                    listener.onChildAction("bg_color", category);
                    updateCurrentColorView();
                }
            });
            colorViews.add(view1);
            // Each swatch gets a fifth of the screen width minus 20. For example, a width of 1080
            // gives 1080 / 5 - 20 = 196, using integer division before the cast.
            SPDPLayout.init(view1).width((float) (SPUtils.getScreenWitdh() / 5) - 20).height(30);
        }

        // toArray fills the presized array so addFlexViews receives a View[] rather than an
        // Object[].
        View[] views = new View[colorViews.size()];
        line.addFlexViews(colorViews.toArray(views));

        view.addViews(seekBar, sizeLabel, colorLabel, line);
        SPDPLayout.init(sizeLabel).rightToRightOf(view, 25).topToTopOf(view, 15);
        SPDPLayout.init(seekBar).widthMatchParent(view, 15).topToBottomOf(sizeLabel, 20);
        SPDPLayout.init(colorLabel).rightToRightOf(view, 25).topToBottomOf(seekBar, 30);
        SPDPLayout.init(line).widthMatchParent(view, 15).topToBottomOf(colorLabel, 20).marginBottom(20);
        SPDPLayout.init(view).widthMatchParent().heightWrapContent().paddingBottom(20);

        seekBar.setProgress(SPUtils.getLocalDataAsInt("reader_font_size"));
        // Draws the stored color's swatch with its outline on first display.
        updateCurrentColorView();
    }

    /**
     * Rebuilds every swatch's background as a 5 dp rounded rectangle and adds a 2 dp stroke only
     * to the swatch whose tag equals the stored "reader_bg_color". If no color is stored, equals
     * fails for every swatch and none is outlined.
     */
    public void updateCurrentColorView() {
        for (View view1: colorViews) {
            if (view1.getTag().equals(SPUtils.getLocalData("reader_bg_color"))) {
                GradientDrawable drawable = new GradientDrawable() ;//创建drawable
                drawable.setColor(Color.parseColor(view1.getTag().toString()));
                drawable.setCornerRadius(SPUtils.dp2px(5));//设置矩形的圆角半径
                drawable.setStroke(SPUtils.dp2px(2),0xff5b5c66);//设置边框的宽度和颜色
                view1.setBackground(drawable);
            } else {
                GradientDrawable drawable = new GradientDrawable() ;//创建drawable
                drawable.setColor(Color.parseColor(view1.getTag().toString()));
                drawable.setCornerRadius(SPUtils.dp2px(5));//设置矩形的圆角半径
                view1.setBackground(drawable);
            }


        }
    }

    /**
     * Left empty, so the size is reported only once when the drag ends, not on every step.
     */
    @Override
    public void onSeeking(SeekParams seekParams) {

    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        if (listener != null) {
            SPCategory category = new SPCategory();
            // The progress is an int within the 8 to 30 range set on the slider, carried in the
            // category's id field.
            category.id = seekBar.getProgress();
            listener.onChildAction("seek_bar", category);
        }
    }
}
