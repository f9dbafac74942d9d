package com.syvidor.app.mn_product_page;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.adapters.GroupedProductsAdapter;
import app.adapters.ProductAdapter;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syvidor.app.R;
import com.syvidor.app.mainDataModel.OnProductUpdate;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_activity.Ced_Weblink;
import com.syvidor.app.mn_activity.SplashActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_cart_listing.Ced_CartListing;
import com.syvidor.app.mn_homepage.ViewPagerIndicator;
import com.syvidor.app.mn_seller_listing.Ced_Seller_Shop;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;

import db.JsonParser;
import app.network.ApiRequestTask;
import app.network.FileDownloadTask;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;
import storage.LocalStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for a single product page. Almost all of its state is filled once, in the response
 * callback started by onCreate. After that, the listeners change it as the user picks options, and
 * the cart request builders read it back.
 */
public class Ced_NewProductView extends AppCompatActivity {

    /**
     * Maps a grouped child product id to the quantity sent for it inside super_group. Because the
     * field is public and static, every instance shares it. onCreate swaps in a new empty map, and
     * this class itself only reads the entries, in the three cart request builders.
     */
    public static HashMap<String, String> groupedQuantities;
    /**
     * Cart badge text view. It is static so that updateCartBadge, which is also static, can reach
     * it without an instance. onResume binds it to the visible page, and onDestroy sets it to null
     * only when it still belongs to the page being destroyed.
     */
    public static TextView cartCountView;
    /**
     * Static container of the cart floating button. updateCartBadge plays haptic feedback and a
     * flip animation on it. onResume binds and onDestroy releases it in the same way as
     * cartCountView.
     */
    public static RelativeLayout cartFabSection;
    /**
     * SystemClock.elapsedRealtime value of the last badge animation that actually played.
     * updateCartBadge compares against it to drop calls that come less than
     * CART_BADGE_DEBOUNCE_INTERVAL after it.
     */
    public static long lastCartBadgeTime = 0L;

    // Minimum time between two cart badge animations
    private static final long CART_BADGE_DEBOUNCE_INTERVAL = 1000L;

    /**
     * True when the intent extra fromnotification is set. onBackPressed then opens the navigation
     * activity and finishes the task, instead of returning a result to a caller.
     */
    Boolean fromNotification = false;

    LocalStore localStore;
    /**
     * Starts as a single space. It is replaced only when the id comes from the product_id extra or
     * from a deep link, so a page opened by ean still sends a space as product_id in its cart and
     * wishlist requests.
     */
    private String productId = " ";
    private String responseText;
    /**
     * Parsed catalog/view response. Every read in populateProductView goes through its data
     * object, and the more-info click listener reads the sku from it later.
     */
    private JSONObject productJson;
    private String productUrl;
    private LinearLayout normalPriceSection;
    private RelativeLayout additionalInfoSection;
    private LinearLayout additionalInfoLayout;
    private LinearLayout offerSection;
    private ViewPager productImagePager;
    private RelativeLayout wishlistSection;
    private TextView productNameView;
    private TextView actualPriceView;
    private TextView priceView;
    private TextView offerPercentView;
    private TextView reviewCountView;
    private TextView ratingTextView;
    private RatingBar ratingBar;
    private TextView buyNowQtyView;
    String qtyResult = "0";
    Boolean qtyUpdated = false;
    Boolean wishUpdated = false;
    Boolean wishStatus = false;
    String wishItemId = "0";
    private RecyclerView relatedRecycler;
    private RecyclerView crossSellRecycler;
    private RecyclerView upsellRecycler;

    ProductAdapter relatedAdapter;
    ArrayList<HashMap<String, String>> relatedProducts;
    private LinearLayout relatedSection;
    private LinearLayout crossSellSection;
    private LinearLayout upsellSection;
    private TextView shortDescriptionView;
    private LinearLayout customOptionsLayout;
    private LinearLayout userReviewSection;
    private RelativeLayout moreReviewSection;
    private LinearLayout configSection;
    ViewPagerIndicator imageIndicator;
    TabLayout tabDots;
    private TextView linkTitleView;
    /**
     * Holds one RelativeLayout per configurable attribute, with the label TextView at child 0 and
     * the Spinner at child 1. The label's tag is "attributeCode#attributeId". The cart builders
     * send the part after '#', and refreshProductImages sends the part before it.
     */
    private LinearLayout configurableSection = null;
    private TextView reviewTagView;
    private TextView tierPriceView;
    private TextView fromTagView;
    private TextView toTagView;
    private TextView fromPriceView;
    private TextView toPriceView;
    /**
     * Holds the price of the chosen row for each radio custom option. It is keyed by the title
     * text ("#Title"), so a new choice in the same group replaces the old price instead of adding
     * to it.
     */
    private HashMap<String, String> selectedRadioPrices;
    /**
     * Bundle data, keyed by "optionName#optionId". Each value maps "selectionName#selectionId" to
     * that selection's detail list of "key:value" strings, such as default_qty:1.
     */
    private HashMap<String, HashMap<String, ArrayList<String>>> bundleSelections;
    /**
     * Bundle option type ("checkbox", "multi" or another value), under the same
     * "optionName#optionId" key as bundleSelections. getOptionType reads it to decide whether an
     * option gets checkboxes or a spinner row.
     */
    private HashMap<String, String> bundleSelectionTypes;
    /**
     * Price strings of the bundle checkboxes that are checked right now. A string is added on
     * check and one equal string is removed on uncheck. updateTotalPrice and updateBundlePrice add
     * them up.
     */
    private ArrayList<String> selectedBundlePrices;
    private LinearLayout bundleMultiSelectLayout;
    private LinearLayout bundleSingleSelectLayout;
    /**
     * Maps each "optionName#optionId" key to its list of "selectionName#selectionId" keys. The
     * bundle view builder splits both parts back apart.
     */
    private HashMap<String, ArrayList<String>> bundleSelectionIds;
    /**
     * Maps a bare selection name to its detail list, for lookups by the text shown in a checkbox
     * or spinner. The key is the name alone, so two options that contain a selection with the same
     * name share one entry, and the one written last wins.
     */
    private HashMap<String, ArrayList<String>> bundleSelectionDetails;
    /**
     * Maps a bundle option id to the selection ids checked in its checkbox group. An empty list is
     * put for each checkbox option while its views are built, so the check listener can add to the
     * list without a null check.
     */
    private HashMap<String, ArrayList<String>> bundleSelectedOptions;
    /**
     * Maps a spinner-type bundle option id to the selection id picked in its spinner. The value
     * holds a selection id, not a price, and it goes out under bundle_option.
     */
    private HashMap<String, String> bundleItemPrices;
    /**
     * Maps a spinner-type bundle option id to the quantity text in its row. The cart builders
     * refill it from the rows right before each request.
     */
    private HashMap<String, String> bundleItemQtys;
    /**
     * Maps a spinner-type bundle option name to the price of its picked selection. It is kept
     * apart from selectedBundlePrices so that a new pick replaces the old price.
     */
    private HashMap<String, String> customSelectionPrices;
    private HashMap<String, String> configurableOptionPrices;
    /**
     * Maps a configurable option label (the text shown in the spinner) to "optionId#optionPrice".
     * The key is the label alone, so when two attributes share a label, the one built last wins.
     */
    private HashMap<String, String> attributeOptionLabels = null;
    /**
     * Maps a custom option_id to its price for date, date_time, time, field and area options. It
     * is only counted for ids that are also in filledOptionIds.
     */
    private HashMap<String, String> optionPrices;
    /**
     * Maps display text to option_type_id. Drop-down rows are keyed by the plain title, while
     * radio and checkbox rows are keyed by "title +<symbol><price>", which is exactly the text
     * their widgets show.
     */
    private HashMap<String, String> optionTypeIds;
    /**
     * Maps an option_type_id to its price, for radio and checkbox custom option rows.
     */
    private HashMap<String, String> optionTypePrices;
    /**
     * option_type_ids of the custom checkbox rows that are checked right now. updateTotalPrice
     * adds their prices from optionTypePrices.
     */
    private ArrayList<String> selectedCheckboxIds;
    /**
     * Custom option ids whose price currently counts. Date and time options are added as soon as
     * they are built. Field and area options are added only while their text is not empty.
     */
    private ArrayList<String> filledOptionIds;
    /**
     * Download link ids to send under links. Checkboxes fill it when links are bought separately.
     * Otherwise the cart builders collect every listed link into it when the request is built.
     */
    private ArrayList<String> selectedLinkIds;
    /**
     * Checked download links stored as "title#price". updateTotalPrice and updateDownloadPrice
     * split on '#' to add up the prices.
     */
    private ArrayList<String> selectedDownloadLinks;
    /**
     * Maps a link title to its details: "link_id:…", "link_price:…", "link_url=…" and an optional
     * "sample_link=…". URLs use '=' as the separator because they contain ':' themselves.
     */
    private HashMap<String, ArrayList<String>> downloadLinks;
    private RelativeLayout moreInfoSection;
    private RelativeLayout quantitySection;
    private RelativeLayout shareSection;
    private RelativeLayout reviewSection;
    private TextView vendorIdView;
    private CardView sellerCard;
    private ImageView vendorLogoView;
    private TextView vendorNameView;
    private TextView vendorRatingView;
    private TextView buyNowLabel;
    private TextView addToCartLabel;
    Button decreaseQtyButton;
    Button increaseQtyButton;
    Button addToCartButton;
    TextView currentQtyView;
    TextView currencyLabelView;
    private RelativeLayout customOptionSection;
    private JSONObject bundleOptionsJson;
    private CardView bundleCard;
    private RelativeLayout buySection;
    private RelativeLayout addToBagSection;
    private RelativeLayout groupProductSection;
    private ListView groupListView;
    private ArrayList<HashMap<String, String>> groupedProducts;
    private CardView downloadCard;
    private LinearLayout downloadLinksLayout;
    LinearLayout qtySection;
    ArrayList<HashMap<String, String>> dropDownOptions;
    private JSONArray groupedProductsJson;
    private WebView descriptionWebView;
    LinearLayout deliveryFrequencySection;
    TextView deliveryFrequencyView;
    private LinearLayout bundlePriceSection;
    LottieAnimationView addAnimation;
    ProgressBar loader;
    private ScrollView mainScrollView;
    private JSONArray priceArray = null;
    private JSONArray productImages = null;

    private JSONArray downloadLinksArray;
    CartPreferences cartStore;
    String cartCountText = "";
    private LoginPreferences session;
    /**
     * Starts true. It is set to false when there is no special price or when price-including-tax
     * is not "0". The configurable spinner listener and the price methods branch on it.
     */
    private boolean priceIncludesTax = true;
    /**
     * Base price as a string, taken from the price list, a tier price or price-including-tax. The
     * price methods parse it with Float.valueOf. Grouped products never set it.
     */
    private String basePrice;
    /**
     * Set to "1" when the downloadable links are bought one by one with checkboxes. Any other
     * value lists the links as plain text, and all of them are sent.
     */
    private String linksPurchasedSeparately = "";
    private float basePriceValue = 0.0F;
    private String currencySymbol;
    private String logTag = "REpo";
    /**
     * Quantity of this product already in the cart, read from selected_quantity. After each
     * successful reduce request it goes down by one, and at zero the add button comes back.
     */
    int cartQty = 0;
    private JSONObject optionPriceJson;
    /**
     * Set true once any drop_down custom option is built. The add-to-cart and add-to-bag paths
     * then refuse to send anything while selectedOptionId is still "0".
     */
    Boolean hasCustomOption = false;
    /**
     * Result of the last drop-down check, starting true. The add-to-cart, add-to-bag and buy-now
     * paths send their request only while it is true.
     */
    private boolean optionValid = true;
    /**
     * option_id of the row picked in a drop-down custom option. "0" is the placeholder row. With
     * several drop-downs, the last picked row sets it.
     */
    String selectedOptionId = "0";
    String optionTypeId = "0";
    /**
     * First element of the Inwishlist array in the response. "IN" marks the product as already
     * wishlisted.
     */
    private String wishlistStatusText = "";
    /**
     * Wishlist item id needed by the remove request. It comes from item_id on load and from
     * wishlist-item-id after an add.
     */
    private String currentWishlistItemId = "";
    /**
     * Current wishlist state. It picks between the remove and add requests and matches the filled
     * or unfilled heart icon.
     */
    private boolean wishlisted = false;
    JSONObject cartResponse;
    private String offerPercent;
    private JSONObject configAttributeJson = null;
    private List<String> priceList;
    private ImageView wishIcon;
    private String productUrlLink = " ";
    private String productType = "";
    /**
     * Image URLs for the pager. It holds the catalog images first, and configurable picks can
     * append more through refreshProductImages; those are never removed.
     */
    private ArrayList<String> productImageUrls;
    private JSONArray descriptionArray = null;
    private JSONArray shortDescriptionArray = null;
    private boolean initialLoad = true;
    private String vendorIdExtra = "";
    OnProductUpdate productUpdateListener;

    /**
     * Builds a checkout/add body for the current product and choices and posts it. The request
     * always starts with qty 1; the simple, downloadable, grouped and bundle branches replace that
     * with the text of buyNowQtyView. showLoader is true from the add-to-cart button, which swaps
     * the label for a Lottie animation. It is false from the increase button, whose click handler
     * shows the progress bar instead. CartResponseCallback receives the response.
     */
    private void addProductToCart(final boolean showLoader) {
        try {
            JSONObject jsonbody = new JSONObject();
            jsonbody.put("product_id", productId);
            jsonbody.put("qty", "1");
            jsonbody.put("type", productType);
            if (session.getStoreId() != null) {
                jsonbody.put("store_id", session.getStoreId());
            }

            // Simple products send the quantity shown in buyNowQtyView, in place of the default
            // "1".
            if (productType.equals("simple")) {
                String qty = buyNowQtyView.getText().toString();
                jsonbody.put("qty", qty);
            }

            if (productType.equals("downloadable")) {
                String qty = buyNowQtyView.getText().toString();
                jsonbody.put("qty", qty);

                JSONObject jsonLinks = null;
                // When links are bought one by one, only the ids gathered by the link checkboxes
                // are sent.
                if (linksPurchasedSeparately.equals("1")) {
                    jsonLinks = new JSONObject();

                    int linkCounter = 0;
                    Iterator<String> itr = selectedLinkIds.iterator();
                    while (itr.hasNext()) {
                        if (linkCounter < selectedLinkIds.size()) {
                            String value = itr.next();
                            try {
                                jsonLinks.put(String.valueOf(linkCounter), value);
                            } catch (JSONException e) {
                            }
                        }
                        linkCounter++;
                    }
                } else {
                    // Otherwise every listed link is sent. Index 0 is skipped, so rows are read
                    // from the second child on, and each row's first child holds the link title.
                    // The contains check stops repeated requests from adding the same id twice.
                    int count = downloadLinksLayout.getChildCount();
                    for (int i = 0; i < count; i++) {
                        if (i != 0) {
                            LinearLayout l1 = (LinearLayout) downloadLinksLayout.getChildAt(i);
                            TextView tvLinks = (TextView) l1.getChildAt(0);
                            if (selectedLinkIds.size() > 0) {
                                if (!selectedLinkIds.contains(getLinkId(tvLinks.getText().toString()))) {
                                    selectedLinkIds.add(getLinkId(tvLinks.getText().toString()));
                                }
                            } else {
                                selectedLinkIds.add(getLinkId(tvLinks.getText().toString()));
                            }
                        }
                    }

                    // Turns the id list into an object with counter keys, for example ids 12 and
                    // 15 become {"0":"12","1":"15"}.
                    jsonLinks = new JSONObject();
                    int linkCounter = 0;
                    Iterator<String> itr = selectedLinkIds.iterator();
                    while (itr.hasNext()) {
                        if (linkCounter < selectedLinkIds.size()) {
                            String value = itr.next();
                            try {
                                jsonLinks.put(String.valueOf(linkCounter), value);
                            } catch (JSONException e) {
                            }
                        }
                        linkCounter++;
                    }
                }

                // The links object goes out as its JSON text, not as a nested object.
                jsonbody.put("links", jsonLinks + "");

            }

            if (productType.equals("grouped")) {
                try {
                    JSONObject jsonGroupProducts = new JSONObject();
                    // Copies every grouped child quantity into super_group, for example
                    // {"31":"2","32":"0"}, again sent as a string.
                    for (Map.Entry<String, String> entry : groupedQuantities.entrySet()) {
                        String groupProdId = String.valueOf(entry.getKey());
                        String groupProdQty = entry.getValue();

                        jsonGroupProducts.put(groupProdId, groupProdQty);
                    }

                    jsonbody.put("super_group", jsonGroupProducts.toString());
                    String qty = buyNowQtyView.getText().toString();
                    jsonbody.put("qty", qty);

                } catch (JSONException e) {
                }
            }

            JSONObject superAttribute = null;
            // For configurable products, each spinner row adds attributeId → optionId. For
            // example, a tag "color#93" with "Red" picked, where Red maps to "49#0", adds
            // {"93":"49"}.
            if (productType.equals("configurable")) {
                if (configurableSection.getChildCount() > 0) {
                    superAttribute = new JSONObject();
                    for (int i = 0; i < configurableSection.getChildCount(); i++) {
                        RelativeLayout relativeLayout = (RelativeLayout) configurableSection.getChildAt(i);
                        Spinner configSpin = (Spinner) relativeLayout.getChildAt(1);
                        TextView configLabel = (TextView) relativeLayout.getChildAt(0);
                        String[] optionLabelPrice = attributeOptionLabels.get(configSpin.getSelectedItem()).split("#");
                        String optionId = optionLabelPrice[0];
                        superAttribute.put(configLabel.getTag().toString().split("#")[1], optionId);
                    }
                    jsonbody.put("super_attribute", superAttribute.toString());
                }
            }

            if (productType.equals("bundle")) {
                String bundledQty = buyNowQtyView.getText().toString();
                jsonbody.put("qty", bundledQty);


                // Refreshes bundleItemQtys from the spinner rows, where child 1 is the hidden
                // option id and child 4 is the quantity input, so edits typed after the last pick
                // are included.
                int count = bundleSingleSelectLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    LinearLayout l1 = (LinearLayout) bundleSingleSelectLayout.getChildAt(i);
                    TextView tvqty = (TextView) l1.getChildAt(4);
                    TextView tvOption = (TextView) l1.getChildAt(1);
                    bundleItemQtys.put(tvOption.getText().toString(), tvqty.getText().toString());
                }

                try {
                    JSONObject jsonPriceItems = new JSONObject();
                    // bundle_option holds both kinds of pick. Spinner options map option id →
                    // selection id. Checkbox options map option id → {"0":id,…}. The two kinds
                    // come from different options, so their keys do not collide.
                    for (Map.Entry<String, String> entry : bundleItemPrices.entrySet()) {
                        String bundleOptionId = String.valueOf(entry.getKey());
                        String bundleOptionPrice = entry.getValue();
                        jsonPriceItems.put(bundleOptionId, bundleOptionPrice);
                    }

                    for (Map.Entry<String, ArrayList<String>> entry : bundleSelectedOptions.entrySet()) {
                        String bundleSelectionId = String.valueOf(entry.getKey());
                        ArrayList<String> bundleSelectionVal = entry.getValue();
                        JSONObject selectionIdsJson = new JSONObject();

                        int arrCounter = 0;

                        Iterator<String> itr = bundleSelectionVal.iterator();
                        while (itr.hasNext()) {
                            if (arrCounter < bundleSelectionVal.size()) {
                                String value = itr.next();
                                selectionIdsJson.put(String.valueOf(arrCounter), value);
                            }
                            arrCounter++;
                        }
                        jsonPriceItems.put(bundleSelectionId, selectionIdsJson);
                    }
                    jsonbody.put("bundle_option", jsonPriceItems.toString());


                    JSONObject jsonQtyItems = new JSONObject();
                    for (Map.Entry<String, String> entry : bundleItemQtys.entrySet()) {
                        String bundleOptionQtyId = String.valueOf(entry.getKey());
                        String bundleOptionQty = entry.getValue();
                        jsonQtyItems.put(bundleOptionQtyId, bundleOptionQty);
                    }
                    jsonbody.put("bundle_option_qty", jsonQtyItems.toString());

                } catch (JSONException e) {
                    // A JSON failure while building the bundle maps restarts the app at the splash
                    // screen in a new, cleared task.
                    Intent splashIntent = new Intent(getApplicationContext(), SplashActivity.class);
                    splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(splashIntent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            }

            Log.i("customoption", "addclick1:" + hasCustomOption);
            if (hasCustomOption) {
                Log.i("customoption", "c21:  " + selectedOptionId + "   " + optionTypeId);
                // "0" is the drop-down placeholder, so nothing is sent until a real row has been
                // picked. The progress bar is hidden again for the increase-button path.
                if (selectedOptionId.equals("0")) {
                    optionValid = false;
                    loader.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Please select an option", Toast.LENGTH_LONG).show();
                } else {
                    optionValid = true;
                    jsonbody.put("option_id", selectedOptionId);
                    jsonbody.put("option_type_id", optionTypeId);
                }

            }

            // Logged-in users also send customer_id and hashkey. The cart id is sent whenever one
            // is stored, for guests as well.
            if (session.isLoggedIn()) {
                jsonbody.put("customer_id", session.getCustomerId());
                jsonbody.put("hashkey", session.getPassword());
            }
            if (cartStore.getCartId() != null) {
                jsonbody.put("cart_id", cartStore.getCartId());
            }

            try {
                if (optionValid == true) {
                    if (showLoader) {
                        // Replaces the button label with a looping progress animation while the
                        // request is open.
                        Ced_NewProductView.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addToCartButton.setText("");
                                addAnimation.setVisibility(View.VISIBLE);
                                addAnimation.setAnimation("roundlinesprogress.json");
                                addAnimation.loop(true);
                                addAnimation.playAnimation();
                            }

                        });
                        // The quantity buttons stay disabled while the request is open. In this
                        // method they are enabled again only in the outer catch.
                        increaseQtyButton.setEnabled(false);
                        decreaseQtyButton.setEnabled(false);
                    }

                    // The extra "Noloader" argument goes to JsonResponseTask together with the
                    // body.
                    JsonResponseTask task = new JsonResponseTask(new CartResponseCallback(Ced_NewProductView.this, showLoader), Ced_NewProductView.this, "POST", jsonbody.toString(), "Noloader");
                    task.execute(new String[]{session.getBaseUrl() + "rest/V1/mobiconnect/checkout/add/"});
                }
            } catch (Exception e) {
                Intent mainIntent = new Intent(getApplicationContext(), SplashActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

            }
        } catch (Exception e) {
            // Any failure while building the body enables the quantity buttons again and restarts
            // the app at the splash screen.
            increaseQtyButton.setEnabled(true);
            decreaseQtyButton.setEnabled(true);
            Intent mainIntent = new Intent(getApplicationContext(), SplashActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }

    }

