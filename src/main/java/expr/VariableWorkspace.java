package expr;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A variable space held in a map; getAllVariables lists the names in the order they were first
 * set.
 */
public class VariableWorkspace implements VariableSpace {
    private final Map<String, ExprTree> variables = new LinkedHashMap<String, ExprTree>();

    @Override
    public void setVariable(String varName, ExprTree exprTree) {
        variables.put(varName, exprTree);
    }

    @Override
    public ExprTree getVariable(String varName) {
        return variables.get(varName);
    }

    @Override
    public void removeVariable(String varName) {
        variables.remove(varName);
    }

    @Override
    public String[] getAllVariables() {
        return variables.keySet().toArray(new String[0]);
    }
}
