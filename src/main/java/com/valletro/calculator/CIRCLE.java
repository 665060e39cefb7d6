package com.valletro.calculator;

import com.valletro.bind.Binding;
import com.valletro.struc.ObservableDataSet;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

@FunctionDefinition(numberOfParameters = 4, numberOfSources = 0, argumentType = {Number.class, Object.class, Object.class, Object.class, Object.class, Number.class, Number.class, Number.class, Number.class}, symbol = "CIRCLE", syncData = false)
public class CIRCLE<Fx extends CIRCLE.Context> extends EntityGeometryFunction<Fx> {

	static CIRCLE<Context> g_uniqueInstance = new CIRCLE<Context>();

	final ObservableDataSet<?> create(int nDomainSourceOffset, double fDomainSourceHandlerX, int nValueSourceOffset, double fValueSourceHandlerY, ObservableDataSet<?> fundamental) {
		// The array has seven entries, one fewer than configure needs before it reads index 7 for
		// a type.
		return (ObservableDataSet<?>) super.executeAsync(new Object[] { (short) 5000, nDomainSourceOffset, fDomainSourceHandlerX, nValueSourceOffset, fValueSourceHandlerY, null, null }, null);
	}

	@Override
	public void configure(Fx context, Object argumentlist, ObservableDataSet<?>... anSource) {
		super.configure(context, argumentlist, anSource);

		Object[] az_argumentlist = (Object[]) argumentlist;
		// Index 7 is read only when present. Its default of 4 goes through setType(byte), which
		// locks the open type, so redetermineArcType will not change it.
		if (az_argumentlist.length >= 8) {
			context.setType(super.getByteValue(az_argumentlist, 7, (byte) 4));
		}
		if (az_argumentlist.length >= 9) {
			byte bData = super.getByteValue(az_argumentlist, 8, (byte) 30);
			// Passing -1 selects mode 30, the same as omitting the value. A context configured
			// with fewer than nine entries keeps the field default of 31 instead.
			context.setRotateOrScaleType(bData == -1 ? (byte) 30 : bData);
		}
	}

	@Override
	public GeometryFunction<Fx> getUniqueInstance() {
		return (GeometryFunction<Fx>) g_uniqueInstance;
	}

	@Override
	public Fx createContext() {
		return (Fx) new Context(getUniqueInstance());
	}

	/**
	 * <p>
	 * Circle supports three rotate or scale modes, selected by
	 * {@link #setRotateOrScaleType(byte)}:<br>
	 * <ul>
	 * <li>30 - rotate or scale, then revalidate the scale</li>
	 * <li>31 - rotate or scale; moving the pivot handler translates the circle</li>
	 * <li>32 - keep the handlers on the circle around the center</li>
	 * </ul>
	 * </p>
	 */
	public static class Context extends GeometryContext {

		/**
		 * Only setType(byte, boolean) sets this. While it is true, redetermineArcType returns
		 * without changing anything.
		 */
		private boolean m_bOpenTypeLocked = false;

		/**
		 * The four slots are read by redetermineArcType. A null or short array falls back to the
		 * built-in type for each missing slot.
		 */
		private byte[] m_bCustomArcType = null;

		private byte m_bType = 4;

		/**
		 * The default is 31 here, but configure maps a -1 argument to 30.
		 */
		private byte m_bRotateType = 31;

		/**
		 * This is true when mode 32 was chosen before a mode-0 transform existed. setTransform
		 * replays the move once and clears it.
		 */
		private boolean m_bIsRotateAsCircleNotExecute = false;

		/**
		 * Any nonzero value makes getInstersectingState reject points on the open side of types 0
		 * to 3.
		 */
		private byte m_bArcShape = 1;

		Context() {
			super(g_uniqueInstance);
		}

		public Context(GeometryFunction function) {
			super(function);
		}

		public byte getArcShape() {
			return this.m_bArcShape;
		}

