/*
 * Stand-in for Cling's Service (org.fourthline.cling.model.meta.Service, obfuscated): one service of a device
 * (AVTransport, RenderingControl). Plain: actions and subscriptions only carry it.
 */
package f.c.a.h.q;

public class n {
}
