package expr;

/**
 * Named expressions: a formula's variables.
 */
public interface VariableSpace {

    void setVariable(String varName, ExprTree exprTree);

    /**
     * @return the expression stored under varName, or null
     */
    ExprTree getVariable(String varName);

    void removeVariable(String varName);

    String[] getAllVariables();
}
