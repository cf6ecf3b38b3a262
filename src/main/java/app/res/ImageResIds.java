/*
 * Exposes one drawable resource id as a constant, assigned once in a static initializer.
 */
package app.res;

import com.pellara.ss.R;

public final class ImageResIds {
    public static final int resourceId;

    static {
        resourceId = R.drawable.ic_home_black_24dp;
    }
}
