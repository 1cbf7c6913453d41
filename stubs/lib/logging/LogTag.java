// Stands in for Firebase's Logger (its tag).
package logging;

public class LogTag {
    public final String tag;

    public LogTag(String tag) {
        this.tag = tag;
    }
}