		/**
		 *
		 * @param f_bFlag
		 *            :byte - describes the type of geometric source
		 * @return center of the circle without calculate.
		 */
		public Point2D getCenter(byte f_bFlag, boolean f_bClone) {
			// Unless f_bClone is true, the returned point is the cached instance rather than a
			// copy.
			Point2D ptCenter = super.getCachedPoint();
			ptCenter.setLocation(this.getDomainData(f_bFlag, 0), this.getValueData(f_bFlag, 0));

			if (f_bClone)
				ptCenter = (Point2D) ptCenter.clone();

			return ptCenter;
		}

		/**
		 * <p>
		 * Fetches the custom arc type of the given index.
		 * </p>
		 * 
		 *
		 * @param f_nIndex
		 *            :int - the index of the custom arc type
		 * @return the custom arc type of the index, or the specified default
		 *         if none is set for it.
		 */
		protected byte getCustomArcType(int f_nIndex, byte f_bDefault) {
			// A negative index is not guarded and would throw ArrayIndexOutOfBoundsException.
			if (this.m_bCustomArcType == null || f_nIndex >= this.m_bCustomArcType.length)
				return f_bDefault;

			return this.m_bCustomArcType[f_nIndex];
		}

		public byte[] getCustomArcType() {
			return this.m_bCustomArcType;
		}

		/**
		 * <p>
		 * Returns the state of intersection of the specified point against
		 * this circle.
		 * </p>
		 * 
		 *
		 * @return -1 if the point lies on the open side of the arc, 1 or 2 if
		 *         it is similar to the first or second handler, else the oval
		 *         intersecting state.
		 */
		protected byte getInstersectingState(double f_fX, double f_fY, double f_fCenterX, double f_fCenterY, double f_fFirstX, double f_fFirstY, double f_fSecondX, double f_fSecondY, double f_fVX, double f_fVY, double f_fNVX, double f_fNVY) {
			// All points are compared in the mode-0 transformed space, with 50 for x values and 51
			// for y values.
			double f_fPX = this.transformTo((byte) 0, (byte) 50, f_fX);
			double f_fPY = this.transformTo((byte) 0, (byte) 51, f_fY);
			double f_fTVX = this.transformTo((byte) 0, (byte) 50, f_fVX);
			double f_fTVY = this.transformTo((byte) 0, (byte) 51, f_fVY);
			double f_fTCX = this.transformTo((byte) 0, (byte) 50, f_fCenterX);
			double f_fTCY = this.transformTo((byte) 0, (byte) 51, f_fCenterY);
			double f_fT1X = this.transformTo((byte) 0, (byte) 50, f_fFirstX);
			double f_fT1Y = this.transformTo((byte) 0, (byte) 51, f_fFirstY);
			double f_fT2X = this.transformTo((byte) 0, (byte) 50, f_fSecondX);
			double f_fT2Y = this.transformTo((byte) 0, (byte) 51, f_fSecondY);

			double f_fRadiusX, f_fRadiusY;

			// an arc only covers one side of the center
			if (this.getArcShape() != 0) {
				// Type 0 rejects a greater y than the center, type 1 a smaller y, type 3 a smaller
				// x and type 2 a greater x. Types 4 and above reject nothing.
				if (this.m_bType == 0) {
					if (f_fPY - f_fTCY > 0) {
						return -1;
					}
				} else if (this.m_bType == 1) {
					if (f_fPY - f_fTCY < 0) {
						return -1;
					}
				} else if (this.m_bType == 3) {
					if (f_fPX - f_fTCX < 0) {
						return -1;
					}
				} else if (this.m_bType == 2) {
					if (f_fPX - f_fTCX > 0) {
						return -1;
					}
				}
			}

			// Handlers are tested after the side test, so a point near a handler on the open side
			// still yields -1. The first handler wins when both match.
			if (Functions.PTSIMILAR(f_fPX, f_fPY, f_fT1X, f_fT1Y, f_fTVX, f_fTVY)) {
				return 1;
			} else if (Functions.PTSIMILAR(f_fPX, f_fPY, f_fT2X, f_fT2Y, f_fTVX, f_fTVY)) {
				return 2;
			}

			// The test uses exact equality. getIntersectingState always passes the center as the
			// first handler, so both radii come from the second handler, giving a circle.
			if (f_fT1X == f_fTCX && f_fT1Y == f_fTCY) {
				f_fRadiusX = f_fRadiusY = Functions.DISTANCE(f_fTCX, f_fTCY, f_fT2X, f_fT2Y);
			} else {
				f_fRadiusX = Functions.DISTANCE(f_fTCX, f_fTCY, f_fT1X, f_fT1Y);
				f_fRadiusY = Functions.DISTANCE(f_fTCX, f_fTCY, f_fT2X, f_fT2Y);
			}

			return Functions.PTOVALINTERSECT(f_fPX, f_fPY, f_fTCX, f_fTCY, f_fRadiusX, f_fRadiusY, f_fNVX, f_fNVY);
		}

