// Stand-in for Google Play Billing's BillingFlowParams and its builders.
package b.b.a.a;

import java.util.List;

public class h {
    final List<b_2> offers;

    private h(List<b_2> offers) {
        this.offers = offers;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private List<b_2> offers;

        public a_2 c(List<b_2> offers) {
            this.offers = offers;
            return this;
        }

        public a_2 b(boolean isOfferPersonalized) {
            return this;
        }

        public h a() {
            return new h(offers);
        }
    }

    public static class b_2 {
        final j details;

        private b_2(j details) {
            this.details = details;
        }

        public static a_2 a() {
            return new a_2();
        }

        public static class a_2 {
            private j details;

            public a_2 c(j details) {
                this.details = details;
                return this;
            }

            public a_2 b(String offerToken) {
                return this;
            }

            public b_2 a() {
                return new b_2(details);
            }
        }
    }
}
