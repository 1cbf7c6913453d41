// Stands in for firebase platforminfo GlobalLibraryVersionRegistrar (shrunk name c).
package h7;

public class c {
    public static volatile c b;
}
