/*
 * Pairs a DataField with an id and label. Sorting compares the field's label for
 * LABEL_FIELD_IDS[0] as case-sensitive Strings, while toString shows the label for this entry's
 * own id, so the displayed text and the sort order can differ.
 */
package app.bubble;

import app.model2.DataField;

import com.valletro.mwinner.AppConstants;

public class SortableEntry implements Comparable<SortableEntry>{

    private DataField    source;

    private int          id;

    private CharSequence label;

    public SortableEntry(final DataField source, final int id, final CharSequence label){
        this.source = source;
        this.id = id;
        this.label = label;
    }

    @Override
    public int compareTo(final SortableEntry obj){
        return getKey().compareTo(obj.getKey());
    }

    public CharSequence getLabel(){
        return label;
    }

    public String getKey(){
        return source.getLabel(AppConstants.LABEL_FIELD_IDS[0]);
    }

    @Override
    public String toString(){
        return source.getLabel(id);
    }
}
