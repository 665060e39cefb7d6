package com.valletro.calculator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a function of the formula engine: its symbol, its arguments (parameters and source
 * data-sets), and how its result follows changes of the sources. Read at run time through
 * {@code getClass().getAnnotation(FunctionDefinition.class)}.
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.TYPE )
public @interface FunctionDefinition
{
    /**
     * How a source event is answered: recalculate the affected part, recalculate everything, or
     * nothing.
     */
    enum SyncMode
    {
        NOTHING, PARTIAL, FULL
    }

    /**
     * How the result set is created: wrapped by the engine, or handed back by the function itself.
     */
    enum SetMode
    {
        DEFAULT, CUSTOM
    }

    /** The name the function is bound under in formulas. */
    String symbol();

    /** Types of the arguments, parameters and sources, in formula order. */
    Class<?>[] argumentType() default {};

    int numberOfParameters() default 0;

    int numberOfSources() default 0;

    /** Number of memory values of a context; like the plain context, two unless declared. */
    int numberOfMemoryValue() default 2;

    FunctionMode mode() default FunctionMode.CALCULATED;

    /** Index of the source that drives the result; -1 means the last source. */
    int primarySourceIndex() default -1;

    /** Whether the result is kept in step with its sources. */
    boolean syncData() default true;

    /** Whether all sources are observed, or only the primary one. */
    boolean syncOnAllSources() default false;

    SyncMode onDataAdd() default SyncMode.PARTIAL;

    SyncMode onDataInsert() default SyncMode.PARTIAL;

    SyncMode onDataUpdate() default SyncMode.PARTIAL;

    SyncMode onDatumAdd() default SyncMode.PARTIAL;

    SyncMode onDatumUpdate() default SyncMode.PARTIAL;

    SetMode setCreationMode() default SetMode.DEFAULT;

    /** The context class of a function with a custom set creation. */
    Class<?> contextClass() default Function.IContext.class;
}
