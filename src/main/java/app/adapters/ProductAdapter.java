/*
 * Binds a list of product rows, each a map of string fields, to RecyclerView item cards with an
 * image, name, prices, an ADD button, a quantity stepper and a wishlist heart. The row maps also
 * hold UI state: click handlers and callbacks set flags such as addprogress, itemprogress and
 * displayqtysection, and notifyDataSetChanged makes onBindViewHolder redraw from them. Adding
 * posts JSON over OkHttp to the cart add endpoint, and the reply goes to IncreaseCallback or
 * ProductAddCartCallback. Decreasing goes through DecreaseClickListener and wishlist changes
 * through WishlistClickListener. All of these read the session, cart and store helpers kept on the
 * adapter.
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

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.network.ClientFactory;
import storage.LocalStore;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.syvidor.app.R;
import com.syvidor.app.mn_product_page.Ced_NewProductView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {
	/**
	 * Scratch quantity shared by all rows. The increment and decrement steps reload it from the
	 * row's "quantity" before each change, so it only holds the last value computed.
	 */
	int cartQuantity = 0;
	/**
	 * Used by the add, decrease and wishlist code for login state, store setup and the stored cart
	 * id.
	 */
	LocalStore localStore;
	LoginPreferences session;
	CartPreferences cartManager;

	
	/**
	 * onBindViewHolder reads these keys directly: type, special_price, quantity,
	 * displayqtysection, itemprogress, addprogress, product_quantity and custom_option must all be
	 * present, and the numeric ones must be integer text, or binding throws.
	 */
	ArrayList<HashMap<String, String>> products;
	Activity activity;
	
	/**
	 * One-element arrays shared by every row. The wishlist callbacks record the last add or remove
	 * result and the last added wishlist item id here.
	 */
	final boolean[] wishlistFlags = {false};
	final String[] wishlistItemIds = new String[1];

	/**
	 * The list is kept by reference, so the callbacks' changes to these maps show up in later
	 * binds.
	 */
	public ProductAdapter(Activity activity, ArrayList<HashMap<String, String>> products) {
		this.products = products;
		this.activity = activity;		

	}

	// Adds one unit of a product without custom options; otherwise opens the product page.
	public void addToCart(final int position, final ProductAdapter.ProductViewHolder holder, int option){

		if (option == 0)
		{
			// Sets addprogress so the next bind swaps the ADD label for the animation.
			// IncreaseCallback clears it through ProductClearAddProgress.
			activity.runOnUiThread(new Runnable(){
				public void run(){
					products.get(position).put("addprogress", "true");
					notifyDataSetChanged();
				} });
			// Both buttons stay disabled until IncreaseCallback posts ProductEnableAddButtons.
			holder.increaseButton.setEnabled(false);
			holder.decreaseButton.setEnabled(false);
			// The body becomes {"parameters": {product_id, qty "1", type "simple", customer
			// fields, cart_id, store_id}}.
			JSONObject data=new JSONObject();
			try {
				data.put("product_id", this.products.get(position).get("product_id"));
				data.put("qty","1");
				data.put("type","simple");
			
					// customer_id and hashkey are sent only for a logged-in session.
					if(session.isLoggedIn()){
						data.put("customer_id", session.getCustomerId());
						data.put("hashkey", session.getPassword());
						data.put("store_id", session.getStoreId());
					}

					if (cartManager.getCartId() != null) {
						data.put("cart_id",cartManager.getCartId());
					}

					// store_id is written again so it is sent whenever the session has one, logged
					// in or not. Writing the same key replaces the earlier value.
					if (session.getStoreId() != null) {
						data.put("store_id", session.getStoreId());
					}

					JSONObject parent = new JSONObject();
					try {
						parent.put("parameters", data);
					} catch (JSONException e) {
					}

					// The call is enqueued, so IncreaseCallback runs on an OkHttp worker thread
					// and posts its view changes back through activity.runOnUiThread.
					final OkHttpClient client = ClientFactory.createClientForActivity(activity);
					RequestBody body = RequestBody.create(MediaType
							.get("application/json; charset=utf-8"), String.valueOf(parent));

					String url = session.getBaseUrl() + "rest/V1/mobiconnect/checkout/add/";

					// Besides the bearer access key, a second header carries the value of the
					// R.string.header resource.
					client.newCall(new Request.Builder()
							.addHeader("Authorization", "Bearer " + session.getAccessKey())
							.addHeader("Mobiconnectheader", activity.getResources().getString(R.string.header))
							.url(url)
							.post(body)
							.build()).enqueue(new IncreaseCallback(this, position, holder));
			} catch (JSONException e) {

			}
		}
		else {
			Intent maindetail = new Intent(activity, Ced_NewProductView.class);
			maindetail.putExtra("product_id", this.products.get(position).get("product_id"));

			activity.startActivity(maindetail);
		}
	}


	@Override
	public int getItemCount() {
		return products.size();
	}


	/**
	 * Same request as addToCart, but for the plus button. It marks itemprogress instead of
	 * addprogress and reports to ProductAddCartCallback, which raises the quantity without switching the
	 * stepper on.
	 */
	public void addItemToCart( final int position, final ProductAdapter.ProductViewHolder holder, int option){

		if (option == 0)
		{
			// itemprogress shows the small row spinner on the next bind, instead of the ADD
			// animation that addprogress drives.
			activity.runOnUiThread(new Runnable(){
				public void run(){
					products.get(position).put("itemprogress", "true");
					notifyDataSetChanged();
				} });
			holder.increaseButton.setEnabled(false);
			holder.decreaseButton.setEnabled(false);
			JSONObject data=new JSONObject();
			try {
				data.put("product_id", this.products.get(position).get("product_id"));
				data.put("qty","1");
				data.put("type","simple");

				if(session.isLoggedIn()){
					data.put("customer_id", session.getCustomerId());
					data.put("hashkey", session.getPassword());
					data.put("store_id", session.getStoreId());
				}

				if (cartManager.getCartId() != null) {
					data.put("cart_id", cartManager.getCartId());
				}

				if (session.getStoreId() != null) {
					data.put("store_id", session.getStoreId());
				}

				JSONObject parent = new JSONObject();
				try {
					parent.put("parameters", data);
				} catch (JSONException e) {
				}

				final OkHttpClient client = ClientFactory.createClientForActivity(activity);
				RequestBody body = RequestBody.create(MediaType
						.get("application/json; charset=utf-8"), String.valueOf(parent));

				String url = session.getBaseUrl() + "rest/V1/mobiconnect/checkout/add/";

				client.newCall(new Request.Builder()
						.addHeader("Authorization", "Bearer " + session.getAccessKey())
						.addHeader("Mobiconnectheader", activity.getResources().getString(R.string.header))
						.url(url)
						.post(body)
						.build()).enqueue(new ProductAddCartCallback(this, position, holder));
			} catch (JSONException e) {

			}
		}
		else {
			Intent maindetail = new Intent(activity, Ced_NewProductView.class);
			maindetail.putExtra("product_id", this.products.get(position).get("product_id"));

			activity.startActivity(maindetail);
		}
	}

	@SuppressLint("WrongConstant")
	@Override
	public void onBindViewHolder(final ProductAdapter.ProductViewHolder holder,
			final int position) {

		// A uom_code that is absent or the literal text "null" shows as blank. The text is set in
		// both branches because holders are reused.
		if(this.products.get(position).get("uom_code") != null && !this.products.get(position).get("uom_code").equals("null") && !this.products.get(position).get("uom_code").equals(null)) {
			holder.uomText.setText(this.products.get(position).get("uom_code"));
		} else {
			holder.uomText.setText("");
		}

		// The regular price is shown only for these four product types.
		if (this.products.get(position).get("type").equals("configurable") || this.products.get(position).get("type").equals("simple") || this.products.get(position).get("type").equals("virtual") || this.products.get(position).get("type").equals("downloadable")) {
			holder.regularPriceText.setVisibility(View.VISIBLE);
		}
		else {
			holder.regularPriceText.setVisibility(View.GONE);
		}

		// special_price "no_special" marks a row without a discount.
		if (this.products.get(position).get("special_price")
				.equals("no_special")) {
			holder.specialPriceText.setVisibility(View.GONE);
			// A recycled holder may still carry the strike-through, grey colour and small size
			// from a discounted row, so all are reset here. defaultPriceSize is in pixels,
			// captured when the holder was created.
			holder.regularPriceText.setPaintFlags(holder.regularPriceText.getPaintFlags() & ~ Paint.STRIKE_THRU_TEXT_FLAG);
			holder.regularPriceText.setTextColor(activity.getResources().getColor(R.color.black));
			holder.regularPriceText.setText(this.products.get(position).get("regular_price"));
			holder.regularPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultPriceSize);
		} else {

			holder.specialPriceText.setVisibility(View.VISIBLE);
			holder.specialPriceText.setText(this.products.get(position).get("special_price"));
			// With a discount, the regular price gets a prefix, is struck through, greyed and set
			// to 12sp beside the special price.
			holder.regularPriceText.setText("QAR" + this.products.get(position).get("regular_price"));
			holder.regularPriceText.setTextColor(activity.getResources().getColor(R.color.grey_font));
			holder.regularPriceText.setPaintFlags(holder.regularPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.regularPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}


		Glide.with(activity)
				.load(this.products.get(position).get("product_image"))
				.placeholder(R.drawable.placeholder)
				.error(R.drawable.placeholder)
				.into(holder.productImage);

		holder.productIdText.setText(this.products.get(position).get("product_id"));

		holder.productNameText.setText(this.products.get(position).get("product_name"));

		// Both the image and the card area open the product page with the product_id of the
		// position passed to this bind.
		holder.productImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent maindetail = new Intent(activity,com.syvidor.app.mn_product_page.Ced_NewProductView.class);
				maindetail.putExtra("product_id", products.get(position).get("product_id"));
				activity.startActivity(maindetail);

			}
		});
		holder.clickSection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent maindetail = new Intent(activity,com.syvidor.app.mn_product_page.Ced_NewProductView.class);
				maindetail.putExtra("product_id", products.get(position).get("product_id"));
				activity.startActivity(maindetail);
			}
		});
		// The minus button is shown only for a quantity above zero, so "0" hides it.
		if(Integer.parseInt(products.get(position).get("quantity")) > 0){
			holder.decreaseButton.setVisibility(View.VISIBLE);
		}else{
			holder.decreaseButton.setVisibility(View.GONE);
		}
		holder.quantityText.setText(products.get(position).get("quantity"));
		// displayqtysection "true" swaps the ADD button for the stepper. The sold-out check below
		// can still hide the stepper.
		if(products.get(position).get("displayqtysection").equals("true")){
			holder.addButton.setVisibility(View.GONE);
			holder.addAnimation.setVisibility(View.GONE);
			holder.quantitySection.setVisibility(View.VISIBLE);
		}else{
			holder.addButton.setVisibility(View.VISIBLE);
			holder.quantitySection.setVisibility(View.GONE);
		}
		if (this.products.get(position).get("itemprogress").equals("true")) {
			holder.itemProgress.setVisibility(View.VISIBLE);

		} else {
			holder.itemProgress.setVisibility(View.GONE);
		}
		// addprogress "true" replaces the ADD label with a looping animation while the first add
		// is in flight.
		if (this.products.get(position).get("addprogress").equals("true")) {
			holder.addButton.setText("");
			holder.addButton.setBackground(activity.getResources().getDrawable(
					R.drawable.black_border_white_background));
			holder.addAnimation.setVisibility(View.VISIBLE);
			holder.addAnimation.setAnimation("roundlinesprogress.json");
			holder.addAnimation.loop(true);
			holder.addAnimation.playAnimation();

		} else {
			
			holder.addAnimation.setVisibility(View.GONE);

			// product_quantity is the stock count. At 0 the ADD button shows SOLD OUT and is
			// disabled, and the stepper is hidden even if displayqtysection is "true".
			if ((Integer.parseInt(this.products.get(position).get("product_quantity"))==0)) {
				holder.addButton.setVisibility(View.VISIBLE);
				holder.addButton.setText("SOLD OUT");
				holder.addButton.setBackground(activity.getResources().getDrawable(
						R.drawable.black_border_grey_background));
				holder.addButton.setEnabled(false);
				holder.quantitySection.setVisibility(View.GONE);

			} else {

				// Background, text and enabled state are restored because the holder may last have
				// shown a sold-out row.
				holder.addButton.setBackground(activity.getResources().getDrawable(
						R.drawable.black_border_white_background));
				holder.addButton.setText("ADD");
				holder.addButton.setEnabled(true);
			}

			
		
		}
