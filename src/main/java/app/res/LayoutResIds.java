/*
 * Exposes one layout resource id as a constant, assigned once in a static initializer.
 */
package app.res;

import com.pellara.ss.R;

public final class LayoutResIds {
    public static final int resourceId;

    static {
        resourceId = R.layout.fragment_vnx_ticket;
    }
}
