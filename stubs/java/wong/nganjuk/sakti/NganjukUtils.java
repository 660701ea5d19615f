package wong.nganjuk.sakti;

import android.content.Context;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Stand-in for the app-validation library, which is not served. The validation stays in force:
 * appValidator refuses every key.
 */
public class NganjukUtils {

    public NganjukUtils(Context context) {
    }

    public boolean appValidator(String key) {
        return false;
    }

    /**
     * The query string that SmartDataConfig appends to the config URL, built from the time and a
     * digest of the time and the key.
     */
    public String getSignature(String unixTime, String key) {
        return "time=" + unixTime + "&signature=" + DigestUtils.sha256Hex(unixTime + ":" + key);
    }

    /**
     * The config's ad ids are hidden from a reader; this stand-in hands them on unchanged.
     */
    public String smartAds(String value) {
        return value;
    }
}
