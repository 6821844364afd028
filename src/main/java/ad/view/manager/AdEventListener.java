/*
 * Declares two callbacks: one for a dismissal and one for an event that carries an ad's content.
 */
package ad.view.manager;

import com.evveza.adreader.bean.ad.AdContent;

public interface AdEventListener {
    void onDismiss();

    void onAdEvent(AdContent adContent);
}
