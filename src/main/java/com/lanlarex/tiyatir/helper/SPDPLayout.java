package com.lanlarex.tiyatir.helper;

import android.graphics.Outline;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPEditText;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.base.SPTextView;

/**
 * Fluent ConstraintLayout builder in dp: SPDPLayout.init(v).size(44).centerY(bar).leftToLeftOf(bar, 6).
 * Every call edits the view's current layout params and applies them at once, so a later chain
 * adds to an earlier one (clear() drops the constraints first). Anchoring to the view's parent
 * uses PARENT_ID. A view whose params belong to another parent (a list row inside a RecyclerView)
 * gets its size and margins edited in place; constraints mean nothing there and are not kept.
 * Layouts are written as they look in Uyghur (right-to-left): there left/right are literal, and in
 * left-to-right Chinese the Left/Right-named calls (anchors, marginLeft/Right, paddingLeft/Right)
 * mirror. The four-value margin(l, t, r, b) and padding(l, t, r, b) stay literal like Android's
 * setMargins/setPadding: their callers mirror them by hand with SPUtils.rtl().
 */
public class SPDPLayout {

    /**
     * Value ConstraintLayout reads as "no anchor on this side".
     */
    private static final int UNSET = ConstraintLayout.LayoutParams.UNSET;
    /**
     * Anchor id that stands for the view's own parent.
     */
    private static final int PARENT = ConstraintLayout.LayoutParams.PARENT_ID;

    private final View view;
    private final ViewGroup.LayoutParams params;
    // The constraints: the view's own params, or a detached scratch copy outside a ConstraintLayout.
    private final ConstraintLayout.LayoutParams c;
    /**
     * True in Chinese (left-to-right), where the Left/Right-named calls swap sides; rtlOnly turns
     * it off.
     */
    private boolean mirror;
    private boolean debug;

