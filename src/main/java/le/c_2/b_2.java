package le.c_2;

import net.ixrino.NetworkType;

/**
 * Hears the network type after each connectivity change.
 */
public interface b_2 {
    void a(NetworkType networkType);
}
