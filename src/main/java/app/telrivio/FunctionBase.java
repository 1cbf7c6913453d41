/*
 * Lets a function object report how many arguments it takes.
 */
package app.telrivio;

public interface FunctionBase<R> {
    int getArity();
}
