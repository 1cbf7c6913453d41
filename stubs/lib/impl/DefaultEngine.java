// Stands in for the default engine (library unidentified).
package impl;

import api.Engine;

public class DefaultEngine implements Engine {
}
