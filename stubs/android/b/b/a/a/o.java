// Stand-in for Google Play Billing's QueryPurchasesParams and its builder.
package b.b.a.a;

public class o {
    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        public a_2 b(String productType) {
            return this;
        }

        public o a() {
            return new o();
        }
    }
}