		@Override
		public byte getIntersectingState(double f_fX, double f_fY, double f_fVX, double f_fVY, double f_fNVX, double f_fNVY, double f_fDomainOffset) {
			// The domain offset shifts both x coordinates but leaves y untouched.
			double f_fCenterX = this.getDomainIdx(0) + f_fDomainOffset;
			double f_fCenterY = this.getData(0);
			return this.getInstersectingState(f_fX, f_fY, f_fCenterX, f_fCenterY, f_fCenterX, f_fCenterY, this.getDomainIdx(1) + f_fDomainOffset, this.getData(1), f_fVX, f_fVY, f_fNVX, f_fNVY);
		}

		/**
		 *
		 * @return always returns 0
		 */
		public int getPivotDataIndex() {
			return 0;
		}

		/**
		 *
		 * @return type of circle
		 */
		public byte getType() {
			return this.m_bType;
		}

		public boolean isDataAtLeftOrRight(int f_nHandlerIndex) {
			return !this.isDataAtTopOrBottom(f_nHandlerIndex);
		}

		public boolean isDataAtTopOrBottom(int f_nHandlerIndex) {
			// Handler 0 is top or bottom for types 2 and 3; any other index is top or bottom for
			// types 0 and 1. For types 4 and 5, every handler counts as left or right.
			if (f_nHandlerIndex == 0) {
				return this.m_bType == 2 || this.m_bType == 3;
			} else {
				return this.m_bType == 1 || this.m_bType == 0;
			}
		}

		public boolean isOpenTypeLocked() {
			return this.m_bOpenTypeLocked;
		}

		public boolean isTypeAtLeftOrRight(byte f_bType) {
			return f_bType == 1 || f_bType == 0;
		}

		public boolean isTypeAtTopOrBottom(byte f_bType) {
			return f_bType == 2 || f_bType == 3;
		}

		protected void redetermineArcType() {
			if (this.isOpenTypeLocked()) {
				return;
			}

			double f_fP1X = this.getDomainIdx(0);
			double f_fP1Y = this.getData(0);

			double f_fP2X = this.getDomainIdx(1);
			double f_fP2Y = this.getData(1);

			// For P1 (0,0), P2 (5,5): slope > 0 and dx > 0 gives slot 0 (3). P2 (-5,-5) gives slot
			// 1 (2), P2 (5,-5) gives slot 2 (0), and P2 (-5,5) gives slot 3 (1). A zero slope
			// takes the last two.
			double f_fSlope = Functions.SLOPE(f_fP1X, f_fP1Y, f_fP2X, f_fP2Y);

			byte f_bOristype = this.getType();

			double f_fDirectionX = f_fP2X - f_fP1X;
			// The two-argument setType bypasses the handling of types 4 and 5 and leaves the type
			// unlocked.
			this.setType(f_fSlope > 0 ? f_fDirectionX > 0 ? this.getCustomArcType(0, (byte) 3) : this.getCustomArcType(1, (byte) 2) : f_fDirectionX > 0 ? this.getCustomArcType(2, (byte) 0) : this.getCustomArcType(3, (byte) 1), false);

			byte f_bNewType = this.getType();
			// The origin flips only when the type crosses between {2,3} and {0,1}. An original
			// type of 4 or 5 is in neither group, so no flip happens.
			if ((isTypeAtTopOrBottom(f_bOristype) && !isTypeAtTopOrBottom(f_bNewType)) || (isTypeAtLeftOrRight(f_bOristype) && !isTypeAtLeftOrRight(f_bNewType))) {
				// Any origin index other than 0 becomes 0.
				this.setOriginIndex(this.getOriginIndex() == 0 ? 1 : 0);
				this.updateTranslateByOrigin();
			}
		}

