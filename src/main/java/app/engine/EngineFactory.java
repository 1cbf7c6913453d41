/*
 * Each createEngine call returns a new DefaultEngine; nothing is cached or shared.
 */
package app.engine;

import api.Engine;
import base.BaseEngineFactory;
import impl.DefaultEngine;

public class EngineFactory extends BaseEngineFactory {
    @Override
    public final Engine createEngine() {
        return new DefaultEngine();
    }
}
