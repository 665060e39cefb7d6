/*
 * Keeps geometric primitives derived from observable data sets in step with their sources. Each
 * primitive is a short list of points, and most operations use the first two; every point is an
 * integer domain index and a double value, kept both as current and as raw copies. The function
 * reacts to each source change by recomputing the whole result and firing whole-range events on
 * the result set. Before recomputing on a data update, it re-derives the points from the linked
 * source's local matrix. The context holds a local AffineTransform, a lazily recomputed absolute
 * transform chained through linked contexts, and transform bindings. Writes map coordinates
 * forward and reads map them back through the inverse, all through one shared scratch Point2D.
 */
package com.valletro.calculator;

import com.valletro.bind.BindingExpression;
import com.valletro.bind.Binding;
import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;
import com.valletro.util.ArrayUtils;
import com.valletro.util.ExceptionThrower;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.Arrays;

public abstract class GeometryFunction<Fx extends GeometryFunction.GeometryContext> extends AbstractSetFunction<Fx> {
	
    /**
     * Recomputes over the whole range of every source, from 0 to IDataSet.LAST_DATUM, whatever
     * part changed; each change callback funnels here, so even a single append costs a full
     * recompute.
     */
    private final void calculateFullyOnNonTransientResult(Fx fx) {
        super.calculatePartiallyImpl(fx, 0, IDataSet.LAST_DATUM, 0, IDataSet.LAST_DATUM, true, false);
    }
    
    /**
     * True only for a non-null set of exactly six entries that carries a user object; a length of
     * 4 or 7 is rejected.
     */
    protected static boolean isParametricLine(ObservableDataSet<?> set) {
        return (set != null && set.getLength() == 6 && set.getUserObject() != null);
    }
    
    /**
     * Copies the slot-0 transform binding from the primary source's context into the given
     * context. A declared primary index of -1 falls back to source 0. With no definition, an index
     * outside the supplied sources, or no context on that source, the context's transform is left
     * as it was.
     */
    protected void configureTranformation(Fx context, ObservableDataSet<?>... sources) {
        FunctionDefinition def = super.getDefinition();
        
        if (def != null) {
            int iPriSrcIdx = def.primarySourceIndex();
            iPriSrcIdx = iPriSrcIdx == -1 ? 0 : iPriSrcIdx;
            // With a null sources array the bound is 0, so the lookup is skipped instead of
            // reading from null.
            if (iPriSrcIdx < (sources == null ? 0 : sources.length)) {
                GeometryContext priSrcFx = FunctionUtilities.getContext(sources[iPriSrcIdx]);
                
                if (priSrcFx != null) {
                    context.setTransform((byte) 0, priSrcFx.getTransformExpression((byte) 0));
                }
            }
        } 
    }
    
    /**
     * Falls back to the supplied prototype itself, not a copy, when the set has no context
     * attached.
     */
    protected GeometryContext getCachedContext(ObservableDataSet<?> s, Fx fxPrototype) {
        GeometryContext fx = FunctionUtilities.getContext(s);
        
        if (fx == null) {
            return fxPrototype;
        }
        
        return fx;
    }
    
    /**
     * Only checks for Function.IGeometryContext before the unchecked cast, so any such context on
     * the first source is returned as Fx; null or empty sources give null.
     */
    protected Fx getCompatibleContextFromSource(ObservableDataSet<?>... s) {
        // to avoid creating context of Fx type, return null if Fx of the source is not compatible
        
        if (s != null && s.length > 0) {
            Object user = s[0].getUserObject();
            if (user != null && user instanceof Function.IGeometryContext) {
                return (Fx) user;
            }
        }
        
        return null;
    }
    
    protected final boolean isThatContext(GeometryContext fx, Class<?> clzCompare) {
        return FunctionUtilities.isThatContext(fx, clzCompare);
    }
    
    /**
     * Nothing happens when no source is linked (index -1), the linked slot has no set, or that
     * set's user object is not a GeometryContext.
     */
    void tryTransformContext(GeometryContext fx) {
        if (fx.m_iLinkedSrcIdx != -1) {
            ObservableDataSet<?> priSrcSet = fx.getSource(fx.m_iLinkedSrcIdx);
            
            if (priSrcSet != null) {
                Object user = priSrcSet.getUserObject();
                
                if (user instanceof GeometryContext) {
                    fx.transformContextByMatrix((GeometryContext) user);
                }
            }
        }
    }
    
    @Override
    public void configureSourceAndParameter(Fx fx, Object param, ObservableDataSet<?>... s) {
        super.configureSourceAndParameter(fx, param, s);
        configureTranformation(fx, s);
    }

    // ================================================== Respond handling ================================================

    @Override
    public void addData(Fx fx, int iSrcIdIdx, int iOffset, int iLimit) {
        // Like the other change callbacks, ignores the source index and range and recomputes the
        // whole result.
        calculateFullyOnNonTransientResult(fx);
    }

    @Override
    public void append(Fx fx, int iSrcIdIdx, double dData) {
        calculateFullyOnNonTransientResult(fx);
    }

