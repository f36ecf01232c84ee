/*
 * Checks how the newsstand's login reply objects read their JSON and how ApnManagerExtension
 * judges the guides built from them. The manager helper sets the manager's products list and
 * services map directly, so each test decides which products and services the manager holds.
 * Availability, purchase, expiry and promo answers are then checked against those two collections.
 */
package it.milato.vini.android.apnmanager;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import it.milato.vini.android.AppTest;
import it.milato.vini.android.R;
import it.milato.vini.android.ui.application.ViniApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the newsstand: what a login reply's products, services and profile say, and
 * what the gateway manager makes of them.
 */
public class GatewayRulesTest extends AppTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Formats an instant as second-precision UTC ISO 8601 text with a literal Z, dropping the
     * milliseconds.
     */
    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static ProductObj product(String json) throws Exception {
        return new ProductObj(new JSONObject(json));
    }

    private static ServiceObj service(String json) throws Exception {
        return new ServiceObj(new JSONObject(json));
    }

    /**
     * Products keep the order they are given. Services are keyed by their id, so a later service
     * with the same id replaces an earlier one.
     */
    private ApnManagerExtension manager(ProductObj[] products, ServiceObj[] services) {
        ApnManagerExtension manager = new ApnManagerExtension(ViniApplication.getInstance());
        manager.products = new ArrayList<ProductObj>();
        for (ProductObj product : products)
            manager.products.add(product);
        manager.services = new HashMap<String, ServiceObj>();
        for (ServiceObj service : services)
            manager.services.put(service.getServiceId(), service);
        return manager;
    }

    @Test
    public void repliesParseTheirKeysAndStopAtABadValue() throws Exception {
        ProductObj promo = product("{\"id\":\"guidavini2021\",\"description\":\"Guida Vini 2021\",\"service_ids\":[\"a\",\"b\"],"
                + "\"end_promo_period\":\"2021-11-30T23:59:59Z\"}");
        assertEquals("guidavini2021", promo.getProductId());
        assertEquals(2, promo.getServices_ids().size());
        // With the Z suffix, the end date is 23:59:59 UTC on 2021-11-30.
        assertEquals(Date.UTC(121, 10, 30, 23, 59, 59), promo.getEndPromoDate().getTime());
        assertEquals("Guida Vini 2021", promo.getHashMap().get(ProductObj.DESCRIPTION_KEY));

        // An unparseable start date does not lose the description, but the end date comes back
        // null, even though ISO8601DetaParser accepts a date-only value on its own.
        ProductObj badDate = product("{\"id\":\"x\",\"description\":\"X\",\"start_promo_period\":\"soon\",\"end_promo_period\":\"2021-11-30\"}");
        assertEquals("X", badDate.getDescription());
        assertNull(badDate.getEndPromoDate());

        ServiceObj bought = service("{\"id\":\"a\",\"available\":true,\"expire_purchase_date\":\"2030-01-01T00:00:00+01:00\"}");
        assertTrue(bought.isAvailable());
        assertTrue(bought.hasExpirePurchaseDate());
        // A non-boolean available value reads as false, and a date-only expiry does not count as
        // an expiry date.
        ServiceObj badFlag = service("{\"id\":\"b\",\"available\":\"maybe\",\"expire_purchase_date\":\"2030-01-01\"}");
        assertFalse(badFlag.isAvailable());
        assertFalse(badFlag.hasExpirePurchaseDate());

        assertEquals("user-1", new ProfileObj(new JSONObject("{\"id\":\"user-1\"}")).getProfileId());
    }

    @Test
    public void availabilityAndPurchase() throws Exception {
        ApnManagerExtension manager = manager(new ProductObj[]{
                product("{\"id\":\"guidavini2020\",\"service_ids\":[\"on\",\"off\"]}"),
                product("{\"id\":\"guidavini2019\",\"service_ids\":[\"bought\"]}"),
                product("{\"id\":\"guidavini2021\",\"service_ids\":[\"off\"]}")
        }, new ServiceObj[]{
                service("{\"id\":\"on\",\"available\":true}"),
                service("{\"id\":\"off\",\"available\":false}"),
                service("{\"id\":\"bought\",\"available\":true,\"expire_purchase_date\":\"2030-01-01T00:00:00Z\"}")
        });

        // Any available service makes a guide available, in the full list too.
        assertTrue(manager.checkIfAvailable("guidavini2020"));
        assertFalse(manager.checkIfAvailable("guidavini2021"));
        // Entries come back in id order, not input order: 2020, 2019, 2021 return as 2019, 2020,
        // 2021, so index 1 is the available guidavini2020 and index 2 is the newest guide, marked
        // IS_NEW.
        ArrayList<HashMap<String, Object>> all = manager.getAllProducts();
        assertEquals("guidavini2019", all.get(0).get(ProductObj.ID_KEY));
        assertEquals(Boolean.TRUE, all.get(1).get(ApnManager.AVAILABLE_KEY));
        assertEquals(Boolean.TRUE, all.get(2).get(ProductObj.IS_NEW));

        // The newest guide, not bought, is appended to the available ones as expired.
        ArrayList<HashMap<String, Object>> shown = manager.getAvailableProductsWithExtraData();
        // guidavini2019 counts through its available bought service and guidavini2020 through its
        // on service, so the list holds those two plus the appended newest guide.
        assertEquals(3, shown.size());
        HashMap<String, Object> expired = shown.get(2);
        assertEquals("guidavini2021", expired.get(ProductObj.ID_KEY));
        assertEquals(Boolean.FALSE, expired.get(ApnManager.AVAILABLE_KEY));
        assertEquals(ViniApplication.getInstance().getString(R.string.apn_manager_scaduto), expired.get(ApnManager.AVAILABLE_MESSAGE));

        // Purchase needs a service with an expiry purchase date: guidavini2020 is available but
        // has none, so it is not purchased.
        assertTrue(manager.productIsPurchased("guidavini2019"));
        assertFalse(manager.productIsPurchased("guidavini2020"));
    }

    @Test
    public void hashIsTheHexMd5PaddedTo32Digits() {
        // Both are hex MD5 digests of one letter; the digest of "a" begins with a zero digit, so
        // it checks that a leading zero is kept to reach 32 characters.
        assertEquals("92eb5ffee6ae2fec3ad71c777531578f", ApnManager.getHash("b"));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", ApnManager.getHash("a"));
    }

    @Test
    public void promoDaysLeftAndTheGuideNearestItsEnd() throws Exception {
        long now = System.currentTimeMillis();
        // soon ends 2 days 22 hours ahead and getDaysToEndPromo gives 2, so a partial day is
        // dropped, not rounded up.
        ProductObj soon = product("{\"id\":\"soon\",\"service_ids\":[\"on\"],\"end_promo_period\":\"" + iso(now + 2 * DAY + 22 * 60 * 60 * 1000L) + "\"}");
        ProductObj later = product("{\"id\":\"later\",\"service_ids\":[\"on\"],\"end_promo_period\":\"" + iso(now + 10 * DAY) + "\"}");
        ProductObj ended = product("{\"id\":\"ended\",\"service_ids\":[\"off\"],\"end_promo_period\":\"" + iso(now - DAY - DAY / 2) + "\"}");
        assertEquals(Integer.valueOf(2), soon.getDaysToEndPromo());
        // ended lies 1.5 days back and gives -1, not -2, so the fraction is cut toward zero on the
        // negative side too.
        assertEquals(Integer.valueOf(-1), ended.getDaysToEndPromo());
        // A product with no end_promo_period gives null rather than 0.
        assertNull(product("{\"id\":\"plain\"}").getDaysToEndPromo());

        ApnManagerExtension manager = manager(new ProductObj[]{later, ended, soon}, new ServiceObj[]{
                service("{\"id\":\"on\",\"available\":true}"),
                service("{\"id\":\"off\",\"available\":false}")
        });
        // The nearest upcoming end wins whatever its list position: soon, about 2.9 days out,
        // beats later at 10 days, and ended, already past and with only an unavailable service, is
        // not chosen.
        assertSame(soon, manager.productsListHasExpiration());
        // soon is available through its on service but has no purchase date, so it counts as not
        // purchased.
        assertFalse(manager.productIsPurchased("soon"));
    }
}
