/*
 * Stand-in for the app store's billing service, which is not rebuilt here. It answers product
 * details with the prices it holds, on the main thread after the caller returns, and answers every
 * purchase unpaid. It owns no product: only a test's own call to ownForTest may make it own one.
 */
package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Billing {

    public static final int OK = 0;

    public interface ItemsListener {
        void onItemsReady(int responseCode, List itemDetails);
    }

    public interface PurchaseListener {
        void onPurchaseDone(boolean paid);
    }

    /** A product's id and its price. */
    public static class Item {
        public final String id;
        public final String price;

        Item(String id, String price) {
            this.id = id;
            this.price = price;
        }
    }

    private static final String[][] PRICES = {{"eb.remove.ads", "$1.99"}, {"eb.limitless", "$2.99"}};
    private static final Set<String> owned = new HashSet<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void queryItems(List<String> ids, final ItemsListener listener) {
        final List<Item> items = new ArrayList<>();
        for (String[] price : PRICES) {
            if (ids.contains(price[0])) {
                items.add(new Item(price[0], price[1]));
            }
        }
        main.post(() -> listener.onItemsReady(OK, items));
    }

    public static void purchase(String id, final PurchaseListener listener) {
        main.post(() -> listener.onPurchaseDone(false));
    }

    public static Set<String> ownedItems() {
        return new HashSet<>(owned);
    }

    /** For tests only: the products billing owns from now on. */
    public static void ownForTest(String... ids) {
        owned.clear();
        owned.addAll(Arrays.asList(ids));
    }
}
