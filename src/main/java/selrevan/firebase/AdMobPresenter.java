/*
 * Defines the callback a host uses to place banner views on screen.
 */
package selrevan.firebase;

import android.view.View;

public interface AdMobPresenter {
    void presentBanner(View banner);
}
