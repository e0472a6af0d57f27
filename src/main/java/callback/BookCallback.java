/*
 * Hands on the booking times as one BookInfo; failures come through onFailure.
 */
package callback;

import com.ixreno.common.sdk.equipment.BookInfo;

/**
 * The booking times the charger holds (0x1B).
 */
public interface BookCallback extends Callback {
    void onBookInfo(BookInfo bookInfo);
}
