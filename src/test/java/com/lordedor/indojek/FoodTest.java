/*
 * Drives the food and shop screens under Robolectric as a signed-in user, then checks what their
 * lists show, which intents they start and what they keep between visits. Each test starts a
 * screen with an intent and waits for its lists or adapters to fill. It then reads rows back
 * through the private helpers at the bottom, which flatten a row's text views into one "a|b|c|"
 * string. Several tests open the same screen twice, so the second instance shows state the first
 * one stored, such as a subscription or a like. The setting helper reads stored values straight
 * from the app's local database through DatabaseHelper.
 */
package com.lordedor.indojek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.handlers.DatabaseHelper;
import app.tasks.ResponseTask;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Screen and backend helpers such as signIn, start, waitUntil, view, nextStarted and the
 * two-argument text(screen, id) come from AppTest. The helpers declared in this class only read
 * list contents.
 */
public class FoodTest extends AppTest {

    // Food home lists around the user, a row opens its menu, a subscribed merchant shows as favourite.
    @Test
    public void foodHomeFillsItsListsAndOpensAMenu() {
        signIn("102");
        ServiceFood food = start(ServiceFood.class, near());
        // The row assertions below need both lists filled: 12 merchants in LIMerchant and 10
        // entries in RVPopuler.
        waitUntil(() -> count(food, "LIMerchant") == 12 && count(food, "RVPopuler") == 10);
        // row() ends each non-empty text view with '|', so this checks the first three texts of
        // row 0: name, address, and the distance and opening line.
        assertTrue(row(food, "LIMerchant", 0).startsWith("Warung Nasi Bu Rai|Jl. Kenanga No. 12, Denpasar|0.2 Km - Open today"));
        waitUntil(() -> !setting("2004").equals("0") && !setting("1004").equals("0"));
        ((AdapterView<?>) view(food, "LIMerchant")).performItemClick(null, 1, 1);
        // Position 1 is the second row, and its click must start the menu screen for merchant id
        // 2.
        Intent menu = nextStarted(food);
        assertEquals(2, menu.getIntExtra("id_merchant", 0));
        // Robolectric only records started intents and does not launch them, so the captured
        // intent is started by hand as a fresh ChooseMenu.
        ChooseMenu merchant = start(ChooseMenu.class, menu);
        waitUntil(() -> merchant.menuAdapter != null);
        // The subscription count is taken as a baseline before the favourite click. The wait
        // accepts any change, so the test works whichever state the shared data starts in.
        int subscribed = merchant.selectedMenuCount;
        view(merchant, "IBFavClick").performClick();
        waitUntil(() -> merchant.selectedMenuCount != subscribed);

        // A new ServiceFood lists the merchant as favourite only if the click subscribed it. A
        // baseline of 0 gives one favourite row, and any other baseline gives none.
        ServiceFood again = start(ServiceFood.class, near());
        waitUntil(() -> count(again, "LIMerchant") == 12 && ((ViewPager) view(again, "pager")).getAdapter() != null);
        assertEquals(4, count(again, "RVCustomCategory"));
        assertEquals(subscribed == 0 ? 1 : 0, count(again, "RVFavorite"));
    }

    // Shop home with its categories, slides (second visit, once the settings are stored) and search.
    @Test
    public void shopHomeShowsCategoriesSlidesAndSearches() {
        signIn("101");
        start(ServiceMart.class, near());
        waitUntil(() -> !setting("2005").equals("0"));
        // This second ServiceMart is started after the first visit has stored setting 2005.
        // promoAdapter being set is the point from which the categories are read.
        ServiceMart mart = start(ServiceMart.class, near());
        waitUntil(() -> mart.promoAdapter != null);
        assertEquals(2, count(mart, "GRCustomCategory"));
        // The category row has a single non-empty text view, hence the one trailing '|'.
        assertEquals("Sembako|", row(mart, "GRCustomCategory", 0));
        ((EditText) view(mart, "ETSearch")).setText("obat");
        view(mart, "IBDoSearch").performClick();
        Intent search = nextStarted(mart);
        // The search starts nothing on its own; it hands the keyword and service type 5 to the
        // next screen.
        assertEquals("obat", search.getStringExtra("kata_kunci"));
        assertEquals(5, search.getIntExtra("tipe_layanan", 0));
    }