    @Override
    public void fireAddData(Fx fx, int iOffset, int iLimit, int iCapacity) {
        // Each fire callback discards its position arguments and announces the whole result range,
        // 0 to LAST_DATUM with the result's capacity, matching the full recompute done on every
        // change.
        ObservableDataSet<?> ds = fx.getResult();
        ds.fireDataAdded(ds, 0, IDataSet.LAST_DATUM, ds.getCapacity());
    }

    @Override
    public void fireAppend(Fx fx, int iOffset, double dNewVal) {
        ObservableDataSet<?> ds = fx.getResult();
        ds.fireDataAdded(ds, 0, IDataSet.LAST_DATUM, ds.getCapacity());
    }

    @Override
    public void fireInsertData(Fx fx, int iOffset, int iLimit, int iInsertIdx) {
        ObservableDataSet<?> ds = fx.getResult();
        // Inserts are likewise reported over the whole range rather than at the insert index.
        ds.fireDataInserted(ds, 0, IDataSet.LAST_DATUM, ds.getCapacity());
    }

    @Override
    public void fireLimitChange(Fx fx, int iNew) {
        ObservableDataSet<?> ds = fx.getResult();
        // Reports the new limit as both arguments, whatever the previous limit was.
        ds.fireLimitChanged(iNew, iNew);
    }

    @Override
    public void fireOffsetChange(Fx fx, int iNewOffset) {
        // The new offset is passed on to the result's observers unchanged.
        fx.getResult().fireOffsetChanged(iNewOffset);
    }

    @Override
    public void fireUpdate(Fx fx, int i, double dNewVal) {
        ObservableDataSet<?> ds = fx.getResult();
        ds.fireDataUpdated(ds, 0, IDataSet.LAST_DATUM, ds.getCapacity());
    }

    @Override
    public void fireUpdateData(Fx fx, int iOffset, int iLimit, int iUpdateIdx) {
        ObservableDataSet<?> ds = fx.getResult();
        ds.fireDataUpdated(ds, 0, IDataSet.LAST_DATUM, ds.getCapacity());
    }

    @Override
    public void insertData(Fx fx, int iSrcIdIdx, int iOffset, int iInsertIdx) {
        calculateFullyOnNonTransientResult(fx);
    }

    @Override
    public void limitChange(Fx fx, int iNew) {
        calculateFullyOnNonTransientResult(fx);
    }

    @Override
    public void offsetChange(Fx fx, int iNewOffset) {
        calculateFullyOnNonTransientResult(fx);
    }

    @Override
    public void update(Fx fx, int i, double dNewVal) {
        calculateFullyOnNonTransientResult(fx);
    }

    @Override
    public void updateData(Fx fx, int iSrcIdIdx, int iOffset, int iUpdateIdx) {
        // Runs before the recompute; the other change callbacks recompute without re-deriving the
        // points from the linked source.
        tryTransformContext(fx);
        calculateFullyOnNonTransientResult(fx);
    }
    
    @Override
    public Fx createContext() {
        // Creates a plain GeometryContext sized by the definition's memory-value count; the cast
        // is unchecked, so the result only truly matches Fx when Fx is GeometryContext itself.
        return (Fx) new GeometryFunction.GeometryContext(this, super.getDefinition().numberOfMemoryValue());
    }
    
    public abstract GeometryFunction<Fx> getSingleton();
    
    @Override
    public GeometryFunction<Fx> getUniqueInstance() {
    	// Returns null, so no shared instance is offered through this method.
    	return null;
    }

    
    // ========================================================= Context ======================================


    public static class GeometryContext extends AbstractSetFunction.AbstractSetContext implements Function.IGeometryContext {
        
        /**
         * Prefix for the local-variable keys of cached parametric info, one key per index, such as
         * "_Line_0".
         */
        private static final String PRIMITIVE_LINE = "_Line_";
        
        /**
         * Current domain indices, written by the transform-aware setters and mapped back on read
         * by getDomainData.
         */
        private int[] m_aiDomainIdx; // storing the source data's info
        /**
         * Current values, index-aligned with m_aiDomainIdx and mapped back on read by
         * getValueData.
         */
        private double[] m_adVal; // storing the source data's info
        /**
         * Local matrix, transform type 1; updateTranslate and updateScale rebuild it as
         * translate-then-scale.
         */
        private AffineTransform m_mat;
        /**
         * Holds the linked chain's absolute matrix times m_mat; valid only while m_bAbsMatrixDirty
         * is false.
         */
        private AffineTransform m_matAbs; // absolute matrix for operation in the local space
        /**
         * Scratch matrix reused by transformContextByMatrix so that each source update does not
         * allocate a new one.
         */
        private AffineTransform m_matWorking; // working matrix for operation in the local space
        /**
         * Shared by every transform call, each of which reads its result back immediately, so
         * calls on one context must not interleave.
         */
        private Point2D m_pt;
        /**
         * Origin as [x, y], null until setOrigin runs; translate does nothing while it is null.
         */
        private double[] m_adOrigin;
        /**
         * Starts true so the first getAbosluteMatrix call computes; this context's own matrix and
         * point updates set it again.
         */
        private boolean m_bAbsMatrixDirty;
        /**
         * [width, height] of the bounding box; null means no bound, reported as -1 by the getters
         * and by getIntersectingState.
         */
        private double[] m_adBoundDimension;
        @SuppressWarnings("unchecked")
		private Binding<Object, AffineTransform>[] m_bindingExprAt;
        /**
         * Index of the point treated as origin; a negative value is clamped to 0 when read.
         */
        private int m_iOriginIdx;
        /**
         * Source slot whose context this one follows; -1 means none.
         */
        private int m_iLinkedSrcIdx;
        
