// Stands in for kotlinx.coroutines' DebugStringsKt.
package debug;

public final class DebugStrings {
}
