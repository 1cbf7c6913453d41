// Stands in for firebase platforminfo LibraryVersion (shrunk name d_2).
package h7;

public class d_2 {
}
