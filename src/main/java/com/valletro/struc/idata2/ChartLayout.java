/*
 * Describes a fixed record layout: a leading int time field followed by the named fields, each
 * with a type code that sizeOf maps to a byte width. Group sizes, offsets and row size are counted
 * in units of the datum type's width. The constructor must therefore store the type code before
 * computeOffsets runs, and each offset is the running sum of the group sizes before it.
 */
package com.valletro.struc.idata2;

public class ChartLayout  implements TimedChartInfo.ChartDescriptor {

  private final byte widthCode;
  private final String[] names;
  private final int[] sizes;
  private final int[] offsets;

  public ChartLayout(final String[] name, final int[] datatypes, final byte TypeCode) {
    this.names = name;
    this.sizes = datatypes;
    this.widthCode = TypeCode;
    this.offsets = computeOffsets();
  }
  
  /**
   * Byte width of a type code; codes not listed, such as 5, give -1.
   */
  static int sizeOf(final int type) {
    switch(type) {
      case 0:                   return 1;
      case 1:
      case 2:                   return 4;
      case 3:                   return 8;
      case 4:                   return 2;
      case 6:                   return 8;
    }
    return -1;
  }
  
  private int[] computeOffsets() {
    int[] offsets = new int[this.getFieldCount()];
    offsets[0] = 0;
    for(int i = 1; i < offsets.length; i++) {
      offsets[i] = offsets[i-1];
      offsets[i] += this.getGroupSize(i-1);
    }
    return offsets;
  }
  @Override
  public String getFieldName(int num) {
    if(num == 0) return "Time";
    return names[num - 1];
  }

  @Override
  public int getFieldCount() {
    // Field 0 is the implicit time field, so the count is one more than the shorter of the two
    // arrays.
    return Math.min( names.length, sizes.length) + 1;
  }

  @Override
  public int getGroupSize(int index) {
    // Integer division: with datum code 2 (4 bytes), a type-3 field is 8/4 = 2 units, while a
    // 1-byte type-0 field truncates to 0.
    return sizeOf(getFieldType(index)) / sizeOf(getDataType());
  }

  @Override
  public byte getDataType() {
    return widthCode;
  }

  @Override
  public int getOffset(int index) {
    return offsets[index];
  }

  @Override
  public int getTotalSize() {
    // Starts at 4 bytes for the time field, then adds the width of every entry of sizes.
    int size = 4;
    for(int k= 0; k < sizes.length; k++) {
      size += sizeOf(sizes[k]);
    }
    return size;
  }

  @Override
  public int getRowSize() {
    return getTotalSize() / sizeOf(getDataType());
  }

  @Override
  public byte getFieldType(int index) {
    if(index == 0) return 1;
    return (byte) sizes[index - 1];
  }

  @Override
  public int getOffset() {
    return 0;
  }

}
