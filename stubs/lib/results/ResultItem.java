// Stands in for com.google.firebase.events.Event.
package results;

public class ResultItem {
}