    // The "New" category's merchants newest first, ten at first and the rest on "show more", a row opening its
    // menu without slow mode, and a search.
    @Test
    public void categoryMerchantsOpenAMenuAndSearch() {
        signIn("101");
        // No position extras are given here. The extra ' Km' condition keeps the test from reading
        // row 0 before its distance text is set.
        ChooseMerchant screen = start(ChooseMerchant.class, new Intent().putExtra("tipe_layanan", 4).putExtra("id_category", 3));
        waitUntil(() -> count(screen, "LIMerchant") == 12 && row(screen, "LIMerchant", 0).contains(" Km"));
        assertTrue(row(screen, "LIMerchant", 0).startsWith("Pisang Goreng Kuta|Jl. Raya Kuta No. 60, Badung|8.5 Km"));
        assertEquals(View.VISIBLE, view(screen, "RLShowMore").getVisibility());
        // rowVisible is 0 at index 10, so only indexes 0 to 9 show at first. After "show more",
        // index 11 turns 1 and the button hides.
        assertEquals(0, screen.merchants[10].rowVisible);
        view(screen, "TVShowMore").performClick();
        waitUntil(() -> screen.merchants[11].rowVisible == 1);
        assertEquals(View.GONE, view(screen, "RLShowMore").getVisibility());
        ((AdapterView<?>) view(screen, "LIMerchant")).performItemClick(null, 2, 2);
        // Position 2 opens merchant id 12, because this list is ordered newest first and not by
        // id.
        assertEquals(12, nextStarted(screen).getIntExtra("id_merchant", 0));
        assertFalse(screen.slowConnection);
        ((EditText) view(screen, "ETSearchMerchant")).setText("mie");
        view(screen, "IBDoSearchMerchant").performClick();
        assertEquals("mie", nextStarted(screen).getStringExtra("kata_kunci"));
    }

    // A menu item liked, the merchant subscribed, quantities chosen and the cart handed to checkout.
    @Test
    public void menuLikeSubscribeQuantitiesAndCheckout() {
        signIn("101");
        // The same intent is used twice, so the second ChooseMenu reloads merchant 1 and shows
        // what the first one stored.
        Intent intent = new Intent().putExtra("id_merchant", 1).putExtra("tipe_layanan", 4).putExtra("sumber_activity", 2);
        ChooseMenu menu = start(ChooseMenu.class, intent);
        waitUntil(() -> menu.menuAdapter != null && ((ViewGroup) view(menu, "LIMenu")).getChildCount() == 3);
        assertEquals("Warung Nasi Bu Rai", text(menu, "TVNamaMerchant"));
        // The like state of item 2 is read before its subscribe icon is clicked. The final check
        // then expects the flipped value whichever way the data starts.
        boolean liked = menu.menuItems[2].favorite == 1;
        ((ViewGroup) view(menu, "LIMenu")).getChildAt(2).findViewById(R.id.IVSubscribe).performClick();
        int subscribed = menu.selectedMenuCount;
        view(menu, "IBFavClick").performClick();
        waitUntil(() -> menu.selectedMenuCount != subscribed);

        ((AdapterView<?>) view(menu, "LIMenu")).performItemClick(null, 1, 1);
        // Clicking item 1 opens a quantity dialog. Two plus clicks and OK give quantity 2 of a
        // 25,000 item, so the total reads Rp. 50.000, with '.' as the thousands separator.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.BTPlus).performClick();
        dialog.findViewById(R.id.BTPlus).performClick();
        dialog.findViewById(R.id.BTOK).performClick();
        assertEquals("Rp. 50.000", text(menu, "TVTotalHarga"));
        view(menu, "BTSelesai").performClick();
        Intent checkout = nextStarted(menu);
        assertEquals(ChooseDestination.class.getName(), checkout.getComponent().getClassName());
        assertEquals("Warung Nasi Bu Rai (Jl. Kenanga No. 12, Denpasar)", checkout.getStringExtra("from_address"));
        // Each cart line in detail is encoded as id:quantity:name:line total. Here item 102 has
        // quantity 2 and 2 × 25000 = 50000.
        assertTrue(checkout.getStringExtra("detail").contains("102:2:Nasi Ayam Betutu:50000"));

        ChooseMenu again = start(ChooseMenu.class, intent);
        waitUntil(() -> again.menuAdapter != null);
        // Both flips are checked on a fresh screen, so they must have been stored and not only
        // shown.
        assertEquals(liked ? 0 : 1, again.menuItems[2].favorite);
        assertEquals(subscribed == 0 ? 1 : 0, again.selectedMenuCount);
    }

