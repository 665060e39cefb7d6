// Stand-in for the AChartEngine fork the in-tree org.achartengine.chart.ValleTro*Chart classes extend (served from
// achartengine.org, not Maven Central): line strokes.
package org.achartengine.renderer;

import android.graphics.DashPathEffect;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.PathEffect;

import java.io.Serializable;

/**
 * Holds a line stroke's cap, join, miter and dash intervals with phase; pathEffect turns the
 * intervals into a DashPathEffect, or gives null when there are none.
 */
public class BasicStroke implements Serializable {
    public static final BasicStroke SOLID = new BasicStroke(Cap.BUTT, Join.MITER, 4, null, 0);
    public static final BasicStroke DASHED = new BasicStroke(Cap.ROUND, Join.BEVEL, 10, new float[] { 10, 10 }, 1);
    public static final BasicStroke DOTTED = new BasicStroke(Cap.ROUND, Join.BEVEL, 5, new float[] { 2, 10 }, 1);

    private final Cap mCap;
    private final Join mJoin;
    private final float mMiter;
    private final float[] mIntervals;
    private final float mPhase;

    public BasicStroke(Cap cap, Join join, float miter, float[] intervals, float phase) {
        mCap = cap;
        mJoin = join;
        mMiter = miter;
        mIntervals = intervals;
        mPhase = phase;
    }

    public Cap getCap() {
        return mCap;
    }

    public Join getJoin() {
        return mJoin;
    }

    public float getMiter() {
        return mMiter;
    }

    public float[] getIntervals() {
        return mIntervals;
    }

    public float getPhase() {
        return mPhase;
    }

    public PathEffect pathEffect() {
        return mIntervals == null ? null : new DashPathEffect(mIntervals, mPhase);
    }
}
