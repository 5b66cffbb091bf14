/*
 * Stand-in for Cling's ChannelVolume (org.fourthline.cling.support.renderingcontrol.lastchange.ChannelVolume,
 * obfuscated).
 */
package f.c.a.k.d.b;

public class c_2 {
    private final int volume;

    public c_2(int volume) {
        this.volume = volume;
    }

    // getVolume()
    public int b() {
        return volume;
    }
}
