/*
 * Stand-in for Cling's GENASubscription (org.fourthline.cling.model.gena.GENASubscription; the UPnP stack, not
 * served): the state variables a renderer last evented.
 */
package org.fourthline.cling.model.gena;

import java.util.HashMap;
import java.util.Map;

import org.fourthline.cling.model.state.StateVariableValue;

public class GENASubscription {
    /**
     * Never filled, so getCurrentValues is always empty; in Cling it holds the values of the last
     * event.
     */
    private final Map<String, StateVariableValue> currentValues = new HashMap<>();

    public Map<String, StateVariableValue> getCurrentValues() {
        return currentValues;
    }
}
