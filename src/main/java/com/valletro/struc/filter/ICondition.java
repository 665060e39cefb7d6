package com.valletro.struc.filter;

/**
 * Predicate applied to one field value at each index scanned by SingleFieldFilter.
 */
public interface ICondition
{

  /**
   * This method is used to evaluate the condition given the specified value.
   * 
   * @param oValue
   *          The specified value.
   * @return the evaluation result, 'true' if success; 'false' otherwise.
   */
  boolean evaluate(Object oValue);

}
