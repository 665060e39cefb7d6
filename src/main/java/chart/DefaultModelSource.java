/*
 * Empty ModelSource typed for DataField, for a ModelCache that needs a source.
 */
package chart;

import app.model2.DataField;

public class DefaultModelSource implements ModelCache.ModelSource<DataField> {
}
