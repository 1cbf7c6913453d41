// Stands in for the engine factory base class (library unidentified).
package base;

import api.Engine;

public abstract class BaseEngineFactory {
    public abstract Engine createEngine();
}
