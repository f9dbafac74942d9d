/*
 * Reads and writes cart and profile values as strings in the private "data" shared preferences
 * file. Each setter commits at once through one editor created in the constructor. Cart id,
 * currency code, amount and subtotal are written by setters, and clearCart removes some of them as
 * a group. Cart getters return null for absent keys, while name and gender fall back to "guest"
 * when absent, including after clearNameAndGender.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

public class CartPreferences {    //Store some of the user data on the shared preferences

    // Shared Preferences
    SharedPreferences preferences;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context context;

    int counter = 0;


    public CartPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // One editor is kept for the object's lifetime, and each commit writes every change staged
        // on it so far, so a put left uncommitted is written by the next setter.
        editor = preferences.edit();
    }

    public void setCartCurrencyCode(String cartCurrencyCode) {
        this.editor.putString("CARTCURRENCYCODE", cartCurrencyCode);
        this.editor.commit();
    }

    public String getCartCurrencyCode() {
        return this.preferences.getString("CARTCURRENCYCODE", null);
    }

    public void setCartAmount(String cartAmount) {
        this.editor.putString("CARTAMOUNT", cartAmount);
        this.editor.commit();
    }

    public String getCartSubtotal() {
        return this.preferences.getString("CARTSUBTOTAL", null);
    }

    public void setCartSubtotal(String cartSubtotal) {
        this.editor.putString("CARTSUBTOTAL", cartSubtotal);
        this.editor.commit();
    }

    public void setEwalletAmount(String amount) {
        this.editor.putString("KEY_EWALLETAMOUNT", amount);
        this.editor.commit();
    }

    public void setCartId(String cartId) {
        this.editor.putString("CARTID", cartId);
        this.editor.commit();
    }

    public String getCartId() {
        return this.preferences.getString("CARTID", null);
    }

    /**
     * Returns "1" when no theme has been stored.
     */
    public String getTheme() {
        return this.preferences.getString("theme", "1");
    }

    /**
     * Removes amount, currency code and cart id but not CARTSUBTOTAL, so getCartSubtotal still
     * returns the old value afterwards. The returned flag comes from the last commit only.
     */
    public boolean clearCart() {
        this.editor.remove("CARTAMOUNT").commit();
        this.editor.remove("CARTCURRENCYCODE").commit();
        return this.editor.remove("CARTID").commit();
    }

    public void clearNameAndGender() {
        this.editor.remove("name").commit();
        this.editor.remove("gender").commit();
    }

    public void setName(String name) {    // Store name
        editor.putString("name", name);
        editor.commit();
    }

    public String getName() {
        // Fetching name
        return preferences.getString("name", "guest");
    }

    public void setGender(String gender) {    // Store gender
        editor.putString("gender", gender);
        editor.commit();
    }

    public String getGender() {
        // Fetching gender
        return preferences.getString("gender", "guest");
    }
}
