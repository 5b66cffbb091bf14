/*
 * Stand-in for Cling's StateVariableValue (org.fourthline.cling.model.state.StateVariableValue; the UPnP stack, not
 * served): the value of an evented state variable (read through toString()). Plain: no event reaches the stand-in.
 */
package org.fourthline.cling.model.state;

/**
 * toString here gives Object's default text, not the variable's value as in Cling.
 */
public class StateVariableValue {
}
