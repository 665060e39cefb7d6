/*
 * Builds text geometry entities. create packs position, alignment, text and font into a parameter
 * array, and configure unpacks the text at index 5 and the optional font at index 6 into a
 * Context. Text is always held as a binding, a constant one when a plain String is given, and
 * getText evaluates it with a null argument.
 */
package com.valletro.calculator;

import com.valletro.bind.Bindings;
import com.valletro.bind.Binding;
import com.valletro.struc.ObservableDataSet;

import java.awt.Font;

/**
 * <p>
 * TEXT class.
 * </p>
 *
 */
@FunctionDefinition (
    symbol = "TEXT", numberOfParameters = 6, numberOfSources = 0, argumentType = { Number.class, Number.class, Number.class, Number.class, Number.class, Object.class, Font.class }, syncData = false
)
public class TEXT extends EntityGeometryFunction<TEXT.Context> {

    static TEXT g_uniqueInstance = new TEXT();

    // Only a String or a Binding is accepted; anything else throws IllegalArgumentException, while
    // a null text throws NullPointerException from getClass as the message is built.
    private void configureText(Context funcCtx, Object txt) {
        if (txt instanceof String) {
            funcCtx.setText((String) txt);
        } else if (txt instanceof Binding<?, ?>) {
            @SuppressWarnings("unchecked")
            Binding<?, String> bindingExpr = (Binding<?, String>) txt;
            funcCtx.setTextBinding(bindingExpr);
        } else {
            throw new IllegalArgumentException("Unsupported text class:" + txt + " <class>:" + txt.getClass());
        }
    }
    
    final ObservableDataSet<?> create(int x, double y, int alignX, double alignY, Object text, Font fnt) {
        // Element 0 is a fixed short 5000, placed ahead of the four position and alignment values,
        // so text and font land at indices 5 and 6, where configure reads them.
        Object[] params = new Object[] { (short) 5000, x, y, alignX, alignY, text, fnt };
        return (ObservableDataSet<?>) super.execute(params, null);
    }

    /**
     * <p>
     * Getter for the field <code>singleton</code>.
     * </p>
     *
     * @return a {@link com.valletro.calculator.GeometryFunction} object.
     */
    @Override
    public GeometryFunction<Context> getSingleton() {
        // getSingleton and getUniqueInstance return the same shared instance.
        return g_uniqueInstance;
    }

    /** {@inheritDoc} */
    @Override
    public GeometryFunction<Context> getUniqueInstance() {
        return g_uniqueInstance;
    }
    
    @Override
    public void configure(Context funcCtx, Object data, ObservableDataSet<?>... sets) {
        super.configure(funcCtx, data, sets);
        Object[] params = (Object[]) data;
        configureText(funcCtx, params[5]);
        // The font is optional; a shorter array leaves m_fnt unchanged, which is null on a new
        // context.
        if (params.length > 6) {
            funcCtx.setFont((Font) params[6]);
        }
    }

    @Override
    public Context createContext() {
        return new Context();
    }

    /**
     * <p>
     * Context class.
     * </p>
     *
     */
    public static class Context extends GeometryFunction.GeometryContext {

        private Binding<?, String> m_bindingExpr;
        private Font m_fnt;

        /**
         * <p>
         * Constructor for Context.
         * </p>
         */
        Context() {
            // Every context is tied to the shared g_uniqueInstance.
            super(g_uniqueInstance);
        }

        public Font getFont() {
            return m_fnt;
        }

        /**
         * <p>
         * Getter for the field <code>text</code>.
         * </p>
         *
         * @return a {@link java.lang.String} object.
         */
        public String getText() {
            // Needs setText or setTextBinding first, since m_bindingExpr is null until one of them
            // runs.
            return m_bindingExpr.get(null);
        }

        void setFont(Font fnt) {
            m_fnt = fnt;
        }

        /**
         * <p>
         * Setter for the field <code>text</code>.
         * </p>
         *
         * @param text a {@link java.lang.String} object.
         */
        public void setText(String text) {
            // Wrapping the string in a constant binding lets getText treat plain and bound text
            // alike.
            m_bindingExpr = Bindings.bindConstant(text);
        }
        
        public void setTextBinding(Binding<?, String> bindingExpr) {
            m_bindingExpr = bindingExpr;
        }
    }
}
