/*
 * Base for function objects that fix their arity when constructed. Their text comes from
 * ReflectionFactory, and a null text fails with a NullPointerException.
 */
package app.telrivio;

import java.io.Serializable;

public abstract class Lambda<R> implements FunctionBase<R>, Serializable {
    private final int arity;
    @Override public int getArity() { return arity; }

    @Override
    public String toString() {
        String text = ReflectionFactory.renderLambdaToString(this);
        Intrinsics.checkNotNullWithLabel(text, "renderLambdaToString(this)");
        return text;
    }

    public Lambda(int arity) {
        this.arity = arity;
    }


}
