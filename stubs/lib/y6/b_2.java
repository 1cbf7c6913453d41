// Stands in for com.google.firebase.inject.Provider (shrunk name b_2).
package y6;

public interface b_2 {
}
