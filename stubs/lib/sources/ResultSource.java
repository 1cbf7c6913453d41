// Stands in for a gms result source.
package sources;

public interface ResultSource {
    Object getResult();
}
