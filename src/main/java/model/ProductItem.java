package model;

import com.google.gson.annotations.SerializedName;

/**
 * A product of the wishlist and category-product replies, read by Gson from the same keys the
 * listing screens read (product_id, product_name, product_image, type, special_price,
 * regular_price, Inwishlist, wishlist_item_id, product_quantity, uom_code, selected_quantity,
 * custom_option). The row state (quantity in the cart, wishlist flag and item id) can be set after
 * the product page reports a change.
 */
public class ProductItem {
    @SerializedName("product_id")
    private String id;
    @SerializedName("product_name")
    private String name;
    @SerializedName("product_image")
    private String image;
    @SerializedName("type")
    private String type;
    @SerializedName("special_price")
    private String specialPrice;
    @SerializedName("regular_price")
    private String regularPrice;
    @SerializedName("Inwishlist")
    private String wishlist;
    @SerializedName("wishlist_item_id")
    private String wishlistItemId;
    @SerializedName("product_quantity")
    private String stockQuantity;
    @SerializedName("uom_code")
    private String uomCode;
    @SerializedName("selected_quantity")
    private String quantity;
    @SerializedName("custom_option")
    private String customOption;

    public String getId() {
        return id;
    }

    /**
     * What the row shows, so that a changed price, quantity or wishlist state redraws the row.
     */
    public String getContent() {
        return name + "|" + image + "|" + specialPrice + "|" + regularPrice + "|" + stockQuantity + "|" + quantity + "|" + wishlist;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getSpecialPrice() {
        return specialPrice;
    }

    public String getRegularPrice() {
        return regularPrice;
    }

    public String getWishlist() {
        return wishlist;
    }

    public void setWishlist(String wishlist) {
        this.wishlist = wishlist;
    }

    public String getWishlistItemId() {
        return wishlistItemId;
    }

    public void setWishlistItemId(int wishlistItemId) {
        this.wishlistItemId = String.valueOf(wishlistItemId);
    }

    public String getStockQuantity() {
        return stockQuantity;
    }

    public String getUomCode() {
        return uomCode;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getCustomOption() {
        return customOption;
    }
}