        /**
         * Raw domain indices, kept apart from the current ones so re-derivation from a source
         * matrix starts from them each time; their length defines getDataCount.
         */
        private int[] m_aiRawDomainIdx;
        /**
         * Raw values, index-aligned with m_aiRawDomainIdx.
         */
        private double[] m_adRawVal;
        
        private ObservableDataSet<?> m_dsDomainSet;
        
        /**
         * Both constructors start with identity local and absolute matrices, no linked source and
         * the absolute matrix marked dirty; they differ only in the memory-value count given to
         * the base.
         */
        public GeometryContext(GeometryFunction owner) {
            super(owner);
            m_mat = new AffineTransform();
            m_matAbs = new AffineTransform();
            m_pt = new Point2D.Double();
            m_bAbsMatrixDirty = true;
            m_iLinkedSrcIdx = -1;
        }
        
        public GeometryContext(GeometryFunction owner,  int iNumOfMemValue) {
            super(owner, iNumOfMemValue);
            m_mat = new AffineTransform();
            m_matAbs = new AffineTransform();
            m_pt = new Point2D.Double();
            m_bAbsMatrixDirty = true;
            m_iLinkedSrcIdx = -1;
        }
        
        /**
         * Maps one coordinate forward through the chosen transform and stores it at iIdx;
         * dimension 50 is the domain and 51 the value, while other codes or a null transform store
         * nothing. A domain coordinate becomes the point (dv, 0) and only the mapped x is kept,
         * truncated to int: with x scale 2 and x translation 5, dv = 3 gives 11. Domain writes
         * reach both the current and raw arrays; value writes reach only the current ones.
         */
        private void setDataImpl(byte bTransformIdx, byte bDim, int iIdx, double dv) {
            AffineTransform at = getTransform(bTransformIdx);
            
            if (at != null) {
                boolean bIsIdentity = at.isIdentity();
                
                // Recreated here because clearResource nulls the scratch point.
                if (m_pt == null) {
                    m_pt = new Point2D.Double();
                }
                
                if (bDim == (byte) 50) { // domain
                    m_pt.setLocation(dv, 0);
                    
                    // An identity transform would return the same point, so it is skipped.
                    if (!bIsIdentity) {
                        at.transform(m_pt, m_pt);
                    }
                    
                    setLocalSpaceDomainData(iIdx, (int) m_pt.getX());
                } else if (bDim == (byte) 51) { // value
                	m_pt.setLocation(0, dv);
                    
                    if (!bIsIdentity) {
                        at.transform(m_pt, m_pt);
                    }
                    
                    setValueData(iIdx, m_pt.getY());
                }
            }
        }
        
        /**
         * Array form of the above: element i is mapped and written at index i from 0, growing
         * arrays as needed; a null or empty array does nothing. Unlike the single-index form,
         * domain writes update only the current indices, so raw indices and the data count stay as
         * they were.
         */
        private void setDataImpl(byte bTransformIdx, byte bDim, double... ad) {
            int iLen = ad != null ? ad.length : 0;
            
            if (iLen != 0) {
                AffineTransform at = getTransform(bTransformIdx);
                
                if (at != null) {
                    boolean bIsIdentity = at.isIdentity();
                    
                    if (m_pt == null) {
                        m_pt = new Point2D.Double();
                    }
                    
                    if (bDim == (byte) 50) { // domain
                        for (int i = 0; i < iLen; ++i) {
                            m_pt.setLocation(ad[i], 0);
                            
                            if (!bIsIdentity) {
                                at.transform(m_pt, m_pt);
                            }
                            
                            setDomainIndex(i, (int) m_pt.getX());
                        }
                    } else if (bDim == (byte) 51) { // value
                        for (int i = 0; i < iLen; ++i) {
                            m_pt.setLocation(0, ad[i]);
                            
                            if (!bIsIdentity) {
                                at.transform(m_pt, m_pt);
                            }
                            
                            setValueData(i, m_pt.getY());
                        }
                    }
                }
            }
        }
        
        @Override
        public void clearResource() {
            // After the base release every array, matrix and binding is dropped; only the scratch
            // point is recreated lazily later, so matrix-reading methods expect a context that has
            // not been cleared.
            super.clearResource();
            m_aiDomainIdx = null;
            m_aiRawDomainIdx = null;
            m_adVal = null;
            m_adRawVal = null;
            m_adOrigin = null;
            m_adBoundDimension = null;
            m_bindingExprAt = null;
            m_mat = m_matAbs = null;
            m_matWorking = null;
            m_pt = null;
            m_dsDomainSet = null;
        }
        
