package buffer;

import java.nio.ByteBuffer;

/**
 * Reads a table whose first int at its position is the backward distance to its vtable, and whose
 * vtable starts with a short giving its own length.
 */
public class Table {
  protected int position;
  protected ByteBuffer buffer;
  private int vtableStart;
  private int vtableLength;
  
  ErrorState errors = ErrorState.getInstance();

  /** Follows the relative offset stored at the given absolute offset. */
  protected int indirect(int offset) {
    return offset + buffer.getInt(offset);
  }

  /**
   * Returns the vtable entry at the given offset.
   * 
   * @param offset
   *          offset of the entry, relative to the start of the vtable.
   * 
   * @return The stored entry if the offset lies within the vtable, or 0 otherwise.
   */
  protected int getShortField(int offset) {
    // Offsets at or past the vtable length read as 0, so fields missing from the vtable get a zero
    // default.
    if (offset < vtableLength) {
      // buffer is set at 0 offset, so the absolute offset into the buffer for the vtable
      // is vtableStart + the relative offset for the field
      return buffer.getShort(vtableStart + offset);
    }
    return 0;
  }

  /** Resets the buffer to a new position and location for the next read. */
  protected void reset(int position, ByteBuffer buffer) {
    this.buffer = buffer;
    if (buffer != null) {
      // position is the absolute offset to the table in buffer
      this.position = position;
      // vtable backoff = position of the table - the number that 
      // was read from the Model at table position
      // vtableStart is then the absolute position of the vtable in the model
      this.vtableStart = position - buffer.getInt(position);
      // now read how long the vtable is starting at the absolute position
      this.vtableLength = this.buffer.getShort(vtableStart);
    } else {
      // With all offsets at 0, getShortField returns 0 for any non-negative offset and never
      // touches the null buffer.
      this.position = 0;
      this.vtableStart = 0;
      this.vtableLength = 0;
    }
  }

  /** Returns the offset just past the length prefix of the vector referenced by the given field. */
  protected int getVectorEnd(int position) {
    position += this.position;
    // The +4 steps past the length prefix. Example: table at 100, field 8, slot holds 20, so the
    // vector is at 128 and 132 is returned.
    return position + buffer.getInt(position) + 4;
  }

  /**
   * Reads the int stored at the target of the relative offset found in the given field.
   *
   * @param position offset of the field, relative to the table position
   * @return the int at the referenced location
   */
  protected int getIndirectInt(int position) {
    position += this.position;
    // The stored offset is relative to the slot itself, not to the table start.
    int indirection = buffer.getInt(position) + position;
    return buffer.getInt(indirection);
  }
}
