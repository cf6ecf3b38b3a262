/*
 * Picks a random entry from a machine list stored as JSON under MACHINE_LIST, with two fixed
 * encoded arrays as fallbacks. getRandomMachine does the lookup. The two fallback methods call it
 * first and draw from their own array only when it returns an empty value. addMachine appends an
 * entry and writes the whole list back.
 */
package app.prefs;

import android.content.Context;
import android.text.TextUtils;

import app.util.JsonUtils;
import app.util.PrefsHelper;

import java.util.List;
import java.util.Random;

public class MachineStore {

    // Encoded fallback entries, used when no machine list is stored
    public static final String[] primaryDefaultMachines
            = {"Xl1UQltUQl1cWEJZXBBbXVpUEAMEARULAwg=", "Xl1UQltUQlVVQl5fWxBbXVpUEAMEARULAwg=", "Wl1CXVtdQlpVQl1YXRBbXVpUEAMEARULAwg=", "Xl1UQltUQllfQl1fEFtdWlQQAwQBFQsDCA==", "Xl1UQltUQl1cWUJaWxBbXVpUEAMEARULAwg="};

    public static final String[] secondaryDefaultMachines
            = {"Xl1UQltUQlteQlhVEFtdWlQQAwQBFQsDCA==", "Wl1CXVtdQl9eQloQW11aVBADBAEVCwMI", "XVxdQlVdQl1VW0JYWhBbXVpUEAMEARULAwg="};

    /**
     * Returns "" when the parsed list is empty; otherwise it returns one element chosen uniformly
     * with a new Random per call.
     */
    public static String getRandomMachine(Context c) {
        List<String> allMachines = JsonUtils.fromJson(
                        PrefsHelper.getString(c, "MACHINE_LIST", "[]"), String.class);

        Random rand = new Random();
        String machine = "";
        if (!allMachines.isEmpty()) {
            machine = allMachines.get(rand.nextInt(allMachines.size()));
        }
        return machine;
    }

    /**
     * A stored entry always wins. The primary array is used only when getRandomMachine returns
     * null or "", since TextUtils.isEmpty covers both.
     */
    public static String getMachineFromDefaults(Context c) {
        String machine = getRandomMachine(c);
        Random rand = new Random();
        if (TextUtils.isEmpty(machine)) {
            machine = primaryDefaultMachines[rand.nextInt(primaryDefaultMachines.length)];
        }
        return machine;
    }

    /**
     * Same as getMachineFromDefaults, but it falls back to the three-entry secondary array.
     */
    public static String getMachineFromSecondaryDefaults(Context c) {
        String machine = getRandomMachine(c);
        Random rand = new Random();
        if (TextUtils.isEmpty(machine)) {
            machine = secondaryDefaultMachines[rand.nextInt(secondaryDefaultMachines.length)];
        }
        return machine;
    }

    /**
     * Does nothing when allMachines is null or empty, so it never seeds an empty store. Otherwise
     * it adds newM to the caller's own list (skipped if newM is empty) and overwrites the stored
     * list with the result.
     */
    public static void addMachine(Context c, String newM, List<String> allMachines) {
        if(allMachines!=null&&!allMachines.isEmpty()){
            if(!TextUtils.isEmpty(newM)){
                allMachines.add(newM);
            }
            PrefsHelper.putString(c, "MACHINE_LIST", JsonUtils.toJson(allMachines));
        }
    }
}
