/*
 * RecyclerView adapter for a list of product cards, each backed by a HashMap of strings in
 * products. The maps hold both product data and per-row UI state (addprogress, itemprogress,
 * displayqtysection, quantity, Inwishlist), and onBindViewHolder turns them into view state. The
 * click handlers and network callbacks in this package edit a map and call notifyDataSetChanged to
 * redraw. Taps on ADD, plus, minus and the heart send requests whose callbacks work through this
 * adapter's fields, while products with a nonzero custom_option open the product page instead. The
 * preference objects are created by ItemViewHolder, so they exist only after the first holder is
 * made.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.syvidor.app.R;
import app.account.CartPreferences;
import app.account.LoginPreferences;
import com.syvidor.app.mn_product_page.Ced_NewProductView;
import app.network.ClientFactory;
import storage.LocalStore;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedProductAdapter extends RecyclerView.Adapter<FeaturedProductAdapter.ItemViewHolder> {

    /**
     * Each map is one row. onBindViewHolder reads "type", "special_price", "quantity",
     * "displayqtysection", "itemprogress", "addprogress", "product_quantity" and "custom_option"
     * without null checks. Every row must therefore carry them, with the numeric ones as
     * whole-number strings.
     */
    ArrayList<HashMap<String, String>> products;
    /**
     * These three stay null until the first ItemViewHolder is built, and each new holder replaces
     * them with fresh instances.
     */
    LocalStore localStore;
    LoginPreferences loginPreferences;
    CartPreferences cartPreferences;
    Activity activity;
    /**
     * One slot shared by every row and written by the wishlist callbacks. It holds only the most
     * recent add or remove result; per-row state lives in each map's Inwishlist.
     */
    final boolean[] wishlistState = {false};
    final String[] wishlistItemId = new String[1];
    /**
     * Scratch count shared by all rows: each click or callback reloads it from a row before
     * changing it, so it carries nothing from one event to the next.
     */
    int quantity = 0;

    public FeaturedProductAdapter(Activity activity, ArrayList<HashMap<String, String>> products) {
        this.products = products;
        this.activity = activity;
    }

    /**
     * Handles the ADD button. With customOption 0 it marks the row busy, locks its buttons and
     * POSTs a one-unit simple add to the checkout/add endpoint, and AddCartCallback applies the
     * reply. Any other value opens Ced_NewProductView for the product instead.
     */
    public void addToCart(int position, ItemViewHolder itemViewHolder, int customOption) {
        if (customOption == 0) {
            // The busy flag goes through runOnUiThread and a rebind, which starts the ADD button's
            // animation. The buttons below are disabled directly and stay so until
            // EnableAddButtons runs.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FeaturedProductAdapter.this.products.get(position).put("addprogress", "true");
                    FeaturedProductAdapter.this.notifyDataSetChanged();
                }
            });
            itemViewHolder.increaseQtyButton.setEnabled(false);
            itemViewHolder.decreaseQtyButton.setEnabled(false);
            JSONObject params = new JSONObject();
            try {
                params.put("product_id", this.products.get(position).get("product_id"));
                params.put("qty", "1");
                params.put("type", "simple");
                // Credentials go in only for a logged-in user. store_id is also sent for guests
                // whenever one is stored, and for a logged-in user the second put overwrites it
                // with the same getter's value.
                if (this.loginPreferences.isLoggedIn()) {
                    params.put("customer_id", this.loginPreferences.getCustomerId());
                    params.put("hashkey", this.loginPreferences.getPassword());
                    params.put("store_id", this.loginPreferences.getStoreId());
                }
                if (this.cartPreferences.getCartId() != null) {
                    params.put("cart_id", this.cartPreferences.getCartId());
                }
                if (this.loginPreferences.getStoreId() != null) {
                    params.put("store_id", this.loginPreferences.getStoreId());
                }
                // The fields are sent wrapped under "parameters", e.g.
                // {"parameters":{"product_id":"7","qty":"1","type":"simple"}}.
                JSONObject requestJson = new JSONObject();
                try {
                    requestJson.put("parameters", params);
                } catch (JSONException e) {
                }
                OkHttpClient client = ClientFactory.getClient(this.activity);
                RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), String.valueOf(requestJson));
                String url = this.loginPreferences.getBaseUrl() + "rest/V1/mobiconnect/checkout/add/";
                // enqueue returns at once and runs the call on OkHttp's background threads. The
                // bearer access key and a header value from R.string.header go with it.
                client.newCall(new Request.Builder().addHeader("Authorization", "Bearer " + this.loginPreferences.getAccessKey())
                        .addHeader("Mobiconnectheader", this.activity.getResources().getString(R.string.header)).url(url).post(body).build())
                        .enqueue(new AddCartCallback(this, position, itemViewHolder));
            } catch (JSONException e) {
            }
        } else {
            Intent intent = new Intent(this.activity, Ced_NewProductView.class);
            intent.putExtra("product_id", this.products.get(position).get("product_id"));
            this.activity.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        return this.products.size();
    }

    /**
     * Handles the plus button. It sends the same one-unit add request as addToCart, but sets
     * itemprogress, which shows the row's progress loader rather than the ADD animation. It hands
     * the reply to ItemCartCallback, which raises the count without switching sections.
     */
    public void increaseQty(int position, ItemViewHolder itemViewHolder, int customOption) {
        if (customOption == 0) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FeaturedProductAdapter.this.products.get(position).put("itemprogress", "true");
                    FeaturedProductAdapter.this.notifyDataSetChanged();
                }
            });
            itemViewHolder.increaseQtyButton.setEnabled(false);
            itemViewHolder.decreaseQtyButton.setEnabled(false);
            JSONObject params = new JSONObject();
            try {
                params.put("product_id", this.products.get(position).get("product_id"));
                params.put("qty", "1");
                params.put("type", "simple");
                if (this.loginPreferences.isLoggedIn()) {
                    params.put("customer_id", this.loginPreferences.getCustomerId());
                    params.put("hashkey", this.loginPreferences.getPassword());
                    params.put("store_id", this.loginPreferences.getStoreId());
                }
                if (this.cartPreferences.getCartId() != null) {
                    params.put("cart_id", this.cartPreferences.getCartId());
                }
                if (this.loginPreferences.getStoreId() != null) {
                    params.put("store_id", this.loginPreferences.getStoreId());
                }
                JSONObject requestJson = new JSONObject();
                try {
                    requestJson.put("parameters", params);
                } catch (JSONException e) {
                }
                OkHttpClient client = ClientFactory.getClient(this.activity);
                RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), String.valueOf(requestJson));
                String url = this.loginPreferences.getBaseUrl() + "rest/V1/mobiconnect/checkout/add/";
                client.newCall(new Request.Builder().addHeader("Authorization", "Bearer " + this.loginPreferences.getAccessKey())
                        .addHeader("Mobiconnectheader", this.activity.getResources().getString(R.string.header)).url(url).post(body).build())
                        .enqueue(new ItemCartCallback(this, position, itemViewHolder));
            } catch (JSONException e) {
            }
        } else {
            Intent intent = new Intent(this.activity, Ced_NewProductView.class);
            intent.putExtra("product_id", this.products.get(position).get("product_id"));
            this.activity.startActivity(intent);
        }
    }

    /**
     * Rebuilds one row entirely from its map, so state set straight on views by callbacks is
     * overwritten at the next rebind unless the map agrees. Listeners are created anew on each
     * bind and capture this position and holder, so later taps act on whatever map sits at that
     * index.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        // A missing uom_code or the literal "null" blanks the unit text, so a recycled row shows
        // no stale unit.
        if (!(this.products.get(position).get("uom_code") == null || this.products.get(position).get("uom_code").equals("null") || this.products.get(position).get("uom_code").equals(null))) {
            itemViewHolder.uomCodeText.setText(this.products.get(position).get("uom_code"));
        } else {
            itemViewHolder.uomCodeText.setText("");
        }
        View view = itemViewHolder.priceText;
        // The price line is shown only for these four types; other types still get its text set
        // below but stay hidden.
        if (this.products.get(position).get("type").equals("configurable") || this.products.get(position).get("type").equals("simple") || this.products.get(position).get("type").equals("virtual") || this.products.get(position).get("type").equals("downloadable")) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        // The text "no_special" marks a product without a special price; the regular price is then
        // shown alone in black.
        if (this.products.get(position).get("special_price").equals("no_special")) {
            itemViewHolder.specialPriceText.setVisibility(View.INVISIBLE);
            itemViewHolder.priceText.setPaintFlags(itemViewHolder.priceText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            itemViewHolder.priceText.setTextColor(this.activity.getResources().getColor(R.color.black));
            String regularPrice = this.products.get(position).get("regular_price");
            try {
                // Commas are dropped and the number fixed to two decimals, e.g. "1,299.5" gives
                // "1299.50". String.format uses the default locale, so the decimal mark can
                // differ. Any parse failure shows the raw value.
                itemViewHolder.priceText.setText("" + String.format("%.2f", new Double[]{Double.parseDouble(regularPrice.replace(",", ""))}));
            } catch (Exception e) {
                itemViewHolder.priceText.setText(regularPrice);
            }
        } else {
            // With a special price, priceText shows the special price and specialPriceText shows
            // the regular one, struck through, prefixed "QAR", grey and at 12sp. For example,
            // special "1,099" and regular "1,299.5" show "1099.00" and "QAR 1299.50".
            itemViewHolder.specialPriceText.setVisibility(View.VISIBLE);
            String regularPrice = this.products.get(position).get("regular_price");
            String specialPrice = this.products.get(position).get("special_price");
            try {
                Double specialValue = Double.valueOf(Double.parseDouble(specialPrice.replace(",", "")));
                Double regularValue = Double.valueOf(Double.parseDouble(regularPrice.replace(",", "")));
                itemViewHolder.priceText.setText("" + String.format("%.2f", new Object[]{specialValue}));
                itemViewHolder.specialPriceText.setText("QAR " + String.format("%.2f", new Object[]{regularValue}));
            } catch (Exception e) {
                itemViewHolder.priceText.setText(specialPrice);
                itemViewHolder.specialPriceText.setText("QAR " + regularPrice);
            }
            itemViewHolder.specialPriceText.setTextColor(this.activity.getResources().getColor(R.color.grey_font));
            itemViewHolder.specialPriceText.setPaintFlags(itemViewHolder.priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            itemViewHolder.specialPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        }
        // The placeholder drawable shows while loading and also when the image fails to load.
        Glide.with(this.activity).load(this.products.get(position).get("product_image")).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(itemViewHolder.productImage);
        itemViewHolder.productIdText.setText(this.products.get(position).get("product_id"));
        itemViewHolder.productNameText.setText(this.products.get(position).get("product_name"));
        // Both the image and the whole item layout open the product page for this row's
        // product_id.
        itemViewHolder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FeaturedProductAdapter.this.activity, Ced_NewProductView.class);
                intent.putExtra("product_id", FeaturedProductAdapter.this.products.get(position).get("product_id"));
                FeaturedProductAdapter.this.activity.startActivity(intent);
            }
        });
        itemViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FeaturedProductAdapter.this.activity, Ced_NewProductView.class);
                intent.putExtra("product_id", FeaturedProductAdapter.this.products.get(position).get("product_id"));
                FeaturedProductAdapter.this.activity.startActivity(intent);
            }
        });
        // The minus button shows only when the row's count is above zero; for example, "0" hides
        // it.
        if (Integer.parseInt(this.products.get(position).get("quantity")) > 0) {
            itemViewHolder.decreaseQtyButton.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.decreaseQtyButton.setVisibility(View.GONE);
        }
        itemViewHolder.currentQtyText.setText(this.products.get(position).get("quantity"));
        String displayQtySection = this.products.get(position).get("displayqtysection");
        // displayqtysection "true" swaps the ADD button for the quantity stepper; the stock check
        // further down can still show the button again and hide the stepper.
        if (displayQtySection.equals("true")) {
            itemViewHolder.addToCartButton.setVisibility(View.GONE);
            itemViewHolder.addAnimation.setVisibility(View.GONE);
            itemViewHolder.qtySection.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.addToCartButton.setVisibility(View.VISIBLE);
            itemViewHolder.qtySection.setVisibility(View.GONE);
        }
        if (this.products.get(position).get("itemprogress").equals("true")) {
            itemViewHolder.progressLoader.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.progressLoader.setVisibility(View.GONE);
        }
        // While an add is pending, the button is blanked and the looping Lottie animation from
        // roundlinesprogress.json plays over it; the stock check below is skipped in that case.
        if (this.products.get(position).get("addprogress").equals("true")) {
            itemViewHolder.addToCartButton.setText("");
            itemViewHolder.addAnimation.setVisibility(View.VISIBLE);
            itemViewHolder.addToCartButton.setBackground(this.activity.getResources().getDrawable(R.drawable.black_border_white_background));
            itemViewHolder.addAnimation.setAnimation("roundlinesprogress.json");
            itemViewHolder.addAnimation.loop(true);
            itemViewHolder.addAnimation.playAnimation();
        } else {
            itemViewHolder.addAnimation.setVisibility(View.GONE);
            // Runs after the displayqtysection block. A sold-out row (product_quantity "0") not
            // awaiting an add therefore shows a disabled SOLD OUT button and no stepper, even when
            // the map asks for the stepper.
            if (Integer.parseInt(this.products.get(position).get("product_quantity")) == 0) {
                itemViewHolder.addToCartButton.setVisibility(View.VISIBLE);
                itemViewHolder.addToCartButton.setText("SOLD OUT");
                itemViewHolder.addToCartButton.setBackground(this.activity.getResources().getDrawable(R.drawable.black_border_grey_background));
                itemViewHolder.addToCartButton.setEnabled(false);
                itemViewHolder.qtySection.setVisibility(View.GONE);
            } else {
                // In stock: the button is reset to ADD and enabled, but its visibility is left as
                // the displayqtysection block set it.
                itemViewHolder.addToCartButton.setBackground(this.activity.getResources().getDrawable(R.drawable.black_border_white_background));
                itemViewHolder.addToCartButton.setText("ADD");
                itemViewHolder.addToCartButton.setEnabled(true);
            }
        }
        // Parsed once per bind and captured by the ADD and plus listeners: 0 sends the add
        // request, and any other value routes those taps to the product page.
        int customOption = Integer.parseInt(this.products.get(position).get("custom_option"));
        itemViewHolder.addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeaturedProductAdapter.this.addToCart(position, itemViewHolder, customOption);
            }
        });
        itemViewHolder.increaseQtyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeaturedProductAdapter.this.increaseQty(position, itemViewHolder, customOption);
            }
        });
        // The minus button goes through DecreaseQtyClick and ReduceQtyCallback rather than an
        // OkHttp call made here.
        itemViewHolder.decreaseQtyButton.setOnClickListener(new DecreaseQtyClick(this, position, itemViewHolder));
        // Only the value "IN" shows the filled heart. A missing key or any other value, such as
        // "OUT" set after a removal, shows the empty one.
        if (!this.products.get(position).containsKey("Inwishlist")) {
            itemViewHolder.wishlistIcon.setImageResource(R.drawable.ic_like_unfilled);
        } else if (this.products.get(position).get("Inwishlist").equals("IN")) {
            itemViewHolder.wishlistIcon.setImageResource(R.drawable.ic_like_filled);
        } else {
            itemViewHolder.wishlistIcon.setImageResource(R.drawable.ic_like_unfilled);
        }
        itemViewHolder.wishlistIcon.setVisibility(View.VISIBLE);
        // WishlistClick reads Inwishlist to choose between adding and removing.
        itemViewHolder.wishlistIcon.setOnClickListener(new WishlistClick(this, position, itemViewHolder));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only for layout parameters.
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_featured_home, viewGroup, false));
    }

    /**
     * Holds one inflated item_featured_home row's views, looked up once so binds need no
     * findViewById.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressLoader;
        Button addToCartButton;
        LottieAnimationView addAnimation;
        LinearLayout qtySection;
        ImageView wishlistIcon;
        TextView productIdText;
        TextView productNameText;
        TextView priceText;
        TextView specialPriceText;
        TextView reviewText;
        private TextView uomCodeText;
        ImageView productImage;
        Button decreaseQtyButton;
        Button increaseQtyButton;
        TextView currentQtyText;
        LinearLayout itemLayout;

        public ItemViewHolder(View view) {
            super(view);
            // Builds the adapter's shared LocalStore, LoginPreferences and CartPreferences from
            // the activity. The adapter methods and callbacks depend on these, so they work only
            // once at least one holder exists.
            FeaturedProductAdapter.this.localStore = new LocalStore(FeaturedProductAdapter.this.activity);
            FeaturedProductAdapter.this.loginPreferences = new LoginPreferences(FeaturedProductAdapter.this.activity);
            FeaturedProductAdapter.this.cartPreferences = new CartPreferences(FeaturedProductAdapter.this.activity);
            this.progressLoader = (ProgressBar) view.findViewById(R.id.progress_loader);
            this.addToCartButton = (Button) view.findViewById(R.id.butAddtocart);
            this.addAnimation = (LottieAnimationView) view.findViewById(R.id.lottieAdd);
            this.qtySection = (LinearLayout) view.findViewById(R.id.qtysection);
            this.wishlistIcon = (ImageView) view.findViewById(R.id.MageNative_wishlist1);
            this.productIdText = (TextView) view.findViewById(R.id.MageNative_productId1);
            this.productNameText = (TextView) view.findViewById(R.id.MageNative_productName1);
            this.priceText = (TextView) view.findViewById(R.id.MageNative_productPrice1);
            this.specialPriceText = (TextView) view.findViewById(R.id.MageNative_productspecailPrice1);
            this.reviewText = (TextView) view.findViewById(R.id.MageNative_reviewtext);
            this.uomCodeText = (TextView) view.findViewById(R.id.txtUom_code);
            this.productImage = (ImageView) view.findViewById(R.id.MageNative_productImage1);
            this.decreaseQtyButton = (Button) view.findViewById(R.id.decreaseQty);
            this.increaseQtyButton = (Button) view.findViewById(R.id.increaseQty);
            this.currentQtyText = (TextView) view.findViewById(R.id.currentQty);
            this.itemLayout = (LinearLayout) view.findViewById(R.id.linearClick);
        }
    }
}
