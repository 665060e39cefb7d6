/*
 * Contract for data sources that report a version string.
 */
package com.valletro.ds;

public interface IDataSource {

  public String getVersion();
}
