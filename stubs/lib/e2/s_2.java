// Stands in for datatransport's TransportContext (shrunk name s_2).
package e2;

public class s_2 {
}
