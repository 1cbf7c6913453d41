// Stands in for the engine interface EngineFactory builds (library unidentified).
package api;

public interface Engine {
}
