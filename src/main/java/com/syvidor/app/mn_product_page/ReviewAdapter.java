/*
 * Builds one list row per review map, filling text from fixed string keys and from up to five
 * optional rating slots. getView inflates a row when none is recycled, then looks up every child
 * view, stores each in the adapter's fields and fills it from the map at that position. The
 * recycled path repeats the same lookups and binding on the reused view. Rating slot N is shown
 * only when the map has the key "ratingN", and its texts come from "rating_codeN" and
 * "rating_valueN". getCount is the size of the review list.
 */
package com.syvidor.app.mn_product_page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvidor.app.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class ReviewAdapter.
 */
public class ReviewAdapter extends BaseAdapter {

    /**
     * The inflater.
     */
    private static LayoutInflater inflater = null;
    /**
     * These view fields are shared by all rows and overwritten at the start of every getView call,
     * so between calls they point at the last row bound and hold no state of their own for any
     * row.
     */
    TextView headTitleView;
    TextView reviewByView;
    TextView postedOnView;
    TextView descriptionView;
    TextView ratingCode1View;
    TextView ratingCode2View;
    TextView ratingCode3View;
    TextView ratingCode4View;
    TextView ratingCode5View;
    TextView reviewText1View;
    TextView reviewText2View;
    TextView reviewText3View;
    TextView reviewText4View;
    TextView reviewText5View;

    LinearLayout ratingLayout1;
    LinearLayout ratingLayout2;
    LinearLayout ratingLayout3;
    LinearLayout ratingLayout4;
    LinearLayout ratingLayout5;
    /**
     * The context.
     */
    private Context context;
    /**
     * The reviews.
     */
    private ArrayList<HashMap<String, String>> reviews;

