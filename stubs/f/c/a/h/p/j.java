/*
 * Stand-in for Cling's UpnpResponse (org.fourthline.cling.model.message.UpnpResponse, obfuscated): a renderer's
 * answer status. Plain: the stand-in control point gets none.
 */
package f.c.a.h.p;

public class j {
}