        /**
         * Notifies the update of the whole range of the source and fires it to the observers.
         */
        public void dataUpdated() {
            // Without a source every range argument is 0; otherwise the source's offset, limit and
            // capacity are used. Local state is updated before observers are notified.
            ObservableDataSet<?> ds = super.getSource();
            super.dataUpdated(ds, ds == null ? 0 : ds.getOffset(), ds == null ? 0 : ds.getLimit(), ds == null ? 0 : ds.getCapacity());
            super.fireDataUpdatedFromObserved(ds, ds == null ? 0 : ds.getOffset(), ds == null ? 0 : ds.getLimit(), ds == null ? 0 : ds.getCapacity());
        }

        /**
         * Empty hook called at the end of transformContextByMatrix.
         */
        void done() {}
        
        /**
         * Local matrix concatenated after the absolute matrix of the linked source's context, recomputed only when dirty.
         */
        public AffineTransform getAbosluteMatrix() {
            // The product is parent-absolute times local, so a point is mapped by the local matrix
            // first and then by the parent chain: a local translate(2, 0) under a parent
            // translate(10, 0) maps x = 1 to 13. The parent's matrix is fetched recursively, so
            // the chain of linked contexts has to end.
            if (m_bAbsMatrixDirty) {
                m_matAbs.setToIdentity();
                ObservableDataSet<?> priSrcSet = super.getSource(m_iLinkedSrcIdx);
                
                if (priSrcSet != null) {
                    Object user = priSrcSet.getUserObject();
                    
                    if (user instanceof GeometryContext) {
                        GeometryContext priSrcFx = (GeometryContext) user;
                        m_matAbs.concatenate(priSrcFx.getAbosluteMatrix());
                    }
                }
                
                m_matAbs.concatenate(m_mat);
                m_bAbsMatrixDirty = false;
            }
            
            return m_matAbs;
        }
        
        public double getBoundHeight() {
            // Index 1 holds the height and index 0 the width, as setBoundDimension writes them; -1
            // means no bound is set.
            return m_adBoundDimension == null ? -1.0 : m_adBoundDimension[1];
        }
        
        public double getBoundWidth() {
            return m_adBoundDimension == null ? -1.0 : m_adBoundDimension[0];
        }
        
        /**
         * Returns the stored array itself, or null when nothing or a non-array is stored under
         * "_Line_" plus the index.
         */
        protected double[] getCacheParametricInfo(int iIdx) {
            Object o = super.getLocalVariable(PRIMITIVE_LINE + iIdx);
            
            if (o != null && o instanceof double[]) {
                return (double[]) o;
            }
            
            return null;
        }
        
        protected Point2D getCachedPoint() {
            return m_pt;
        }
        
        public double getData(int iIdx) {
            // No bounds or null check; the current value is read directly.
            return m_adVal[iIdx];
        }

        @Override
        public int getDataCount() {
            // Counts points by the raw domain array, so current entries written past its length by
            // setDomainIndex or setValueData are not counted.
            return m_aiRawDomainIdx == null ? 0 : m_aiRawDomainIdx.length;
        }

        @Override
        public final double getDomainData(byte bType, int iIdx) {
            // Indices at or beyond the data count yield Functions.UNDEFINED instead of a mapped
            // value.
            if (iIdx < getDataCount()) {
                return transformTo(bType, (byte) 50, m_aiDomainIdx[iIdx]);
            }  else {
                return Functions.UNDEFINED;
            }
        }
        
        public int getDomainIdx(int iIdx) {
            return m_aiDomainIdx[iIdx];
        }
        
        public int getDomainLength() {
            // Span between the first two current domain indices, so 4 and 10 give 6; at least two
            // entries must exist.
            return m_aiDomainIdx[1] - m_aiDomainIdx[0];
        }
        
        /**
         * Hidden assumption is that the value forms a rect with the coordinates of bound storing the lower left corner 
         */
        public byte getIntersectingState(double dX,
                                         double dY,
                                         double dZ,
                                         double dMinX,
                                         double dMinY,
                                         double dMaxX,
                                         double dMaxY) {
            // With no bound there is nothing to test, so -1 is returned; 0 means the point lies in
            // the box.
            if (m_adBoundDimension == null) {
                return -1;
            }
            
            // the bounding box should form a ruler, always in screen space
            int iNumOfData = getDataCount();
            double dAbsMinX= Double.MAX_VALUE;
            double dAbsMaxY = -Double.MAX_VALUE;
            
            // Refreshes m_matAbs first, because getTransform(2) returns the cached field without
            // recomputing it.
            getAbosluteMatrix();
            // Finds the smallest domain and the largest value over all points, each mapped back
            // through the absolute matrix; with no points both stay at their starting extremes.
            for (int i = 0; i < iNumOfData; ++i) {
                dAbsMinX = Math.min(getDomainData((byte) 2, i), dAbsMinX);
                dAbsMaxY = Math.max(getValueData((byte) 2, i), dAbsMaxY);
            }
            
            // The box runs right from dAbsMinX by the width and down from dAbsMaxY by the height.
            // With a minimum domain of 10, a maximum value of 40 and a 20 by 15 bound, it spans x
            // 10..30 and y 40..25.
            return Functions.RECTBOUND(dX, dY, dAbsMinX, dAbsMaxY, dAbsMinX + m_adBoundDimension[0], dAbsMaxY - m_adBoundDimension[1]) ?
                    (byte) 0 :
                    (byte) -1;
        }
        