    // In slow-connection mode: a row's plus and minus change its quantity and the total.
    @Test
    public void slowModeRowsPlusAndMinusChangeTheTotal() {
        signIn("101");
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.openDatabase();
        // Before the screen starts, '1' is written into the stored row with id '2'. This is the
        // only setup that differs from the other ChooseMenu tests. The helper is closed afterwards
        // so that ChooseMenu opens the database itself.
        db.getWritableDatabase().execSQL("UPDATE tb_a SET c = ? WHERE id = '2'", new Object[] {"1"});
        db.close();
        ChooseMenu menu = start(ChooseMenu.class, new Intent().putExtra("id_merchant", 1).putExtra("tipe_layanan", 4).putExtra("sumber_activity", 2));
        // orderStep 1 with three rows drawn is the state in which each row carries its own plus
        // and minus buttons.
        waitUntil(() -> menu.orderStep == 1 && ((ViewGroup) view(menu, "LIMenu")).getChildCount() == 3);
        View row = ((ViewGroup) view(menu, "LIMenu")).getChildAt(1);
        row.findViewById(R.id.BTPlus).performClick();
        row.findViewById(R.id.BTPlus).performClick();
        // Plus, plus, minus from 0 leaves 1. The row text, the item's quantity and the total (1 ×
        // 25,000 = Rp. 25.000) must all agree.
        row.findViewById(R.id.BTMin).performClick();
        assertEquals("1", ((TextView) row.findViewById(R.id.TVJumlah)).getText().toString());
        assertEquals(1, menu.menuItems[1].quantity);
        assertEquals("Rp. 25.000", text(menu, "TVTotalHarga"));
    }

    // A merchant's details, its call, chat and report, and its marker on the map.
    @Test
    public void merchantDetailCallsChatsReportsAndMaps() {
        signIn("101");
        // CALL_PHONE is granted first, so BTCall can start its tel: intent without asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        DetailMerchant detail = start(DetailMerchant.class, new Intent().putExtra("id_merchant", 1));
        // The test waits for a marker and not just the callback, because the marker only appears
        // once the merchant's data has been applied to the map.
        waitUntil(() -> detail.mapCallback != null && !detail.mapCallback.markers.isEmpty());
        assertEquals("Warung Nasi Bu Rai", text(detail, "TVNamaMerchant"));
        assertEquals(new LatLng(-8.651, 115.214), detail.mapCallback.markers.get(0).getPosition());
        // The camera target equals the marker position, so the map is centred on the merchant.
        assertEquals(new LatLng(-8.651, 115.214), detail.mapCallback.getCameraPosition().target);
        view(detail, "BTCall").performClick();
        assertEquals("tel:+62361222001", nextStarted(detail).getDataString());
        view(detail, "BTChat").performClick();
        // Chat and report both start SMS-style intents. The number goes in "address", and the
        // report text ends with the merchant id in brackets.
        assertEquals("+62361222001", nextStarted(detail).getStringExtra("address"));
        view(detail, "BTReport").performClick();
        assertTrue(nextStarted(detail).getStringExtra("sms_body").endsWith("(ID 1)"));
    }

    // Rule: a merchant's reply that comes before its map is drawn once the map is ready.
    @Test
    public void merchantReplyBeforeTheMapIsDrawnWhenTheMapIsReady() {
        signIn("101");
        // Only create() and start() run at first, so the merchant's reply is handled before any
        // map exists. resume() is called after the name shows, and the marker check proves the
        // stored reply is drawn once the map callback arrives.
        ActivityController<DetailMerchant> screen = Robolectric.buildActivity(DetailMerchant.class, new Intent().putExtra("id_merchant", 1)).create().start();
        waitUntil(() -> text(screen.get(), "TVNamaMerchant").equals("Warung Nasi Bu Rai"));
        DetailMerchant detail = screen.resume().get();
        waitUntil(() -> detail.mapCallback != null);
        assertEquals(new LatLng(-8.651, 115.214), detail.mapCallback.markers.get(0).getPosition());
    }

    // Merchants and menu items found by a keyword, a menu result opening its merchant's menu.
    @Test
    public void searchFindsMerchantsAndMenuItems() {
        signIn("101");
        // The keyword comes with the intent, so the search runs on start without a click.
        SearchMerchant search = start(SearchMerchant.class, new Intent().putExtra("tipe_layanan", 4).putExtra("kata_kunci", "bakso"));
        waitUntil(() -> count(search, "LIMerchant") == 1);
        assertTrue(row(search, "LIMerchant", 0).startsWith("Bakso Pak Kadek|"));
        // BTMenu switches the results to menu items, shown in LIMenu.
        view(search, "BTMenu").performClick();
        waitUntil(() -> count(search, "LIMenu") == 2);
        // A menu result's text runs merchant name, then item name, then the rest of the row.
        assertTrue(row(search, "LIMenu", 1).contains("Bakso Pak Kadek|Mie Ayam Bakso|"));
        ((AdapterView<?>) view(search, "LIMenu")).performItemClick(null, 1, 1);
        assertEquals(3, nextStarted(search).getIntExtra("id_merchant", 0));
    }

