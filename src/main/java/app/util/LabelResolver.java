package app.util;

import android.content.Context;

import com.pellara.ss.R;

/**
 * Returns the text for the given type, or an empty string for other types.
 */

public class LabelResolver {

    /**
     * Types 2, 4 and 5 map to the string resources mt_2, mt_4 and mt_5.
     */
    public static String getLabel(Context context, int labelType) {

        if (labelType == 2) {
            return context.getText(R.string.mt_2).toString();
        } else if (labelType == 4) {
            return context.getText(R.string.mt_4).toString();
        } else if (labelType == 5) {
            return context.getText(R.string.mt_5).toString();
        }

        return "";
    }
}