    /**
     * Either leaves the whole task and opens the navigation activity (when started from a
     * notification), or returns result code 15 to the caller with the quantity and wishlist
     * changes made on this page.
     */
    @Override
    public void onBackPressed() {
        if (fromNotification) {
            startActivity(new Intent(this, Ced_NavigationActivity.class));
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            // finishAffinity closes every activity of this task below the new navigation screen as
            // well.
            finishAffinity();
        } else {


            try {
                Intent resultintent = new Intent();
                resultintent.putExtra("product_id", productId);
                // When drop-down options exist, the quantity change is always reported as none
                // ("0" and false), whatever the reduce requests stored.
                if (hasCustomOption == false) {
                    resultintent.putExtra("qtyupdatestatus", qtyUpdated);
                    resultintent.putExtra("qty", qtyResult);
                } else {
                    resultintent.putExtra("qtyupdatestatus", false);
                    resultintent.putExtra("qty", "0");
                }
                resultintent.putExtra("wishupdatestatus", wishUpdated);
                resultintent.putExtra("wish", wishStatus);
                resultintent.putExtra("wishitemid", wishItemId);
                Log.i("resultproduct", "d: " + productId + "  " + qtyUpdated + "   " + qtyResult + "   " + wishUpdated + "  " +
                        "" + wishStatus + "  " + wishItemId);

                // Result code 15 carries product_id, qtyupdatestatus, qty, wishupdatestatus, wish
                // and wishitemid. saveResultState keeps these fields up to date.
                setResult(15, resultintent);
            } catch (Exception e) {

            }
            super.onBackPressed();
        }
    }

