/*
 * Subclasses TypeToken so Gson can read the VipInfo type for parsing.
 */
package ad.request;

import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.bean.user.VipInfo;

class VipInfoType extends TypeToken<VipInfo> {
}
