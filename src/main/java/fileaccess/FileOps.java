/*
 * Thin instance wrappers that create a File and report whether it exists and how long it is.
 */
package fileaccess;

import java.io.File;

class FileOps
{
  public boolean fileExists(File file)
  {
    return file.exists();
  }

  public File newFile(String path)
  {
    return new File(path);
  }

  public long fileLength(File file)
  {
    return file.length();
  }
}