		@Override
		public void rotateOrScale(int f_nIndex, double f_fX, double f_fY) {
			// Modes other than 30, 31 and 32 ignore the move.
			switch (this.m_bRotateType) {
			case 30:
				super.rotateOrScale(f_nIndex, f_fX, f_fY);
				super.revalidateScale();
				break;
			case 31:
				super.rotateOrScale(f_nIndex, f_fX, f_fY);
				if (f_nIndex == this.getPivotDataIndex()) {
					super.updateTranslate(f_fX, f_fY);
				} else {
					super.revalidateScale();
				}
				break;
			case 32:
				rotateOrScaleAsCircle(f_nIndex, f_fX, f_fY);
				break;

			}
		}

		/**
		 * <p>
		 * <strong>Description</strong><br>
		 * </p>
		 * Moves the handler and places both data points on the circle around
		 * the center, according to the arc type.
		 * 
		 *
		 * @param f_nHandlerIndex:
		 *            int
		 * @param f_fX:
		 *            double
		 * @param f_fY:
		 *            double
		 */
		private void rotateOrScaleAsCircle(int f_nHandlerIndex, double f_fX, double f_fY) {
			// The center is captured and cloned before the handler moves, so the circle stays
			// centered on the previous center.
			Point2D ptCenter = this.getCenter((byte) 0, true);

			double f_fHandlerX = this.transformTo((byte) 0, (byte) 50, f_fX);
			double f_fHandlerY = this.transformTo((byte) 0, (byte) 51, f_fY);

			super.rotateOrScale(f_nHandlerIndex, f_fX, f_fY);

			// The type is recomputed after the move, so the placement below follows the new
			// orientation unless the type is locked.
			redetermineArcType();

			byte f_bType = this.getType();

			// First we get radius from centre to cursor point
			double f_fRadius = Functions.DISTANCE(f_fHandlerX, f_fHandlerY, ptCenter.getX(), ptCenter.getY());
			double[] frXs = new double[2];
			double[] frYs = new double[2];

			frXs[0] = ptCenter.getX();
			frYs[0] = ptCenter.getY();
			frXs[1] = ptCenter.getX();
			frYs[1] = ptCenter.getY();

			// With center (10,10) and radius 5: type 0 gives (5,10),(10,5); type 1 gives
			// (15,10),(10,15); type 2 gives (10,15),(5,10); type 3 gives (10,15),(15,10). Any
			// other type gives (10,10),(15,5).
			switch (f_bType) {
			case 0:
				frXs[0] -= f_fRadius;
				frYs[1] -= f_fRadius;
				break;
			case 1:
				frXs[0] += f_fRadius;
				frYs[1] += f_fRadius;
				break;
			case 2:
				frXs[1] -= f_fRadius;
				frYs[0] += f_fRadius;
				break;
			case 3:
				frXs[1] += f_fRadius;
				frYs[0] += f_fRadius;
				break;
			default:
				frXs[1] += f_fRadius;
				frYs[1] -= f_fRadius;
				break;
			}

			int[] fiXs = new int[2];

			// Domain positions are rounded to whole indices, while the values stay double.
			fiXs[0] = (int) Math.round(this.transformFrom((byte) 0, (byte) 50, frXs[0]));
			fiXs[1] = (int) Math.round(this.transformFrom((byte) 0, (byte) 50, frXs[1]));

			// The handler variables are reused here to hold the two y values.
			f_fHandlerX = this.transformFrom((byte) 0, (byte) 51, frYs[0]);
			f_fHandlerY = this.transformFrom((byte) 0, (byte) 51, frYs[1]);

			// reflect to the Actual value
			super.setDomainData(fiXs);
			super.setValueData(f_fHandlerX, f_fHandlerY);
			super.revalidate();
		}

