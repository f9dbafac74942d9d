/*
 * Builds an in-memory list of question and answer pairs and shows them in an ExpandableListView
 * through FaqAdapter. onCreate wires the back button and the group click listener, creates
 * faqItems and then calls loadFaqItems, which fills the list and installs the first adapter. The
 * listener handles every group click itself. It swaps the arrow icon, then either collapses an
 * open group or rebuilds the adapter with the clicked group as selectedGroup and expands it,
 * keeping the scroll position. Each item is a HashMap with "question" and "answer" keys; some
 * answers come from string resources and others are written inline.
 */
package com.syvidor.app.mnMore;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import adapters.FaqAdapter;
import com.syvidor.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FAQActivity extends AppCompatActivity {
    private String TAG="REpo";
    private boolean isFirstVisibleItem = true;
    private boolean isLastPage = true;
    FrameLayout backButton;
    ExpandableListView faqList;
    TextView titleView;
    FaqAdapter faqAdapter;
    /**
     * Each entry maps "question" and "answer" to text. The same list object is handed to every
     * FaqAdapter built in this class, and its order sets the group order.
     */
    ArrayList<HashMap<String, String>> faqItems;
    int page=1;
    /**
     * Index of the last clicked group, -1 until the first click. Each new FaqAdapter receives it.
     */
    int selectedGroup=-1;
    boolean isLoadMore=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_f_a_q);
        backButton=findViewById(R.id.butBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView=findViewById(R.id.txtFaqTitle);
        // Only the toolbar title gets the medium font here; the row text is left to the adapter.
        Typeface medium=Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/SFProDisplay-Medium.ttf");
        titleView.setTypeface(medium);

      faqList=findViewById(R.id.MageNative_faq);

      // Replaces the list's default group toggle with custom logic, so expanding and collapsing
      // happen only through the calls in this listener.
      faqList.setOnGroupClickListener(new  ExpandableListView.OnGroupClickListener(){
         @Override
         public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {

             // The arrow is looked up inside the clicked group row, so the group row layout must
             // contain imgArrow.
             ImageView image = (ImageView) view
                     .findViewById(R.id.imgArrow);
             selectedGroup = groupPosition;
             // The arrow is reset to the right-pointing icon first. Only the expand branch
             // switches it to the down icon.
             image.setImageDrawable(getResources().getDrawable(R.drawable.ic_right_arrow_filter));
             if (faqList.isGroupExpanded(selectedGroup))
     {
                 // Collapsing leaves the adapter and selectedGroup as they are. Only the arrow
                 // changes, back to right-pointing.
                 faqList.collapseGroup(selectedGroup);
                 image.setImageDrawable(getResources().getDrawable(R.drawable.ic_right_arrow_filter));

     }
             else
     {
                 image.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_arrow_filter));


                 // The size check skips the rebuild when no items are loaded.
                 if (faqItems.size() > 0) {
                     // Rebuild the adapter for the selected group and keep the scroll position
                     int mPosition = faqList.getFirstVisiblePosition();
                     View firstRow = faqList.getChildAt(0);
                     int mOffset = 0;
                     if (firstRow != null) {
                         // The offset is the first row's top minus the list's top padding. A row
                         // at top 40 with padding 16 gives 24, which setSelectionFromTop restores
                         // after the new adapter is set.
                         mOffset = (firstRow.getTop() - faqList.getPaddingTop());
                     }
                     // A new adapter is built so it receives the updated selectedGroup. The old
                     // adapter keeps the value it was created with.
                     faqAdapter = new FaqAdapter(FAQActivity.this, FAQActivity.this, faqItems, selectedGroup);
                     faqList.setAdapter(faqAdapter);
                     faqList.setSelectionFromTop(mPosition, mOffset);
                     faqAdapter.notifyDataSetChanged();
                     // Expansion comes after setAdapter so it applies to the groups of the adapter
                     // just installed.
                     faqList.expandGroup(selectedGroup);
                 }
             }
             // Returning true marks the click as consumed, so ExpandableListView does not run its
             // own toggle on top of the collapse or expand above.
             return true;
         }
     });

      // The list must exist before loadFaqItems runs, because that method adds to it directly.
      faqItems = new ArrayList<>();
      try {
          loadFaqItems();
      } catch (IOException e) {
          e.printStackTrace();
      }
  }
  //To load all the items in expandable list
   public void loadFaqItems() throws IOException {

       // Items are added in display order, so each map's list position is its group index.
       // Inserting a question here shifts the index of every later group.
       HashMap<String, String> faqItemOne = new HashMap<>();
       faqItemOne.put("question", "I am having problems registering my account");
       // Answers read through getString follow the device's resource configuration, such as
       // language; the inline answers do not.
       faqItemOne.put("answer",getResources().getString(R.string.faq_reachus));

       faqItems.add(faqItemOne);

       HashMap<String, String> faqItemTwo = new HashMap<>();
       faqItemTwo.put("question", "Is it safe to use my credit/debit card in www.greenleaf.example website or on the Greenleaf App?");
       faqItemTwo.put("answer",getResources().getString(R.string.faq_safety));

       faqItems.add(faqItemTwo);

       HashMap<String, String> faqItemThree = new HashMap<>();
       faqItemThree.put("question", "Can I save my card details?");
       faqItemThree.put("answer","You can save your card details for a faster shoppig experience and easier checkouts. We securely use the tokenization method, so we do not store any of your credit/debit card data in our premises.");

       faqItems.add(faqItemThree);

       HashMap<String, String> faqItemFour = new HashMap<>();
       faqItemFour.put("question", "What payment options do you accept?");
       faqItemFour.put("answer","We accept the following payment methods:\n" +"\n" +
               "Credit Cards (Visa and MasterCard)\n" +"\n" +
               "Debit Cards\n" +"\n" +
               "Cash on Delivery.\n" +"\n" +
               "Swipe or tap on Delivery");

       faqItems.add(faqItemFour);

       HashMap<String, String> faqItemFive = new HashMap<>();
       faqItemFive.put("question", "What happens in case of a failed or unsuccessful transaction?");
       faqItemFive.put("answer","In the event of any failed or unsuccessful transaction, the amount will automatically be reversed into your bank account / My Balance Account.");

       faqItems.add(faqItemFive);

       HashMap<String, String> faqItemSix = new HashMap<>();
       faqItemSix.put("question", "How do I get a receipt?");
       faqItemSix.put("answer","Upon placing an order you will receive an email with the order confirmation and the payment details. When your products are delivered, you will get a delivery note of your order from the delivery executive.");

       faqItems.add(faqItemSix);

       HashMap<String, String> faqItemSeven = new HashMap<>();
       faqItemSeven.put("question", "Which areas do you deliver?");
       faqItemSeven.put("answer",getResources().getString(R.string.faq_whicharea));

       faqItems.add(faqItemSeven);

       HashMap<String, String> faqItemEight = new HashMap<>();
       faqItemEight.put("question", "Can I cancel my order / I want a refund of my order?");
       faqItemEight.put("answer","You can cancel your order while it's still in Processing status. Once the status changes to Processed, the order can't be canceled. " +
               "Once a cancellation request is submitted, it can't be reversed. To cancel an order you can either call or message us via WhatsApp at +974 40001234 or cancel from the Greenleaf App.");

       faqItems.add(faqItemEight);

       HashMap<String, String> faqItemNine = new HashMap<>();
       faqItemNine.put("question", "What are the delivery charges?");
       faqItemNine.put("answer","Delivery charges are QR 10 for orders from Doha and nearby areas.");

       faqItems.add(faqItemNine);

       HashMap<String, String> faqItemTen = new HashMap<>();
       faqItemTen.put("question", "What will be the minimum order value to be able to place an order?");
       faqItemTen.put("answer","The minimum order value is QR 100 for Doha and Nearby areas with QR 10 delivery charge for orders below QR 200.");

       faqItems.add(faqItemTen);

       HashMap<String, String> faqItemEleven = new HashMap<>();
       faqItemEleven.put("question", "Do you have free delivery?");
       faqItemEleven.put("answer","Free delivery for orders QR 200 and above for Doha and nearby areas.");

       faqItems.add(faqItemEleven);

       HashMap<String, String> faqItemTwelve = new HashMap<>();
       faqItemTwelve.put("question", "Where can I find updated offers?");
       faqItemTwelve.put("answer",getResources().getString(R.string.faq_updatedoffer));

       faqItems.add(faqItemTwelve);

       HashMap<String, String> faqItemThirteen = new HashMap<>();
       faqItemThirteen.put("question", "How do I register in Greenleaf Club Account?");
       faqItemThirteen.put("answer","Please download the Greenleaf Qatar App ,register, and click the QR code on the upper right corner on the app then follow the steps. " +
               "Greenleaf Club helps you earn points on your purchases and gives you access to exclusive deals and promotions.");

       faqItems.add(faqItemThirteen);

       HashMap<String, String> faqItemFourteen = new HashMap<>();
       faqItemFourteen.put("question", "How can I redeem my Greenleaf Club Points?");
       faqItemFourteen.put("answer","Switch the 'Redeem Balance' toggle button on, and accept the confirmation message at checkout. If you have available points, " +
               "the equivalent amount will deduct as a discount on your purchase.");

       faqItems.add(faqItemFourteen);

       HashMap<String, String> faqItemFiveteen = new HashMap<>();
       faqItemFiveteen.put("question", "How can I call and speak to your customer service representatives at your stores?");
       faqItemFiveteen.put("answer","Please call 40005678 kindly follow the IVR to connect to a store near you.");

       faqItems.add(faqItemFiveteen);

       HashMap<String, String> faqItemSixteen = new HashMap<>();
       faqItemSixteen.put("question", "How do I reach Greenleaf Market stores in Qatar?");
       faqItemSixteen.put("answer",getResources().getString(R.string.faq_reach));

       faqItems.add(faqItemSixteen);


        // runOnUiThread runs the block at once when already on the main thread, as it is when
        // called from onCreate. The adapter is therefore in place before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // These are the same scroll-keeping steps as in the click handler: capture the
                // first visible position and its pixel offset, install a new adapter with the
                // current selectedGroup, then restore the position.
                int mPosition = faqList.getFirstVisiblePosition();
                View view = faqList.getChildAt(0);
                int mOffset = 0;
                if (view != null) {
                    mOffset = (view.getTop() - faqList.getPaddingTop());
                }
                faqAdapter = new FaqAdapter(FAQActivity.this, FAQActivity.this, faqItems,selectedGroup);
                faqList.setAdapter(faqAdapter);
                faqList.setSelectionFromTop(mPosition, mOffset);
                faqAdapter.notifyDataSetChanged();
            }
        });


    }
}
