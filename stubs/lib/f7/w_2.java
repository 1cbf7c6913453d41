// Stands in for firebase-messaging's ProtoEncoderDoNotUse (shrunk name w_2).
package f7;

public class w_2 {
    public static u6.g_2 a;
}
