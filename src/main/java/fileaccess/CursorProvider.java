/*
 * Declares a single hook that returns a database cursor for a given Uri.
 */
package fileaccess;

import android.database.Cursor;
import android.net.Uri;

abstract interface CursorProvider
{
  public abstract Cursor queryCursor(Uri uri);
}
