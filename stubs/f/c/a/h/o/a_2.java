/*
 * Stand-in for Cling's CancelReason (org.fourthline.cling.model.gena.CancelReason, obfuscated).
 */
package f.c.a.h.o;

public enum a_2 {
}