        int getLength() {
            // The shorter of the two current arrays, so toString prints only pairs that have both
            // parts.
            return Math.min(m_adVal.length, m_aiDomainIdx.length);
        }
        
        public AffineTransform getLocalMatrix() {
            return m_mat;
        }
        
        public double[] getOrigin() {
            return m_adOrigin;
        }
        
        @Override
        public int getOriginIndex() {
            // Clamps and stores, so a negative index set earlier is replaced by 0 for good.
            if (m_iOriginIdx < 0) {
                m_iOriginIdx = 0;
            }
            return m_iOriginIdx;
        }
        
        public double getRawData(int iIdx) {
            return m_adRawVal[iIdx];
        }
        
        protected int getRawDomainIdx(int iIdx) {
            return m_aiRawDomainIdx[iIdx];
        }
        
        /**
         * Get the transform with the specified transform type: 0 is the bound expression, 1 the local matrix, 2 the absolute matrix
         */
        @Override
        public AffineTransform getTransform(byte b) {
            // Type 2 returns the cached absolute matrix as it stands, so call getAbosluteMatrix
            // first if it may be dirty. Type 0 evaluates the slot-0 binding with a null argument
            // on each call. A missing binding or any other type gives null, which the transform
            // helpers treat as no transform.
            switch (b) {
                case 1:
                    return m_mat;
                    
                case 2:
                    return m_matAbs;
              
                case 0:
                	Binding<Object, AffineTransform>[] ar = m_bindingExprAt;
                	
                	if (ar != null) {
                		Binding<Object, AffineTransform> b1 = ar[b];
                		if (b1 != null) {
                			return b1.get(null);
                		}
                	}
            }
            
            return null;
        }
        
        @Override
        public Binding<Object, AffineTransform> getTransformExpression(byte bType) {
            
            Binding<Object, AffineTransform>[] ar = m_bindingExprAt;
            
            // Returns the stored binding object itself; slots past the end of the array give null.
            if (ar != null && bType < ar.length) {
                return ar[bType];
            }
            
            return null;
        }
        
        @Override
        public double getValueData(byte bType, int iIdx) {
            // Like getDomainData on the value axis: the current value is mapped back through the
            // inverse transform, or UNDEFINED past the data count.
            if (iIdx < getDataCount()) {
                return transformTo(bType, (byte) 51, m_adVal[iIdx]);
            } else {
                return Functions.UNDEFINED;
            }
        }
        
        @Override
        public double magnitudeInWorldSpace() {
            // Distance between the first two points, each mapped back through the slot-0 binding
            // transform and passed as (x0, v0, x1, v1); fewer than two points give UNDEFINED.
            if (getDataCount() >= 2) {
                double dX1 = getDomainData((byte) 0, 0);
                double dY1 = getDomainData((byte) 0, 1);
                double dY1_v1 = getValueData((byte) 0, 0);
                double dY1_v2 = getValueData((byte) 0, 1);
                
                
                return Functions.DISTANCE(dX1, dY1_v1, dY1, dY1_v2);
            } else {
                return Functions.UNDEFINED;
            }
        }
        
        protected void revalidate() {
            // Resets the local matrix and translates it to the raw origin point, so the scale
            // returns to 1: a raw origin of (4, 7) yields translate(4, 7).
            m_mat.setToIdentity();
            updateTranslateByOrigin(true);
        }

        /**
         * Each axis scale is the current span over the raw span of the first two points: current
         * domain 0..20 over raw 0..10 gives 2, and values 5..11 over raw 1..4 give 2. A zero raw
         * span is a double division by zero, giving an infinite or NaN factor rather than an
         * exception. The translation is kept.
         */
        protected void revalidateScale() {
            double dOriIdx0 = getDomainIdx(0);
            double dOriVal0 = getData(0);
            double dOriIdx1 = getDomainIdx(1);
            double dOriVal1 = getData(1);
            
            double dRawIdx0 = getRawDomainIdx(0);
            double dRawVal0 = getRawData(0);
            
            double dScaleFx = (dOriIdx1 - dOriIdx0) / (getRawDomainIdx(1) - dRawIdx0);
            double dScaleFy = (dOriVal1 - dOriVal0) / (getRawData(1) - dRawVal0);
            updateScale(dScaleFx, dScaleFy);
        }
        
        /**
         * Overwrites the current point in place, with the domain truncated to int; raw data stays
         * untouched and the arrays do not grow, so iIdx must already exist.
         */
        public void rotateOrScale(int iIdx, double dax, double day) {
            m_aiDomainIdx[iIdx] = (int) dax;
            m_adVal[iIdx] = day;
        }

        public void setBoundDimension(double dWidth, double dHeight) {
            if (m_adBoundDimension == null) {
                m_adBoundDimension = new double[2];
            }
            
            m_adBoundDimension[0] = dWidth;
            m_adBoundDimension[1] = dHeight;
        }
        
        protected void setCacheParametricInfo(int iIdx, double[] ad) {
            // Stores the array by reference under the per-index key that getCacheParametricInfo
            // reads.
            super.setLocalVariable(PRIMITIVE_LINE + iIdx, ad);
        }
        
