// Stand-in for Google Play Billing's AcknowledgePurchaseParams and its builder.
package b.b.a.a;

public class a_2 {
    public static a_3 b() {
        return new a_3();
    }

    public static class a_3 {
        public a_3 b(String purchaseToken) {
            return this;
        }

        public a_2 a() {
            return new a_2();
        }
    }
}