		void setArcShape(byte f_bShape) {
			this.m_bArcShape = f_bShape;
		}

		/**
		 * <p>
		 * Set the arc type customizely.
		 * </p>
		 * 
		 *
		 * @param f_bArgs
		 *            :byte[] - 4X1 array &nbsp;byte that holds expanding and
		 *            collaspe arc type.
		 */
		public void setCustomArcType(byte... f_bArgs) {
			// An explicitly passed array is kept without copying, so later edits by the caller
			// take effect.
			this.m_bCustomArcType = f_bArgs;
		}

		/**
		 * <p>
		 * Sets the type of the rotate/scale method: 30, 31 or 32 (rotate
		 * along the circle).
		 * </p>
		 * 
		 *
		 * @param f_bRotateType: byte
		 */
		public void setRotateOrScaleType(byte f_bRotateType) {
			this.m_bRotateType = f_bRotateType;

			// Mode 32 snaps both points onto the circle at once. Without a mode-0 transform, the
			// snap is deferred to setTransform.
			if (this.m_bRotateType == 32) {
				if (this.getTransform((byte) 0) == null) {
					this.m_bIsRotateAsCircleNotExecute = true;
					return;
				}

				rotateOrScaleAsCircle(0, this.getDomainData((byte) 2, 0), getValueData((byte) 2, 0));
			}

			// Choosing any other mode cancels a pending deferred snap.
			this.m_bIsRotateAsCircleNotExecute = false;
		}

		/**
		 * <p>
		 * <strong>Description</strong><br>
		 * The method is overrided to force resize when required type using in
		 * circle is "Rotate around pivot cursor".</p><br>
		 */
		@Override
		public void setTransform(byte f_bMode, Binding<Object, AffineTransform> f_gItf) {
			super.setTransform(f_bMode, f_gItf);
			// Only the mode-0 transform replays the deferred snap, and only once, before syncing
			// the result.
			if (f_bMode == 0 && m_bIsRotateAsCircleNotExecute) {
				rotateOrScaleAsCircle(0, this.getDomainData((byte) 2, 0), getValueData((byte) 2, 0));
				m_bIsRotateAsCircleNotExecute = false;
				super.syncToResult();
			}

		}

		/**
		 * <p>
		 * Sets the shape type of this circle.<br>
		 * Type 4 locks the open type; type 5 redetermines the arc type from
		 * the data points.</p>
		 * 
		 *
		 * @param f_bType
		 *            :byte - the shape type of this circle, or the expand or
		 *            collapse arc type.
		 */
		public void setType(byte f_bType) {
			boolean f_bLockOpenType = false;

			// Type 4 is stored locked. Type 5 is never stored; it recomputes the arc type, which
			// does nothing while locked. Any other value is stored unlocked.
			if (f_bType == 4) {
				f_bLockOpenType = true;
			} else if (f_bType == 5) {
				this.redetermineArcType();

				return;
			}
			this.setType(f_bType, f_bLockOpenType);
		}

		/**
		 * 
		 * @see #setType(byte)
		 */
		public void setType(byte f_bType, boolean f_bLockOpenType) {
			// The lock flag is overwritten on every call.
			this.m_bType = f_bType;
			this.m_bOpenTypeLocked = f_bLockOpenType;
		}
	}
}