    /**
     * Instantiates a new review adapter.
     *
     * @param context the context
     * @param list    the list
     */
    public ReviewAdapter(Context context,
                         ArrayList<HashMap<String, String>> list) {
        // The list is kept by reference, not copied, so getCount and getView read its current
        // contents on each call.
        this.context = context;
        this.reviews = list;


    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // A null list makes this throw, and an empty list yields no rows.
        return reviews.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a review when the list changes.
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;


        // Inflation happens only when no recycled row is offered; after it both branches bind the
        // row in the same way.
        if (convertView == null) {
            // A local inflater is fetched from this adapter's context whenever a row has to be
            // created.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Because the parent passed to inflate is null, the layout parameters on the XML root
            // are not applied.
            rowView = inflater.inflate(
                    R.layout.magenative_create_layout_for_review, null);


            // Each id must exist in the review layout, or the setText and setVisibility calls
            // below throw NullPointerException.
            headTitleView = (TextView) rowView.findViewById(R.id.MageNative_review_headtitle);
            reviewByView = (TextView) rowView.findViewById(R.id.MageNative_review_by);
            postedOnView = (TextView) rowView.findViewById(R.id.MageNative_posted_on);
            descriptionView = (TextView) rowView.findViewById(R.id.MageNative_review_description);
            ratingCode1View = (TextView) rowView.findViewById(R.id.MageNative_fill_rating_code1);
            ratingCode2View = (TextView) rowView.findViewById(R.id.MageNative_fill_rating_code2);
            ratingCode3View = (TextView) rowView.findViewById(R.id.MageNative_fill_rating_code3);
            ratingCode4View = (TextView) rowView.findViewById(R.id.MageNative_fill_rating_code4);
            ratingCode5View = (TextView) rowView.findViewById(R.id.MageNative_fill_rating_code5);

            reviewText1View = (TextView) rowView.findViewById(R.id.MageNative_reviewtext1);
            reviewText2View = (TextView) rowView.findViewById(R.id.MageNative_reviewtext2);
            reviewText3View = (TextView) rowView.findViewById(R.id.MageNative_reviewtext3);
            reviewText4View = (TextView) rowView.findViewById(R.id.MageNative_reviewtext4);
            reviewText5View = (TextView) rowView.findViewById(R.id.MageNative_reviewtext5);


            ratingLayout1 = (LinearLayout) rowView.findViewById(R.id.rating1);
            ratingLayout2 = (LinearLayout) rowView.findViewById(R.id.rating2);
            ratingLayout3 = (LinearLayout) rowView.findViewById(R.id.rating3);
            ratingLayout4 = (LinearLayout) rowView.findViewById(R.id.rating4);
            ratingLayout5 = (LinearLayout) rowView.findViewById(R.id.rating5);


            // A missing key gives null from the map, and setText shows null as empty text.
            headTitleView.setText(reviews.get(position).get("review-title"));
            reviewByView.setText(reviews.get(position).get("review-by"));
            postedOnView.setText(reviews.get(position).get("posted_on"));
            descriptionView.setText(reviews.get(position).get("review-description"));

            // The check is on "ratingN", but the texts come from "rating_codeN" and
            // "rating_valueN", so a map with only "ratingN" shows the slot with empty labels. For
            // example, a map with "rating1" and "rating3" shows slots 1 and 3 and hides 2, 4 and
            // 5.
            if (reviews.get(position).containsKey("rating1")) {
                ratingCode1View.setText(reviews.get(position).get("rating_code1"));
                reviewText1View.setText(reviews.get(position).get("rating_value1"));
                ratingLayout1.setVisibility(View.VISIBLE);
            } else {
                // GONE collapses the slot's space instead of leaving a blank gap.
                ratingLayout1.setVisibility(View.GONE);
            }
            if (reviews.get(position).containsKey("rating2")) {
                ratingCode2View.setText(reviews.get(position).get("rating_code2"));
                reviewText2View.setText(reviews.get(position).get("rating_value2"));
                ratingLayout2.setVisibility(View.VISIBLE);
            } else {
                ratingLayout2.setVisibility(View.GONE);
            }
            if (reviews.get(position).containsKey("rating3")) {
                ratingCode3View.setText(reviews.get(position).get("rating_code3"));
                reviewText3View.setText(reviews.get(position).get("rating_value3"));
                ratingLayout3.setVisibility(View.VISIBLE);
            } else {
                ratingLayout3.setVisibility(View.GONE);
            }
            if (reviews.get(position).containsKey("rating4")) {
                ratingCode4View.setText(reviews.get(position).get("rating_code4"));
                reviewText4View.setText(reviews.get(position).get("rating_value4"));
                ratingLayout4.setVisibility(View.VISIBLE);
            } else {
                ratingLayout4.setVisibility(View.GONE);
            }
            if (reviews.get(position).containsKey("rating5")) {
                ratingCode5View.setText(reviews.get(position).get("rating_code5"));
                reviewText5View.setText(reviews.get(position).get("rating_value5"));
                ratingLayout5.setVisibility(View.VISIBLE);
            } else {
                ratingLayout5.setVisibility(View.GONE);
            }


        } else {
            // A recycled row may still show the previous review's texts and slots, so every field
            // and every slot's visibility is set again below.
            rowView = convertView;
            // Lookups go through convertView, which is the same object as rowView here.
            headTitleView = (TextView) convertView.findViewById(R.id.MageNative_review_headtitle);
            reviewByView = (TextView) convertView.findViewById(R.id.MageNative_review_by);
            postedOnView = (TextView) convertView.findViewById(R.id.MageNative_posted_on);
            descriptionView = (TextView) convertView.findViewById(R.id.MageNative_review_description);
            ratingCode1View = (TextView) convertView.findViewById(R.id.MageNative_fill_rating_code1);
            ratingCode2View = (TextView) convertView.findViewById(R.id.MageNative_fill_rating_code2);
            ratingCode3View = (TextView) convertView.findViewById(R.id.MageNative_fill_rating_code3);
            ratingCode4View = (TextView) convertView.findViewById(R.id.MageNative_fill_rating_code4);
            ratingCode5View = (TextView) convertView.findViewById(R.id.MageNative_fill_rating_code5);

            reviewText1View = (TextView) convertView.findViewById(R.id.MageNative_reviewtext1);
            reviewText2View = (TextView) convertView.findViewById(R.id.MageNative_reviewtext2);
            reviewText3View = (TextView) convertView.findViewById(R.id.MageNative_reviewtext3);
            reviewText4View = (TextView) convertView.findViewById(R.id.MageNative_reviewtext4);
            reviewText5View = (TextView) convertView.findViewById(R.id.MageNative_reviewtext5);


            ratingLayout1 = (LinearLayout) convertView.findViewById(R.id.rating1);
            ratingLayout2 = (LinearLayout) convertView.findViewById(R.id.rating2);
            ratingLayout3 = (LinearLayout) convertView.findViewById(R.id.rating3);
            ratingLayout4 = (LinearLayout) convertView.findViewById(R.id.rating4);
            ratingLayout5 = (LinearLayout) convertView.findViewById(R.id.rating5);


            // The key spelling is mixed: hyphens in "review-title", "review-by" and
            // "review-description", an underscore in "posted_on". The maps must use these exact
            // forms.
            headTitleView.setText(reviews.get(position).get("review-title"));
            reviewByView.setText(reviews.get(position).get("review-by"));
            postedOnView.setText(reviews.get(position).get("posted_on"));
            descriptionView.setText(reviews.get(position).get("review-description"));

            // Each slot is set to VISIBLE or GONE on every call; dropping either side would let a
            // reused row keep a slot from the review it showed before.
            if (reviews.get(position).containsKey("rating1")) {
                ratingCode1View.setText(reviews.get(position).get("rating_code1"));
                reviewText1View.setText(reviews.get(position).get("rating_value1"));
                ratingLayout1.setVisibility(View.VISIBLE);
            } else {
                ratingLayout1.setVisibility(View.GONE);
            }
            if (reviews.get(position).containsKey("rating2")) {
                ratingCode2View.setText(reviews.get(position).get("rating_code2"));
                reviewText2View.setText(reviews.get(position).get("rating_value2"));
                ratingLayout2.setVisibility(View.VISIBLE);
            } else {
                ratingLayout2.setVisibility(View.GONE);
            }
            if (reviews.get(position).containsKey("rating3")) {
                ratingCode3View.setText(reviews.get(position).get("rating_code3"));
                reviewText3View.setText(reviews.get(position).get("rating_value3"));
                ratingLayout3.setVisibility(View.VISIBLE);
            } else {
                ratingLayout3.setVisibility(View.GONE);
            }
            if (reviews.get(position).containsKey("rating4")) {
                ratingCode4View.setText(reviews.get(position).get("rating_code4"));
                reviewText4View.setText(reviews.get(position).get("rating_value4"));
                ratingLayout4.setVisibility(View.VISIBLE);
            } else {
                ratingLayout4.setVisibility(View.GONE);
            }
            if (reviews.get(position).containsKey("rating5")) {
                ratingCode5View.setText(reviews.get(position).get("rating_code5"));
                reviewText5View.setText(reviews.get(position).get("rating_value5"));
                ratingLayout5.setVisibility(View.VISIBLE);
            } else {
                ratingLayout5.setVisibility(View.GONE);
            }
        }
        // The same view object is returned whether it was inflated or recycled.
        return rowView;
    }
}
