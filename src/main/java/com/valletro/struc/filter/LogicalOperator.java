/*
 * Merges two ascending lists of integer indices read through getDatum2I, giving their union or
 * intersection in a new integer data set sized for both inputs. Both inputs must already be sorted
 * for the two-cursor walk to be correct. Each operation calls clearResource on the left operand
 * after merging, so that operand must not be reused afterwards.
 */
package com.valletro.struc.filter;

import com.valletro.struc.DataSet;
import com.valletro.struc.IDataSet;

public class LogicalOperator
{
  public static IDataSet<?> executeOR(IDataSet<?> dsLeft, IDataSet<?> dsRight)
  {
    // OR operator in sorted IDataSets
    int iIdxLeft = 0;
    int iIdxRight = 0;

    IDataSet<int[]> dsUnion = DataSet.Integer.create(dsLeft.getLength() + dsRight.getLength());

    // Runs until both cursors reach their ends, each pass emitting the smaller head; left [1,3]
    // and right [2,3] yield [1,2,3].
    while (!((iIdxLeft == dsLeft.getLength()) && (iIdxRight == dsRight.getLength())))
    {
      // compare the next element
      if ((iIdxLeft < dsLeft.getLength()) && (iIdxRight < dsRight.getLength()))
      {
        int iLeft = dsLeft.getDatum2I(iIdxLeft);
        int iRight = dsRight.getDatum2I(iIdxRight);

        if (iLeft < iRight)
        {
          dsUnion.addDatum2I(iLeft);

          iIdxLeft++;
        }
        else if (iLeft > iRight)
        {
          dsUnion.addDatum2I(iRight);

          iIdxRight++;
        }
        else if (iLeft == iRight)
        {
          // Equal heads advance both cursors, so a value present in both inputs is written once.
          dsUnion.addDatum2I(iLeft);

          iIdxLeft++;
          iIdxRight++;
        }

      }
      else if ((iIdxLeft == dsLeft.getLength()) && (iIdxRight < dsRight.getLength()))
      {
        int iRight = dsRight.getDatum2I(iIdxRight);

        dsUnion.addDatum2I(iRight);

        iIdxRight++;
      }
      else if ((iIdxRight == dsRight.getLength()) && (iIdxLeft < dsLeft.getLength()))
      {
        int iLeft = dsLeft.getDatum2I(iIdxLeft);

        dsUnion.addDatum2I(iLeft);

        iIdxLeft++;
      }

    }

    dsLeft.clearResource();

    return dsUnion;
  }

  public static IDataSet<?> executeAND(IDataSet<?> dsLeft, IDataSet<?> dsRight)
  {
    // finding conjuction
    IDataSet<?> dsConjunction = DataSet.Integer.create(dsLeft.getLength() + dsRight.getLength());

    int iIdxLeft = 0;
    int iIdxRight = 0;

    // Stops once either side is exhausted, since no later element can match; left [1,2,4] and
    // right [2,4,5] yield [2,4].
    while ((iIdxLeft < dsLeft.getLength()) && (iIdxRight < dsRight.getLength()))
    {
      int iLeft = dsLeft.getDatum2I(iIdxLeft);
      int iRight = dsRight.getDatum2I(iIdxRight);

      if (iLeft < iRight)
      {
        iIdxLeft++;
      }
      else if (iLeft > iRight)
      {
        iIdxRight++;
      }
      else if (iLeft == iRight)
      {
        dsConjunction.addDatum2I(iLeft);

        iIdxLeft++;
        iIdxRight++;
      }

    }

    dsLeft.clearResource();

    return dsConjunction;
  }
}