// Parsed once per bind and captured by both add handlers; 0 adds directly, any other value opens
// the product page.
int customOption = Integer.parseInt(this.products.get(position).get("custom_option"));
		// Listeners are replaced on every bind and use the position passed to this bind.
		holder.addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					addToCart(position,holder,customOption);

			}
		});

		holder.increaseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addItemToCart(position,holder,customOption);

			}
		});
		holder.decreaseButton.setOnClickListener(new DecreaseClickListener(this, position, holder));

		// Inwishlist "IN" shows a filled heart; a missing key or any other value shows the empty
		// one.
		if(products.get(position).containsKey("Inwishlist") && products.get(position).get("Inwishlist").equals("IN")) {
			holder.wishlistIcon.setImageResource(R.drawable.ic_like_filled);
		}
		else {
			holder.wishlistIcon.setImageResource(R.drawable.ic_like_unfilled);
		}
		holder.wishlistIcon.setVisibility(View.VISIBLE);

			// WishlistClickListener chooses add or remove from this row's Inwishlist value, which
			// it expects to be present.
			holder.wishlistIcon.setOnClickListener(new WishlistClickListener(this, position, holder));

	}

	

	@Override
	public ProductAdapter.ProductViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		LayoutInflater mInflater = LayoutInflater
				.from(parent.getContext());

		// Every row uses the same item layout; viewType is not consulted.
		View view = mInflater.inflate(R.layout.item_featured_home,
					parent, false);


		ProductAdapter.ProductViewHolder viewHolder = new ProductViewHolder(view);

		return viewHolder;
	}

	/**
	 * Holds the views of one item card. uomText is private, but the enclosing adapter can still
	 * read it.
	 */
	public class ProductViewHolder extends RecyclerView.ViewHolder {
		Button addButton, decreaseButton, increaseButton;
		LottieAnimationView addAnimation;
		ProgressBar  itemProgress;
		LinearLayout quantitySection,clickSection;
		TextView  regularPriceText,
				specialPriceText, productNameText, reviewText, productIdText,  quantityText;
		private TextView uomText;
		/**
		 * Regular-price text size in pixels as inflated, used to undo the 12sp discount size.
		 */
		float defaultPriceSize;
		ImageView productImage,  wishlistIcon;


		public ProductViewHolder(View view) {
			super(view);
			// These adapter fields are set only here, so they stay null until the first holder is
			// created, and each new holder replaces them.
			localStore = new LocalStore(activity);
			session = new LoginPreferences(activity);
			cartManager = new CartPreferences(activity);
			itemProgress = (ProgressBar) view.findViewById(R.id.progress_loader);
			addButton = (Button) view.findViewById(R.id.butAddtocart);
			addAnimation = (LottieAnimationView) view.findViewById(R.id.lottieAdd);
			quantitySection = (LinearLayout) view.findViewById(R.id.qtysection);
			wishlistIcon = (ImageView) view.findViewById(R.id.MageNative_wishlist1);
			productIdText = (TextView) view
					.findViewById(R.id.MageNative_productId1);
			productNameText = (TextView) view
					.findViewById(R.id.MageNative_productName1);
			regularPriceText = (TextView) view
					.findViewById(R.id.MageNative_productPrice1);
			defaultPriceSize = regularPriceText.getTextSize();
			specialPriceText = (TextView) view
					.findViewById(R.id.MageNative_productspecailPrice1);
			reviewText = (TextView) view
					.findViewById(R.id.MageNative_reviewtext);
			uomText = (TextView) view
					.findViewById(R.id.txtUom_code);
			productImage = (ImageView) view
					.findViewById(R.id.MageNative_productImage1);
			decreaseButton= (Button) view
					.findViewById(R.id.decreaseQty);
			increaseButton= (Button) view
					.findViewById(R.id.increaseQty);
			quantityText =(TextView)view
					.findViewById(R.id.currentQty);
			clickSection =(LinearLayout) view
					.findViewById(R.id.linearClick);
		}
	}

	
}
