/*
 * Stand-in for Cling's StateVariableValue (org.fourthline.cling.model.state.StateVariableValue, obfuscated): the
 * value of an evented state variable (read through toString()). Plain: no event reaches the stand-in.
 */
package f.c.a.h.t;

public class a_2 {
}
