/*
 * Models a sine curve fitted to two control points and evaluates or hit-tests it. Context derives
 * wavelength, amplitude, frequency, centre level and phase from the points, recomputing them
 * before each calculate and after done. solveValue and getIntersectingState read those cached
 * values.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(symbol = "SINE", numberOfParameters = 4, numberOfSources = 0, argumentType = { Number.class, Number.class, Number.class, Number.class },
		syncData = false)
class SINE extends EntityGeometryFunction<SINE.Context>
{
	SINE()
	{

	}

	static SINE g_uniqueInstance = new SINE();

	@Override
	public EntityGeometryFunction<Context> getUniqueInstance()
	{
		return g_uniqueInstance;
	}

	@Override
	public ObservableDataSet<?> calculate(Context context)
	{
		// Parameters are derived again first, so the curve follows control points that moved since
		// the last computation.
		context.revalidateData();
		return super.calculate(context);
	}

	@Override
	public Context createContext()
	{
		return new Context(getUniqueInstance(), super.getDefinition().numberOfMemoryValue());
	}

	public static class Context extends GeometryFunction.GeometryContext
	{
		private double m_dWL = 0;
		private double m_dA = 0;
		private double m_df = 0;
		private double m_dDC = 0;
		private double m_dTheta = 0;

		public Context(GeometryFunction geometry, int numberOfMemory)
		{
			super(geometry, numberOfMemory);
		}

		private void revalidateData()
		{
			double x1 = super.getDomainData((byte)2, 0);
			double x2 = super.getDomainData((byte)2, 1);
			double y1 = super.getValueData((byte)2, 0);
			double y2 = super.getValueData((byte)2, 1);
			// The span between the points is taken as a quarter wave, and the phase makes the sine
			// zero at x1. So the curve passes y1 at x1 and reaches y1 plus the amplitude at x2
			// when x2 > x1. For example, points (0, 5) and (1, 7) give wavelength 4, frequency
			// pi/2 and phase 0, and 2 sin(pi/2) + 5 = 7 at x 1.
			m_dWL = Math.abs((x2 - x1)) * 4;
			m_dA = y2 - y1;
			m_df = (2 * Math.PI) / m_dWL;
			m_dDC = y1;
			m_dTheta = Math.asin(0) - (m_df * x1);
		}

		@Override
		void done()
		{
			super.done();
			revalidateData();
		}

		public double getAmplitude()
		{
			return m_dA;
		}

		public double getCenterAmplitude()
		{
			return m_dDC;
		}

		public double getFrequency()
		{
			return m_df;
		}

		@Override
		public byte getIntersectingState(double i_dX, double i_dY, double i_dX2, double i_dY2, double i_dZ, double i_dZ2, double i_dThreashold)
		{
			double dX1, dX2, dY1, dY2;
			super.getAbosluteMatrix();
			// The threshold shifts only the x coordinates of both points. The result is 1 near the
			// start point, 2 near the end point, 0 on the curve itself and -1 otherwise.
			dX1 = super.getDomainData((byte)2, 0) + i_dThreashold;
			dX2 = super.getDomainData((byte)2, 1) + i_dThreashold;
			dY1 = super.getValueData((byte)2, 0);
			dY2 = super.getValueData((byte)2, 1);
			if(Functions.PTSIMILAR(i_dX, i_dY, dX1, dY1, i_dX2, i_dY2))
			{
				// check starting position
				return 1;
			}
			else if(Functions.PTSIMILAR(i_dX, i_dY, dX2, dY2, i_dX2, i_dY2))
			{
				// check end position
				return 2;
			}
			else
			{
				// check if the point is on the geometry
				if(Functions.PTSIMILAR(i_dX, i_dY, i_dX, solveValue(i_dX, i_dX2), i_dX2, i_dY2))
				{
					return 0;
				}
			}

			return -1;
		}

		public double getTheta()
		{
			return m_dTheta;
		}

		public double getWaveLength()
		{
			return m_dWL;
		}

		@Override
		public double solveValue(double i_dDomainValue, double i_dTolerance)
		{
			// The tolerance argument plays no part in the value.
			return m_dA * Math.sin((m_df * i_dDomainValue) + m_dTheta) + m_dDC;
		}
	}
}
