/*
 * Registers three boolean functions (And, Or, Eq) under a "Math" binding in a BindingContext.
 * register first declares "Math" as an Object binding and gives it a placeholder instance, then
 * attaches each function object to it. AND and OR share the five-Boolean argument signature held
 * in ARGUMENT_TYPE. EQ takes two Object arguments and compares them with null handling.
 */
package com.valletro.expr;

import com.valletro.bind.BindingRegistry;
import com.valletro.bind.GenericBindingFunction;
import com.valletro.bind.BindingContext;
import com.valletro.util.TypeUtilities;

/**
 * Customized expressions, support logic OR, logic AND and equality
 */
public class BooleanExpressions extends BindingRegistry.Registrar {

    /**
     * Five Boolean.class slots, filled once in the static block and shared by the AND and OR
     * constructors as their declared parameter types.
     */
    private static Class<?>[] ARGUMENT_TYPE;

    static {
        Class<Boolean> B = Boolean.class;
        ARGUMENT_TYPE = new Class<?>[]{
            B, B, B, B, B
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void register(BindingContext bCtx) {
        // The "Math" binding is declared and given an instance before the functions are registered
        // under that name.
        bCtx.registerBinding("Math", Object.class);
        bCtx.setBinding("Math", new Object());
        bCtx.register("Math", "And", new AND());
        bCtx.register("Math", "Or", new OR());
        bCtx.register("Math", "Eq", new EQ());
    }

    /**
     * Customized expression supports logical AND operator only
     *
     */
    static class AND extends GenericBindingFunction< Object, Boolean> {

        private static final long serialVersionUID = 5771160063152319741L;

        AND() {
            super(ARGUMENT_TYPE);
        }

        @Override
        public Boolean getImpl(BindingContext bCtx, Object oModel) {
            // Folds the resolved parameters from index 1 onward, passing Boolean.FALSE as the
            // default to TypeUtilities.getType. Because the accumulator starts at true, a call
            // with no entries past index 0 returns true.
            final Object[] aoObjs = super.getResolvedParameters(bCtx);
            final int iLen = aoObjs.length;
            boolean bResult = true;
            for (int i = 1; i < iLen; i++) {
                bResult &= TypeUtilities.getType(aoObjs, i, Boolean.FALSE).booleanValue();
            }

            return bResult;
        }
    }

    /**
     * Customized expression supports logical Equals operator only
     *
     */
    static class EQ extends GenericBindingFunction< Object, Boolean> {

        private static final long serialVersionUID = 3309713687702014011L;

        EQ() {
            super(new Class<?>[]{Object.class, Object.class});
        }

        @Override
        public Boolean getImpl(BindingContext bCtx, Object oModel) {
            // Both null gives true, exactly one null gives false, otherwise obj1.equals(obj2)
            // decides; for example (null, "x") yields false and ("x", "x") yields true.
            final Object obj1 = super.getObjectAsType(bCtx, 0);
            final Object obj2 = super.getObjectAsType(bCtx, 1);
            return ((obj1 == null) && (obj2 == null)) ? true : ((obj1 != null) && (obj2 != null)) ? obj1.equals(obj2) : false;
        }
    }

    /**
     * Customized expression supports logical OR operator only
     *
     */
    static class OR extends GenericBindingFunction< Object, Boolean> {

        private static final long serialVersionUID = -4635471087340505898L;

        OR() {
            super(ARGUMENT_TYPE);
        }

        @Override
        public Boolean getImpl(BindingContext bCtx, Object oModel) {
            // Same loop as AND but OR-ing from index 1 with a false start, so no entries past
            // index 0 returns false, and any single true entry makes the result true.
            final Object[] aoObjs = super.getResolvedParameters(bCtx);
            final int iLen = aoObjs.length;
            boolean bResult = false;
            for (int i = 1; i < iLen; i++) {
                bResult |= TypeUtilities.getType(aoObjs, i, Boolean.FALSE).booleanValue();
            }

            return bResult;
        }
    }
}
