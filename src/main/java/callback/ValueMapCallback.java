/*
 * Channel codes map to their values; failures come through onFailure.
 */
package callback;

import java.util.Map;

/**
 * Channel values (0x16).
 */
public interface ValueMapCallback extends Callback {
    void onValueMap(Map<Integer, Integer> map);
}
