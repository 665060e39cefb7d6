/*
 * Supplies a fresh ActiveDataModel as the object the inherited stream iteration fills record by
 * record.
 */
package com.valletro.dgen.task;

import com.valletro.model.ActiveDataModel;

public class Ins2ActiveModel extends Ins2ModelItr<ActiveDataModel> {

    @Override
    public ActiveDataModel createModel() {
        return new ActiveDataModel();
    }

}
