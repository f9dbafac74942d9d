/*
 * Builds a home screen of offers: a banner carousel and a list of deal groups, both drawn from
 * JSON fetched from the store's REST endpoints. onCreateView builds the two request URLs. Then,
 * depending on CacheRegistry's static state and localStore.isCacheValid(), it either renders the
 * home page string already held in memory or starts a fetch. The deal-group fetch stores its reply
 * in CacheRegistry.dealCache and then chains into the home-page fetch, whose reply is stored and
 * passed to renderPage. renderPage reads the banners from the home-page JSON and the deals from
 * the cached deal JSON, inflating one view per group into categorySection, while a java.util.Timer
 * pages the banners and each timed deal gets its own DealCountdown label.
 */
package com.syvidor.app.mn_fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.syvidor.app.R;
import com.syvidor.app.mainHelper.PageIndicator;
import com.syvidor.app.mn_activity.Ced_New_Product_Listing;
import com.syvidor.app.mn_activity.Ced_NoInternetconnection;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_activity.Ced_Weblink;
import com.syvidor.app.mn_product_page.Ced_NewProductView;

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.account.PushNotificationPreferences;
import banner.BannerPagerAdapter;
import storage.CacheRegistry;
import storage.LocalStore;
import app.network.JsonResponseTask;
import app.network.NetworkUtils;
import app.network.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * renderPage and the fetch callbacks use bannerPager, categorySection and localStore, which only
 * onCreateView assigns, so none of them may run before onCreateView has.
 */
public class Exciting_offers extends Fragment {
    /**
     * These maps and the list below are created anew in onCreateView; renderPage builds its own
     * local banner list rather than filling urlList.
     */
    HashMap<String, String> headerMap;
    HashMap<String, String> paramsMap;
    HashMap<String, String> dataMap;
    ArrayList<String> urlList;
    CartPreferences cacheHelper;
    PushNotificationPreferences sessionHelper;
    LocalStore localStore;
    ViewPager bannerPager;
    TextView cartLabel;
    PageIndicator pageIndicator;
    LinearLayout categorySection;
    ArrayList<HashMap<String, String>> dealItems;
    ArrayList<HashMap<String, String>> categoryItems;
    /**
     * Kept as a field because BannerAutoScroll reads its length on every tick to decide when to
     * wrap back to the first banner.
     */
    JSONArray bannerArray = null;
    /**
     * Hold the most recently parsed home-page and deal-group JSON; renderPage reassigns them each
     * time it parses.
     */
    JSONObject headerJson = null;
    JSONObject dealJson = null;
    /**
     * homeUrl and dealsUrl are completed in onCreateView from the saved base URL and store id, and
     * the fetch methods read them, so both must be set before either fetch starts.
     */
    String homeUrl, cartId = "", dealsUrl = "";
    /**
     * currentBanner is the pager index the next slideshow tick will request; it is read and
     * written only inside the runnable posted to the main thread.
     */
    int pageCounter = 0, currentBanner = 0;
    /**
     * Each flag is set when its part of the page has nothing to show; only when both are set does
     * renderPage show cartLabel in place of the banner and the sections.
     */
    boolean noBanners = false, noDeals = false;
    /**
     * At most one slideshow Timer is live, because startBannerSlideshow cancels the previous one
     * before replacing it and onDestroyView cancels the last one.
     */
    Timer bannerTimer;

