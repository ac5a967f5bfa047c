/*
 * Stand-in for the JScheme library, which no registry here serves. It holds only the members
 * that Board calls and hands every expression to Kawa's Scheme.
 */
package jscheme;

import kawa.standard.Scheme;

/**
 * One Scheme runtime: expressions evaluated through it share its global variables
 */
public class JScheme {
    static {
        // Interpret each expression instead of compiling it to bytecode, which is far slower
        // for the many small expressions a game evaluates.
        gnu.expr.ModuleExp.alwaysCompile = false;
    }

    Scheme scheme;

    /**
     * Evaluate one Scheme expression
     * @param p_expression the expression as text
     * @return its value
     */
    public Object eval(String p_expression) {
        try {
            return scheme.eval(p_expression);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException("Scheme evaluation failed: " + p_expression, e);
        }
    }

    /**
     * Scheme truth: every value but #f is true
     * @param p_value a value returned by eval
     * @return false only for #f
     */
    public static boolean booleanValue(Object p_value) {
        return !Boolean.FALSE.equals(p_value);
    }

    /**
     * Creates a Scheme runtime with its own global variables
     */
    public JScheme() {
        this.scheme = new Scheme();
    }
}
