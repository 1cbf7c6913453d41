// Stands in for App Check's token type (shrunk name a_2).
package r5;

public class a_2 {
}
