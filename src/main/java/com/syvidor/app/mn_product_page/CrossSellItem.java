package com.syvidor.app.mn_product_page;

/**
 * One related, cross-sell or up-sell product shown by ProductAdapter: its name, image, id, special
 * and regular price (as the page's JSON gives them). The currency symbol the page passes is not
 * shown.
 */
public class CrossSellItem {
    private final String title;
    private final String image;
    private final String id;
    private final String specialPrice;
    private final String regularPrice;

    public CrossSellItem(String title, String image, String id, String specialPrice, String regularPrice, String currencySymbol) {
        this.title = title;
        this.image = image;
        this.id = id;
        this.specialPrice = specialPrice;
        this.regularPrice = regularPrice;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getId() {
        return id;
    }

    public String getSpecialPrice() {
        return specialPrice;
    }

    public String getRegularPrice() {
        return regularPrice;
    }
}