    private SPDPLayout(View view) {
        this.view = view;
        ViewGroup.LayoutParams p = view.getLayoutParams();
        // A view not yet added to a parent has no params; it gets wrap-content ConstraintLayout
        // params, so it can be sized and anchored before addView.
        if (p == null) {
            p = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params = p;
        // Outside a ConstraintLayout, c is a detached copy. Constraints written to it never reach
        // the view; only width, height and margins on params do.
        c = p instanceof ConstraintLayout.LayoutParams ? (ConstraintLayout.LayoutParams) p : new ConstraintLayout.LayoutParams(p);
        // Read once per chain, so a language change affects only chains started after it.
        mirror = !SPUtils.rtl();
        view.setLayoutParams(params);
    }

    public static SPDPLayout init(View view) {
        return new SPDPLayout(view);
    }

    /** The same edit as init; callers use it for one-property tweaks. */
    public static SPDPLayout update(View view) {
        return new SPDPLayout(view);
    }

    private SPDPLayout apply() {
        // The fields were edited in place. Setting the same object again is what makes the view
        // request a new layout.
        view.setLayoutParams(params);
        if (debug) {
            Log.d("SPDPLayout", view + " w=" + params.width + " h=" + params.height + " l=" + c.leftToLeft + "/" + c.leftToRight
                    + " r=" + c.rightToLeft + "/" + c.rightToRight + " t=" + c.topToTop + "/" + c.topToBottom
                    + " b=" + c.bottomToTop + "/" + c.bottomToBottom + " ratio=" + c.dimensionRatio);
        }
        return this;
    }

    /**
     * dp to whole pixels, rounded by SPUtils.dp2px.
     */
    private static int px(float dp) {
        return SPUtils.dp2px(dp);
    }

    // ---------- control ----------

    /**
     * Left and right apply literally in this chain, whatever the direction. Read so that the
     * Uyghur layout is kept in Chinese too: SPTopBar's back button stays at the left with its
     * search field to its right, SPShortListDetailFragment's header stays as it is in Uyghur.
     */
    public SPDPLayout rtlOnly() {
        mirror = false;
        return this;
    }

    /** Drops the constraints, their margins and the ratio set so far; sizes stay. */
    public SPDPLayout clear() {
        // Leaves width and height alone. A view cleared this way stays at its size, with no
        // anchors, until new anchors are set.
        c.leftToLeft = c.leftToRight = c.rightToLeft = c.rightToRight = UNSET;
        c.topToTop = c.topToBottom = c.bottomToTop = c.bottomToBottom = UNSET;
        c.dimensionRatio = null;
        // Margins are reset only on the real params. Margins kept on the scratch copy were never
        // applied to the view.
        if (params instanceof ViewGroup.MarginLayoutParams) ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
        return apply();
    }

    /** Logs the resulting params of this and every later call of the chain. */
    public SPDPLayout debugMode() {
        debug = true;
        return apply();
    }

    // ---------- size ----------

    public SPDPLayout width(float dp) {
        params.width = px(dp);
        return apply();
    }

    public SPDPLayout widthPx(int px) {
        params.width = px;
        return apply();
    }

    public SPDPLayout height(float dp) {
        params.height = px(dp);
        return apply();
    }

    public SPDPLayout size(float dp) {
        params.width = params.height = px(dp);
        return apply();
    }

    public SPDPLayout widthMatchParent() {
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        return apply();
    }

    public SPDPLayout heightMatchParent() {
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        return apply();
    }

    /** Spans the anchor's width less margin on each side. */
    public SPDPLayout widthMatchParent(View anchor, float margin) {
        // 0 is match constraint: the width spans between the two anchors below, less the margins.
        params.width = 0;
        // Physical left-to-left and right-to-right. The span is symmetric, so mirroring would not
        // change it.
        side(true, true, anchor, margin);
        side(false, false, anchor, margin);
        return apply();
    }

    public SPDPLayout widthWrapContent() {
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        return apply();
    }

    public SPDPLayout heightWrapContent() {
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return apply();
    }

    public SPDPLayout widthMatchConstraint() {
        params.width = 0;
        return apply();
    }

    public SPDPLayout heightMatchConstraint() {
        params.height = 0;
        return apply();
    }

    /** "W:H", e.g. "16:9"; the dimension set to match constraint follows the other one. */
    public SPDPLayout ratio(String ratio) {
        c.dimensionRatio = ratio;
        return apply();
    }

    // ---------- anchors ----------

    /** null, the parent itself or a view without id (only a parent-to-be lacks one) mean the parent. */
    private int target(View anchor) {
        // A parent-to-be has no id yet and is still not the view's parent. Mapping NO_ID to PARENT
        // lets it be the anchor before addView.
        return anchor == null || anchor == view.getParent() || anchor.getId() == View.NO_ID ? PARENT : anchor.getId();
    }

    private ViewGroup.MarginLayoutParams margins() {
        // When params carry no margins, margins go to the scratch copy and do not affect the view.
        return params instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) params : c;
    }

    /** One horizontal side, after mirroring: the view's left (or right) to the anchor's left (or right). NaN keeps the margin. */
    private void side(boolean left, boolean toLeft, View anchor, float margin) {
        int id = target(anchor);
        if (left) {
            // Each side holds one anchor. Setting left-to-left clears left-to-right, so a later
            // call replaces the anchor rather than adding a second one.
            c.leftToLeft = toLeft ? id : UNSET;
            c.leftToRight = toLeft ? UNSET : id;
            if (!Float.isNaN(margin)) margins().leftMargin = px(margin);
        } else {
            c.rightToLeft = toLeft ? id : UNSET;
            c.rightToRight = toLeft ? UNSET : id;
            if (!Float.isNaN(margin)) margins().rightMargin = px(margin);
        }
    }

    private SPDPLayout horizontal(boolean left, boolean toLeft, View anchor, float margin) {
        // Mirroring flips both the side and the anchor edge. Example: leftToRightOf in Chinese
        // gives side(false, true), which is right-to-left of the anchor.
        side(left != mirror, toLeft != mirror, anchor, margin);
        return apply();
    }

