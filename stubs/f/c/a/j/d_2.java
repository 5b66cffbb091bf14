/*
 * Stand-in for Cling's ProtocolFactory (org.fourthline.cling.protocol.ProtocolFactory, obfuscated). Plain: the
 * project only passes it on.
 */
package f.c.a.j;

public class d_2 {
}