    /**
     * Sets up this page: it locks portrait, reads the intent flags, creates the preference stores
     * and empty collections, binds the views and posts the product request. The collections have
     * to exist before the response arrives, because populateProductView and the listeners it
     * installs write into them straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.magenative_activity_scrolling);
        fromNotification = getIntent().getBooleanExtra("fromnotification", false);
        productUpdateListener = getIntent().getParcelableExtra("productupdatelistener");
        try {
            cartStore = new CartPreferences(getApplicationContext());
            session = new LoginPreferences(getApplicationContext());
            localStore = new LocalStore(getApplicationContext());
            // Catalog view endpoint under the stored base URL. The lookup body built below is
            // posted to it.
            productUrl = session.getBaseUrl() + "rest/V1/mobiconnect/catalog/view/";

            attributeOptionLabels = new HashMap<String, String>();
            // Takes the cart count kept in the static Ced_NavigationActivity field, so the menu
            // starts with the last known count.
            cartCountText = Ced_NavigationActivity.cartItemsCount;
            updateCartCount(cartCountText);

            productImageUrls = new ArrayList<String>();
            priceList = new ArrayList<String>();
            selectedDownloadLinks = new ArrayList<String>();
            filledOptionIds = new ArrayList<String>();
            selectedCheckboxIds = new ArrayList<String>();
            selectedLinkIds = new ArrayList<String>();
            optionPrices = new HashMap<String, String>();
            optionTypePrices = new HashMap<String, String>();
            optionTypeIds = new HashMap<String, String>();
            bundleSelectedOptions = new HashMap<String, ArrayList<String>>();
            bundleItemPrices = new HashMap<String, String>();
            bundleItemQtys = new HashMap<String, String>();
            downloadLinks = new HashMap<String, ArrayList<String>>();
            configurableOptionPrices = new HashMap<String, String>();
            selectedBundlePrices = new ArrayList<String>();
            bundleSelections = new HashMap<String, HashMap<String, ArrayList<String>>>();
            bundleSelectionTypes = new HashMap<String, String>();
            customSelectionPrices = new HashMap<String, String>();
            groupedProducts = new ArrayList<HashMap<String, String>>();
            selectedRadioPrices = new HashMap<String, String>();
            // groupedQuantities is static, so it is replaced here and a new page does not send
            // quantities left over from an earlier grouped product.
            groupedQuantities = new HashMap<String, String>();

            cartCountView = (TextView) findViewById(R.id.text_count);

            qtySection = (LinearLayout) findViewById(R.id.qtysection);
            loader = (ProgressBar) findViewById(R.id.progress_loader);
            addToCartButton = (Button) findViewById(R.id.butAddtocart);
            addAnimation = (LottieAnimationView) findViewById(R.id.lottieAdd);
            configurableSection = (LinearLayout) findViewById(R.id.configsection);
            mainScrollView = (ScrollView) findViewById(R.id.scrollmain);

            sellerCard = (CardView) findViewById(R.id.sellersection);
            vendorIdView = (TextView) findViewById(R.id.vendor_id);
            vendorNameView = (TextView) findViewById(R.id.vendor_name);
            vendorRatingView = (TextView) findViewById(R.id.vendor_rating);
            reviewTagView = (TextView) findViewById(R.id.reviewtag);
            vendorLogoView = (ImageView) findViewById(R.id.vendor_logo);
            tierPriceView = (TextView) findViewById(R.id.MageNative_tierprice);

            productImagePager = (ViewPager) findViewById(R.id.MageNative_productimages);
            wishlistSection = (RelativeLayout) findViewById(R.id.MageNative_wishlistsection);
            productNameView = (TextView) findViewById(R.id.MageNative_productname);
            actualPriceView = (TextView) findViewById(R.id.MageNative_actualprice);
            priceView = (TextView) findViewById(R.id.MageNative_price);
            offerPercentView = (TextView) findViewById(R.id.MageNative_offerpercent);
            fromTagView = (TextView) findViewById(R.id.MageNative_fromtag);

            toTagView = (TextView) findViewById(R.id.MageNative_totag);
            fromPriceView = (TextView) findViewById(R.id.MageNative_fromprice);
            toPriceView = (TextView) findViewById(R.id.MageNative_toprice);

            reviewCountView = (TextView) findViewById(R.id.reviewCountWithText);
            ratingTextView = (TextView) findViewById(R.id.ratingTextProductPage);
            ratingBar = (RatingBar) findViewById(R.id.ratingBarProductPage);
            buyNowQtyView = (TextView) findViewById(R.id.MageNative_buynow);
            normalPriceSection = (LinearLayout) findViewById(R.id.MageNative_normalpricesection);
            offerSection = (LinearLayout) findViewById(R.id.MageNative_offersection);
            customOptionsLayout = (LinearLayout) findViewById(R.id.MageNative_custom_layout);
            reviewSection = (RelativeLayout) findViewById(R.id.MageNative_reviewsection);
            bundlePriceSection = (LinearLayout) findViewById(R.id.MageNative_bundlepricesection);
            customOptionSection = (RelativeLayout) findViewById(R.id.MageNative_customoptionsection);

            bundleCard = (CardView) findViewById(R.id.MageNative_bundleview);
            bundleMultiSelectLayout = (LinearLayout) findViewById(R.id.MageNative_bundlelistmultiselect);
            bundleSingleSelectLayout = (LinearLayout) findViewById(R.id.MageNative_bundlelistsingleselect);

            groupProductSection = (RelativeLayout) findViewById(R.id.MageNative_groupproductlist);
            groupListView = (ListView) findViewById(R.id.MageNative_grouplist);

            downloadCard = (CardView) findViewById(R.id.MageNative_downloadproducts);
            downloadLinksLayout = (LinearLayout) findViewById(R.id.MageNative_productlinks);
            linkTitleView = (TextView) findViewById(R.id.MageNative_linkstittle);

            buySection = (RelativeLayout) findViewById(R.id.MageNative_buysection);
            addToBagSection = (RelativeLayout) findViewById(R.id.MageNative_addtobagsection);

            buyNowLabel = (TextView) findViewById(R.id.MageNative_atwl);
            addToCartLabel = (TextView) findViewById(R.id.MageNative_atc);
            wishIcon = (ImageView) findViewById(R.id.wishIcon);
            quantitySection = (RelativeLayout) findViewById(R.id.MageNative_quantitysection);
            shareSection = (RelativeLayout) findViewById(R.id.MageNative_sharesection);
            moreInfoSection = (RelativeLayout) findViewById(R.id.MageNative_moreinfosection);
            descriptionWebView = (WebView) findViewById(R.id.MageNative_description);
            userReviewSection = (LinearLayout) findViewById(R.id.MageNative_userreviewsection);
            moreReviewSection = (RelativeLayout) findViewById(R.id.MageNative_morereviewsection);
            currencyLabelView = (TextView) findViewById(R.id.txtQAR);
            configSection = (LinearLayout) findViewById(R.id.MageNative_view_4);

            additionalInfoSection = (RelativeLayout) findViewById(R.id.MageNative_additionalinfosection);
            additionalInfoLayout = (LinearLayout) findViewById(R.id.MageNative_additionalinfolinear);
            relatedRecycler = (RecyclerView) findViewById(R.id.MageNative_relatedrecycler_view);
            crossSellRecycler = (RecyclerView) findViewById(R.id.MageNative_crosssellrecycler_view);
            relatedSection = (LinearLayout) findViewById(R.id.MageNative_relatedprod_section);
            crossSellSection = (LinearLayout) findViewById(R.id.MageNative_crosssellprod_section);
            upsellSection = (LinearLayout) findViewById(R.id.MageNative_upsellprod_section);
            upsellRecycler = (RecyclerView) findViewById(R.id.MageNative_upsellrecycler_view);
            shortDescriptionView = (TextView) findViewById(R.id.shortDescription);
            decreaseQtyButton = (Button) findViewById(R.id.decreaseQty);
            increaseQtyButton = (Button) findViewById(R.id.increaseQty);
            currentQtyView = (TextView) findViewById(R.id.currentQty);
            tabDots = (TabLayout) findViewById(R.id.tabDots);

            cartFabSection = (RelativeLayout) findViewById(R.id.relativeFab);
            deliveryFrequencySection = (LinearLayout) findViewById(R.id.linearDeptItem);
            deliveryFrequencyView = (TextView) findViewById(R.id.txtDeptItem);


            imageIndicator = (ViewPagerIndicator) findViewById(R.id.indicator);
            // The indicator follows the image pager; populateProductView shows it only when there
            // is more than one image.
            imageIndicator.setViewPager(productImagePager);
            relatedProducts = new ArrayList<HashMap<String, String>>();

            FrameLayout backButton = (FrameLayout) findViewById(R.id.backButton);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            FloatingActionButton cartFab = (FloatingActionButton) findViewById(R.id.fab);
            cartFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent cartIntent = new Intent(getApplicationContext(), Ced_CartListing.class);
                    Ced_NewProductView.this.startActivity(cartIntent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });

            // "no_count" means no count is known yet, and the badge shows 0.
            if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
                cartCountView.setText(Ced_NavigationActivity.cartItemsCount);
            } else {
                cartCountView.setText("0");
            }

            relatedRecycler.setHasFixedSize(true);
            // The related, upsell and cross-sell lists all scroll sideways, each with its own
            // layout manager.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            relatedRecycler.setLayoutManager(mLayoutManager);

            upsellRecycler.setHasFixedSize(true);
            LinearLayoutManager upsellmanager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            upsellRecycler.setLayoutManager(upsellmanager);

            crossSellRecycler.setHasFixedSize(true);
            LinearLayoutManager crossSellManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            crossSellRecycler.setLayoutManager(crossSellManager);

            JSONObject jsonbody = new JSONObject();
            String key = "";

            // The product is identified by the product_id extra first, then by the ean extra, and
            // otherwise by the last path segment of the intent's data string. The body key is
            // prodID or ean to match.
            try {
                if (getIntent().getStringExtra("product_id") != null) {
                    productId = getIntent().getStringExtra("product_id");
                    key = "prodID";
                    jsonbody.put(key, productId);
                } else if (getIntent().getStringExtra("ean") != null) {
                    String ean = getIntent().getStringExtra("ean");
                    key = "ean";
                    jsonbody.put(key, ean);
                } else {
                    String addedUrl = getIntent().getDataString();
                    String[] urlParts = addedUrl.split("/");
                    // For a data string ending in "/42#Shop_App", the last segment is
                    // "42#Shop_App". If the app name with spaces replaced by underscores appears
                    // in it, the part before '#' is used, giving productId "42". The share button
                    // builds this same suffix.
                    addedUrl = urlParts[urlParts.length - 1];
                    if (addedUrl.contains(getResources().getString(R.string.app_name).replace(" ", "_").trim())) {
                        urlParts = addedUrl.split("#");
                        productId = urlParts[0];
                        key = "prodID";
                        jsonbody.put(key, productId);
                    } else {
                        // A deep link that does not carry this app's name shows a message, moves
                        // the task to the back and finishes the activity.
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.specifiedapp), Toast.LENGTH_LONG).show();
                        moveTaskToBack(true);
                        finish();
                    }
                }

                if (session.isLoggedIn()) {
                    jsonbody.put("customer_id", session.getCustomerId());
                    jsonbody.put("hashkey", session.getPassword());
                }
                if (session.getStoreId() != null) {
                    jsonbody.put("store_id", session.getStoreId());
                }
                // A missing cart id, or one stored as the text "null", is sent as "0".
                cartStore = new CartPreferences(getApplicationContext());
                String cartId = cartStore.getCartId();
                if (cartId == null) {
                    cartId = "0";
                } else {
                    try {
                        if (cartId.equals(null) || cartId.equals("null")) {
                            cartId = "0";
                        }
                    } catch (Exception e) {

                    }
                }
                jsonbody.put("cart_id", cartId);

                // A vendor_id extra is kept and passed on, so the catalog response can be specific
                // to that seller.
                if (getIntent().getStringExtra("vendor_id") != null) {
                    vendorIdExtra = getIntent().getStringExtra("vendor_id");
                    jsonbody.put("vendor_id", vendorIdExtra);
                }

            } catch (Exception e) {

            }
            // Handles the catalog response. A header value of "false", or being offline, sends the
            // user to the unauthorized-request screen in a cleared task. Any other response goes
            // to populateProductView, and exceptions from it are caught here, so a failure part
            // way leaves the page drawn only as far as it got.
            JsonResponseTask task = new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object output) throws JSONException {
                    responseText = output.toString();
                    Intent intent;
                    if (localStore.isOnline()) {
                        productJson = new JSONObject(responseText);
                        if (productJson.has("header") && productJson.getString("header").equals("false")) {
                            intent = new Intent(getApplicationContext(), Ced_UnAuthourizedRequestError.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            try {
                                populateProductView();
                            } catch (Exception e) {

                            }
                        }

                    } else {
                        intent = new Intent(getApplicationContext(), Ced_UnAuthourizedRequestError.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                }

            }, Ced_NewProductView.this, "POST", jsonbody.toString());
            task.execute(new String[]{productUrl});
        } catch (Exception e) {

        }

    }

    /**
     * Fills the page from productJson's data object. The steps depend on each other in order:
     * productType is set first because the price and type branches test it, currencySymbol comes
     * before the custom option titles that print it, and basePrice comes before the date and time
     * options whose updateTotalPrice call parses it.
     */
    private void populateProductView() throws JSONException {

        // Only the first element of product-url is kept; the share text is built from it.
        JSONArray productUrlJson = productJson.getJSONObject("data").getJSONArray("product-url");
        productUrlLink = productUrlJson.getString(0);

        productType = productJson.getJSONObject("data").getJSONArray("type").getString(0);

        // Each entry of product-image is an object whose values are JSON array strings. JsonParser
        // turns each one into a list of URLs, and all of them are added in order.
        productImages = productJson.getJSONObject("data").getJSONArray("product-image");
        for (int n = 0; n < productImages.length(); n++) {
            JSONObject object = productImages.getJSONObject(n);
            JSONArray array = object.toJSONArray(object.names());
            for (int k = 0; k < array.length(); k++) {

                String imageurl = array.getString(k);
                JsonParser parser = new JsonParser();
                List<String> list = (List<String>) parser.parse(imageurl, new TypeToken<List<String>>() {
                }.getType());
                String[] imageStrings = list.toArray(new String[0]);
                for (int l = 0; l < imageStrings.length; l++) {
                    productImageUrls.add(imageStrings[l]);
                }
            }
        }

        // The dot indicator is shown only when there are at least two images.
        if (productImageUrls.size() > 1) {
            imageIndicator.setVisibility(View.VISIBLE);
        }



        try {
            // If the pager adapter cannot be set up, the app restarts at the splash screen.
            ProductImagePagerAdapter adapter = new ProductImagePagerAdapter(getSupportFragmentManager(), getApplicationContext(), productImageUrls);
            productImagePager.setAdapter(adapter);
        } catch (Exception ex) {
            Intent mainIntent = new Intent(getApplicationContext(), SplashActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }

        productNameView.setText(productJson.getJSONObject("data").getJSONArray("product-name").getString(0));
        try {
            // del_frequency is shown only when it is present and neither empty nor the text
            // "null".
            if (productJson.getJSONObject("data").has("del_frequency")) {
                final String frequency = productJson.getJSONObject("data").getString("del_frequency");
                if (!frequency.equals("") && !frequency.equals("null")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deliveryFrequencyView.setText(frequency);
                            deliveryFrequencySection.setVisibility(View.VISIBLE);

                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deliveryFrequencySection.setVisibility(View.GONE);
                        }
                    });
                }
            }
        } catch (Exception e) {
        }


        currencySymbol = productJson.getJSONObject("data").getString("currency_symbol");
        if (!productType.equals("grouped")) {
            // A price-including-tax value of "0" means the price array is used. Any other value is
            // shown as the single price, with no struck-through price and no offer.
            String tempPrice = productJson.getJSONObject("data").getString("price-including-tax");
            if (tempPrice.equals("0")) {
                // Price entries are stored like the images: objects whose values are JSON array
                // strings of prices. They are flattened into priceList in order.
                priceArray = productJson.getJSONObject("data").getJSONArray("price");
                for (int l = 0; l < priceArray.length(); l++) {
                    JSONObject object = priceArray.getJSONObject(l);
                    JSONArray array = object.toJSONArray(object.names());
                    for (int k = 0; k < array.length(); k++) {
                        String priceJson = array.getString(k);
                        JsonParser parser = new JsonParser();
                        List<String> list = (List<String>) parser.parse(priceJson, new TypeToken<List<String>>() {
                        }.getType());
                        String[] priceStrings = list.toArray(new String[0]);
                        for (int m = 0; m < priceStrings.length; m++) {
                            priceList.add(priceStrings[m]);
                        }
                    }

                }
                // toArray into a length-2 array fills the slots the list has and leaves the rest
                // null. An empty list gives [null, null], and a list of more than two gives a new,
                // longer array. Slot 0 is used as the current price and slot 1 as the earlier,
                // crossed-out price.
                String[] priceStrings = priceList.toArray(new String[2]);

                // Only tier rows for the user's customer group, or for group "0", count. A qty-1
                // row lowers the shown price when it is cheaper; for example, 50 with a qty-1 tier
                // of 45 shows 45. Any other qty writes a line such as "Buy 3 At Price $ 40", and a
                // later row overwrites an earlier one.
                if (productJson.getJSONObject("data").has("tier_price")) {
                    JSONArray tierPriceArray = productJson.getJSONObject("data").getJSONArray("tier_price");
                    for (int o = 0; o < tierPriceArray.length(); o++) {
                        JSONObject tierObject = tierPriceArray.getJSONObject(o);
                        if (tierObject.getString("customer_group").equals(session.getCustomerGroupId()) || tierObject.getString("customer_group").equals("0")) {
                            if (tierObject.getInt("qty") == 1) {
                                if (priceStrings[0] != null) {
                                    if (Double.valueOf(priceStrings[0]) > Double.valueOf(tierObject.getString("price"))) {
                                        priceStrings[0] = tierObject.getString("price");
                                    }
                                } else {
                                    if (Double.valueOf(priceStrings[1]) > Double.valueOf(tierObject.getString("price"))) {
                                        priceStrings[1] = tierObject.getString("price");
                                    }
                                }
                            } else {
                                tierPriceView.setText("Buy " + tierObject.getInt("qty") + " At Price " + currencySymbol + " " + tierObject.getString("price"));
                            }
                        }
                    }
                }

                // No current price in slot 0 means a plain price: slot 1 is shown on its own, with
                // no struck-through price and no offer section.
                if (priceStrings[0] == null) {
                    priceIncludesTax = false;
                    basePrice = priceStrings[1];
                    currencyLabelView.setVisibility(View.VISIBLE);
                    priceView.setText(priceStrings[1]);
                    actualPriceView.setVisibility(View.GONE);
                    offerSection.setVisibility(View.GONE);
                } else {
                    // The offer key is looked up by the text of R.string.offer. The percent text
                    // is filled in, but the offer section stays hidden.
                    if (productJson.getJSONObject("data").has(getResources().getString(R.string.offer))) {
                        offerPercent = productJson.getJSONObject("data").getString("offer");
                        offerSection.setVisibility(View.GONE);
                        offerPercentView.setText(offerPercent + getResources().getString(R.string.percent));
                    }
                    basePrice = priceStrings[0];

                    // The earlier price is drawn with a strike-through next to the current price.
                    actualPriceView.setText(currencySymbol + priceStrings[1]);
                    actualPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    actualPriceView.setText(currencySymbol + priceStrings[1]);
                    currencyLabelView.setVisibility(View.VISIBLE);
                    priceView.setText(priceStrings[0]);
                }
            } else {
                priceIncludesTax = false;
                basePrice = tempPrice;
                actualPriceView.setVisibility(View.GONE);
                offerSection.setVisibility(View.GONE);
                currencyLabelView.setVisibility(View.VISIBLE);
                priceView.setText(tempPrice);
            }
        } else {
            // Grouped products have no price of their own here, because their children are priced
            // in the grouped list. Both price sections are hidden and basePrice stays unset.
            normalPriceSection.setVisibility(View.GONE);
            bundlePriceSection.setVisibility(View.GONE);
        }

        // The review count comes back in brackets and is shown in parentheses, for example "[12]"
        // becomes "(12)". The first review element is shown as text and also set on the rating bar
        // after parsing it as an integer.
        if (productJson.getJSONObject("data").has("review")) {
            reviewSection.setVisibility(View.VISIBLE);
            JSONArray reviewArray = productJson.getJSONObject("data").getJSONArray("review");
            String reviewCount = productJson.getJSONObject("data").getString("review_count");
            reviewCount = reviewCount.replace("[", "(");
            reviewCount = reviewCount.replace("]", ")");
            reviewCountView.setText(getResources().getString(R.string.RatingsnReviews) + reviewCount);
            ratingTextView.setText(reviewArray.getString(0));
            ratingBar.setRating(Integer.parseInt(reviewArray.getString(0)));
            productJson.getJSONObject("data").get("product_review").toString().equals("no_review");
        }

        // Among the more_info rows, only the one labelled uom_code is added to the additional-info
        // list. An empty array hides the section, and a missing key makes it INVISIBLE so its
        // space stays.
        if (productJson.getJSONObject("data").has("more_info")) {
            additionalInfoSection.setVisibility(View.VISIBLE);
            JSONArray array = productJson.getJSONObject("data").getJSONArray("more_info");
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String label = object.getString("label");
                    String value = object.getString("value");
                    if (label.equals("uom_code")) {
                        View view = View.inflate(Ced_NewProductView.this, R.layout.magenative_additionalinfo, null);
                        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.MageNative_linearsection_additionalinfo);
                        TextView labelView = (TextView) view.findViewById(R.id.MageNative_additionalinfo_label);
                        TextView valueView = (TextView) view.findViewById(R.id.MageNative_additionalinfo_value);
                        labelView.setText(label);
                        valueView.setText(value);
                        additionalInfoLayout.addView(linearLayout);
                    }


                }

                additionalInfoLayout.setVisibility(View.VISIBLE);
            } else {
                additionalInfoSection.setVisibility(View.GONE);
            }
        } else {
            additionalInfoSection.setVisibility(View.INVISIBLE);
        }

        // Builds one map per related product in the form ProductAdapter reads. A special price
        // that is missing or equals the text "null" is stored as "no_special". Quantity starts at
        // "0" and the progress and quantity flags at "false", and custom_option defaults to "0".
        if (productJson.getJSONObject("data").has("related_product")) {
            relatedSection.setVisibility(View.VISIBLE);
            JSONArray array = productJson.getJSONObject("data").getJSONArray("related_product");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("product_image", object.getString("product_image"));
                map.put("product_id", object.getString("product_id"));
                map.put("product_name", object.getString("product_name"));
                String special_p = "no_special";
                if (object.getJSONObject("price").has("special_price")) {
                    special_p = object.getJSONObject("price").getJSONArray("special_price").get(0).toString();
                    if (special_p.equals(null) || special_p.equals("null")) {
                        special_p = "no_special";
                    }
                }
                map.put("special_price", special_p);
                if (object.getJSONObject("price").has("regular_price")) {
                    map.put("regular_price", object.getJSONObject("price").getJSONArray("regular_price").get(0).toString());
                }
                map.put("type", object.getString("type"));
                map.put("Inwishlist", object.getString("Inwishlist"));
                map.put("wishlist_item_id", object.getString("wishlist_item_id"));
                map.put("quantity", "0");
                map.put("displayqtysection", "false");
                map.put("addprogress", "false");
                map.put("itemprogress", "false");
                map.put("product_quantity", object.getString("product_quantity"));
                map.put("uom_code", object.getString("uom_code"));
                if (object.has("custom_option")) {
                    map.put("custom_option", object.getString("custom_option"));
                } else {
                    map.put("custom_option", "0");
                }
                relatedProducts.add(map);
            }

            relatedAdapter = new ProductAdapter(Ced_NewProductView.this, relatedProducts);
            relatedRecycler.setAdapter(relatedAdapter);
            relatedAdapter.notifyDataSetChanged();
        } else {
            relatedSection.setVisibility(View.GONE);
        }

        // Cross-sell entries are first collected into parallel lists, one per field, then zipped
        // by index into CrossSellItem objects. A missing special or regular price becomes "no_sp"
        // or "no_rp". The currency symbol of the last entry is used for all of them.
        if (productJson.getJSONObject("data").has("crosssell_product")) {
            crossSellSection.setVisibility(View.VISIBLE);
            JSONArray crossSellProductArray = productJson.getJSONObject("data").getJSONArray("crosssell_product");

            ArrayList<String> productNamesList = new ArrayList<String>();
            ArrayList<String> productImagesList = new ArrayList<String>();
            ArrayList<String> productIdsList = new ArrayList<String>();
            ArrayList<String> productSpList = new ArrayList<String>();
            ArrayList<String> productRpList = new ArrayList<String>();
            String cm = "";
            for (int o = 0; o < crossSellProductArray.length(); o++) {
                JSONObject crossSellObject = crossSellProductArray.getJSONObject(o);
                productNamesList.add(crossSellObject.getString("product_name"));
                productImagesList.add(crossSellObject.getString("product_image"));
                productIdsList.add(crossSellObject.getString("product_id"));
                String sp = "no_sp";
                if (crossSellObject.getJSONObject("price").has("special_price")) {
                    sp = crossSellObject.getJSONObject("price").getJSONArray("special_price").get(0).toString();
                }
                productSpList.add(sp);
                String rp = "no_rp";
                if (crossSellObject.getJSONObject("price").has("regular_price")) {
                    rp = crossSellObject.getJSONObject("price").getJSONArray("regular_price").get(0).toString();
                }
                productRpList.add(rp);
                cm = crossSellObject.getString("currency_symbol");
            }
            String[] productNames = productNamesList.toArray(new String[productNamesList.size()]);
            String[] productImages = productImagesList.toArray(new String[productImagesList.size()]);
            String[] productIds = productIdsList.toArray(new String[productIdsList.size()]);
            String[] productSp = productSpList.toArray(new String[productSpList.size()]);
            String[] productRp = productRpList.toArray(new String[productRpList.size()]);

            ArrayList<CrossSellItem> items = new ArrayList<CrossSellItem>();
            for (int k = 0; k < productNames.length; k++) {
                String pr_name = productNames[k];
                String pr_img = productImages[k];
                String pr_id = productIds[k];
                String sp = productSp[k];
                String rp = productRp[k];
                items.add(new CrossSellItem(pr_name, pr_img, pr_id, sp, rp, cm));
            }
            // This is the ProductAdapter of this package, not the app.adapters one used for
            // related products; it takes CrossSellItem lists.
            RecyclerView.Adapter<ProductViewHolder> crossSellAdapter = new com.syvidor.app.mn_product_page.ProductAdapter(getApplicationContext(), items);
            crossSellRecycler.setAdapter(crossSellAdapter);
            crossSellAdapter.notifyDataSetChanged();

        } else {
            crossSellSection.setVisibility(View.GONE);
        }

        // Upsell products go through the same steps as cross-sell products, into their own
        // recycler.
        if (productJson.getJSONObject("data").has("upsell_product")) {
            upsellSection.setVisibility(View.VISIBLE);
            JSONArray upsellProductArray = productJson.getJSONObject("data").getJSONArray("upsell_product");
            ArrayList<String> productNamesList = new ArrayList<String>();
            ArrayList<String> productImagesList = new ArrayList<String>();
            ArrayList<String> productIdsList = new ArrayList<String>();
            ArrayList<String> productSpList = new ArrayList<String>();
            ArrayList<String> productRpList = new ArrayList<String>();
            String cm = "";
            for (int o = 0; o < upsellProductArray.length(); o++) {
                JSONObject upsellObject = upsellProductArray.getJSONObject(o);
                productNamesList.add(upsellObject.getString("product_name"));
                productImagesList.add(upsellObject.getString("product_image"));
                productIdsList.add(upsellObject.getString("product_id"));
                String sp = "no_sp";
                if (upsellObject.getJSONObject("price").has("special_price")) {
                    sp = upsellObject.getJSONObject("price").getJSONArray("special_price").get(0).toString();
                }
                productSpList.add(sp);
                String rp = "no_rp";
                if (upsellObject.getJSONObject("price").has("regular_price")) {
                    rp = upsellObject.getJSONObject("price").getJSONArray("regular_price").get(0).toString();
                }
                productRpList.add(rp);
                cm = upsellObject.getString("currency_symbol");
            }
            String[] productNames = productNamesList.toArray(new String[productNamesList.size()]);
            String[] productImages = productImagesList.toArray(new String[productImagesList.size()]);
            String[] productIds = productIdsList.toArray(new String[productIdsList.size()]);
            String[] productSp = productSpList.toArray(new String[productSpList.size()]);
            String[] productRp = productRpList.toArray(new String[productRpList.size()]);

            ArrayList<CrossSellItem> items = new ArrayList<CrossSellItem>();
            for (int k = 0; k < productNames.length; k++) {
                String pr_name = productNames[k];
                String pr_img = productImages[k];
                String pr_id = productIds[k];
                String sp = productSp[k];
                String rp = productRp[k];
                items.add(new CrossSellItem(pr_name, pr_img, pr_id, sp, rp, cm));
            }
            RecyclerView.Adapter<ProductViewHolder> upsellAdapter = new com.syvidor.app.mn_product_page.ProductAdapter(getApplicationContext(), items);
            upsellRecycler.setAdapter(upsellAdapter);
            upsellAdapter.notifyDataSetChanged();

        } else {
            upsellSection.setVisibility(View.GONE);
        }

        // A product_quantity of 0 turns the add button into a disabled SOLD OUT button.
        if (productJson.getJSONObject("data").getInt("product_quantity") == 0) {
            addToCartButton.setText("SOLD OUT");
            addToCartButton.setBackground(getResources().getDrawable(R.drawable.black_border_grey_background));
            addToCartButton.setEnabled(false);
        } else {
            addToCartButton.setText("ADD TO CART");
            addToCartButton.setEnabled(true);
            // A selected_quantity other than "0" or "null" means the product is already in the
            // cart, so the plus and minus stepper replaces the add button and cartQty starts at
            // that quantity.
            if (productJson.getJSONObject("data").has("selected_quantity")) {
                String selectedQty = productJson.getJSONObject("data").getString("selected_quantity");
                if (selectedQty.equals("0") || selectedQty.equals(null) || selectedQty.equals("null")) {
                    qtySection.setVisibility(View.GONE);
                    addToCartButton.setVisibility(View.VISIBLE);
                } else {
                    qtySection.setVisibility(View.VISIBLE);
                    addToCartButton.setVisibility(View.GONE);
                    cartQty = Integer.parseInt(selectedQty);
                    currentQtyView.setText(String.valueOf(cartQty));
                }
            } else {
                qtySection.setVisibility(View.GONE);
                addToCartButton.setVisibility(View.VISIBLE);
            }
        }

        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addProductToCart(true);
            }
        });

        // The plus button posts one more add request without the button animation, showing the
        // progress bar instead.
        increaseQtyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loader.setVisibility(View.VISIBLE);
                    }
                });
                addProductToCart(false);

            }
        });

        // The minus button shows the progress bar and posts a reduce request through
        // decreaseCartQty.
        decreaseQtyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loader.setVisibility(View.VISIBLE);
                    }
                });
                decreaseCartQty();

            }
        });

        // Builds one row per custom option into customOptionsLayout. The buy-now handler reads
        // these rows later by child index: the type text at 0, the input at 2 (3 for date_time's
        // time picker), and the option id and required flag at 4 and 5 (5 and 6 for date_time). An
        // empty array hides the section.
        if (productJson.getJSONObject("data").has("custom_option")) {
            customOptionSection.setVisibility(View.VISIBLE);
            JSONArray array = productJson.getJSONObject("data").getJSONArray("custom_option");
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String type = object.getString("type");
                    String required = object.getString("is_require");

                    // A date option is counted in filledOptionIds as soon as it is built, so its
                    // price is included from the start. updateTotalPrice runs right away to show
                    // it.
                    if (type.equals("date")) {
                        View view = View.inflate(getApplicationContext(), R.layout.magenative_datetyprlayout, null);
                        TextView titleView = (TextView) view.findViewById(R.id.MageNative_datetittle);
                        TextView requiredView = (TextView) view.findViewById(R.id.MageNative_required);
                        requiredView.setText(required);
                        TextView textViewType = (TextView) view.findViewById(R.id.MageNative_typecustomoption);
                        textViewType.setText("date");
                        // Titles read like "#Gift date +$5", with the currency symbol and the
                        // price from the response.
                        titleView.setText("#" + object.getString("title") + " +" + currencySymbol + object.getString("price"));
                        TextView optionId = (TextView) view.findViewById(R.id.MageNative_optionid);
                        optionId.setText(object.getString("option_id"));
                        filledOptionIds.add(object.getString("option_id"));
                        optionPrices.put(object.getString("option_id"), object.getString("price"));
                        customOptionsLayout.addView(view);
                        updateTotalPrice();
                    }

                    if (type.equals("date_time")) {
                        View view = View.inflate(getApplicationContext(), R.layout.magenative_date_timetypelayout, null);
                        TextView titleView = (TextView) view.findViewById(R.id.MageNative_datetimetittle);
                        TextView textViewType = (TextView) view.findViewById(R.id.MageNative_typecustomoption);
                        textViewType.setText("date_time");
                        TextView requiredView = (TextView) view.findViewById(R.id.MageNative_required);
                        requiredView.setText(required);
                        titleView.setText("#" + object.getString("title") + " +" + currencySymbol + object.getString("price"));
                        TextView optionId = (TextView) view.findViewById(R.id.MageNative_optionid);
                        optionId.setText(object.getString("option_id"));
                        filledOptionIds.add(object.getString("option_id"));
                        optionPrices.put(object.getString("option_id"), object.getString("price"));
                        customOptionsLayout.addView(view);
                        updateTotalPrice();
                    }

                    if (type.equals("time")) {
                        View view = View.inflate(getApplicationContext(), R.layout.magenative_timetypelayout, null);
                        TextView titleView = (TextView) view.findViewById(R.id.MageNative_timetittle);
                        TextView requiredView = (TextView) view.findViewById(R.id.MageNative_required);
                        requiredView.setText(required);
                        TextView textViewType = (TextView) view.findViewById(R.id.MageNative_typecustomoption);
                        textViewType.setText("time");
                        titleView.setText("#" + object.getString("title") + " +" + currencySymbol + object.getString("price"));
                        TextView optionId = (TextView) view.findViewById(R.id.MageNative_optionid);
                        optionId.setText(object.getString("option_id"));
                        filledOptionIds.add(object.getString("option_id"));
                        optionPrices.put(object.getString("option_id"), object.getString("price"));
                        customOptionsLayout.addView(view);
                        updateTotalPrice();
                    }

                    // A drop-down option adds a placeholder row with option_id and option_type_id
                    // "0" at position 0. rowOptions is a final copy of the list reference, so each
                    // spinner's listener keeps reading its own rows even after a later drop-down
                    // replaces dropDownOptions.
                    if (type.equals("drop_down")) {
                        hasCustomOption = true;
                        dropDownOptions = new ArrayList<HashMap<String, String>>();
                        dropDownOptions.clear();
                        final ArrayList<HashMap<String, String>> rowOptions = dropDownOptions;
                        View view = View.inflate(getApplicationContext(), R.layout.magenative_dropdownlayout, null);
                        final Spinner s = (Spinner) view.findViewById(R.id.MageNative_type);
                        FrameLayout frameItem = (FrameLayout) view.findViewById(R.id.frameItem);
                        TextView requiredView = (TextView) view.findViewById(R.id.MageNative_required);
                        requiredView.setText(required);
                        TextView textViewTItle = (TextView) view.findViewById(R.id.MageNative_selecttittle);
                        textViewTItle.setText(object.getString("title"));
                        TextView textViewOptionId = (TextView) view.findViewById(R.id.MageNative_optionid);
                        TextView textViewType = (TextView) view.findViewById(R.id.MageNative_typecustomoption);
                        textViewType.setText("drop_down");
                        textViewOptionId.setText(object.getString("option_id"));
                        JSONArray optionArray = object.getJSONArray("option");
                        ArrayList<String> productNamesList = new ArrayList<String>();
                        HashMap<String, String> defaultHashMap = new HashMap<>();
                        defaultHashMap.put("option_type_id", "0");
                        defaultHashMap.put("option_id", "0");
                        defaultHashMap.put("default_title", "Please select an option");
                        defaultHashMap.put("price", "0");
                        dropDownOptions.add(defaultHashMap);
                        productNamesList.add("Please select an option");
                        for (int k = 0; k < optionArray.length(); k++) {
                            JSONObject object1 = optionArray.getJSONObject(k);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("option_type_id", object1.getString("option_type_id"));
                            map.put("option_id", object1.getString("option_id"));
                            map.put("default_title", object1.getString("default_title"));
                            map.put("price", object1.getString("price"));
                            dropDownOptions.add(map);
                            productNamesList.add(object1.getString("title"));
                            // Drop-down rows are keyed by their plain title. The buy-now handler
                            // looks up the selected text here to get the option_type_id.
                            optionTypeIds.put(object1.getString("title"), object1.getString("option_type_id"));
                        }

                        // The placeholder row at position 0 is drawn in the hint colour in the
                        // open list, and isEnabled returns false for it, so it cannot be picked
                        // from the list.
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.magenative_textview, productNamesList) {

                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View view = super.getDropDownView(position, convertView, parent);
                                TextView tv = (TextView) view;
                                if (position == 0) {
                                    tv.setText("Please select one");
                                    tv.setTextColor(Color.parseColor("#5DBB4F"));
                                } else {
                                    tv.setTextColor(Color.parseColor("#00343D"));
                                }
                                return view;
                            }

                            @Override
                            public boolean isEnabled(int position) {
                                if (position == 0) {
                                    // Disable the first item from Spinner
                                    // First item will be use for hint
                                    return false;
                                } else {
                                    return true;
                                }
                            }
                        };

                        dataAdapter.setDropDownViewResource(R.layout.magenative_textview_item);
                        s.setAdapter(dataAdapter);

                        s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // When the closed spinner shows the placeholder, its text is drawn
                                // grey. The selected row's ids are then copied into the shared
                                // selectedOptionId and optionTypeId fields.
                                if (position == 0) {
                                    ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#7d7d7d"));
                                }
                                hasCustomOption = true;
                                selectedOptionId = rowOptions.get(position).get("option_id");
                                optionTypeId = rowOptions.get(position).get("option_type_id");

                                updateTotalPrice();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                        customOptionsLayout.addView(view);
                    }

                    // Radio options are drawn as a spinner with no placeholder, so the first row
                    // counts as picked as soon as the spinner reports it. Row text is "title
                    // +<symbol><price>", and the same text is the key in optionTypeIds.
                    if (type.equals("radio")) {
                        View view = View.inflate(getApplicationContext(), R.layout.magenative_dropdownlayout, null);
                        final Spinner s = (Spinner) view.findViewById(R.id.MageNative_type);
                        TextView requiredView = (TextView) view.findViewById(R.id.MageNative_required);
                        requiredView.setText(required);
                        TextView textViewTItle = (TextView) view.findViewById(R.id.MageNative_selecttittle);
                        textViewTItle.setText("#" + object.getString("title"));
                        TextView textViewOptionId = (TextView) view.findViewById(R.id.MageNative_optionid);
                        TextView textViewType = (TextView) view.findViewById(R.id.MageNative_typecustomoption);
                        textViewType.setText("radio");
                        textViewOptionId.setText(object.getString("option_id"));
                        JSONArray optionArray = object.getJSONArray("option");
                        ArrayList<String> productNamesList = new ArrayList<String>();
                        for (int k = 0; k < optionArray.length(); k++) {
                            JSONObject object1 = optionArray.getJSONObject(k);
                            optionTypePrices.put(object1.getString("option_type_id"), object1.getString("price"));
                            optionTypeIds.put(object1.getString("title") + " +" + currencySymbol + object1.getString("price"), object1.getString("option_type_id"));
                            productNamesList.add(object1.getString("title") + " +" + currencySymbol + object1.getString("price"));
                        }

                        ArrayAdapter dataAdapter = new ArrayAdapter(getApplicationContext(), R.layout.magenative_textview, productNamesList);
                        s.setAdapter(dataAdapter);
                        s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Child 1 of the row is its title, which keys selectedRadioPrices.
                                // For example, picking "Large +$3" finds type id 7 and price "3",
                                // and stores {"#Size":"3"}, replacing any earlier pick in that
                                // group.
                                LinearLayout linearLayout = (LinearLayout) s.getParent();
                                TextView titleTextView = (TextView) linearLayout.getChildAt(1);
                                selectedRadioPrices.put(titleTextView.getText().toString(), optionTypePrices.get(optionTypeIds.get(s.getSelectedItem().toString())));
                                updateTotalPrice();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        customOptionsLayout.addView(view);
                    }

                    // Checkbox and multiple options get one CheckBox per choice, styled with a
                    // framework drawable looked up by name. Checking adds the choice's
                    // option_type_id to selectedCheckboxIds and unchecking removes it, and then
                    // the total is recomputed.
                    if (type.equals("checkbox") || type.equals("multiple")) {
                        final View view = View.inflate(getApplicationContext(), R.layout.magenative_checkboxlayout, null);
                        TextView checkBoxTitle = (TextView) view.findViewById(R.id.MageNative_multiselecttittle);
                        TextView requiredView = (TextView) view.findViewById(R.id.MageNative_required);
                        requiredView.setText(required);
                        LinearLayout multiSelect = (LinearLayout) view.findViewById(R.id.MageNative_multiselectcheckbox);
                        TextView optionType = (TextView) view.findViewById(R.id.MageNative_typecustomoption);
                        optionType.setText(type);
                        TextView optionidTV = (TextView) view.findViewById(R.id.MageNative_optionid);
                        optionidTV.setText(object.getString("option_id"));
                        JSONArray optionArray = object.getJSONArray("option");
                        // getIdentifier returns 0 when the framework has no drawable with this
                        // name.
                        int checkedId = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
                        for (int k = 0; k < optionArray.length(); k++) {
                            JSONObject object1 = optionArray.getJSONObject(k);
                            final CheckBox cb = new CheckBox(getApplicationContext());
                            cb.setButtonDrawable(checkedId);
                            optionTypePrices.put(object1.getString("option_type_id"), object1.getString("price"));
                            optionTypeIds.put(object1.getString("title") + " +" + currencySymbol + object1.getString("price"), object1.getString("option_type_id"));
                            cb.setText(object1.getString("title") + " +" + currencySymbol + object1.getString("price"));
                            cb.setTextColor(getResources().getColor(R.color.black));
                            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        selectedCheckboxIds.add(optionTypeIds.get(cb.getText().toString()));
                                    } else {
                                        selectedCheckboxIds.remove(optionTypeIds.get(cb.getText().toString()));
                                    }
                                    updateTotalPrice();
                                }
                            });
                            multiSelect.addView(cb);
                        }

                        checkBoxTitle.setText("#" + object.getString("title"));

                        customOptionsLayout.addView(view);
                    }

                    // Field and area options count their price only while the text is not empty.
                    if (type.equals("field") || type.equals("area")) {
                        View view = View.inflate(getApplicationContext(), R.layout.magenative_file_area_layout, null);
                        TextView textViewType = (TextView) view.findViewById(R.id.MageNative_typecustomoption);
                        textViewType.setText(type);
                        TextView requiredView = (TextView) view.findViewById(R.id.MageNative_required);
                        requiredView.setText(required);
                        final EditText editText = (EditText) view.findViewById(R.id.MageNative_textarea);
                        TextView textViewTItle = (TextView) view.findViewById(R.id.MageNative_textareatittle);
                        textViewTItle.setText("#" + object.getString("title") + " +" + currencySymbol + object.getString("price"));
                        TextView textViewOptionId = (TextView) view.findViewById(R.id.MageNative_optionid);
                        textViewOptionId.setText(object.getString("option_id"));
                        optionPrices.put(object.getString("option_id"), object.getString("price"));
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Child 4 of the row is the hidden option id. The early returns
                                // leave filledOptionIds alone when its state already matches the
                                // text, so the total is recomputed only when the text goes from
                                // empty to non-empty or back.
                                LinearLayout llParent = (LinearLayout) editText.getParent();
                                TextView optionIdTextView = (TextView) llParent.getChildAt(4);
                                if (editText.getText().toString().isEmpty()) {
                                    if (filledOptionIds.contains(optionIdTextView.getText().toString())) {
                                        filledOptionIds.remove(optionIdTextView.getText().toString());
                                    } else {
                                        return;
                                    }
                                } else {
                                    if (filledOptionIds.contains(optionIdTextView.getText().toString())) {
                                        return;
                                    } else {
                                        filledOptionIds.add(optionIdTextView.getText().toString());
                                    }
                                }
                                updateTotalPrice();
                            }
                        });
                        customOptionsLayout.addView(view);
                    }
                }
            } else {
                customOptionSection.setVisibility(View.GONE);
            }
        }

        // Fills the seller card and opens the seller shop on tap. The vendor_review value colours
        // the rating badge: below 2 red, from 2 up to but not including 4 yellow with black text,
        // 4 and above the default style. For example, 3.5 shows yellow. Without a review, the tag
        // and badge are hidden.
        if (productJson.getJSONObject("data").has("vendor_info")) {
            sellerCard.setVisibility(View.VISIBLE);
            vendorIdView.setText(productJson.getJSONObject("data").getJSONObject("vendor_info").getString("vendor_id"));
            Glide.with(getApplicationContext()).load(productJson.getJSONObject("data").getJSONObject("vendor_info").getString("company_logo")).into(vendorLogoView);
            vendorNameView.setText(productJson.getJSONObject("data").getJSONObject("vendor_info").getString("vendor_name"));
            if (productJson.getJSONObject("data").getJSONObject("vendor_info").has("vendor_review")) {
                Float rating = Float.valueOf(productJson.getJSONObject("data").getJSONObject("vendor_info").getString("vendor_review"));
                if (rating < Float.valueOf(2)) {
                    vendorRatingView.setBackground(getResources().getDrawable(R.drawable.round_corner_red));
                    vendorRatingView.setText(rating.toString());
                }
                if (rating >= Float.valueOf(2) && rating < Float.valueOf(4)) {
                    vendorRatingView.setBackground(getResources().getDrawable(R.drawable.round_corner_yellow));
                    vendorRatingView.setText(rating.toString());
                    vendorRatingView.setTextColor(getResources().getColor(R.color.black));
                }
                if (rating >= Float.valueOf(4)) {
                    vendorRatingView.setBackground(getResources().getDrawable(R.drawable.round_corner));
                    vendorRatingView.setText(rating.toString());
                }
            } else {
                reviewTagView.setVisibility(View.GONE);
                vendorRatingView.setVisibility(View.GONE);
            }
            sellerCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Ced_NewProductView.this, Ced_Seller_Shop.class);
                    intent.putExtra("ID", vendorIdView.getText().toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });
        } else {
            sellerCard.setVisibility(View.GONE);
        }

        // Builds one spinner row per attribute code. attribute_option_ids supplies the attribute
        // id at the same index, config_attribute supplies the option labels, and option_price
        // supplies each label's price, which is stored as "optionId#price" in
        // attributeOptionLabels.
        if (productType.equals("configurable")) {
            configSection.setVisibility(View.VISIBLE);
            if (productJson.getJSONObject("data").has("attribute_codes")) {
                JSONArray attributeCodes = productJson.getJSONObject("data").getJSONArray("attribute_codes");
                JSONArray attributeOptionIds = productJson.getJSONObject("data").getJSONArray("attribute_option_ids");

                if (attributeCodes.length() > 0) {
                    configAttributeJson = productJson.getJSONObject("data").getJSONObject("config_attribute");
                    optionPriceJson = productJson.getJSONObject("data").getJSONObject("option_price");
                    boolean firstLoad = true;
                    for (int i = 0; i < attributeCodes.length(); i++) {
                        View view = View.inflate(Ced_NewProductView.this, R.layout.configspinner, null);
                        TextView label = (TextView) view.findViewById(R.id.colorlabel);
                        final Spinner spin = (Spinner) view.findViewById(R.id.configoptions);
                        ArrayList<String> optionLabelsList = new ArrayList<String>();
                        JSONObject attributeCode = attributeCodes.getJSONObject(i);
                        JSONObject attributeOptionId = attributeOptionIds.getJSONObject(i);
                        String labelText = attributeCode.getString("label");
                        String optionId = attributeOptionId.getString(attributeCode.getString("value"));
                        label.setText(labelText);
                        label.setTag(attributeCode.getString("value") + "#" + optionId);
                        JSONObject objectOptionLabels = configAttributeJson.getJSONObject(attributeCode.getString("value"));
                        for (int j = 0; j < objectOptionLabels.names().length(); j++) {
                            optionLabelsList.add(objectOptionLabels.getString(objectOptionLabels.names().getString(j)));
                            attributeOptionLabels.put(objectOptionLabels.getString(objectOptionLabels.names().getString(j)), objectOptionLabels.names().getString(j) + "#" + optionPriceJson.getJSONObject(attributeCode.getString("value")).getJSONObject(objectOptionLabels.getString(objectOptionLabels.names().getString(j))).getString("option-price"));
                        }
                        // Only the first attribute's spinner updates the price line. Every
                        // configurable spinner asks refreshProductImages for the image matching
                        // the current picks.
                        if (firstLoad) {
                            spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    RelativeLayout linearLayout = (RelativeLayout) spin.getParent();
                                    TextView label = (TextView) linearLayout.getChildAt(0);
                                    String[] priceStr = attributeOptionLabels.get(spin.getSelectedItem()).split("#");
                                    float optionPrice = Float.parseFloat(priceStr[1]);
                                    // An option price above zero replaces the price line with that
                                    // option's price; a price of zero leaves the line as it is.
                                    if (optionPrice > 0) {
                                        if (priceIncludesTax) {
                                            actualPriceView.setText(currencySymbol + priceStr[1]);
                                        } else {
                                            actualPriceView.setText(currencySymbol + priceStr[1]);
                                        }
                                    }
                                    refreshProductImages();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            firstLoad = false;
                        } else {
                            spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    refreshProductImages();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }

                        ArrayAdapter dataAdapter = new ArrayAdapter(getApplicationContext(), R.layout.textview, optionLabelsList);
                        spin.setAdapter(dataAdapter);
                        configurableSection.addView(view);
                    }
                }
            }
        }

        // Bundle products show a from–to price range instead of a single price. The "option name"
        // object maps each option name to a JSON string describing its type, id and selections.
        if (productType.equals("bundle")) {
            String fromPrice = productJson.getJSONObject("data").getJSONObject("bundleddata").getString("from_price");
            String toPrice = productJson.getJSONObject("data").getJSONObject("bundleddata").getString("to_price");
            bundlePriceSection.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.INVISIBLE);
            fromPriceView.setText(currencySymbol + fromPrice);
            toPriceView.setText(currencySymbol + toPrice);

            bundleOptionsJson = productJson.getJSONObject("data").getJSONObject("bundleddata").getJSONObject("option name");
            JSONArray nameArray = bundleOptionsJson.names();
            JSONArray valArray = bundleOptionsJson.toJSONArray(nameArray);
            for (int o = 0; o < valArray.length(); o++) {
                String name = nameArray.getString(o);
                String val = valArray.getString(o);
                JSONObject selectionDetailsJson = new JSONObject(val);
                String optionType = selectionDetailsJson.getString("type");
                String optionId = selectionDetailsJson.getString("id");
                JSONObject selectionNamesJson = selectionDetailsJson.getJSONObject("selection_name");
                JSONArray selectionKeys = selectionNamesJson.names();
                JSONArray selectionKeyVal = selectionNamesJson.toJSONArray(selectionKeys);
                HashMap<String, ArrayList<String>> options = new HashMap<String, ArrayList<String>>();
                for (int p = 0; p < selectionKeyVal.length(); p++) {
                    String selectionKey = selectionKeys.getString(p);
                    String selectionVal = selectionKeyVal.getString(p);
                    // Each selection is itself a JSON string. Its detail list stores default_qty,
                    // user_can_change_qty, selection_price and selection_id as "key:value"
                    // strings, which the get… helpers split on ':'.
                    JSONObject selectionDetailJson = new JSONObject(selectionVal);
                    String defaultQty = selectionDetailJson.getString("default_qty");
                    String userCanChangeQty = selectionDetailJson.getString("user_can_change_qty");
                    String selectionId = selectionDetailJson.getString("selection_id");
                    String selectionPrice = selectionDetailJson.getString("selection_price");
                    ArrayList<String> selectionDetails = new ArrayList<String>();
                    selectionDetails.add("default_qty:" + defaultQty);
                    selectionDetails.add("user_can_change_qty:" + userCanChangeQty);
                    selectionDetails.add("selection_price:" + selectionPrice);
                    selectionDetails.add("selection_id:" + selectionId);
                    options.put(selectionKey + "#" + selectionId, selectionDetails);
                    // These two puts sit inside the selection loop, so an option with no
                    // selections is never registered and gets no view.
                    bundleSelections.put(name + "#" + optionId, options);
                    bundleSelectionTypes.put(name + "#" + optionId, optionType);
                }
            }
            // Gathers, for each option, its list of selection keys. The builder below turns these
            // into the names shown in the views.
            bundleSelectionIds = new HashMap<String, ArrayList<String>>();

            bundleSelectionDetails = new HashMap<String, ArrayList<String>>();
            for (Map.Entry<String, HashMap<String, ArrayList<String>>> entry : bundleSelections.entrySet()) {
                String bundleOptionLabel = String.valueOf(entry.getKey());
                HashMap<String, ArrayList<String>> bundleSelectionVal = entry.getValue();

                Iterator<Map.Entry<String, ArrayList<String>>> myVeryOwnIterator = bundleSelectionVal.entrySet().iterator();
                ArrayList<String> selectionIds = new ArrayList<>();
                while (myVeryOwnIterator.hasNext()) {
                    Map.Entry<String, ArrayList<String>> selectionEntry = myVeryOwnIterator.next();
                    String key = String.valueOf(selectionEntry.getKey());
                    selectionIds.add(key);
                }
                bundleSelectionIds.put(bundleOptionLabel, selectionIds);

            }

            // Makes the bare-name lookup table that the check and spinner listeners use, by
            // cutting each selection key before '#'.
            for (Map.Entry<String, HashMap<String, ArrayList<String>>> entry : bundleSelections.entrySet()) {
                HashMap<String, ArrayList<String>> bundleSelectionVal = entry.getValue();

                Iterator<Map.Entry<String, ArrayList<String>>> myVeryOwnIterator = bundleSelectionVal.entrySet().iterator();
                while (myVeryOwnIterator.hasNext()) {
                    Map.Entry<String, ArrayList<String>> selectionEntry = myVeryOwnIterator.next();
                    String key = String.valueOf(selectionEntry.getKey());
                    ArrayList<String> val = selectionEntry.getValue();
                    String selectionName = key.split("#")[0];
                    bundleSelectionDetails.put(selectionName, val);
                }
            }

            bundleCard.setVisibility(View.VISIBLE);
            // Draws each option. Checkbox and multi options go into the multi-select layout, each
            // as a container of option name, hidden option id and a vertical list of checkbox and
            // default-quantity pairs. Every other type goes into the single-select layout as a row
            // of name, hidden id, spinner, quantity label and quantity input, at indexes 0 to 4.
            for (Map.Entry<String, ArrayList<String>> entry : bundleSelectionIds.entrySet()) {
                String bundleOptionLabel = String.valueOf(entry.getKey()).split("#")[0];
                String bundleOptionId = String.valueOf(entry.getKey()).split("#")[1];
                ArrayList<String> bundleSelectionVal = entry.getValue();
                ArrayList<String> selectionNames = new ArrayList<String>();
                Iterator<String> selectionNamesIterator = bundleSelectionVal.iterator();
                while (selectionNamesIterator.hasNext()) {
                    String selectionName = selectionNamesIterator.next();
                    selectionNames.add(selectionName.split("#")[0]);
                }
                if (getOptionType(String.valueOf(entry.getKey())).equals("checkbox") || getOptionType(String.valueOf(entry.getKey())).equals("multi")) {
                    final LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    final TextView optionName = new TextView(getApplicationContext());
                    optionName.setGravity(Gravity.START);
                    final TextView optionIdView = new TextView(getApplicationContext());
                    optionIdView.setVisibility(View.GONE);

                    final Iterator<String> dataIterator = selectionNames.iterator();

                    LinearLayout ll = new LinearLayout(getApplicationContext());
                    ll.setOrientation(LinearLayout.VERTICAL);
                    while (dataIterator.hasNext()) {
                        final CheckBox cb = new CheckBox(getApplicationContext());
                        String text = dataIterator.next();
                        cb.setText(text);
                        cb.setTextColor(getResources().getColor(R.color.hint_color));
                        int checkedId = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
                        cb.setButtonDrawable(checkedId);
                        final TextView optionQty = new TextView(getApplicationContext());
                        optionQty.setText(getResources().getString(R.string.Quantity) + getDefaultQty(text));
                        ll.addView(cb);
                        ll.addView(optionQty);
                        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    // The checkbox sits in the inner list, whose parent is the
                                    // option container; child 1 of that container is the hidden
                                    // option id. Checking adds the selection id under that option
                                    // and the price to selectedBundlePrices, unchecking removes
                                    // one of each, and then updateBundlePrice runs.
                                    LinearLayout tempLayout = (LinearLayout) cb.getParent();
                                    LinearLayout tempMainLayout = (LinearLayout) tempLayout.getParent();
                                    TextView tv = (TextView) tempMainLayout.getChildAt(1);
                                    ArrayList<String> selectionsFromTv = bundleSelectedOptions.get(tv.getText().toString());
                                    selectionsFromTv.add(getSelectionId(cb.getText().toString()));
                                    bundleSelectedOptions.put(tv.getText().toString(), selectionsFromTv);
                                    selectedBundlePrices.add(getSelectionPrice(cb.getText().toString()));
                                } else {
                                    LinearLayout tempLayout = (LinearLayout) cb.getParent();
                                    LinearLayout tempMainLayout = (LinearLayout) tempLayout.getParent();
                                    TextView tv = (TextView) tempMainLayout.getChildAt(1);
                                    ArrayList<String> selectionsFromTv = bundleSelectedOptions.get(tv.getText().toString());
                                    selectionsFromTv.remove(getSelectionId(cb.getText().toString()));
                                    bundleSelectedOptions.put(tv.getText().toString(), selectionsFromTv);
                                    selectedBundlePrices.remove(getSelectionPrice(cb.getText().toString()));
                                }
                                updateBundlePrice();
                            }
                        });
                    }
                    optionName.setText(bundleOptionLabel);
                    ArrayList<String> optionsSelected = new ArrayList<String>();
                    // The option's empty list is registered before any checkbox can fire, so the
                    // listener's get never returns null for it.
                    bundleSelectedOptions.put(bundleOptionId, optionsSelected);
                    optionIdView.setText(bundleOptionId);
                    linearLayout.addView(optionName, 0);
                    linearLayout.addView(optionIdView, 1);
                    linearLayout.addView(ll, 2);
                    bundleMultiSelectLayout.addView(linearLayout);
                } else {
                    final LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    final TextView optionName = new TextView(getApplicationContext());
                    final TextView optionIdView = new TextView(getApplicationContext());
                    optionIdView.setVisibility(View.GONE);
                    final Spinner spin = new Spinner(getApplicationContext());
                    ArrayAdapter dataAdapter = new ArrayAdapter(getApplicationContext(), R.layout.textview, selectionNames);
                    final TextView optionQty = new TextView(getApplicationContext());
                    final EditText optionQtyInput = new EditText(getApplicationContext());
                    optionQtyInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    optionQtyInput.setTextColor(getResources().getColor(R.color.hint_color));
                    optionQtyInput.setText("0");
                    optionQty.setText(getResources().getString(R.string.qty));
                    spin.setAdapter(dataAdapter);
                    spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            // The listener reads its row by fixed indexes: 0 name, 1 hidden id, 2
                            // spinner, 4 quantity input. A pick stores the selection id under the
                            // option id and the price under the option name, recomputes the total,
                            // and fills the quantity with the default. The quantity can be edited
                            // only when user_can_change_qty is "1".
                            LinearLayout tempLayout = (LinearLayout) spin.getParent();
                            Spinner spinNew = (Spinner) tempLayout.getChildAt(2);
                            EditText optionSelected = (EditText) tempLayout.getChildAt(4);
                            TextView optionIdView = (TextView) tempLayout.getChildAt(1);
                            TextView optionName = (TextView) tempLayout.getChildAt(0);
                            bundleItemPrices.put(optionIdView.getText().toString(), getSelectionId((String) spinNew.getSelectedItem()));
                            customSelectionPrices.put(optionName.getText().toString(), getSelectionPrice((String) spinNew.getSelectedItem()));
                            updateBundlePrice();
                            if (canChangeQty((String) spinNew.getSelectedItem())) {
                                optionSelected.setText(getDefaultQty((String) spinNew.getSelectedItem()));
                                optionSelected.setEnabled(true);
                            } else {
                                optionSelected.setText(getDefaultQty((String) spinNew.getSelectedItem()));
                                optionSelected.setEnabled(false);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    optionName.setText(bundleOptionLabel);
                    optionIdView.setText(bundleOptionId);

                    linearLayout.addView(optionName, 0);
                    linearLayout.addView(optionIdView, 1);
                    linearLayout.addView(spin, 2);
                    linearLayout.addView(optionQty, 3);
                    linearLayout.addView(optionQtyInput, 4);
                    bundleSingleSelectLayout.addView(linearLayout);
                }

            }
        }

        // Grouped products hide the quantity section and list their children. fitListViewHeight
        // sets the list's height to the sum of its rows, so the list shows in full inside the
        // page.
        if (productType.equals("grouped")) {
            quantitySection.setVisibility(View.GONE);
            groupProductSection.setVisibility(View.VISIBLE);
            groupedProductsJson = productJson.getJSONObject("data").getJSONArray("grouped_product");
            for (int i = 0; i < groupedProductsJson.length(); i++) {
                JSONObject object = groupedProductsJson.getJSONObject(i);
                HashMap<String, String> groupProductMap = new HashMap<String, String>();
                groupProductMap.put("group-prod-img", object.getString("product_image"));
                groupProductMap.put("group-product-id", object.getString("product_id"));
                groupProductMap.put("group-product-name", object.getString("product_name"));
                groupProductMap.put("stock", object.getString("stock"));
                groupProductMap.put("special_price", object.getJSONObject("price").getString("special_price"));
                groupProductMap.put("regular_price", object.getJSONObject("price").getString("regular_price"));
                groupedProducts.add(groupProductMap);
            }

            GroupedProductsAdapter adapterGroupProds = new GroupedProductsAdapter(getApplicationContext(), groupedProducts);
            groupListView.setAdapter(adapterGroupProds);
            fitListViewHeight(groupListView);
        }

        // Reads the downloadable links into downloadLinks, keyed by title. A second link with the
        // same title replaces the first.
        if (productType.equals("downloadable")) {
            Log.i("producttype", "in downloadable section");
            downloadCard.setVisibility(View.VISIBLE);
            linkTitleView.setText(productJson.getJSONObject("data").getJSONObject("download-data").getString("link_title"));
            linksPurchasedSeparately = productJson.getJSONObject("data").getJSONObject("download-data").getString("links_purchased_separately");
            downloadLinksArray = productJson.getJSONObject("data").getJSONObject("download-data").getJSONArray("links");
            for (int q = 0; q < downloadLinksArray.length(); q++) {
                JSONObject downloadLinkObject = downloadLinksArray.getJSONObject(q);
                ArrayList<String> tempDownloadLinks = new ArrayList<String>();

                tempDownloadLinks.add("link_id:" + downloadLinkObject.getString("link_id"));
                tempDownloadLinks.add("link_price:" + downloadLinkObject.getString("link_price"));
                tempDownloadLinks.add("link_url=" + downloadLinkObject.getString("link_url"));
                if (downloadLinkObject.has("sample_link")) {
                    tempDownloadLinks.add("sample_link=" + downloadLinkObject.getString("sample_link"));
                }
                downloadLinks.put(downloadLinkObject.getString("link_title"), tempDownloadLinks);
            }

            // Links bought one by one are drawn as checkboxes. Checking adds "title#price" and the
            // link id, unchecking removes them, and then updateDownloadPrice runs. The sample
            // label starts hidden; a tap on it downloads the sample file named by the link's
            // sample_link.
            if (linksPurchasedSeparately.equals("1")) {
                for (Map.Entry<String, ArrayList<String>> entry : downloadLinks.entrySet()) {
                    String linkTitle = String.valueOf(entry.getKey());
                    final LinearLayout ll_1 = new LinearLayout(getApplicationContext());
                    ll_1.setOrientation(LinearLayout.HORIZONTAL);
                    final CheckBox cb = new CheckBox(getApplicationContext());
                    cb.setText(linkTitle);
                    cb.setTextColor(getResources().getColor(R.color.hint_color));
                    int checkedId = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
                    cb.setButtonDrawable(checkedId);
                    final TextView viewSample = new TextView(getApplicationContext());
                    viewSample.setText(getResources().getString(R.string.samples));
                    viewSample.setVisibility(View.GONE);
                    ll_1.addView(cb, 0);
                    ll_1.addView(viewSample, 1);
                    ll_1.setPadding(2, 2, 2, 2);
                    downloadLinksLayout.addView(ll_1);
                    viewSample.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LinearLayout linkRow = (LinearLayout) viewSample.getParent();
                            CheckBox linkLabel = (CheckBox) linkRow.getChildAt(0);
                            String sampleFileUrl = getLinkUrl(linkLabel.getText().toString());
                            downloadSampleFile(sampleFileUrl, getSampleLink(linkLabel.getText().toString()));
                        }
                    });
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                selectedDownloadLinks.add(cb.getText().toString() + "#" + getLinkPrice(cb.getText().toString()));
                                selectedLinkIds.add(getLinkId(cb.getText().toString()));
                            } else {
                                selectedDownloadLinks.remove(cb.getText().toString() + "#" + getLinkPrice(cb.getText().toString()));
                                selectedLinkIds.remove(getLinkId(cb.getText().toString()));
                            }
                            updateDownloadPrice();

                        }
                    });

                }
            } else {
                // Links not bought one by one are drawn as plain red titles with no selection
                // state; the cart builders send every listed link.
                for (Map.Entry<String, ArrayList<String>> entry : downloadLinks.entrySet()) {
                    String linkTitle = String.valueOf(entry.getKey());
                    final LinearLayout ll_1 = new LinearLayout(getApplicationContext());
                    ll_1.setOrientation(LinearLayout.HORIZONTAL);
                    final TextView tx = new TextView(getApplicationContext());
                    tx.setText(linkTitle);
                    final TextView viewSample = new TextView(getApplicationContext());
                    viewSample.setText(getResources().getString(R.string.samples));
                    viewSample.setVisibility(View.GONE);
                    tx.setTextColor(getResources().getColor(R.color.red));
                    ll_1.addView(tx, 0);
                    ll_1.addView(viewSample, 1);
                    downloadLinksLayout.addView(ll_1);
                    viewSample.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LinearLayout linkRow = (LinearLayout) viewSample.getParent();
                            TextView linkLabel = (TextView) linkRow.getChildAt(0);
                            String sampleFileUrl = getLinkUrl(linkLabel.getText().toString());
                            downloadSampleFile(sampleFileUrl, getSampleLink(linkLabel.getText().toString()));
                        }
                    });
                }
            }
        }


        descriptionArray = productJson.getJSONObject("data").getJSONArray("description");
        shortDescriptionArray = productJson.getJSONObject("data").getJSONArray("short-description");
        // The first description element is loaded as HTML with no base URL. The short description
        // view is hidden.
        descriptionWebView.loadDataWithBaseURL(null, descriptionArray.getString(0), "text/html", "utf-8", null);
        shortDescriptionView.setVisibility(View.GONE);

        // More info opens a separate screen with the sku and the same description HTML.
        moreInfoSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getApplicationContext(), MoreIformationActivity.class);
                    intent.putExtra("sku", productJson.getJSONObject("data").getString("sku"));
                    intent.putExtra("htmldata", descriptionArray.getString(0));
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                } catch (JSONException e) {

                }
            }
        });

        shareSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The share text ends with the product URL, '#' and the app name with underscores,
                // which is the same suffix onCreate looks for when the link is opened back in the
                // app.
                String text = Html.fromHtml(" " + getResources().getString(R.string.hey) + productNameView.getText().toString() + "  "
                        + getResources().getString(R.string.on) + getResources().getString(R.string.app_name) + "```\n" + productUrlLink + "#"
                        + getResources().getString(R.string.app_name).replace(" ", "_").trim()).toString();
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.shareproduct)));
            }
        });

        // The wishlist heart is shown only when wishlists are enabled. Its first state comes from
        // Inwishlist and item_id, and only for logged-in users. Guests who tap it get a log-in
        // message.
        if (localStore.isWishlistEnabled()) {
            wishlistSection.setVisibility(View.VISIBLE);
            if (session.isLoggedIn()) {
                if (productJson.getJSONObject("data").has("Inwishlist")) {
                    wishlistStatusText = productJson.getJSONObject("data").getJSONArray("Inwishlist").getString(0);
                    if (wishlistStatusText.equals("IN")) {
                        wishlistSection.setVisibility(View.VISIBLE);
                        currentWishlistItemId = productJson.getJSONObject("data").getJSONArray("item_id").getString(0);
                        wishIcon.setImageResource(R.drawable.ic_like_filled);
                        wishlisted = true;
                    }
                }
            }

            wishlistSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (session.isLoggedIn()) {
                        if (wishlisted) {
                            // Removing sends the stored wishlist item id. On success, both
                            // navigation refresh flags are set, the heart is cleared, and the
                            // change is saved for the back result with item id "0".
                            JSONObject jsonbody = new JSONObject();
                            try {
                                jsonbody.put("item_id", currentWishlistItemId);
                                jsonbody.put("customer_id", session.getCustomerId());
                                jsonbody.put("hashkey", session.getPassword());
                            } catch (Exception e) {
                            }
                            JsonResponseTask task = new JsonResponseTask(new ResponseCallback() {
                                @Override
                                public void onResponse(Object output) throws JSONException {
                                    if (localStore.isOnline()) {
                                        JSONObject object = new JSONObject(output.toString());
                                        String status = object.getString("status");
                                        if (status.equals("true")) {
                                            Ced_NavigationActivity.pendingCartRefresh = true;
                                            Ced_NavigationActivity.pendingHomeRefresh = true;
                                            wishIcon.setImageResource(R.drawable.ic_like_unfilled);
                                            wishlisted = false;
                                            saveResultState(qtyUpdated, String.valueOf(cartQty), true, false, "0");
                                        } else if (status.equals("false")) {
                                            Toast.makeText(Ced_NewProductView.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(),
                                                getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(getApplicationContext(), Ced_NoModule.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }
                            }, Ced_NewProductView.this, "POST", jsonbody.toString());
                            task.execute(new String[]{session.getBaseUrl() + "rest/V1/mobiconnect/wishlist/remove/"});
                        } else {
                            // Adding sends the product id. On success, the new wishlist-item-id is
                            // kept for a later remove and saved for the back result. On failure,
                            // wishlisted is set false and the server message is shown.
                            JSONObject jsonbody = new JSONObject();
                            try {
                                jsonbody.put("prodID", productId);
                                jsonbody.put("customer_id", session.getCustomerId());
                                jsonbody.put("hashkey", session.getPassword());
                            } catch (JSONException e) {
                            }
                            JsonResponseTask task = new JsonResponseTask(new ResponseCallback() {
                                @Override
                                public void onResponse(Object output) throws JSONException {
                                    responseText = output.toString();
                                    if (localStore.isOnline()) {
                                        JSONObject object = new JSONObject(responseText);
                                        String status = object.getString("status");
                                        if (status.equals("true")) {
                                            Ced_NavigationActivity.pendingCartRefresh = true;
                                            Ced_NavigationActivity.pendingHomeRefresh = true;
                                            wishIcon.setImageResource(R.drawable.ic_like_filled);
                                            wishlisted = true;
                                            currentWishlistItemId = object.getString("wishlist-item-id");

                                            saveResultState(qtyUpdated, String.valueOf(cartQty), true, true, object.getString("wishlist-item-id"));

                                        } else if (status.equals("false")) {
                                            wishlisted = false;
                                            Toast.makeText(Ced_NewProductView.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        Toast.makeText(getApplicationContext(),
                                                getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(getApplicationContext(), Ced_NoModule.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }

                                }
                            }, Ced_NewProductView.this, "POST", jsonbody.toString());
                            task.execute(new String[]{session.getBaseUrl() + "rest/V1/mobiconnect/wishlist/add/"});
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.loginfirsttoaddwish), Toast.LENGTH_LONG).show();

                    }
                }
            });
        }

        // Add-to-bag builds the same body as addProductToCart, but with its own label feedback.
        // Configurable attributes come from addConfigurableAttributes, and the request is posted
        // without the "Noloader" argument.
        addToBagSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    addToCartLabel.setText(getResources().getString(R.string.adding));
                    JSONObject jsonbody = new JSONObject();
                    jsonbody.put("product_id", productId);
                    String qty = buyNowQtyView.getText().toString();
                    jsonbody.put("qty", qty);

                    if (productType.equals("simple")) {
                        String qty_ = buyNowQtyView.getText().toString();
                        jsonbody.put("qty", qty_);
                    }

                    if (productType.equals("downloadable")) {
                        String linkIds;
                        String qty_ = buyNowQtyView.getText().toString();
                        jsonbody.put("qty", qty_);

                        JSONObject jsonLinks = null;
                        if (linksPurchasedSeparately.equals("1")) {
                            jsonLinks = new JSONObject();

                            int linkCounter = 0;
                            Iterator<String> itr = selectedLinkIds.iterator();
                            while (itr.hasNext()) {
                                if (linkCounter < selectedLinkIds.size()) {
                                    String value = itr.next();
                                    try {
                                        jsonLinks.put(String.valueOf(linkCounter), value);
                                    } catch (JSONException e) {
                                    }
                                }
                                linkCounter++;
                            }
                            linkIds = jsonLinks + "";

                        } else {
                            int count = downloadLinksLayout.getChildCount();
                            for (int i = 0; i < count; i++) {
                                if (i != 0) {
                                    LinearLayout l1 = (LinearLayout) downloadLinksLayout.getChildAt(i);
                                    TextView tvLinks = (TextView) l1.getChildAt(0);
                                    if (selectedLinkIds.size() > 0) {
                                        if (!selectedLinkIds.contains(getLinkId(tvLinks.getText().toString()))) {
                                            selectedLinkIds.add(getLinkId(tvLinks.getText().toString()));
                                        }
                                    } else {
                                        selectedLinkIds.add(getLinkId(tvLinks.getText().toString()));
                                    }
                                }
                            }

                            jsonLinks = new JSONObject();
                            int linkCounter = 0;
                            Iterator<String> itr = selectedLinkIds.iterator();
                            while (itr.hasNext()) {
                                if (linkCounter < selectedLinkIds.size()) {
                                    String value = itr.next();
                                    try {
                                        jsonLinks.put(String.valueOf(linkCounter), value);
                                    } catch (JSONException e) {
                                    }
                                }
                                linkCounter++;
                            }
                            linkIds = jsonLinks + "";
                        }

                        jsonbody.put("links", linkIds);
                    }

                    if (productType.equals("grouped")) {
                        try {
                            JSONObject jsonGroupProducts = new JSONObject();
                            for (Map.Entry<String, String> entry : groupedQuantities.entrySet()) {
                                String groupProdId = String.valueOf(entry.getKey());
                                String groupProdQty = entry.getValue();

                                jsonGroupProducts.put(groupProdId, groupProdQty);
                            }

                            jsonbody.put("super_group", jsonGroupProducts.toString());
                            String qty_ = buyNowQtyView.getText().toString();
                            jsonbody.put("qty", qty_);
                        } catch (JSONException e) {

                        }
                    }


                    if (productType.equals("configurable")) {
                        addConfigurableAttributes(jsonbody);
                    }

                    if (productType.equals("bundle")) {
                        String qty_ = buyNowQtyView.getText().toString();
                        jsonbody.put("qty", qty_);


                        int count = bundleSingleSelectLayout.getChildCount();
                        for (int i = 0; i < count; i++) {
                            LinearLayout l1 = (LinearLayout) bundleSingleSelectLayout.getChildAt(i);
                            TextView tvqty = (TextView) l1.getChildAt(4);
                            TextView tvOption = (TextView) l1.getChildAt(1);
                            bundleItemQtys.put(tvOption.getText().toString(), tvqty.getText().toString());
                        }


                        try {
                            JSONObject jsonPriceItems = new JSONObject();
                            for (Map.Entry<String, String> entry : bundleItemPrices.entrySet()) {
                                String bundleOptionId = String.valueOf(entry.getKey());
                                String bundleOptionPrice = entry.getValue();
                                jsonPriceItems.put(bundleOptionId, bundleOptionPrice);
                            }

                            for (Map.Entry<String, ArrayList<String>> entry : bundleSelectedOptions.entrySet()) {
                                String bundleSelectionId = String.valueOf(entry.getKey());
                                ArrayList<String> bundleSelectionVal = entry.getValue();
                                JSONObject selectionIdsJson = new JSONObject();

                                int arrCounter = 0;

                                Iterator<String> itr = bundleSelectionVal.iterator();
                                while (itr.hasNext()) {
                                    if (arrCounter < bundleSelectionVal.size()) {
                                        String value = itr.next();
                                        selectionIdsJson.put(String.valueOf(arrCounter), value);
                                    }
                                    arrCounter++;
                                }
                                jsonPriceItems.put(bundleSelectionId, selectionIdsJson);
                            }
                            jsonbody.put("bundle_option", jsonPriceItems.toString());


                            JSONObject jsonQtyItems = new JSONObject();
                            for (Map.Entry<String, String> entry : bundleItemQtys.entrySet()) {
                                String bundleOptionQtyId = String.valueOf(entry.getKey());
                                String bundleOptionQty = entry.getValue();
                                jsonQtyItems.put(bundleOptionQtyId, bundleOptionQty);
                            }
                            jsonbody.put("bundle_option_qty", jsonQtyItems.toString());

                        } catch (JSONException e) {
                            Intent splashIntent = new Intent(getApplicationContext(), SplashActivity.class);
                            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(splashIntent);
                            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                        }
                    }

                    // The same drop-down check as the add button: the placeholder "0" blocks the
                    // request and restores the label.
                    if (hasCustomOption) {
                        Log.i("customoption", "c21:  " + selectedOptionId + "   " + optionTypeId);
                        if (selectedOptionId.equals("0")) {
                            optionValid = false;
                            addToCartLabel.setText(getResources().getString(R.string.addtocart));
                            Toast.makeText(getApplicationContext(), "Please select an option", Toast.LENGTH_LONG).show();
                        } else {
                            optionValid = true;
                            jsonbody.put("option_id", selectedOptionId);
                            jsonbody.put("option_type_id", optionTypeId);
                        }
                    }

                    jsonbody.put("type", productType);
                    if (session.isLoggedIn()) {
                        jsonbody.put("customer_id", session.getCustomerId());
                        jsonbody.put("hashkey", session.getPassword());
                    }
                    if (cartStore.getCartId() != null) {
                        jsonbody.put("cart_id", cartStore.getCartId());
                    }
                    try {
                        if (optionValid == true) {
                            ResponseCallback callback = new ResponseCallback() {
                                @Override
                                public void onResponse(Object output) throws JSONException {
                                    if (localStore.isOnline()) {
                                        // The useful fields sit inside the cart_id object:
                                        // success, items_count, message and the cart_id itself. A
                                        // returned cart id is stored unless it is the text "null",
                                        // so later requests reuse the same cart.
                                        cartResponse = new JSONObject(output.toString());
                                        JSONObject object = cartResponse.getJSONObject("cart_id");
                                        String success = object.getString("success");
                                        if (success.equals("true")) {
                                            addToCartLabel.setText(getResources().getString(R.string.addtocart));
                                            addToBagSection.setClickable(true);
                                            Ced_NavigationActivity.cartItemsCount = object.getString("items_count");
                                            updateCartCount(object.getString("items_count"));
                                            String cartId = object.getString("cart_id");
                                            CartPreferences cartStore = new CartPreferences(getApplicationContext());
                                            if (cartId != null && !cartId.equals("null")) {
                                                cartStore.setCartId(cartId);
                                            }
                                        } else if (success.equals("false")) {
                                            addToCartLabel.setText(getResources().getString(R.string.addtocart));
                                            addToBagSection.setClickable(true);
                                            Toast.makeText(Ced_NewProductView.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        Toast.makeText(getApplicationContext(),
                                                getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(getApplicationContext(), Ced_NoModule.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }
                            };
                            JsonResponseTask task = new JsonResponseTask(callback, Ced_NewProductView.this, "POST", jsonbody.toString());
                            task.execute(new String[]{session.getBaseUrl() + "rest/V1/mobiconnect/checkout/add/"});
                        }
                    } catch (Exception e) {
                        Intent mainIntent = new Intent(getApplicationContext(), SplashActivity.class);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mainIntent);
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

                    }
                } catch (Exception e) {
                    addToCartLabel.setText(getResources().getString(R.string.addtocart));
                    addToBagSection.setClickable(true);
                    Intent mainIntent = new Intent(getApplicationContext(), SplashActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            }
        });

        // Buy-now builds the add-to-bag body, adds the required custom option values under
        // "Custom", and on success goes straight to goToCheckout.
        buySection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    buyNowLabel.setText(getResources().getString(R.string.adding));
                    JSONObject jsonbody = new JSONObject();
                    jsonbody.put("product_id", productId);
                    String qty = buyNowQtyView.getText().toString();
                    jsonbody.put("qty", qty);

                    if (productType.equals("simple")) {
                        String qty_ = buyNowQtyView.getText().toString();
                        jsonbody.put("qty", qty_);
                    }

                    if (productType.equals("downloadable")) {
                        String qty_ = buyNowQtyView.getText().toString();
                        jsonbody.put("qty", qty_);

                        JSONObject jsonLinks = null;
                        String linkIds;
                        if (linksPurchasedSeparately.equals("1")) {
                            jsonLinks = new JSONObject();

                            int linkCounter = 0;
                            Iterator<String> itr = selectedLinkIds.iterator();
                            while (itr.hasNext()) {
                                if (linkCounter < selectedLinkIds.size()) {
                                    String value = itr.next();
                                    try {
                                        jsonLinks.put(String.valueOf(linkCounter), value);
                                    } catch (JSONException e) {
                                    }
                                }
                                linkCounter++;
                            }
                            linkIds = jsonLinks + "";

                        } else {
                            int count = downloadLinksLayout.getChildCount();
                            for (int i = 0; i < count; i++) {
                                if (i != 0) {
                                    LinearLayout l1 = (LinearLayout) downloadLinksLayout.getChildAt(i);
                                    TextView tvLinks = (TextView) l1.getChildAt(0);
                                    if (selectedLinkIds.size() > 0) {
                                        if (!selectedLinkIds.contains(getLinkId(tvLinks.getText().toString()))) {
                                            selectedLinkIds.add(getLinkId(tvLinks.getText().toString()));
                                        }
                                    } else {
                                        selectedLinkIds.add(getLinkId(tvLinks.getText().toString()));
                                    }
                                }
                            }

                            jsonLinks = new JSONObject();
                            int linkCounter = 0;
                            Iterator<String> itr = selectedLinkIds.iterator();
                            while (itr.hasNext()) {
                                if (linkCounter < selectedLinkIds.size()) {
                                    String value = itr.next();
                                    try {
                                        jsonLinks.put(String.valueOf(linkCounter), value);
                                    } catch (JSONException e) {
                                    }
                                }
                                linkCounter++;
                            }
                            linkIds = jsonLinks + "";
                        }

                        jsonbody.put("links", linkIds);
                    }

                    if (productType.equals("grouped")) {
                        try {
                            JSONObject jsonGroupProducts = new JSONObject();
                            for (Map.Entry<String, String> entry : groupedQuantities.entrySet()) {
                                String groupProdId = String.valueOf(entry.getKey());
                                String groupProdQty = entry.getValue();
                                jsonGroupProducts.put(groupProdId, groupProdQty);

                            }

                            jsonbody.put("super_group", jsonGroupProducts.toString());
                            String qty_ = buyNowQtyView.getText().toString();
                            jsonbody.put("qty", qty_);
                        } catch (JSONException e) {
                            Intent splashIntent = new Intent(getApplicationContext(), SplashActivity.class);
                            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(splashIntent);
                            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                        }
                    }

                    if (productType.equals("configurable")) {
                        addConfigurableAttributes(jsonbody);
                    }

                    if (productType.equals("bundle")) {
                        String qty_ = buyNowQtyView.getText().toString();
                        jsonbody.put("qty", qty_);
                        int count = bundleSingleSelectLayout.getChildCount();
                        for (int i = 0; i < count; i++) {
                            LinearLayout l1 = (LinearLayout) bundleSingleSelectLayout.getChildAt(i);
                            TextView tvqty = (TextView) l1.getChildAt(4);
                            TextView tvOption = (TextView) l1.getChildAt(1);
                            bundleItemQtys.put(tvOption.getText().toString(), tvqty.getText().toString());
                        }

                        try {
                            JSONObject jsonPriceItems = new JSONObject();
                            for (Map.Entry<String, String> entry : bundleItemPrices.entrySet()) {
                                String bundleOptionId = String.valueOf(entry.getKey());
                                String bundleOptionPrice = entry.getValue();
                                jsonPriceItems.put(bundleOptionId, bundleOptionPrice);
                            }

                            for (Map.Entry<String, ArrayList<String>> entry : bundleSelectedOptions.entrySet()) {
                                String bundleSelectionId = String.valueOf(entry.getKey());
                                ArrayList<String> bundleSelectionVal = entry.getValue();
                                JSONObject selectionIdsJson = new JSONObject();

                                int arrCounter = 0;

                                Iterator<String> itr = bundleSelectionVal.iterator();
                                while (itr.hasNext()) {
                                    if (arrCounter < bundleSelectionVal.size()) {
                                        String value = itr.next();
                                        selectionIdsJson.put(String.valueOf(arrCounter), value);
                                    }
                                    arrCounter++;
                                }
                                jsonPriceItems.put(bundleSelectionId, selectionIdsJson);
                            }
                            jsonbody.put("bundle_option", jsonPriceItems.toString());


                            JSONObject jsonQtyItems = new JSONObject();
                            for (Map.Entry<String, String> entry : bundleItemQtys.entrySet()) {
                                String bundleOptionQtyId = String.valueOf(entry.getKey());
                                String bundleOptionQty = entry.getValue();
                                jsonQtyItems.put(bundleOptionQtyId, bundleOptionQty);
                            }
                            jsonbody.put("bundle_option_qty", jsonQtyItems.toString());

                        } catch (JSONException e) {
                            Intent splashIntent = new Intent(getApplicationContext(), SplashActivity.class);
                            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(splashIntent);
                            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                        }
                    }

                    // Walks each custom option row and reads it by its type text at child 0. Only
                    // options whose required flag is "1" are sent, shaped like
                    // {"options":{"<optionId>":value}}.
                    if (customOptionsLayout.getChildCount() > 0) {
                        JSONObject customoptionJson = new JSONObject();
                        int customOptionChildCount = customOptionsLayout.getChildCount();
                        JSONObject nestedOptionsJson = new JSONObject();
                        for (int u = 0; u < customOptionChildCount; u++) {
                            LinearLayout childLayout = (LinearLayout) customOptionsLayout.getChildAt(u);
                            TextView textView = (TextView) childLayout.getChildAt(0);
                            String customOption = textView.getText().toString();
                            if (customOption.equals("date")) {
                                TextView optionIdView = (TextView) childLayout.getChildAt(4);
                                TextView requiredView = (TextView) childLayout.getChildAt(5);
                                String isrequired = requiredView.getText().toString();
                                if (isrequired.equals("1")) {
                                    DatePicker datePicker = (DatePicker) childLayout.getChildAt(2);
                                    JSONObject dateTimeJson = new JSONObject();
                                    int day = datePicker.getDayOfMonth();
                                    int month = datePicker.getMonth();
                                    int year = datePicker.getYear();
                                    // DatePicker months count from 0, so one is added. For
                                    // example, March 5 2024 is picked as month 2 and sent as
                                    // {"month":3,"day":5,"year":2024}.
                                    dateTimeJson.put("month", month + 1);
                                    dateTimeJson.put("day", day);
                                    dateTimeJson.put("year", year);
                                    nestedOptionsJson.put(optionIdView.getText().toString(), dateTimeJson);

                                    // For each date or time option sent, a
                                    // validate_datetime_<optionId> key with a single space is
                                    // added next to it.
                                    jsonbody.put("validate_datetime_" + optionIdView.getText().toString(), " ");
                                }
                            }

                            if (customOption.equals("date_time")) {
                                TextView optionIdView = (TextView) childLayout.getChildAt(5);
                                TextView requiredView = (TextView) childLayout.getChildAt(6);
                                String isrequired = requiredView.getText().toString();
                                if (isrequired.equals("1")) {
                                    DatePicker datePicker = (DatePicker) childLayout.getChildAt(2);
                                    TimePicker timePicker = (TimePicker) childLayout.getChildAt(3);
                                    JSONObject dateTimeJson = new JSONObject();
                                    int day = datePicker.getDayOfMonth();
                                    int month = datePicker.getMonth();
                                    int year = datePicker.getYear();
                                    dateTimeJson.put("month", month + 1);
                                    dateTimeJson.put("day", day);
                                    dateTimeJson.put("year", year);
                                    int hour = 0;
                                    int minute = 0;
                                    String dayPart = "am";
                                    hour = timePicker.getHour();
                                    minute = timePicker.getMinute();
                                    // Convert the 24h picker value to a 12h value with am/pm
                                    switch (hour) {
                                        // Examples: hour 0 becomes 12 am, 12 stays 12 pm, 15
                                        // becomes 3 pm, and 9 stays 9 am.
                                        case 0:
                                            dayPart = "am";
                                            hour = hour + 12;
                                            break;
                                        case 12:
                                            dayPart = "pm";
                                            break;
                                        default:
                                            if (hour > 12) {
                                                hour = hour - 12;
                                                dayPart = "pm";
                                            }
                                            break;
                                    }
                                    dateTimeJson.put("hour", hour);
                                    dateTimeJson.put("minute", minute);
                                    dateTimeJson.put("day_part", dayPart);
                                    nestedOptionsJson.put(optionIdView.getText().toString(), dateTimeJson);
                                    jsonbody.put("validate_datetime_" + optionIdView.getText().toString(), " ");
                                }
                            }

                            if (customOption.equals("time")) {
                                TextView optionIdView = (TextView) childLayout.getChildAt(4);
                                TextView requiredView = (TextView) childLayout.getChildAt(5);
                                String isrequired = requiredView.getText().toString();
                                if (isrequired.equals("1")) {
                                    // Time rows hold the TimePicker at child 2, where date_time
                                    // rows hold the DatePicker.
                                    TimePicker timePicker = (TimePicker) childLayout.getChildAt(2);
                                    JSONObject dateTimeJson = new JSONObject();
                                    int hour = 0;
                                    int minute = 0;
                                    String dayPart = "am";
                                    hour = timePicker.getHour();
                                    minute = timePicker.getMinute();
                                    switch (hour) {
                                        case 0:
                                            dayPart = "am";
                                            hour = hour + 12;
                                            break;
                                        case 12:
                                            dayPart = "pm";
                                            break;
                                        default:
                                            if (hour > 12) {
                                                hour = hour - 12;
                                                dayPart = "pm";
                                            }

                                            break;
                                    }

                                    dateTimeJson.put("hour", hour);
                                    dateTimeJson.put("minute", minute);
                                    dateTimeJson.put("day_part", dayPart);
                                    nestedOptionsJson.put(optionIdView.getText().toString(), dateTimeJson);
                                    jsonbody.put("validate_datetime_" + optionIdView.getText().toString(), " ");
                                }
                            }

                            if (customOption.equals("drop_down")) {
                                TextView optionIdView = (TextView) childLayout.getChildAt(4);
                                TextView requiredView = (TextView) childLayout.getChildAt(5);
                                String isrequired = requiredView.getText().toString();
                                if (isrequired.equals("1")) {
                                    Spinner spinDropDown = (Spinner) childLayout.getChildAt(2);
                                    // The lookup uses the plain title. The placeholder text is not
                                    // a key, so the lookup gives null, and Android's
                                    // JSONObject.put with a null value removes that key instead of
                                    // adding it.
                                    nestedOptionsJson.put(optionIdView.getText().toString(), optionTypeIds.get(spinDropDown.getSelectedItem().toString()));
                                }
                            }

                            if (customOption.equals("radio")) {
                                TextView optionIdView = (TextView) childLayout.getChildAt(4);
                                TextView requiredView = (TextView) childLayout.getChildAt(5);
                                String isrequired = requiredView.getText().toString();
                                if (isrequired.equals("1")) {
                                    Spinner spinRadio = (Spinner) childLayout.getChildAt(2);
                                    nestedOptionsJson.put(optionIdView.getText().toString(), optionTypeIds.get(spinRadio.getSelectedItem().toString()));
                                }
                            }

                            if (customOption.equals("checkbox") || customOption.equals("multiple")) {
                                TextView optionIdView = (TextView) childLayout.getChildAt(4);
                                TextView requiredView = (TextView) childLayout.getChildAt(5);
                                String isrequired = requiredView.getText().toString();
                                if (isrequired.equals("1")) {
                                    LinearLayout optionsLayout = (LinearLayout) childLayout.getChildAt(2);
                                    // Checked choices are sent as an array of option_type_ids,
                                    // which may be empty when nothing is checked.
                                    JSONArray selected = new JSONArray();
                                    if (optionsLayout.getChildCount() > 0) {
                                        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
                                            CheckBox checkBox = (CheckBox) optionsLayout.getChildAt(i);
                                            if (checkBox.isChecked()) {
                                                selected.put(optionTypeIds.get(checkBox.getText().toString()));
                                            }
                                        }
                                    }
                                    nestedOptionsJson.put(optionIdView.getText().toString(), selected);
                                }
                            }

                            if (customOption.equals("field") || customOption.equals("area")) {
                                TextView optionIdView = (TextView) childLayout.getChildAt(4);
                                TextView requiredView = (TextView) childLayout.getChildAt(5);
                                String isrequired = requiredView.getText().toString();
                                if (isrequired.equals("1")) {
                                    EditText textArea = (EditText) childLayout.getChildAt(2);
                                    // A required text option that is empty is left out of the
                                    // body.
                                    if (!textArea.getText().toString().isEmpty()) {
                                        nestedOptionsJson.put(optionIdView.getText().toString(), textArea.getText().toString());
                                    }
                                }
                            }
                        }
                        customoptionJson.put("options", nestedOptionsJson);
                        jsonbody.put("Custom", customoptionJson.toString());
                    }

                    jsonbody.put("type", productType);
                    if (session.isLoggedIn()) {
                        jsonbody.put("customer_id", session.getCustomerId());
                        jsonbody.put("hashkey", session.getPassword());
                    }
                    if (cartStore.getCartId() != null) {
                        jsonbody.put("cart_id", cartStore.getCartId());
                    }
                    try {
                        Log.i("customoption", "c3: " + optionValid + "  b:");
                        // This handler does not run the drop-down check itself. optionValid keeps
                        // the value from the latest add-to-cart or add-to-bag check, starting
                        // true.
                        if (optionValid == true) {
                            ResponseCallback callback = new ResponseCallback() {
                                @Override
                                public void onResponse(Object output) throws JSONException {
                                    if (localStore.isOnline()) {
                                        cartResponse = new JSONObject(output.toString());
                                        JSONObject object = cartResponse.getJSONObject("cart_id");
                                        String success = object.getString("success");
                                        if (success.equals("true")) {
                                            buyNowLabel.setText(getResources().getString(R.string.BuyNow));
                                            Ced_NavigationActivity.cartItemsCount = object.getString("items_count");
                                            updateCartCount(object.getString("items_count"));
                                            // On success, the badge is animated, the cart id is
                                            // stored and checkout opens.
                                            updateCartBadge();
                                            String cartId = object.getString("cart_id");
                                            CartPreferences cartStore = new CartPreferences(getApplicationContext());
                                            if (cartId != null && !cartId.equals("null")) {
                                                cartStore.setCartId(cartId);
                                            }
                                            goToCheckout();
                                        } else if (success.equals("false")) {
                                            buyNowLabel.setText(getResources().getString(R.string.BuyNow));
                                            Toast.makeText(Ced_NewProductView.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        Toast.makeText(getApplicationContext(),
                                                getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(getApplicationContext(), Ced_NoModule.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }
                            };
                            JsonResponseTask task = new JsonResponseTask(callback, Ced_NewProductView.this, "POST", jsonbody.toString());
                            task.execute(new String[]{session.getBaseUrl() + "rest/V1/mobiconnect/checkout/add/"});

                        }

                    } catch (Exception e) {

                        Intent mainIntent = new Intent(getApplicationContext(), SplashActivity.class);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mainIntent);
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

                    }
                } catch (Exception e) {
                    buyNowLabel.setText(getResources().getString(R.string.BuyNow));
                    addToBagSection.setClickable(true);
                    Intent mainIntent = new Intent(getApplicationContext(), SplashActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            }
        });
    }

    /**
     * Adds super_attribute for configurable products, mapping each attribute id to its picked
     * option id, as in addProductToCart. Any exception is swallowed, so the body then goes out
     * without super_attribute.
     */
    private void addConfigurableAttributes(JSONObject jsonbody) {
        try {
            JSONObject superAttribute = null;
            if (configurableSection.getChildCount() > 0) {
                superAttribute = new JSONObject();
                for (int i = 0; i < configurableSection.getChildCount(); i++) {
                    RelativeLayout relativeLayout = (RelativeLayout) configurableSection.getChildAt(i);
                    Spinner configSpin = (Spinner) relativeLayout.getChildAt(1);
                    TextView configLabel = (TextView) relativeLayout.getChildAt(0);
                    String[] optionLabelPrice = attributeOptionLabels.get(configSpin.getSelectedItem()).split("#");
                    String optionId = optionLabelPrice[0];
                    superAttribute.put(configLabel.getTag().toString().split("#")[1], optionId);
                }
                jsonbody.put("super_attribute", superAttribute.toString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Refreshes the static cart badge with a feedback animation. Calls that come within
     * CART_BADGE_DEBOUNCE_INTERVAL of the last one that played are dropped. For example, calls at
     * 5000 ms and 5600 ms play once, and another at 6100 ms plays again. Because failures are
     * swallowed, nothing happens when the static views are null.
     */
    public static void updateCartBadge() {

        try {
            long currentTime = SystemClock.elapsedRealtime();
            if (currentTime - lastCartBadgeTime < CART_BADGE_DEBOUNCE_INTERVAL) {
                return;
            }
            lastCartBadgeTime = currentTime;
        } catch (Exception e) {
        }
        try {

            if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
                cartCountView.setText(Ced_NavigationActivity.cartItemsCount);
            } else {
                cartCountView.setText("0");
            }
            // FLAG_IGNORE_GLOBAL_SETTING plays the haptic pulse even when touch feedback is turned
            // off in system settings.
            cartFabSection.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            YoYo.with(Techniques.FlipInX).playOn(cartFabSection);
            // The count bounces in 400 ms after the flip. The delayed task checks for null because
            // onDestroy may have cleared the view in the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cartCountView != null) {
                        YoYo.with(Techniques.BounceInDown).playOn(cartCountView);
                    }
                }
            }, 400);
        } catch (Exception e) {

        }


    }

    /**
     * Posts a request to take one unit of this product out of the cart. Both quantity buttons stay
     * disabled until the response arrives. Here "Noloader" is passed as a second execute argument
     * instead of to the constructor.
     */
    private void decreaseCartQty() {
        increaseQtyButton.setEnabled(false);
        decreaseQtyButton.setEnabled(false);
        JSONObject jsonbody = new JSONObject();
        try {
            jsonbody.put("product_id", productId);
            if (session.isLoggedIn()) {
                jsonbody.put("customer_id", session.getCustomerId());
                jsonbody.put("hashkey", session.getPassword());
                // store_id is sent only for logged-in users here, unlike the add request, which
                // sends it whenever one is stored.
                jsonbody.put("store_id", session.getStoreId());
            }

            if (cartStore.getCartId() != null) {
                jsonbody.put("cart_id", cartStore.getCartId());
            }

            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onResponse(Object output) throws JSONException {
                    Ced_NewProductView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loader.setVisibility(View.GONE);
                        }
                    });
                    Log.i(logTag, "processFinish: " + output.toString());
                    if (localStore.isOnline()) {
                        JSONObject object = new JSONObject(output.toString());
                        String success = object.getString("success");
                        if (success.equals("true")) {
                            Ced_NavigationActivity.pendingHomeRefresh = true;
                            Ced_NavigationActivity.cartItemsCount = object.getString("items_count");
                            if (cartCountView != null) {
                                cartCountView.setText(object.getString("items_count"));
                            }

                            updateCartBadge();
                            invalidateOptionsMenu();
                            // cartQty goes down only after the server confirms. At zero, the
                            // stepper is swapped back for the add button.
                            cartQty--;
                            currentQtyView.setText(String.valueOf(cartQty));
                            if (cartQty == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        addToCartButton.setText("ADD TO CART");
                                        addToCartButton.setVisibility(View.VISIBLE);
                                        qtySection.setVisibility(View.GONE);
                                    }

                                });

                            } else {
                                decreaseQtyButton.setVisibility(View.VISIBLE);
                            }
                            // The reduce is saved as a quantity change for the back result; the
                            // wishlist fields keep their current values.
                            saveResultState(true, String.valueOf(cartQty), wishUpdated, wishStatus, wishItemId);

                        } else if (success.equals("false")) {
                            Toast.makeText(Ced_NewProductView.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(Ced_NewProductView.this,
                                getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Ced_NewProductView.this, Ced_NoModule.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    // The buttons are enabled again after both the online and the offline branch.
                    // A JSON exception thrown earlier in this callback skips this step.
                    increaseQtyButton.setEnabled(true);
                    decreaseQtyButton.setEnabled(true);
                }
            };
            JsonResponseTask task = new JsonResponseTask(callback, Ced_NewProductView.this, "POST", jsonbody.toString());
            task.execute(new String[]{session.getBaseUrl() + "rest/V1/mobiconnect/checkout/reduceqty", "Noloader"});
        } catch (JSONException e) {

        }
    }

    /**
     * Sets a ListView's height to the full height of its rows plus the dividers between them, so
     * it does not scroll inside the parent. measure(0, 0) passes UNSPECIFIED specs, so each row
     * reports its natural height. For example, three 100 px rows with 2 px dividers give 304 px.
     */
    public static void fitListViewHeight(ListView myListView) {
        Adapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < myListAdapter.getCount(); i++) {
            View listItem = myListAdapter.getView(i, null, myListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
        myListView.setLayoutParams(params);

        myListView.requestLayout();
    }


    /**
     * Asks the viewimage endpoint for the image matching the current configurable picks. The body
     * sends {"attributes":{code: optionId}} as a string, using the tag part before '#'. A returned
     * URL is appended if it is new, the pager is rebuilt and moved to it, and the page scrolls to
     * the top.
     */
    private void refreshProductImages() {
        try {
            JSONObject superAttribute = null;
            if (configurableSection.getChildCount() > 0) {
                superAttribute = new JSONObject();
                for (int i = 0; i < configurableSection.getChildCount(); i++) {
                    RelativeLayout relativeLayout = (RelativeLayout) configurableSection.getChildAt(i);
                    Spinner configSpin = (Spinner) relativeLayout.getChildAt(1);
                    TextView configLabel = (TextView) relativeLayout.getChildAt(0);
                    String[] optionLabelPrice = attributeOptionLabels.get(configSpin.getSelectedItem()).split("#");
                    String optionId = optionLabelPrice[0];
                    superAttribute.put(configLabel.getTag().toString().split("#")[0], optionId);
                }
                JSONObject attributesJson = new JSONObject();
                attributesJson.put("attributes", superAttribute);
                JSONObject jsonbody = new JSONObject();
                jsonbody.put("attributes", attributesJson.toString());
                jsonbody.put("prodID", productId);
                session = new LoginPreferences(getApplicationContext());
                String url = session.getBaseUrl() + "rest/V1/mobiconnect/catalog/viewimage/";
                ResponseCallback callback = new ResponseCallback() {
                    @Override
                    public void onResponse(Object output) throws JSONException {
                        if (localStore.isOnline()) {

                            JSONObject jsonObject = new JSONObject(output.toString());
                            if (jsonObject.getJSONObject("data").getString("success").equals("true")) {
                                if (!productImageUrls.contains(jsonObject.getJSONObject("data").getString("url"))) {
                                    productImageUrls.add(jsonObject.getJSONObject("data").getString("url"));
                                    Log.i("productimagesurl1", "" + String.valueOf(productImageUrls));
                                }

                                Log.i("productimagesurl", "" + String.valueOf(productImageUrls));
                                try {
                                    ProductImagePagerAdapter adapter = new ProductImagePagerAdapter(getSupportFragmentManager(), getApplicationContext(), productImageUrls);
                                    productImagePager.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    productImagePager.setCurrentItem(productImageUrls.indexOf(jsonObject.getJSONObject("data").getString("url")));
                                    mainScrollView.scrollTo(0, 0);
                                    productImagePager.requestFocus();
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                };

                JsonResponseTask task = new JsonResponseTask(callback, Ced_NewProductView.this, "POST", jsonbody.toString());
                task.execute(new String[]{url});

            }
        } catch (Exception e) {
        }

    }

    /**
     * Logged-in users go to the one-page checkout URL for their customer id. Guests go to the cart
     * list.
     */
    public void goToCheckout() {
        if (session.isLoggedIn()) {
            openCheckout(session.getBaseUrl() + "mobiconnectcheckout/onepage/index/customer_id/" + session.getCustomerId(), "User");
        } else {
            startActivity(new Intent(getApplicationContext(), Ced_CartListing.class));
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }
    }

    /**
     * With a local session, gets url + "/check/true" and opens the returned message as a link in
     * the web view screen. A success of "false" shows the message and stays on the page. Without a
     * local session, it only posts viewcart and shows a snackbar when that reports failure.
     */
    public void openCheckout(String url, String status) {
        final LocalStore store;
        store = new LocalStore(getApplicationContext());
        if (store.hasLocalSession()) {
            url += "/check/true";
            ApiRequestTask task = new ApiRequestTask(new ResponseCallback() {
                @Override
                public void onResponse(Object output) throws JSONException {
                    JSONObject object;
                    String result = output.toString();
                    Intent intent;
                    if (store.isOnline()) {
                        object = new JSONObject(result);
                        String success = object.getString("success");
                        if (success.equals("false")) {
                            Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_LONG).show();
                            return;
                        }
                        intent = new Intent(getApplicationContext(), Ced_Weblink.class);
                        intent.putExtra("link", object.getString("message"));
                        intent.putExtra("fromcheckout", "true");
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
                        intent = new Intent(getApplicationContext(), Ced_NoModule.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            }, Ced_NewProductView.this);
            task.execute(new String[]{url});
        } else {
            try {
                JSONObject jsonbody = new JSONObject();
                LoginPreferences session = new LoginPreferences(this);
                String url1 = session.getBaseUrl() + "rest/V1/mobiconnect/checkout/viewcart";
                if (session.isLoggedIn()) {
                    jsonbody.put("customer_id", session.getCustomerId());
                    jsonbody.put("hashkey", session.getPassword());
                }
                if (session.getStoreId() != null) {
                    jsonbody.put("store_id", session.getStoreId());
                }
                if (cartStore.getCartId() != null) {
                    jsonbody.put("cart_id", cartStore.getCartId());
                }
                ResponseCallback callback = new ResponseCallback() {
                    @Override
                    public void onResponse(Object output) throws JSONException {
                        String result = output.toString();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("success")) {
                            String status = jsonObject.getString("success");
                            if (status.equals("false")) {
                                Snackbar snack = Snackbar.make(findViewById(android.R.id.content), jsonObject.getString("message"), Snackbar.LENGTH_LONG);
                                snack.getView().setBackgroundColor(getResources().getColor(R.color.AppTheme));
                                snack.show();
                            }
                        }
                    }
                };

                JsonResponseTask task = new JsonResponseTask(callback, Ced_NewProductView.this, "POST", jsonbody.toString());
                task.execute(new String[]{url1});
            } catch (Exception e) {
            }
        }
    }

    /**
     * Looks up a bundle selection by its bare name. It returns true only when user_can_change_qty
     * is "1", and false when the entry is missing or has any other value.
     */
    public boolean canChangeQty(String selection) {
        boolean result = false;
        ArrayList<String> selectionArray = bundleSelectionDetails.get(selection);
        Iterator<String> itr = selectionArray.iterator();
        while (itr.hasNext()) {
            String value = itr.next();
            String info[] = value.split(":");
            if (info[0].equals("user_can_change_qty")) {
                result = true;
                if (info[1].equals("1")) {
                    result = true;
                } else {
                    result = false;
                }
            }

        }

        return result;
    }

    public void downloadSampleFile(String url, String title) {
        FileDownloadTask fileTask = new FileDownloadTask(getApplicationContext(), title);
        fileTask.execute(new String[]{url});
    }

    /**
     * The four link helpers look up downloadLinks by title and return the value after the
     * separator, or "" when there is no matching entry. Ids and prices split on ':', and URLs
     * split on '='.
     */
    public String getLinkId(String link) {
        String linkId = "";
        ArrayList<String> selectionArray = downloadLinks.get(link);
        Iterator<String> itr = selectionArray.iterator();
        while (itr.hasNext()) {
            String value = itr.next();
            String info[] = value.split(":");
            if (info[0].equals("link_id")) {
                linkId = info[1];
            }
        }
        return linkId;
    }

    public String getLinkPrice(String link) {
        String linkPrice = "";
        ArrayList<String> selectionArray = downloadLinks.get(link);
        Iterator<String> itr = selectionArray.iterator();
        while (itr.hasNext()) {
            String value = itr.next();
            String info[] = value.split(":");
            if (info[0].equals("link_price")) {
                linkPrice = info[1];
            }
        }
        return linkPrice;
    }

    /**
     * Returns the default_qty of a bundle selection by its bare name, or "" when missing; for
     * example, "default_qty:2" gives "2".
     */
    public String getDefaultQty(String selection) {
        String result = "";
        ArrayList<String> selectionArray = bundleSelectionDetails.get(selection);
        Iterator<String> itr = selectionArray.iterator();
        while (itr.hasNext()) {
            String value = itr.next();
            String info[] = value.split(":");
            if (info[0].equals("default_qty")) {
                result = info[1];
            }
        }
        return result;
    }

    public String getLinkUrl(String link) {
        String linkUrl = "";
        ArrayList<String> selectionArray = downloadLinks.get(link);
        Iterator<String> itr = selectionArray.iterator();
        while (itr.hasNext()) {
            String value = itr.next();
            String info[] = value.split("=");
            if (info[0].equals("link_url")) {
                linkUrl = info[1];
            }
        }
        return linkUrl;
    }

    public String getSampleLink(String link) {
        String sampleLink = "";
        ArrayList<String> selectionArray = downloadLinks.get(link);
        Iterator<String> itr = selectionArray.iterator();
        while (itr.hasNext()) {
            String value = itr.next();
            String info[] = value.split("=");
            if (info[0].equals("sample_link")) {
                sampleLink = info[1];
            }
        }
        return sampleLink;
    }

    /**
     * Returns the bundle option type for a "name#id" key, or null when the key is unknown.
     */
    public String getOptionType(String selection) {
        String type = bundleSelectionTypes.get(selection);
        return type;
    }

    /**
     * Adds up the custom option prices (filled options, radio picks and checked boxes) and then,
     * by product type, adds basePrice and writes the result to actualPriceView. For example,
     * basePrice "20", a filled field at "2" and a checked box at "3" show "$25.0". A downloadable
     * product with no link checked returns only the option sum and leaves the text alone.
     */
    public float updateTotalPrice() {
        Float totalPrice = Float.valueOf(0);
        if (filledOptionIds.size() > 0) {
            for (String s : filledOptionIds) {
                totalPrice = totalPrice + Float.valueOf(optionPrices.get(s));
            }
        }

        if (selectedRadioPrices.size() > 0) {
            for (Map.Entry<String, String> entry : selectedRadioPrices.entrySet()) {
                String optionPrice = entry.getValue();
                totalPrice = totalPrice + Float.valueOf(optionPrice);
            }
        }

        if (selectedCheckboxIds.size() > 0) {
            for (String s : selectedCheckboxIds) {
                totalPrice = totalPrice + Float.valueOf(optionTypePrices.get(s));
            }
        }

        // Configurable products pick between three ways of adding up the base. Each branch also
        // adds basePrice to the option sum it returns.
        if (productType.equals("configurable")) {
            if (basePriceValue != 0 && configurableOptionPrices.size() > 0) {
                Float configurableTotal = Float.valueOf(0);
                for (Map.Entry<String, String> entry : configurableOptionPrices.entrySet()) {
                    String optionPrice = entry.getValue();
                    configurableTotal = configurableTotal + Float.valueOf(optionPrice);
                }
                configurableTotal = basePriceValue + configurableTotal;
                if (priceIncludesTax) {
                    totalPrice = totalPrice + Float.valueOf(basePrice);
                    configurableTotal = configurableTotal + totalPrice;
                    actualPriceView.setText(currencySymbol + configurableTotal);
                } else {
                    totalPrice = totalPrice + Float.valueOf(basePrice);
                    configurableTotal = configurableTotal + totalPrice;
                    actualPriceView.setText(currencySymbol + configurableTotal);
                }
            } else if (basePriceValue != 0) {
                Float configurableTotal = Float.valueOf(0);
                if (priceIncludesTax) {
                    totalPrice = totalPrice + Float.valueOf(basePrice);
                    configurableTotal = basePriceValue + totalPrice;
                    actualPriceView.setText(currencySymbol + configurableTotal);
                } else {
                    totalPrice = totalPrice + Float.valueOf(basePrice);
                    configurableTotal = basePriceValue + totalPrice;
                    actualPriceView.setText(currencySymbol + configurableTotal);
                }
            } else {
                if (priceIncludesTax) {
                    totalPrice = totalPrice + Float.valueOf(basePrice);
                    actualPriceView.setText(currencySymbol + totalPrice);
                } else {
                    totalPrice = totalPrice + Float.valueOf(basePrice);
                    actualPriceView.setText(currencySymbol + totalPrice);
                }
            }
        } else if (productType.equals("bundle")) {
            // For bundles, the checked and spinner selection prices are added to the shown amount
            // but not to the returned value, which holds only options and base.
            Float bundlePrice = Float.valueOf(0);
            if (selectedBundlePrices.size() > 0) {
                for (String s : selectedBundlePrices) {
                    bundlePrice = bundlePrice + Float.valueOf(s);
                }
            }
            Float customTotal = Float.valueOf(0);
            if (customSelectionPrices.size() > 0) {
                for (Map.Entry<String, String> entry : customSelectionPrices.entrySet()) {
                    String p = entry.getValue();
                    customTotal = customTotal + Float.valueOf(p);
                }
            }
            totalPrice = totalPrice + Float.valueOf(basePrice);
            actualPriceView.setText(currencySymbol + (bundlePrice + totalPrice + customTotal));

        } else if (productType.equals("downloadable")) {
            // For downloadable products, the checked link prices go into the shown amount, and the
            // returned value is options plus base. For example, base 10 with links at 4 and 6
            // shows 20.0 and returns 10.
            Float linkTotal = Float.valueOf(0);
            if (selectedDownloadLinks.size() > 0) {
                for (String s : selectedDownloadLinks) {
                    String[] simpleArray = s.split("#");
                    linkTotal = linkTotal + Float.valueOf(simpleArray[1]);
                }
                totalPrice = totalPrice + Float.valueOf(basePrice);
                if (priceIncludesTax) {
                    linkTotal = linkTotal + totalPrice;
                    actualPriceView.setText(currencySymbol + linkTotal);
                } else {
                    linkTotal = linkTotal + totalPrice;
                    actualPriceView.setText(currencySymbol + linkTotal);
                }
            } else {
                return totalPrice;
            }
        } else {
            if (priceIncludesTax) {
                totalPrice = totalPrice + Float.valueOf(basePrice);
                actualPriceView.setText(currencySymbol + totalPrice);
            } else {
                totalPrice = totalPrice + Float.valueOf(basePrice);
                actualPriceView.setText(currencySymbol + totalPrice);
            }
        }
        return totalPrice;
    }

    /**
     * Stores the values onBackPressed returns: whether the quantity changed, the new quantity,
     * whether the wishlist changed, its new state and the item id.
     */
    public void saveResultState(Boolean qtyFlag, String qtyValue, Boolean wishFlag, Boolean wishState, String wishItemIdNew) {
        try {
            qtyUpdated = qtyFlag;

            qtyResult = qtyValue;
            wishUpdated = wishFlag;
            wishStatus = wishState;

            wishItemId = wishItemIdNew;
            Log.i("resultproduct", "d1: " + productId + "  " + qtyUpdated + "   " + qtyResult + "   " + wishUpdated + "  " + wishStatus + "  " + wishItemId);


        } catch (Exception e) {
        }
    }


    /**
     * Returns a bundle selection's id, or its price, by bare selection name. Each returns "" when
     * that key is missing.
     */
    public String getSelectionId(String selection) {
        String selectionId = "";
        ArrayList<String> selectionArray = bundleSelectionDetails.get(selection);
        Iterator<String> itr = selectionArray.iterator();
        while (itr.hasNext()) {
            String value = itr.next();
            String info[] = value.split(":");
            if (info[0].equals("selection_id")) {
                selectionId = info[1];
            }
        }
        return selectionId;
    }

    public String getSelectionPrice(String selection) {
        String selectionPrice = "";
        ArrayList<String> selectionArray = bundleSelectionDetails.get(selection);
        Iterator<String> itr = selectionArray.iterator();
        while (itr.hasNext()) {
            String value = itr.next();
            String info[] = value.split(":");
            if (info[0].equals("selection_price")) {
                selectionPrice = info[1];
            }
        }
        return selectionPrice;
    }


    /**
     * Recomputes the price after a link checkbox changes. It takes the value from updateTotalPrice
     * and adds the checked link prices, using basePrice when that value is 0. With no link
     * checked, it shows that value, or the basePrice text when the value is 0.
     */
    public void updateDownloadPrice() {
        float totalPrice = updateTotalPrice();
        if (selectedDownloadLinks.size() > 0) {
            Float linkTotal = Float.valueOf(0);
            for (String s : selectedDownloadLinks) {
                String[] simpleArray = s.split("#");
                linkTotal = linkTotal + Float.valueOf(simpleArray[1]);
            }
            if (priceIncludesTax) {
                if (totalPrice != 0) {
                    linkTotal = linkTotal + totalPrice;
                    actualPriceView.setText(currencySymbol + linkTotal);
                } else {
                    totalPrice = Float.valueOf(basePrice);
                    linkTotal = linkTotal + totalPrice;
                    actualPriceView.setText(currencySymbol + linkTotal);
                }
            } else {
                if (totalPrice != 0) {
                    linkTotal = linkTotal + totalPrice;
                    actualPriceView.setText(currencySymbol + linkTotal);
                } else {
                    totalPrice = Float.valueOf(basePrice);
                    linkTotal = linkTotal + totalPrice;
                    actualPriceView.setText(currencySymbol + linkTotal);
                }
            }
        } else {
            if (priceIncludesTax) {
                if (totalPrice != 0) {
                    actualPriceView.setText(currencySymbol + totalPrice);
                } else {
                    actualPriceView.setText(currencySymbol + basePrice);
                }
            } else {
                if (totalPrice != 0) {
                    actualPriceView.setText(currencySymbol + totalPrice);
                } else {
                    actualPriceView.setText(currencySymbol + basePrice);
                }
            }
        }
    }


    /**
     * Recomputes the bundle price after a pick changes. It adds the checked selection prices and
     * the spinner selection prices to the value from updateTotalPrice, or to basePrice when that
     * value is 0. For example, base 30 with a checked 5 and a spinner pick of 7 shows 42.0.
     */
    public void updateBundlePrice() {
        float totalPrice = 0;
        float bundlePrice = 0;
        float customTotal;
        if (selectedBundlePrices.size() > 0) {
            for (String s : selectedBundlePrices) {
                bundlePrice = bundlePrice + Float.valueOf(s);
            }

        }

        customTotal = 0;
        for (Map.Entry<String, String> entry : customSelectionPrices.entrySet()) {
            String p = entry.getValue();
            customTotal = customTotal + Float.valueOf(p);
        }

        totalPrice = updateTotalPrice();
        if (totalPrice != 0) {
            actualPriceView.setText(currencySymbol + (totalPrice + bundlePrice + customTotal));
        } else {
            totalPrice = Float.valueOf(basePrice);
            actualPriceView.setText(currencySymbol + (totalPrice + bundlePrice + customTotal));
        }
    }


    /**
     * Stores the new count and asks for the options menu to be rebuilt.
     */
    public void updateCartCount(String newCount) {
        cartCountText = newCount;
        try {
            invalidateOptionsMenu();
        } catch (Exception ex) {

        }
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu comes from the category page menu resource; onOptionsItemSelected handles its
        // cart item.
        getMenuInflater().inflate(R.menu.category_page_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            // openCartOnResume is set before the start so the navigation activity opens the cart; the
            // flags replace the whole task.
            case R.id.MageNative_action_cart:
                Intent cartIntent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                Ced_NavigationActivity.openCartOnResume = true;
                cartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(cartIntent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

                return true;

            case android.R.id.home:
                // Finishing here skips onBackPressed, so no result is set for the caller.
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Handles request code 1 by opening the same share chooser as the share row, without the
        // "on" text. A denied permission shows a message instead.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    String text = Html.fromHtml(" " + getResources().getString(R.string.hey) + productNameView.getText().toString() + "  "
                            + getResources().getString(R.string.app_name) + "```\n" + productUrlLink + "#"
                            + getResources().getString(R.string.app_name).replace(" ", "_").trim()).toString();
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);

                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.shareproduct)));
                } else {

                    Toast.makeText(getApplicationContext(), "" + getResources().getString(R.string.permissiondenied), Toast.LENGTH_LONG).show();

                }
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The static views are cleared only when they still point at this instance's views;
        // another product page resumed after this one will already have rebound them.
        if (cartCountView == findViewById(R.id.text_count)) {
            cartCountView = null;
        }
        if (cartFabSection == findViewById(R.id.relativeFab)) {
            cartFabSection = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Re-binds the static views to this instance. After another product page has been opened
        // and left, updateCartBadge then targets the screen that is showing again.
        cartCountView = (TextView) findViewById(R.id.text_count);
        cartFabSection = (RelativeLayout) findViewById(R.id.relativeFab);

        // Updates the badge from the shared count when the page comes back, because another screen
        // may have changed the cart.
        if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
            cartCountView.setText(Ced_NavigationActivity.cartItemsCount);
        } else {
            cartCountView.setText("0");
        }
        super.onResume();
    }

}