    // Rules: top lists sorted and capped at 10, ten recommended rows then "show more"; distance and open/closed text.
    @Test
    public void topListsSortAndCapAndRowsTellDistanceAndHours() {
        signIn("101");
        ServiceFood food = start(ServiceFood.class, near());
        waitUntil(() -> count(food, "LIMerchant") == 12);
        // The reply lists 12 merchants. The latitude is written as an integer, -8650000 - 9000·i,
        // against the user's -8.65, so each step lies about 1 km further and M1 reads 1 Km and M5
        // 5 Km. fav_user is i % 2, history is 1 for i > 1, fav_count is i, and M5 alone has an
        // empty open_hour.
        StringBuilder body = new StringBuilder("{\"data_merchant\":[");
        for (int i = 1; i <= 12; i++) {
            body.append(i > 1 ? "," : "").append("{\"id_merchant\":\"").append(i).append("\",\"name\":\"M").append(i)
                    .append("\",\"address\":\"A\",\"latitude\":\"").append(-8650000 - 9000 * i).append("\",\"longitude\":\"115216000\",")
                    .append("\"status_open\":\"1\",\"open_hour\":\"").append(i == 5 ? "" : "09.00 - 21.00").append("\",\"status_cache\":\"1\",")
                    .append("\"fav_user\":\"").append(i % 2).append("\",\"fav_count\":\"").append(i).append("\",\"rating\":\"4\",")
                    .append("\"history\":\"").append(i > 1 ? 1 : 0).append("\",\"category\":\"11\"}");
        }
        // ResponseTask is run directly on the test thread with code 16 and this body. The screen's
        // lists are rebuilt from the data before the next line.
        new ResponseTask(16, food, body.append("]}").toString()).run();
        // Eleven merchants have history (i = 2 to 12), capped at 10 rows.
        assertEquals(10, count(food, "RVHistory"));
        // Odd i has fav_user 1: merchants 1, 3, 5, 7, 9 and 11 make 6 rows.
        assertEquals(6, count(food, "RVFavorite"));
        assertEquals(10, count(food, "RVPopuler"));
        // The popular list is sorted by fav_count, highest first, and cut at 10. It runs from M12
        // (count 12) down to M3 (count 3).
        assertEquals("M12", food.poinItems[0].merchantName);
        assertEquals("M3", food.poinItems[9].merchantName);
        assertEquals(12, count(food, "LIMerchant"));
        assertEquals(View.VISIBLE, view(food, "RLShowMore").getVisibility());
        // Rows keep the nearest-first order. M1 shows its hours, and M5 reads "Closed today"
        // because its open_hour is empty, even though its status_open is "1".
        assertTrue(row(food, "LIMerchant", 0).contains("M1|A|1 Km - Open today 09.00 - 21.00"));
        assertTrue(row(food, "LIMerchant", 4).contains("M5|A|5 Km - Closed today"));
        view(food, "TVShowMore").performClick();
        assertEquals(View.GONE, view(food, "RLShowMore").getVisibility());
        // After "show more", bestItems[11], the twelfth row, has visibility 1.
        assertEquals(1, food.bestItems[11].visibility);
    }

    // Rule: a search of fewer than three letters only warns, on the button and on a refresh.
    @Test
    public void searchOfFewerThanThreeLettersOnlyWarns() {
        signIn("101");
        ChooseMerchant screen = start(ChooseMerchant.class, new Intent().putExtra("tipe_layanan", 4).putExtra("id_category", 2));
        ((EditText) view(screen, "ETSearchMerchant")).setText("mi");
        view(screen, "IBDoSearchMerchant").performClick();
        // "mi" has two letters, so the button only shows this toast.
        assertEquals("Type at least 3 characters", ShadowToast.getTextOfLatestToast());
        // Refresh with the same short text shows a second toast, and neither path starts an
        // activity.
        view(screen, "BTRefresh").performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * The expected distances in the home screens' rows are measured from this point.
     */
    private static Intent near() {
        return new Intent().putExtra("curlat", -8.65).putExtra("curlng", 115.216);
    }

    /**
     * Each call opens, reads and closes its own DatabaseHelper, so it can be polled inside
     * waitUntil while the screen writes the same store.
     */
    private static String setting(String key) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.openDatabase();
        String value = db.getValue(key);
        db.close();
        return value;
    }

    /**
     * Works for both RecyclerView and AdapterView lists. It returns 0 while no adapter is set, so
     * it can be polled before loading ends.
     */
    private static int count(Activity screen, String list) {
        View v = view(screen, list);
        if (v instanceof RecyclerView) return ((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount();
        AdapterView<?> l = (AdapterView<?>) v;
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
    }

    /**
     * Row n is built fresh from the adapter with no convert view, so it works even for rows not
     * laid out on screen.
     */
    private static String row(Activity screen, String list, int n) {
        AdapterView<?> l = (AdapterView<?>) view(screen, list);
        return text(l.getAdapter().getView(n, null, l));
    }

    /**
     * Walks the tree depth-first. Each non-empty TextView adds its text plus '|', and empty ones
     * add nothing; a name, address and distance row gives "name|address|distance|".
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).length() == 0 ? "" : ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(text(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }
}