    private SPDPLayout vertical(boolean top, boolean toTop, View anchor, float margin) {
        int id = target(anchor);
        if (top) {
            c.topToTop = toTop ? id : UNSET;
            c.topToBottom = toTop ? UNSET : id;
            if (!Float.isNaN(margin)) margins().topMargin = px(margin);
        } else {
            c.bottomToTop = toTop ? id : UNSET;
            c.bottomToBottom = toTop ? UNSET : id;
            if (!Float.isNaN(margin)) margins().bottomMargin = px(margin);
        }
        return apply();
    }

    public SPDPLayout leftToLeftOf(View anchor) {
        return horizontal(true, true, anchor, Float.NaN);
    }

    public SPDPLayout leftToLeftOf(View anchor, float margin) {
        return horizontal(true, true, anchor, margin);
    }

    public SPDPLayout leftToRightOf(View anchor) {
        return horizontal(true, false, anchor, Float.NaN);
    }

    public SPDPLayout leftToRightOf(View anchor, float margin) {
        return horizontal(true, false, anchor, margin);
    }

    public SPDPLayout rightToRightOf(View anchor) {
        return horizontal(false, false, anchor, Float.NaN);
    }

    public SPDPLayout rightToRightOf(View anchor, float margin) {
        return horizontal(false, false, anchor, margin);
    }

    public SPDPLayout rightToLeftOf(View anchor) {
        return horizontal(false, true, anchor, Float.NaN);
    }

    public SPDPLayout rightToLeftOf(View anchor, float margin) {
        return horizontal(false, true, anchor, margin);
    }

    public SPDPLayout topToTopOf(View anchor) {
        return vertical(true, true, anchor, Float.NaN);
    }

    public SPDPLayout topToTopOf(View anchor, float margin) {
        return vertical(true, true, anchor, margin);
    }

    public SPDPLayout topToBottomOf(View anchor) {
        return vertical(true, false, anchor, Float.NaN);
    }

    public SPDPLayout topToBottomOf(View anchor, float margin) {
        return vertical(true, false, anchor, margin);
    }

    public SPDPLayout bottomToBottomOf(View anchor) {
        return vertical(false, false, anchor, Float.NaN);
    }

    public SPDPLayout bottomToBottomOf(View anchor, float margin) {
        return vertical(false, false, anchor, margin);
    }

    public SPDPLayout bottomToTopOf(View anchor) {
        return vertical(false, true, anchor, Float.NaN);
    }

    public SPDPLayout bottomToTopOf(View anchor, float margin) {
        return vertical(false, true, anchor, margin);
    }

    // ---------- centering ----------

    public SPDPLayout center(View anchor) {
        centerX(anchor);
        return centerY(anchor);
    }

    public SPDPLayout centerX() {
        return centerX(null);
    }

    public SPDPLayout centerX(View anchor) {
        // No mirroring is needed for a symmetric pair. Existing margins are kept (NaN), so unequal
        // margins set earlier still pull the view off centre.
        side(true, true, anchor, Float.NaN);
        side(false, false, anchor, Float.NaN);
        return apply();
    }

    /** Centred on the anchor and moved offset dp to the right (negative: to the left). */
    public SPDPLayout centerX(View anchor, float offset) {
        // A centred view moves by half the difference of its margins. For offset 5, the margins
        // are 10 left and 0 right, and the view shifts 5 dp right. These are physical sides, so
        // there is no mirroring.
        side(true, true, anchor, offset > 0 ? 2 * offset : 0);
        side(false, false, anchor, offset < 0 ? -2 * offset : 0);
        return apply();
    }

    public SPDPLayout centerY() {
        return centerY(null);
    }

    public SPDPLayout centerY(View anchor) {
        // Applies once after the first edge and again after the second; the result is the same.
        vertical(true, true, anchor, Float.NaN);
        return vertical(false, false, anchor, Float.NaN);
    }