        @Override
        public void setDomainData(byte bTransformIdx, int iIdx, double dData) {
            // Indices at or beyond the data count are reported through ExceptionThrower before the
            // forward-mapped domain is written to the current and raw arrays.
            if (iIdx >= getDataCount()) {
                ExceptionThrower.throwIllegalArgument("The 'iIdx' in the arguments is exceeding the number of data count in #setDomainData()");
            }
            
            setDataImpl(bTransformIdx, (byte) 50, iIdx, dData);
        }
        
        public void setDomainIndex(int iIdx, int iDomainIdx) {
            // Grows only the current array to iIdx + 1, zero-filling new slots: writing index 3
            // into [a, b] gives [a, b, 0, value]. Raw indices and the data count are not changed.
            if (m_aiDomainIdx == null) {
                m_aiDomainIdx = new int[iIdx + 1];
            } else if (iIdx >= m_aiDomainIdx.length){
                m_aiDomainIdx = Arrays.copyOf(m_aiDomainIdx, iIdx + 1);
            }
            
            m_aiDomainIdx[iIdx] = iDomainIdx;
        }
        
        public void setDomainRawData(int... ai) {
            int iLen = ai.length;
            
            // Copies the caller's array, reusing the existing storage when the lengths match; the
            // new length becomes the data count.
            if (m_aiRawDomainIdx == null || m_aiRawDomainIdx.length != iLen) {
                m_aiRawDomainIdx = Arrays.copyOf(ai, iLen);
            } else {
                System.arraycopy(ai, 0, m_aiRawDomainIdx, 0, iLen);
            }
        }
        
        void setLinkedSourceIdx(int iIdx) {
            // Selects the slot that getAbosluteMatrix and tryTransformContext follow.
            m_iLinkedSrcIdx = iIdx;
        }
        
        /**
         * Sets the local space domain data, does nothing affect to the data in the source struc, and the index refers to the index in the local space domain principal axis,
         * not the index of the domain in the underlying datastructure
         */
        protected void setLocalSpaceDomainData(int iIdx, int iValue) {
            // Grows the current array, then mirrors the write into the raw array, so this call can
            // also raise the data count.
            if (m_aiDomainIdx == null) {
                m_aiDomainIdx = new int[iIdx + 1];
            } else if (iIdx >= m_aiDomainIdx.length){
                m_aiDomainIdx = Arrays.copyOf(m_aiDomainIdx, iIdx + 1);
            }
            m_aiDomainIdx[iIdx] = iValue;
            
            // Mirroring keeps raw and current equal at this index, so a later
            // transformContextByMatrix starts from the same value.
            setLocalSpaceDomainRawData(iIdx, iValue);
        }
        
        protected void setLocalSpaceDomainRawData(int iIdx, int iValue) {
            if (m_aiRawDomainIdx == null) {
                m_aiRawDomainIdx = new int[iIdx + 1];
            } else if (iIdx >= m_aiRawDomainIdx.length){
                m_aiRawDomainIdx = Arrays.copyOf(m_aiRawDomainIdx, iIdx + 1);
            }
            m_aiRawDomainIdx[iIdx] = iValue;
        }
        
        public void setOrigin(double dX, double dY) {
            if (m_adOrigin == null) {
                m_adOrigin = new double[2];
            }
            m_adOrigin[0] = dX;
            m_adOrigin[1] = dY;
        }
        
        protected void setOriginIndex(int iIdx) {
            // Indices at or beyond the data count are ignored, keeping the previous origin.
            if (iIdx < getDataCount()) {
                m_iOriginIdx = iIdx;
            }
        }
        
        @Override
        public void setTransform(byte bType, Binding<Object, AffineTransform> b) {
        	// Created on first use as a BindingExpression array sized for this slot; ensureLength
        	// then accommodates larger slot numbers before the binding is stored.
        	if (m_bindingExprAt == null) {
        		m_bindingExprAt = new BindingExpression[bType + 1];
        	}
        	
        	m_bindingExprAt = ArrayUtils.getInstance().ensureLength(m_bindingExprAt, bType + 1);
        	m_bindingExprAt[bType] = b;
        }
        
        @Override
        public void setValueData(byte bType, double... ad) {
            // Forward-maps each value and writes them from index 0 into the current values only.
            setDataImpl(bType, (byte) 51, ad);
        }
        
        public void setValueRawData(double[] ad) {
            // A null array counts as length 0; otherwise the caller's data is copied, reusing
            // storage when the lengths match.
            int iLen = ad == null ? 0 : ad.length;
            
            if (m_adRawVal == null || m_adRawVal.length != iLen) {
                m_adRawVal = Arrays.copyOf(ad, iLen);
            } else {
                System.arraycopy(ad, 0, m_adRawVal, 0, iLen);
            }
        }
        
        /**
         * Just shift the relative domain indices, not to consider the linked source's data shift, since the transformation matrix is taken care of it
         */
        void shiftDomainIndices(int iShiftIdx) {
            // The shift reaches both current and raw indices through setLocalSpaceDomainData, so
            // [3, 8] shifted by 2 becomes [5, 10] in each.
            int iLen = getDataCount();
            
            for (int i = 0; i < iLen; ++i) {
                setLocalSpaceDomainData(i, getDomainIdx(i) + iShiftIdx);
            }
        }
        
