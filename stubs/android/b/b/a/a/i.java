// Stand-in for Google Play Billing's BillingResult (billing is not served here).
package b.b.a.a;

public class i {
    private final int code;
    private final String message;

    public i(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String a() {
        return message;
    }

    public int b() {
        return code;
    }
}