    /** Pins all four sides to the anchor's and fills it. */
    public SPDPLayout edge(View anchor) {
        // Both sizes become match constraint, so the four anchors set below define the view's
        // size.
        params.width = params.height = 0;
        centerX(anchor);
        return centerY(anchor);
    }

    // ---------- margins ----------

    public SPDPLayout margin(float all) {
        return margin(all, all, all, all);
    }

    public SPDPLayout margin(float horizontal, float vertical) {
        return margin(horizontal, vertical, horizontal, vertical);
    }

    public SPDPLayout margin(float left, float top, float right, float bottom) {
        margins().setMargins(px(left), px(top), px(right), px(bottom));
        return apply();
    }

    public SPDPLayout marginTop(float dp) {
        margins().topMargin = px(dp);
        return apply();
    }

    public SPDPLayout marginBottom(float dp) {
        margins().bottomMargin = px(dp);
        return apply();
    }

    public SPDPLayout marginLeft(float dp) {
        // In Chinese, marginLeft lands on the physical right, matching the mirrored anchors.
        if (mirror) margins().rightMargin = px(dp);
        else margins().leftMargin = px(dp);
        return apply();
    }

    public SPDPLayout marginRight(float dp) {
        if (mirror) margins().leftMargin = px(dp);
        else margins().rightMargin = px(dp);
        return apply();
    }

    // ---------- padding (the view's own) ----------

    public SPDPLayout padding(float all) {
        return padding(all, all, all, all);
    }

    public SPDPLayout padding(float horizontal, float vertical) {
        return padding(horizontal, vertical, horizontal, vertical);
    }

    public SPDPLayout padding(float left, float top, float right, float bottom) {
        view.setPadding(px(left), px(top), px(right), px(bottom));
        // Padding is not part of the layout params. setPadding requests its own layout, so apply()
        // is not needed.
        return this;
    }

    public SPDPLayout paddingTop(float dp) {
        view.setPadding(view.getPaddingLeft(), px(dp), view.getPaddingRight(), view.getPaddingBottom());
        return this;
    }

    public SPDPLayout paddingBottom(float dp) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), px(dp));
        return this;
    }

    public SPDPLayout paddingLeft(float dp) {
        // paddingSide's flag means "physical right". In Chinese (mirror), paddingLeft therefore
        // sets the right padding.
        return paddingSide(mirror, dp);
    }

    public SPDPLayout paddingRight(float dp) {
        return paddingSide(!mirror, dp);
    }

    /** Sets the physical right (or left) padding. */
    private SPDPLayout paddingSide(boolean right, float dp) {
        view.setPadding(right ? view.getPaddingLeft() : px(dp), view.getPaddingTop(),
                right ? px(dp) : view.getPaddingRight(), view.getPaddingBottom());
        return this;
    }

    // ---------- style ----------

    /** Rounded corners of radius dp: the view's own setRadius (in dp) where it has one, else outline clipping. */
    public SPDPLayout radius(float dp) {
        // The SP views take the radius in dp. Only the outline path below converts it to pixels.
        if (view instanceof SPConstraintLayout) ((SPConstraintLayout) view).setRadius(dp);
        else if (view instanceof SPImageView) ((SPImageView) view).setRadius(dp);
        else if (view instanceof SPTextView) ((SPTextView) view).setRadius(dp);
        else if (view instanceof SPButton) ((SPButton) view).setRadius(dp);
        else if (view instanceof SPImageButton) ((SPImageButton) view).setRadius(dp);
        else if (view instanceof SPEditText) ((SPEditText) view).setRadius(dp);
        else if (view instanceof SPRecyclerView) ((SPRecyclerView) view).setRadius(dp);
        else {
            int r = px(dp);
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View v, Outline outline) {
                    // Reads the size each time the outline is queried, so the corners follow later
                    // resizes.
                    outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), r);
                }
            });
            // Without clipping, the outline would only shape the shadow, not the drawn content.
            view.setClipToOutline(true);
        }
        return this;
    }

    public SPDPLayout backgroundColor(int color) {
        view.setBackgroundColor(color);
        return this;
    }
}
