// Stands in for App Check's DebugAppCheckProvider.
package debugsecret;

public class DebugTokenProvider {
    public static int stateFlag;
}