        /**
         * Function of the functional object, solve the corresponding y value if it forms a graph y = f(x)
         * @param dX value of the input domain
         * @return may be a value or may be a defined value indicating some other situation
         */
        public double solveValue(double dX, double dY) {
            // The range comes from the first two current domain indices; outside it, the same
            // sentinel that solveValueImpl returns by default comes back.
            if (Functions.RANGEBOUNDIN(m_aiDomainIdx[0], m_aiDomainIdx[1], dX)) {
                return solveValueImpl(dX, dY); 
            } else {
                return -2.147483648E9;
            }
        }
        
        protected double solveValueImpl(double dX, double dY) {
            // Subclasses override this to compute the value; the default only gives the sentinel.
            return -2.147483648E9; // by default, just throw a non-defined value state
        }
        
        @Override
        public void sync() {
            // Recomputes through the owner first, so observers that are notified of the whole
            // source range see the new data.
            syncToResult();
            dataUpdated();
        }
        
        @Override
        protected void syncToResult() {
            ((GeometryFunction) getOwner()).calculate(this);
        }
        
        @Override
        public String toString() {
            // Output looks like "GeoFx: Sub[{D0:3,V0:1.5} , {D1:8,V1:2.0}]".
            StringBuilder sb = new StringBuilder();
            sb.append("GeoFx: ").append(getOwner().getClass().getSimpleName()).append('[');
            final int N = getLength();
            
            for (int i = 0; i < N; ++i) {
                sb.append('{').append('D').append(i).append(':').append(getDomainIdx(i)).append(',')
                        .append('V').append(i).append(':').append(getData(i)).append('}');
                
                if (i != N - 1) {
                    sb.append(" , ");
                }
            }
            
            sb.append(']');
            
            return sb.toString();
        }
        
        /**
         * Maps the two raw points through the parent's local matrix alone, not its absolute one,
         * and writes them as current points. Raw data stays as it is, so repeated calls do not
         * compound. With a parent translate(10, 5), raw point (2, 3) becomes domain 12 and value
         * 8.
         */
        void transformContextByMatrix(GeometryContext priSrcFx) {
            
            AffineTransform matX = priSrcFx.getLocalMatrix();
            getLocalMatrix();
            
            
            if (m_matWorking == null) {
                m_matWorking = new AffineTransform();
            } else {
                m_matWorking.setToIdentity();
            }
            
            m_matWorking.concatenate(matX);
            
            double dRawOriVal0 = getRawDomainIdx(0);
            double dRawOriVal1 = getRawData(0);
            
            int iExistingOriginIdx = priSrcFx.getOriginIndex();
            
            // the first raw point goes to the source's origin index
            int iOriginIdx = iExistingOriginIdx == 1 ? 1 : 0;
            
            m_pt.setLocation(dRawOriVal0, dRawOriVal1);
            m_matWorking.transform(m_pt, m_pt);
            
            // For each axis, a coordinate that ISSYMBOLICPOS flags keeps its current value instead
            // of the mapped one.
            if (!Functions.ISSYMBOLICPOS(dRawOriVal0)) {
                setDomainIndex(iOriginIdx, (int) m_pt.getX());
            }
            if (!Functions.ISSYMBOLICPOS(dRawOriVal1)) {
                setValueData(iOriginIdx, m_pt.getY());
            }
            
            // For parent origin indices 0 and 1, the second point takes the slot the first did
            // not, so an origin of 1 swaps the pair.
            if (iExistingOriginIdx == 0) {
                iOriginIdx = 1;
            } else {
                iOriginIdx = 0;
            }
            
            dRawOriVal0 = getRawDomainIdx(1);
            dRawOriVal1 = getRawData(1);
            
            m_pt.setLocation(dRawOriVal0, dRawOriVal1);
            
            m_matWorking.transform(m_pt, m_pt);
            
            if (!Functions.ISSYMBOLICPOS(dRawOriVal0)) {
                setDomainIndex(iOriginIdx, (int) m_pt.getX());
            }
            if (!Functions.ISSYMBOLICPOS(dRawOriVal1)) {
                setValueData(iOriginIdx, m_pt.getY());
            }
            
            done();
            
            // The points moved, so the cached absolute matrix must be recomputed on next use.
            m_bAbsMatrixDirty = true;
        }
        
        /**
         * Forward counterpart of transformTo: under scale(2, 3), domain 4 maps to 8 and value 4
         * maps to 12. A null transform or an unknown dimension returns dVal unchanged.
         */
        public double transformFrom(byte bTransformIdx, byte bDim, double dVal) {
            AffineTransform at = getTransform(bTransformIdx);
            
            if (at != null) {
                boolean bIsIdentity = at.isIdentity();
                
                if (m_pt == null) {
                    m_pt = new Point2D.Double();
                }
                
                if (bDim == (byte) 50) {
                    m_pt.setLocation(dVal, 0);
                    if (!bIsIdentity) {
                        at.transform(m_pt, m_pt);
                    }
                    return m_pt.getX();
                } else if (bDim == (byte) 51) {
                    m_pt.setLocation(0, dVal);
                    if (!bIsIdentity) {
                        at.transform(m_pt, m_pt);
                    }
                    return m_pt.getY();
                }
            }
            
            return dVal;
        }
        
