/*
 * Keys are channel codes and values are the switch states; failures come through onFailure.
 */
package callback;

import java.util.Map;

/**
 * The error switches, channel code to 0 or 1 (0x10).
 */
public interface ErrorConfigCallback extends Callback {
    void onErrorConfig(Map<Integer, Integer> map);
}
