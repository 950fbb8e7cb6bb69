/*
 * Computes a point on a cubic Bezier curve for a property animation. The animator's start and end
 * values are the curve's ends, and the two points given at construction are its control points.
 */
package com.lanlarex.tiyatir.other;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class LoveValueEvaluator implements TypeEvaluator<PointF> {
    private PointF mPointF1;
    private PointF mPointF2;

    LoveValueEvaluator(PointF pointF1, PointF pointF2) {
        mPointF1 = pointF1;
        mPointF2 = pointF2;
    }


    @Override
    public PointF evaluate(float t, PointF startPointF, PointF endPointF) {

        PointF pointF = new PointF();
        // Each coordinate uses the cubic Bernstein weights. At t = 0 the result is the start point
        // and at t = 1 the end point. At t = 0.5 the weights are 1/8, 3/8, 3/8 and 1/8.
        pointF.x = (float) (startPointF.x * (1 - t) * (1 - t) * (1 - t) +
                3 * mPointF1.x * (1 - t) * (1 - t) * t +
                3 * mPointF2.x * (1 - t) * t * t +
                endPointF.x * t * t * t);

        pointF.y = (float) (startPointF.y * (1 - t) * (1 - t) * (1 - t) +
                3 * mPointF1.y * (1 - t) * (1 - t) * t +
                3 * mPointF2.y * (1 - t) * t * t +
                endPointF.y * t * t * t);

        return pointF;

    }
}
