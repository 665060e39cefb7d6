/*
 * Empty common parent of the data master contracts.
 */
package com.valletro.data;

public interface IDataMaster {
}