    /**
     * Fetches the home page data, keeps the response in CacheRegistry and renders it.
     */
    private void fetchHomePage() {
        // Any exception thrown while creating or starting the task is swallowed by the empty
        // catch, so a request that cannot start produces no message.
        try {
            // JsonResponseTask requests homeUrl and hands the whole body to onResponse, which
            // turns it into a String before anything parses it.
            new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(final Object response) {
                    // Only when localStore.isUrlValid() returns true is the reply treated as page
                    // data; otherwise a not-found toast is shown and the user is sent to
                    // Ced_NoModule.
                    if (localStore.isUrlValid()) {
                        String homeResp = response.toString();

                        // The body is stored before rendering so that a later onCreateView in the
                        // same process can call renderPage on it directly instead of fetching
                        // again.
                        CacheRegistry.homePageCache = homeResp;

                        renderPage(homeResp);
                    } else {
                        // A fragment left before the reply has no activity to start from.
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
                        Intent i = new Intent(getActivity(), Ced_NoModule.class);
                        // CLEAR_TASK together with NEW_TASK empties the current task before
                        // Ced_NoModule starts, so Back cannot return to this screen.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(i);

                        // overridePendingTransition applies the slide animations to the activity
                        // start just requested, so it has to come right after startActivity.
                        getActivity().overridePendingTransition(R.anim.magenative_slide_in,
                                R.anim.magenative_slide_out);
                    }
                }
            }, getActivity()).execute(homeUrl);

        } catch (Exception e) {
        }
    }

    /**
     * Fetches the deal groups, keeps the response in CacheRegistry and then
     * fetches the home page, which renders the deals as well.
     */
    private void fetchDealGroups() {
        try {
            // Requests dealsUrl; the reply goes to the cache, not to the screen, and drawing
            // happens only after the home page arrives.
            new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(final Object response) {
                    if (localStore.isUrlValid()) {
                        String dealResponce = response.toString();

                        // The deal reply must be in CacheRegistry.dealCache before fetchHomePage
                        // runs, because renderPage reads the deals from that field and not from
                        // the home-page response.
                        CacheRegistry.dealCache = dealResponce;
                        // Chaining here means the home page is requested only after the deals
                        // arrive; when isUrlValid() is false, the home page is never requested at
                        // all.
                        fetchHomePage();
                    } else {
                        if (!isAdded()) return;
                        // Unlike the home-page branch, this one starts Ced_NoModule without
                        // showing a toast first.
                        Intent i = new Intent(getActivity(), Ced_NoModule.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(i);

                        getActivity().overridePendingTransition(R.anim.magenative_slide_in,
                                R.anim.magenative_slide_out);
                    }
                }
            }, getActivity()).execute(dealsUrl);

        } catch (Exception e) {
        }
    }

    /**
     * Parses the home page JSON and builds the banner carousel and the deal sections.
     */
    public void renderPage(String s) {
        try {
            // Clearing the container first makes renderPage repeatable: rendering again does not
            // stack a second set of deal groups below the first.
            if (categorySection.getChildCount() > 0) {
                categorySection.removeAllViews();
            }


            // A missing key or malformed JSON anywhere below throws, and the catch at the end
            // swallows it, so rendering stops at that point with whatever views were already
            // added.
            headerJson = new JSONObject(s);
            // A top-level "header" whose value reads "false" sends the user to
            // Ced_UnAuthourizedRequestError and skips all rendering; a reply without that key
            // renders normally.
            if ((headerJson.has("header")) && (headerJson.getString("header").equals("false"))) {
                Intent i = new Intent(getActivity(),
                        Ced_UnAuthourizedRequestError.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.magenative_slide_in,
                        R.anim.magenative_slide_out);
            } else {

                //BANNER
                String bannerstatus = String.valueOf(headerJson.getJSONObject("data").getString("status"));
                // This local list, not the urlList field, is what the adapter receives; each entry
                // copies "id", "link_to" and "banner_image" from one banner object.
                ArrayList<HashMap<String, String>> urlList = new ArrayList<HashMap<String, String>>();
                // Any status other than "enabled" hides the pager and sets noBanners, and the
                // banner array is then not read at all.
                if (bannerstatus.equals("enabled")) {
                    bannerArray = headerJson.getJSONObject("data").getJSONArray("banner");
                    for (int j = 0; j < bannerArray.length(); j++) {
                        HashMap<String, String> imageList = new HashMap<String, String>();
                        JSONObject imageObj = bannerArray.getJSONObject(j);
                        // Each banner object must carry product_id, link_to and banner_image;
                        // getString throws on a missing one, which ends the render before the
                        // adapter is set.
                        String bannerId = imageObj.getString("product_id");
                        String link_to = imageObj.getString("link_to");
                        String bannerImage = imageObj.getString("banner_image");
                        imageList.put("id", bannerId);
                        imageList.put("link_to", link_to);
                        imageList.put("banner_image", bannerImage);
                        urlList.add(imageList);
                    }
                    BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(getActivity().getSupportFragmentManager(), getActivity(), urlList);
                    // The adapter is set and bannerArray assigned before the slideshow starts,
                    // since the first tick is scheduled with no delay and reads bannerArray's
                    // length.
                    bannerPager.setAdapter(bannerPagerAdapter);
                    // The argument is in seconds. Each call replaces the Timer.
                    startBannerSlideshow(25);
                    pageIndicator.setViewPager(bannerPager);
                } else {
                    noBanners = true;
                    // GONE removes the pager from the layout entirely, so the deal sections move
                    // up into its space.
                    bannerPager.setVisibility(View.GONE);
                }


                //============================== DEAL =============================

                if (localStore.isCacheValid()) {

                    // The deals come from CacheRegistry.dealCache, filled by fetchDealGroups, not
                    // from the home-page string passed in as s.
                    dealJson = new JSONObject(CacheRegistry.dealCache);

                    String success = dealJson.getString("success");

                    String staticId;

                    // Only the string "true" under "success" counts; anything else sets noDeals
                    // and adds no groups.
                    if (success.equals("true")) {

                        int i = 0;

                        // Each entry of data.deal_products becomes one group view, appended to
                        // categorySection in array order.
                        JSONArray dealArray = dealJson.getJSONObject("data").getJSONArray("deal_products");

                        // Alternates between the two group layouts, starting with the "copy" layout
                        int cnt = 0;

                        // Static groups leave cnt untouched, so only non-static groups alternate:
                        // groups of kinds non-static, static, non-static, non-static get the copy,
                        // static, first and copy layouts.
                        for (i = 0; i < dealArray.length(); i++) {

                            if (i < dealArray.length()) {

                                JSONObject obj = dealArray.getJSONObject(i);

                                staticId = obj.getString("is_static");


                                // Only an is_static of exactly "1" selects the static layout: one
                                // image with a title, a link and an optional timer, and no sub
                                // deals.
                                if (staticId.equals("1")) {

                                    View staticView = View.inflate(getActivity(), R.layout.magenative_static_deal_layout, null);
                                    TextView text = (TextView) staticView.findViewById(R.id.dealtext);
                                    TextView timer = (TextView) staticView.findViewById(R.id.timertext);
                                    TextView deal_link = (TextView) staticView.findViewById(R.id.deal_link);
                                    ImageView tmarIcon = (ImageView) staticView.findViewById(R.id.timerimage);

                                    ImageView accesoryImageview = (ImageView) staticView.findViewById(R.id.staticdeal);

                                    text.setText(obj.getString("title"));
                                    // The link is kept as text in the card itself, because the
                                    // click handler below reads it back from the view tree rather
                                    // than from obj.
                                    deal_link.setText(obj.getString("deal_link"));
                                    // Glide refuses to start a load for a destroyed activity, so
                                    // the image is skipped once the activity is gone; the
                                    // placeholder shows while loading and on failure.
                                    if (!getActivity().isDestroyed()) {
                                        Glide.with(getActivity()).load(obj.getString("group_image_name")).
                                                placeholder(R.drawable.bannerplaceholder).error(R.drawable.bannerplaceholder)
                                                .into(accesoryImageview);
                                    }


                                    // A timer_status of "1" shows the icon and a live countdown;
                                    // otherwise both are made INVISIBLE, which keeps their space
                                    // so the card's layout does not shift.
                                    if (obj.getString("timer_status").equals("1")) {
                                        tmarIcon.setVisibility(View.VISIBLE);
                                        timer.setVisibility(View.VISIBLE);
                                        // deal_duration is read as a long and passed straight to
                                        // CountDownTimer, which counts in milliseconds; the 1000
                                        // interval makes the label update once a second.
                                        DealCountdown counter = new DealCountdown(obj.getLong("deal_duration"), 1000, timer);
                                        counter.start();

                                    } else {
                                        tmarIcon.setVisibility(View.INVISIBLE);
                                        timer.setVisibility(View.INVISIBLE);
                                    }

                                    accesoryImageview.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // The image's parent must be a CardView whose parent
                                            // is a RelativeLayout with a TextView as its first
                                            // child; a layout of another shape makes these casts
                                            // throw a ClassCastException on tap.
                                            RelativeLayout linearLayout = (RelativeLayout) ((CardView) accesoryImageview.getParent()).getParent();

                                            TextView text = (TextView) linearLayout.getChildAt(0);

                                            Intent deal_link_intennt = new Intent(getActivity(), Ced_Weblink.class);

                                            deal_link_intennt.putExtra("link", text.getText().toString());

                                            startActivity(deal_link_intennt);

                                            getActivity().overridePendingTransition(R.anim.magenative_slide_in,
                                                    R.anim.magenative_slide_out);
                                        }
                                    });

                                    categorySection.addView(staticView);


                                } else {


                                    // A non-static group must have a "content" array; each element
                                    // becomes one sub-deal card inside the group's deal_linear
                                    // container.
                                    JSONArray subJsonArray = obj.getJSONArray("content");

                                    // cnt is 1 only right after a copy-layout group, so this
                                    // branch draws the "first" layout and resets cnt, which sends
                                    // the next non-static group to the copy layout again.
                                    if (cnt != 0) {

                                        cnt = 0;

                                        View firstDealView = View.inflate(getActivity(), R.layout.magenative_deal_layout_first, null);

                                        TextView dealtext = (TextView) firstDealView.findViewById(R.id.dealtext);
                                        TextView timer = (TextView) firstDealView.findViewById(R.id.timertext);
                                        ImageView tmarIcon = (ImageView) firstDealView.findViewById(R.id.timerimage);
                                        LinearLayout dealLinear = (LinearLayout) firstDealView.findViewById(R.id.deal_linear);

                                        dealtext.setText(obj.getString("title"));

                                        if (obj.getString("timer_status").equals("1")) {
                                            tmarIcon.setVisibility(View.VISIBLE);
                                            timer.setVisibility(View.VISIBLE);
                                            DealCountdown counter = new DealCountdown(obj.getLong("deal_duration"), 1000, timer);
                                            counter.start();

                                        } else {
                                            tmarIcon.setVisibility(View.INVISIBLE);
                                            timer.setVisibility(View.INVISIBLE);
                                        }

                                        // Sub deals alternate between the "first" and "second" layouts
                                        boolean loopde = true;

                                        // With loopde starting true, sub deals at positions 0, 2,
                                        // 4 and so on use magenative_sub_deal_first and the odd
                                        // positions use magenative_sub_deal_second; three sub
                                        // deals give first, second, first.
                                        for (int j = 0; j < subJsonArray.length(); j++) {
                                            JSONObject subobj = subJsonArray.getJSONObject(j);

                                            if (loopde) {

                                                loopde = false;

                                                View placeHoldView = View.inflate(getActivity(), R.layout.magenative_sub_deal_first, null);

                                                ImageView accesoryImageview = (ImageView) placeHoldView.findViewById(R.id.staticdeal);

                                                TextView dealoffertext = (TextView) placeHoldView.findViewById(R.id.dealoffertext);

                                                TextView dealtype = (TextView) placeHoldView.findViewById(R.id.dealtype);

                                                TextView dealid = (TextView) placeHoldView.findViewById(R.id.dealid);


                                                // The deal type and its target are written into the
                                                // dealtype and dealid TextViews of the card, because
                                                // the click handler reads them back from there
                                                // instead of from subobj.
                                                dealtype.setText(subobj.getString("deal_type"));

                                                // Type "1" takes product_link, "2" category_link and
                                                // "3" static_link; for any other type dealid keeps
                                                // the layout's own text and a tap matches no branch,
                                                // so nothing starts.
                                                if (subobj.getString("deal_type").equals("1")) {

                                                    dealid.setText(subobj.getString("product_link"));

                                                }

                                                if (subobj.getString("deal_type").equals("2")) {

                                                    dealid.setText(subobj.getString("category_link"));

                                                }

                                                if (subobj.getString("deal_type").equals("3")) {

                                                    dealid.setText(subobj.getString("static_link"));

                                                }


                                                if (!getActivity().isDestroyed()) {
                                                    Glide.with(getActivity()).load(subobj.getString("deal_image_name")).
                                                            placeholder(R.drawable.bannerplaceholder).error(R.drawable.bannerplaceholder)
                                                            .into(accesoryImageview);
                                                }

                                                dealoffertext.setText(subobj.getString("offer_text"));

                                                accesoryImageview.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // In this layout the CardView's parent must be a
                                                        // LinearLayout whose first two children are the
                                                        // dealtype and dealid TextViews, in that order,
                                                        // since the casts and getChildAt indexes depend on
                                                        // it.
                                                        LinearLayout linearLayout = (LinearLayout) ((CardView) accesoryImageview.getParent()).getParent();

                                                        TextView type = (TextView) linearLayout.getChildAt(0);
                                                        TextView id = (TextView) linearLayout.getChildAt(1);


                                                        // The three types open three screens: a product page
                                                        // with the target under "product_id", a product
                                                        // listing with it under "ID", and Ced_Weblink with
                                                        // it under "link".
                                                        if (type.getText().toString().equals("1")) {


                                                            Intent p_intent = new Intent(getActivity(), Ced_NewProductView.class);

                                                            p_intent.putExtra("product_id", id.getText().toString());

                                                            startActivity(p_intent);

                                                            getActivity().overridePendingTransition(R.anim.magenative_slide_in,
                                                                    R.anim.magenative_slide_out);


                                                        }
                                                        if (type.getText().toString().equals("2")) {

                                                            Intent p_intent = new Intent(getActivity(), Ced_New_Product_Listing.class);

                                                            p_intent.putExtra("ID", id.getText().toString());

                                                            startActivity(p_intent);

                                                            getActivity().overridePendingTransition(R.anim.magenative_slide_in,
                                                                    R.anim.magenative_slide_out);


                                                        }


                                                        if (type.getText().toString().equals("3")) {

                                                            Intent deal_link_intennt = new Intent(getActivity(), Ced_Weblink.class);

                                                            deal_link_intennt.putExtra("link", id.getText().toString());

                                                            startActivity(deal_link_intennt);

                                                            getActivity().overridePendingTransition(R.anim.magenative_slide_in,
                                                                    R.anim.magenative_slide_out);

                                                        }
                                                    }
                                                });


                                                dealLinear.addView(placeHoldView);


                                            } else {

                                                loopde = true;

                                                // This layout is filled and wired the same way as
                                                // the first one; only the inflated layout differs,
                                                // so a change to the type handling has to be made
                                                // here, above, and in the copy-layout loop.
                                                View placeHoldView = View.inflate(getActivity(), R.layout.magenative_sub_deal_second, null);

                                                ImageView accesoryImageview = (ImageView) placeHoldView.findViewById(R.id.staticdeal);

                                                TextView dealoffertext = (TextView) placeHoldView.findViewById(R.id.dealoffertext);

                                                TextView dealtype = (TextView) placeHoldView.findViewById(R.id.dealtype);

                                                TextView dealid = (TextView) placeHoldView.findViewById(R.id.dealid);


                                                dealtype.setText(subobj.getString("deal_type"));

                                                if (subobj.getString("deal_type").equals("1")) {

                                                    dealid.setText(subobj.getString("product_link"));

                                                }

                                                if (subobj.getString("deal_type").equals("2")) {

                                                    dealid.setText(subobj.getString("category_link"));

                                                }

                                                if (subobj.getString("deal_type").equals("3")) {

                                                    dealid.setText(subobj.getString("static_link"));

                                                }

                                                if (!getActivity().isDestroyed()) {
                                                    Glide.with(getActivity()).load(subobj.getString("deal_image_name")).
                                                            placeholder(R.drawable.bannerplaceholder).error(R.drawable.bannerplaceholder)
                                                            .into(accesoryImageview);
                                                }

                                                dealoffertext.setText(subobj.getString("offer_text"));

                                                accesoryImageview.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {


                                                        // The same LinearLayout shape as in the first
                                                        // sub-deal layout is assumed here.
                                                        LinearLayout linearLayout = (LinearLayout) ((CardView) accesoryImageview.getParent()).getParent();

                                                        TextView type = (TextView) linearLayout.getChildAt(0);
                                                        TextView id = (TextView) linearLayout.getChildAt(1);

                                                        if (type.getText().toString().equals("1")) {


                                                            Intent p_intent = new Intent(getActivity(), Ced_NewProductView.class);

                                                            p_intent.putExtra("product_id", id.getText().toString());

                                                            startActivity(p_intent);

                                                            getActivity().overridePendingTransition(R.anim.magenative_slide_in,
                                                                    R.anim.magenative_slide_out);


                                                        }
                                                        if (type.getText().toString().equals("2")) {

                                                            Intent p_intent = new Intent(getActivity(), Ced_New_Product_Listing.class);

                                                            p_intent.putExtra("ID", id.getText().toString());

                                                            startActivity(p_intent);

                                                            getActivity().overridePendingTransition(R.anim.magenative_slide_in,
                                                                    R.anim.magenative_slide_out);


                                                        }


                                                        if (type.getText().toString().equals("3")) {

                                                            Intent deal_link_intennt = new Intent(getActivity(), Ced_Weblink.class);

                                                            deal_link_intennt.putExtra("link", id.getText().toString());

                                                            startActivity(deal_link_intennt);

                                                            getActivity().overridePendingTransition(R.anim.magenative_slide_in,
                                                                    R.anim.magenative_slide_out);

                                                        }

                                                    }
                                                });


                                                dealLinear.addView(placeHoldView);

                                            }

                                        }
                                        // An empty content array still adds the group, showing
                                        // just its title and optional timer with no cards.
                                        categorySection.addView(firstDealView);

                                    } else {

                                        // Setting cnt here makes the next non-static group take
                                        // the "first" layout branch.
                                        cnt = 1;

                                        // The copy layout puts every sub deal into
                                        // magenative_deal_layout_second, with no alternation
                                        // between layouts.
                                        View firstDealView = View.inflate(getActivity(), R.layout.magenative_deal_layout_fisrt_copy, null);
                                        TextView dealtext = (TextView) firstDealView.findViewById(R.id.dealtext);
                                        TextView timer = (TextView) firstDealView.findViewById(R.id.timertext);
                                        ImageView tmarIcon = (ImageView) firstDealView.findViewById(R.id.timerimage);

                                        LinearLayout dealLinear = (LinearLayout) firstDealView.findViewById(R.id.deal_linear);

                                        dealtext.setText(obj.getString("title"));

                                        if (obj.getString("timer_status").equals("1")) {
                                            tmarIcon.setVisibility(View.VISIBLE);
                                            timer.setVisibility(View.VISIBLE);
                                            DealCountdown counter = new DealCountdown(obj.getLong("deal_duration"), 1000, timer);
                                            counter.start();
                                        } else {
                                            tmarIcon.setVisibility(View.INVISIBLE);
                                            timer.setVisibility(View.INVISIBLE);
                                        }

                                        for (int j = 0; j < subJsonArray.length(); j++) {

                                            JSONObject subobj = subJsonArray.getJSONObject(j);

                                            View placeHoldView = View.inflate(getActivity(), R.layout.magenative_deal_layout_second, null);
                                            ImageView accesoryImageview = (ImageView) placeHoldView.findViewById(R.id.staticdeal);

                                            TextView dealoffertext = (TextView) placeHoldView.findViewById(R.id.dealoffertext);

                                            TextView dealtype = (TextView) placeHoldView.findViewById(R.id.dealtype);

                                            TextView dealid = (TextView) placeHoldView.findViewById(R.id.dealid);


                                            dealtype.setText(subobj.getString("deal_type"));

                                            if (subobj.getString("deal_type").equals("1")) {

                                                dealid.setText(subobj.getString("product_link"));

                                            }

                                            if (subobj.getString("deal_type").equals("2")) {

                                                dealid.setText(subobj.getString("category_link"));

                                            }

                                            if (subobj.getString("deal_type").equals("3")) {

                                                dealid.setText(subobj.getString("static_link"));

                                            }

                                            if (!getActivity().isDestroyed()) {
                                                Glide.with(getActivity()).load(subobj.getString("deal_image_name")).
                                                        placeholder(R.drawable.bannerplaceholder).error(R.drawable.bannerplaceholder)
                                                        .into(accesoryImageview);
                                            }

                                            dealoffertext.setText(subobj.getString("offer_text"));


                                            accesoryImageview.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {


                                                    // Here the CardView's parent must be a
                                                    // RelativeLayout, unlike in the other group style;
                                                    // its first two children are again read as the type
                                                    // and the target.
                                                    RelativeLayout linearLayout = (RelativeLayout) ((CardView) accesoryImageview.getParent()).getParent();

                                                    TextView type = (TextView) linearLayout.getChildAt(0);
                                                    TextView id = (TextView) linearLayout.getChildAt(1);

                                                    if (type.getText().toString().equals("1")) {


                                                        Intent p_intent = new Intent(getActivity(), Ced_NewProductView.class);

                                                        p_intent.putExtra("product_id", id.getText().toString());

                                                        startActivity(p_intent);

                                                        getActivity().overridePendingTransition(R.anim.magenative_slide_in,
                                                                R.anim.magenative_slide_out);


                                                    }
                                                    if (type.getText().toString().equals("2")) {

                                                        Intent p_intent = new Intent(getActivity(), Ced_New_Product_Listing.class);

                                                        p_intent.putExtra("ID", id.getText().toString());

                                                        startActivity(p_intent);

                                                        getActivity().overridePendingTransition(R.anim.magenative_slide_in,
                                                                R.anim.magenative_slide_out);


                                                    }


                                                    if (type.getText().toString().equals("3")) {

                                                        Intent deal_link_intennt = new Intent(getActivity(), Ced_Weblink.class);

                                                        deal_link_intennt.putExtra("link", id.getText().toString());

                                                        startActivity(deal_link_intennt);

                                                        getActivity().overridePendingTransition(R.anim.magenative_slide_in,
                                                                R.anim.magenative_slide_out);

                                                    }


                                                }
                                            });


                                            dealLinear.addView(placeHoldView);

                                        }
                                        // As in the other group style, an empty content array
                                        // still adds a group with just its title and timer.
                                        categorySection.addView(firstDealView);
                                    }


                                }

                            }
                        }

                    } else {

                        noDeals = true;

                    }

                } else {
                    // When isCacheValid() returns false the deal part counts as empty, even if a
                    // deal reply was cached earlier.
                    noDeals = true;
                }
                // Only when both parts are empty does the page fall back to cartLabel; with one
                // part present, the other stays hidden or simply empty.
                if (noDeals == true && noBanners == true) {
                    cartLabel.setVisibility(View.VISIBLE);
                    bannerPager.setVisibility(View.GONE);
                    categorySection.setVisibility(View.GONE);
                }

            }

        } catch (Exception ignored) {
        }


    }

    /**
     * Ticks start at once with a delay of 0 and repeat every time * 1000 ms, so 25 gives a 25,000
     * ms period; scheduleAtFixedRate keeps the ticks on their schedule, catching up if one runs
     * late.
     */
    public void startBannerSlideshow(int time) {
        if (bannerTimer != null)
            bannerTimer.cancel();
        bannerTimer = new Timer();
        bannerTimer.scheduleAtFixedRate(new BannerAutoScroll(), 0, time * 1000);
    }

    /**
     * Each tick runs on the Timer's background thread and only posts work, because the ViewPager
     * may only be changed on the main thread.
     */
    class BannerAutoScroll extends TimerTask {

        @Override
        public void run() {
            // A tick under way when the fragment is detached finds getActivity() null, so it is
            // skipped.
            if (getActivity() == null)
                return;
            // runOnUiThread queues the page change onto the main thread, where renderPage also
            // runs, so currentBanner and bannerPager are only touched there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    {

                        // currentBanner resets only once it exceeds the banner count, and
                        // setCurrentItem gets the value before the increment, so with 3 banners
                        // the requested pages run 0, 1, 2, 3, then 0, 1 again.
                        if (currentBanner > bannerArray.length()) {
                            currentBanner = 0;
                            bannerPager.setCurrentItem(currentBanner++);
                        } else {
                            bannerPager.setCurrentItem(currentBanner++);
                        }
                    }
                }
            });
        }
    }


    /**
     * Shows the time left on one deal as HH:MM:SS in the TextView given to the constructor,
     * refreshing it on each tick of the given interval.
     */
    @SuppressLint("NewApi")
    @TargetApi(9)
    public class DealCountdown extends CountDownTimer {

        TextView v;

        public DealCountdown(long millisInFuture, long countDownInterval, TextView textView) {
            super(millisInFuture, countDownInterval);
            v = textView;
        }

        @Override
        public void onFinish() {
            // The final text is set here so the label ends at zero rather than at the value from
            // the last tick.
            v.setText("00:00:00");
        }

        @SuppressLint("NewApi")
        @TargetApi(9)
        @Override
        public void onTick(long millisUntilFinished) {
            // Each field subtracts the larger units already counted: 3,725,000 ms gives 1 hour, 62
            // - 60 = 2 minutes and 3,725 - 3,720 = 5 seconds, shown as 01:02:05; hours are not
            // wrapped, so 100 hours show as 100.
            String time = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

            v.setText(time);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.magenative_category_listing, null);

        headerMap = new HashMap<>();

        paramsMap = new HashMap<>();

        dataMap = new HashMap<>();

        urlList = new ArrayList<>();

        bannerPager = view.findViewById(R.id.MageNative_homepagebanner);
        cartLabel = view.findViewById(R.id.cart);

        pageIndicator = view.findViewById(R.id.MageNative_indicator2);

        categoryItems = new ArrayList<>();

        dealItems = new ArrayList<>();
        categorySection = view.findViewById(R.id.MageNative_catsection);
        categoryItems = new ArrayList<>();
        dealItems = new ArrayList<>();

        // localStore must exist before any fetch starts below, since both callbacks and renderPage
        // call its methods.
        localStore = new LocalStore(getActivity());

        sessionHelper = new PushNotificationPreferences(getActivity());
        LoginPreferences sh = new LoginPreferences(getActivity());
        cacheHelper = new CartPreferences(getActivity());
        cartId = cacheHelper.getTheme();

        // Both endpoints are appended to the saved base URL, which must end with a slash; with
        // store id "2" the home URL ends in gethomepage/1/2 and the deals URL in getdealgroup/2.
        homeUrl = sh.getBaseUrl() + "rest/V1/mobiconnect/module/gethomepage/1/";
        dealsUrl = sh.getBaseUrl() + "rest/V1/mobiconnectdeals/getdealgroup/";

        // Without a store id both URLs end at their trailing slash.
        if (sh.getStoreId() != null) {
            homeUrl += sh.getStoreId();
            dealsUrl += sh.getStoreId();
        }

        // CacheRegistry's fields are static, so its flag and cached strings outlive this fragment
        // and are shared by every instance in the process; later instances render the stored home
        // page, or fetch again while that string is still empty.
        if (CacheRegistry.cacheLoaded) {
            // Data was already requested earlier in this process
            if (CacheRegistry.homePageCache.isEmpty()) {
                if (localStore.isCacheValid()) {
                    fetchDealGroups();  // chains to fetchHomePage() after success
                } else {
                    fetchHomePage();
                }

            } else {
                // Render the home page response kept in memory
                renderPage(CacheRegistry.homePageCache);
            }
        } else {
            // The flag is set before the fetch returns, so a view created while the first request
            // is still in flight sees an empty homePageCache and starts its own fetch.
            CacheRegistry.cacheLoaded = true;

            if (localStore.isCacheValid()) {
                fetchDealGroups();  // chains to fetchHomePage() after success
            } else {
                fetchHomePage();
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // The banners go with the view, so their slideshow stops; a new view starts its own.
        if (bannerTimer != null)
            bannerTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        new NetworkUtils(getActivity());
        // The network is checked on every resume: when online, the activity's options menu is
        // invalidated so it is rebuilt; when offline, Ced_NoInternetconnection is started on top
        // of the current task.
        if (NetworkUtils.isOnline(getActivity())) {
            androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());
        } else {
            startActivity(new Intent(getActivity(), Ced_NoInternetconnection.class));
        }
        super.onResume();
    }
}
