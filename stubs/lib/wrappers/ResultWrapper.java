// Stands in for a gms result wrapper.
package wrappers;

public class ResultWrapper {
    public Object value;
}
