/*
 * Shows floating heart icons. Each addLove call places one image centred on the given point,
 * scales and fades it in, then moves it along a random Bezier path to the top edge while fading it
 * out, and removes it when done. onMeasure caches the view's size, and the path's random x values
 * use that width. So addLove needs the view to be measured with a nonzero width, because
 * Random.nextInt requires a positive bound. Icons are laid out at half the drawable's intrinsic
 * size, computed once in init.
 */
package com.lanlarex.tiyatir.other;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlarex.tiyatir.R;

import java.util.Random;

public class LoveView extends RelativeLayout {
    /**
     * addLove picks one of the four slots at random. init fills every slot with the same resource,
     * so each pick yields the same image.
     */
    private Drawable[] mDrawables = new Drawable[4];
    private Random mRandom = new Random();
    private int mDisplayHeight; // LoveView 控件 高度
    private int mDisplayWidth; // LoveView 控件 宽度
    /**
     * Rebuilt on each addLove call, so it only holds the parameters of the latest heart.
     */
    private LayoutParams mLayoutParams;
    private int mDrawWidth; // 薄片的宽带
    private int mDrawHeight;// 薄片的高度

    public LoveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LoveView(Context context) {
        this(context, null);
    }

    public LoveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void init() {
//       初始化四个漂浮物
        mDrawables[0] = getResources().getDrawable(R.drawable.ic_liked_red);
        mDrawables[1] = getResources().getDrawable(R.drawable.ic_liked_red);
        mDrawables[2] = getResources().getDrawable(R.drawable.ic_liked_red);
        mDrawables[3] = getResources().getDrawable(R.drawable.ic_liked_red);
        // Halves the intrinsic size; for example, a 48x48 drawable is laid out at 24x24.
        mDrawWidth = mDrawables[0].getIntrinsicWidth() / 2;
        mDrawHeight = mDrawables[0].getIntrinsicHeight() / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The width bounds the random x values used by getValueAnimator and getTogglePoint. It is
        // refreshed on every measure pass.
        mDisplayHeight = getMeasuredHeight();
        mDisplayWidth = getMeasuredWidth();
    }

    public void addLove(PointF pointF) {
        mLayoutParams = new LayoutParams(mDrawWidth, mDrawHeight);
        // Integer halving centres the icon on the point: with a 24-pixel icon and x = 100,
        // leftMargin is 100 - 12 = 88.
        mLayoutParams.leftMargin = (int) (pointF.x - mDrawWidth / 2); // 确定X轴坐标
        mLayoutParams.topMargin = (int) (pointF.y - mDrawHeight / 2);// 确定Y轴坐标

        ImageView imageView = new ImageView(getContext());

        // The animation is built before the view is added, but it only starts after addView and
        // the listener are in place.
        AnimatorSet animatorSet = getObjectAnimator(imageView, pointF);

        // 设置图片 并随机生成一个图片
        imageView.setImageDrawable(mDrawables[mRandom.nextInt(4)]);
        // Each heart is removed when its animation ends.
        addView(imageView, mLayoutParams);
        // The listener is on the whole set, so removal waits for both the 500 ms scale phase and
        // the 2000 ms path phase, about 2.5 seconds per heart.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(imageView);
            }
        });
        animatorSet.start();
    }

    /**
     * Builds the two-phase animation. Scale and alpha run together from 0.2 to 2 for 500 ms, then
     * the path animator follows them in sequence.
     */
    public AnimatorSet getObjectAnimator(ImageView view,PointF initPointF) {

        // 执行属性动画来实现第一步
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.2f, 2f);// 水平放大
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.2f, 2f);// 垂直放大
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.2f, 2f);// 透明度
        AnimatorSet beforeAnimatorSet = new AnimatorSet();
        beforeAnimatorSet.playTogether(scaleX, scaleY, alpha);// 组合动画效果
        beforeAnimatorSet.setDuration(500); // 满足第一步执行的时间

        // 自定义路径动画 实现第二步
        ValueAnimator affterObjectAnimator = getValueAnimator(view, initPointF);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(beforeAnimatorSet, affterObjectAnimator);
        animatorSet.setTarget(view);
        return animatorSet;
    }

    /**
     * 自定义动画效果实现第二步
     */
    private ValueAnimator getValueAnimator(final ImageView view,PointF initPointF) {

        // The start point repeats the margins set in addLove, so the path begins where the heart
        // was laid out. The end is a random x on the top edge (y = 0). The control points come
        // from getTogglePoint: type 1 gives one in the lower half between the tap and the top, and
        // type 2 one in the upper half.
        PointF initPointF1 = new PointF();
        initPointF1.x = initPointF.x - mDrawWidth / 2;
        initPointF1.y = initPointF.y - mDrawHeight / 2;
        PointF initPointF2 = getTogglePoint(1,initPointF);
        PointF initPointF3 = getTogglePoint(2,initPointF);
        PointF initPointF4 = new PointF(mRandom.nextInt(mDisplayWidth), 0);

        ValueAnimator valueAnimator = ValueAnimator.ofObject(new LoveValueEvaluator(initPointF2, initPointF3), initPointF1, initPointF4);
        valueAnimator.setDuration(2000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF vale = (PointF) animation.getAnimatedValue();
                // setX and setY place the view's top-left corner in parent coordinates by
                // adjusting its translation from the laid-out margins.
                view.setX(vale.x);
                view.setY(vale.y);
                // The first phase has finished by now, so this overrides its alpha: the heart
                // fades from 1 to 0 along the path, and at fraction 0.5 the alpha is 0.5.
                view.setAlpha(1 - animation.getAnimatedFraction()); // 透明度 1 - animation.getAnimatedFraction()
            }
        });

        return valueAnimator;
    }



    /**
     *
     * @param type
     *      1 生成起点与顶部之间靠下半部分的随机高度
     *      2 生成起点与顶部之间靠上半部分的随机高度
     */
    private PointF getTogglePoint(int type,PointF initPointF) {
        PointF pointF = new PointF();
        // Each control point takes an independent random x across the full measured width.
        pointF.x = mRandom.nextInt(mDisplayWidth);

        // Example: tap at y = 400 gives distance 200; type 1 picks y in [200, 400), type 2 in [0,
        // 200). A tap with y below 2 takes distance 1, as nextInt needs a positive bound.
        int distance = Math.max(1, (int) (initPointF.y / 2));
        // A type other than 1 or 2 leaves y at 0, which puts the control point on the top edge.
        if (type == 1) {
            pointF.y = distance + mRandom.nextInt(distance); // 为了保证高度都是从底部往上生成
        } else if (type == 2){
            pointF.y = mRandom.nextInt(distance); // 靠上半部分的随机高度
        }
        return pointF;
    }
}
