// Stands in for App Check's PlayIntegrityAppCheckProvider (its executor).
package integrity;

import java.util.concurrent.Executor;

public class IntegrityTokenSource {
    public Executor executor;
}
