// Stands in for firebase-messaging's MessagingClientEventExtension (shrunk name b_2).
package g7;

public class b_2 {
}
