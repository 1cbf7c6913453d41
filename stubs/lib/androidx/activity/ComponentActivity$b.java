// Stands in for ComponentActivity's ActivityResultRegistry subclass (shrunk name ComponentActivity$b).
package androidx.activity;

public class ComponentActivity$b extends androidx.activity.result.e_2 {
}
