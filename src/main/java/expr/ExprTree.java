package expr;

/**
 * An expression over data sets, evaluated at one position of its sources.
 */
public interface ExprTree {

    /**
     * @return the expression's value at position iIdx
     */
    double getDatum2D(int iIdx);
}
