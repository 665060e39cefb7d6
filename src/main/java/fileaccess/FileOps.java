package fileaccess;

import java.io.File;

/**
 * Instance methods that each delegate straight to one java.io.File call.
 */
class FileOps
{
  public boolean fileExists(File paramFile)
  {
    return paramFile.exists();
  }

  public File newFile(String paramString)
  {
    return new File(paramString);
  }

  public long fileLength(File paramFile)
  {
    return paramFile.length();
  }
}
