/*
 * Stand-in for Cling's StateVariableValue (org.fourthline.cling.model.state.StateVariableValue, obfuscated): the
 * value of an evented state variable; toString() gives the value.
 */
package f.c.a.h.t;

public class a_2 {
    private final Object value;

    public a_2(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
