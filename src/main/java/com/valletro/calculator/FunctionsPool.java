/*
 * Holds the PSY function, whose FunctionDefinition annotation declares one source and one numeric
 * parameter, with full resynchronisation on data inserts and updates.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

public class FunctionsPool {

  @FunctionDefinition(argumentType = {ObservableDataSet.class, Number.class}, numberOfParameters = 1, numberOfSources = 1, onDataInsert = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL, symbol = "PSY")
  public static class PSY extends AbstractExprSetFunction {
    // Single shared instance that getUniqueInstance hands out.
    static PSY g_uniqueInstance = new PSY();

    @Override
    protected void configureExprTree(final Context context) {
    }

    @Override
    public Function<Context, ObservableDataSet<?>> getUniqueInstance() {
      return g_uniqueInstance;
    }
  }

}
