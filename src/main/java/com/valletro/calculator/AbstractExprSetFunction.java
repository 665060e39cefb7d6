/*
 * Base for set functions whose value at each position comes from an expression tree. Its Context
 * holds the tree and forwards the VariableSpace methods to its own VariableWorkspace, so variables
 * defined while the tree is built stay with that context. configure is final and calls the
 * subclass hook configureExprTree after the superclass configuration, and calculateDefault then
 * evaluates the tree at every position it iterates.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

import expr.ExprTree;
import expr.VariableSpace;
import expr.VariableWorkspace;

public abstract class AbstractExprSetFunction extends AritySetFunction2<AbstractExprSetFunction.Context> {
    static class Context extends AritySetFunction2.Context implements VariableSpace{
        private ExprTree m_vtOpTree;
        /**
         * Each context gets its own workspace, so variables are not shared between contexts.
         */
        private VariableSpace m_oDefWkSpace = new VariableWorkspace();
        
        protected Context(com.valletro.calculator.AbstractSetFunction<?> instance) {
            super(instance);
        }
        
        protected Context(com.valletro.calculator.AbstractSetFunction<?> instance, int primaryIndex) {
            super(instance, primaryIndex);
        }

        protected ExprTree getExprTree() {
            return this.m_vtOpTree;
        }
        
        protected void setExprTree(ExprTree et) {
            this.m_vtOpTree = et;
        } 
        
        @Override
        protected void reset() {
            super.reset();
        }
        
        public void removeAll() {
        }

        @Override
        public void setVariable(String varName, ExprTree exprTree) {
            m_oDefWkSpace.setVariable(varName, exprTree);
        }

        @Override
        public ExprTree getVariable(String varName) {
            return m_oDefWkSpace.getVariable(varName);
        }

        @Override
        public void removeVariable(String varName) {
            m_oDefWkSpace.removeVariable(varName);
        }

        @Override
        public String[] getAllVariables() {
            return m_oDefWkSpace.getAllVariables();
        }
    }
    
    /**
     * Must store a tree with setExprTree, because calculateDefault dereferences the tree without a
     * null check.
     */
    protected abstract void configureExprTree(AbstractExprSetFunction.Context ctx);

    @Override
    public final AbstractExprSetFunction.Context createContext() {
        // The cast requires getUniqueInstance to return an AbstractSetFunction.
        return new AbstractExprSetFunction.Context((AbstractSetFunction<?>) getUniqueInstance());
    }

    @Override
    public final void configure(Context context, Object parameter, ObservableDataSet<?>... sources) {
        super.configure(context, parameter, sources);
        this.configureExprTree(context);
    }
   
    @Override
    protected final ObservableDataSet<?> calculateDefault(Context context, FormulaCalculator cal, int arity, byte handling, int startIndex, int endIndex) {
        int pos, i = 0;
        context.getSource(0);
        ObservableDataSet<?> result = super.createResultSet(context);        
        ExprTree vtOpTree = context.getExprTree();
        double dResult;
        
        context.begin(startIndex, endIndex);
        while ((pos = context.next()) != -1) {
            dResult = vtOpTree.getDatum2D(pos);
            // Undefined values are skipped without advancing i, so the result is compacted and its
            // indexes can fall behind the source positions.
            if (is$undefine(dResult)) {
                continue;
            }
            cal.SET(result, i, dResult);
            i++;
        }
        context.end();
        return result;
    }
}