        @Override
        public double transformTo(byte bTransformIdx, byte bDim, double dVal) {
            
            // Maps back through the inverse: under translate(10, 0), domain 15 gives 5. Null and
            // identity transforms skip the inversion. A non-invertible transform, such as a zero
            // scale, prints the stack trace and returns dVal unchanged.
            AffineTransform at = getTransform(bTransformIdx);
            
            if (at != null && at.isIdentity()) {
                at = null;
            }
            
            if (at != null) {
            
                if (m_pt == null) {
                    m_pt = new Point2D.Double();
                }
                try {
                    if (bDim == (byte) 50) {
                        m_pt.setLocation(dVal, 0);
                        at.inverseTransform(m_pt, m_pt);
                        return m_pt.getX();
                    } else if (bDim == (byte) 51) {
                        m_pt.setLocation(0, dVal);
                        at.inverseTransform(m_pt, m_pt);
                        return m_pt.getY();
                    }
                } catch (NoninvertibleTransformException e) {
                    
                    e.printStackTrace();
                }
            }
            return dVal;
        }
        
        /**
         * Move the origin to the given position, i.e. create a translation matrix, set the current origin to the given position
         */
        public void translate(double dX, double dY) {
            // Without an origin nothing moves. Otherwise both current points shift by the origin's
            // displacement, with domains truncated to int, and the local translation resets to the
            // current origin point while keeping the scale. Example: origin (0, 0), domains 2 and
            // 6, values 1 and 4, then translate(3, 1) gives domains 5 and 9, values 2 and 5 and
            // origin (3, 1); raw data does not move.
            double[] adOri = getOrigin();
            
            if (adOri == null) {
                return;
            }
            
            double dOX = adOri[0];
            double dOY = adOri[1];
            
            double dDiffX = dX - dOX;
            double dDiffY = dY - dOY;
            
            setDomainIndex(0, (int) (getDomainIdx(0) + dDiffX));
            setDomainIndex(1, (int) (getDomainIdx(1) + dDiffX));
            setValueData(0, getData(0) + dDiffY);
            setValueData(1, getData(1) + dDiffY);
            
            setOrigin(dX, dY);
            
            updateTranslateByOrigin();
        }
        
        void updateScale(double dSx, double dSy) {
            // Rebuilds the matrix as translate then scale, keeping the current translation; any
            // rotation or shear it held is dropped.
            AffineTransform mat = getLocalMatrix();
            double dX = mat.getTranslateX();
            double dY = mat.getTranslateY();
            mat.setToIdentity();
            mat.translate(dX, dY);
            mat.scale(dSx, dSy);
            m_bAbsMatrixDirty = true;
        }
        
        void updateTranslate(double dX, double dY) {
            // Keeps the scale entries and replaces the translation; like updateScale, it drops any
            // rotation or shear.
            AffineTransform mat = getLocalMatrix();
            double dSx = mat.getScaleX();
            double dSy = mat.getScaleY();
            mat.setToIdentity();
            mat.translate(dX, dY);
            mat.scale(dSx, dSy);
            m_bAbsMatrixDirty = true;
        }
        
        void updateTranslateByOrigin() {
            updateTranslateByOrigin(false);
        }
        
        private void updateTranslateByOrigin(boolean bIsInRawSpace) {
            // Raw coordinates are chosen by revalidate and current ones by translate.
            int iOriIdx = getOriginIndex();
            double dOriIdx = bIsInRawSpace ? getRawDomainIdx(iOriIdx) : getDomainIdx(iOriIdx);
            double dOriVal = bIsInRawSpace ? getRawData(iOriIdx) : getData(iOriIdx);
            updateTranslate(dOriIdx, dOriVal);
        }
        
		public double[] getData() {
			// Returns the live current array, not a copy; it is null until values are written.
			return m_adVal;
		}
        
		
        // ============================================== APIs ==================================================
        
        @Override
        public void setDomainData(byte bTransformIdx, double... ad) {
            // Domain counterpart of setValueData(byte, ...): forward-mapped indices are written
            // from 0 into the current array only.
            setDataImpl(bTransformIdx, (byte) 50, ad);
        }
        
		void setValueData(int iIdx, double d) {
            // Grows the array to iIdx + 1, keeping existing entries and zero-filling new ones; raw
            // values are untouched.
            if (m_adVal == null) {
                m_adVal = new double[iIdx + 1];
            } else if (iIdx >= m_adVal.length) {
                double[] ad = new double[iIdx + 1];
                System.arraycopy(m_adVal, 0, ad, 0, m_adVal.length);
                m_adVal = ad;
            }
            
			m_adVal[iIdx] = d;
		}

        public void setDomainData(int... ai) {
            // The caller's array becomes the current indices, so later in-place writes also change
            // it, while raw indices get their own copy; its length sets the data count.
            m_aiDomainIdx = ai;
            setDomainRawData(ai);
        }
        
        public void setValueData(double... ad) {
            // Same split for values: the caller's array is kept as the current values and a copy
            // becomes the raw values.
            m_adVal = ad;
            setValueRawData(ad);
        }
    }
    
}
