/*
 * Shows the logged-in customer's redeem transactions as a list that loads 20 rows per page as the
 * user scrolls to the bottom. onCreateView reads the customer id, wires a scroll listener and
 * requests page 1; each bottom-of-scroll requests the next page through loadPage, which posts the
 * customer id, page and limit as JSON. Responses are parsed on OkHttp's background thread into a
 * per-page list, then appended to redeemItems on the UI thread and shown through a fresh
 * RedeemedHistoryAdapter. A progress bar marks a pending request, and the loading and lastPage
 * flags shared with the listener keep a second request from starting and stop paging after an
 * empty page or a non-true status.
 */
package com.syvidor.app.mn_bravetia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.network.ClientFactory;

import app.account.LoginPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bravetia.ui.RedeemedHistoryAdapter;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class FCRedeemHistoryFragment  extends Fragment {

    private LoginPreferences sessionManager;
    String customerId;
    RedeemedHistoryAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Rows from every page loaded so far, each a map of seven transaction fields keyed by the
     * server's field names; each new adapter wraps this same list.
     */
    ArrayList<HashMap<String,String>> redeemItems;
    private NestedScrollView scrollView;
    LinearLayout emptyLayout;
    ProgressBar progressBar;
    /**
     * True from when a request is started until its callback runs, so the scroll listener starts
     * only one request at a time.
     */
    boolean loading=false;
    /**
     * Set by an empty data array or a non-true status; only onCreateView clears it.
     */
    boolean lastPage=false;
    /**
     * Last page number requested; incremented before each scroll load and stepped back by one on
     * failure.
     */
    int page=1;
    private  Double amount=0.00;
    public FCRedeemHistoryFragment() {
    }

    /**
     * Starts an asynchronous request for one page and returns once it is enqueued. It does not
     * show the progress bar itself; callers make it visible first. Needs onCreateView to have set
     * sessionManager, progressBar and redeemItems, and does nothing while detached.
     */
    public void loadPage(final int page) throws IOException {
        if(getActivity()==null) return;
        sessionManager.getCustomerId();
        String url = getActivity().getResources().getString(R.string.fc_redeem_baseUrl)+"transaction/List ";
        OkHttpClient client = ClientFactory.createClientForActivity(getActivity());
        // Without a logged-in customer id, 0 is sent.
        int cust_id=0;
        if(customerId!=null)
        {
            cust_id=Integer.parseInt(customerId);

        }
        // For customer 42 on page 2 the body is {"customer_id":42,"page":2,"limit":20}.
        JSONObject postObjects = new JSONObject();
        try {
            postObjects.put("customer_id",cust_id);
            postObjects.put("page",page);
            postObjects.put("limit",20);
        } catch (JSONException e) {
        }


        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), String.valueOf(postObjects));

        Request request = new Request.Builder()
                .addHeader("x-access-key", getActivity().getResources().getString(R.string.xaccesskey))
                .url(url).post(body).build()  ;
        // enqueue runs these callbacks on an OkHttp background thread, so view changes are posted
        // with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                // Clearing loading lets the next bottom scroll start a request again.
                loading = false;
                // The next scroll to the bottom asks for the failed page again.
                FCRedeemHistoryFragment.this.page = page - 1;
                if(getActivity()==null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(progressBar.getContext(), "Communication Error!!", Toast.LENGTH_LONG).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(getActivity()==null) return;
                // The progress bar is hidden for every response, before its body is parsed.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            progressBar.setVisibility(View.GONE);
                    }
                });

                loading = false;
                final ArrayList<HashMap<String, String>> pageItems = new ArrayList<>();
                String body = response.body().string();

                try {
                    JSONObject t = new JSONObject(body);
                    // Only the status string "true" counts as success; a missing status or data
                    // field throws JSONException.
                    if (t.getString("status").equals("true")) {


                        JSONArray data = t.getJSONArray("data");
                        // An empty data array ends paging; the adapter is still rebuilt with no
                        // new rows.
                        if (data.length() == 0) lastPage = true;
                        // All seven fields are required. A missing one throws JSONException, and
                        // the rows read before it are added to the list, but the adapter is not
                        // refreshed for that page.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject p = data.getJSONObject(i);
                            String row_num = p.getString("row_num");
                            String billdt = p.getString("bill_dt");
                            String billamt = p.getString("bill_amt");
                            String billpoint = p.getString("bill_point");
                            String txndesc = p.getString("txn_desc");
                            String drcr = p.getString("drcr");
                            String transferdesc = p.getString("transfer_desc");
                            HashMap<String, String> pp = new HashMap<String, String>();
                            pp.put("row_num", row_num);
                            pp.put("bill_dt", billdt);
                            pp.put("bill_amt", billamt);
                            pp.put("bill_point", billpoint);
                            pp.put("txn_desc", txndesc);
                            pp.put("drcr", drcr);
                            pp.put("transfer_desc", transferdesc);

                            pageItems.add(pp);
                        }
                        // Rows are appended on the UI thread, then a new adapter over the whole
                        // list replaces the old one.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                redeemItems.addAll(pageItems);
                                try {
                                    adapter = new RedeemedHistoryAdapter((AppCompatActivity) getActivity(), redeemItems);
                                    recyclerView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }catch (Exception e)
                                {

                                }
                            }
                        });
                    }
                    else {
                        // A non-true status ends paging; the empty view shows only when no earlier
                        // page added rows.
                        lastPage = true;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                if(redeemItems.size()==0)
                                {
                                    emptyLayout.setVisibility(View.VISIBLE);

                                }

                            }
                        });

                    }

                }  catch (JSONException e) {
                    // Rows read before the failing one are appended, and no adapter refresh
                    // follows for this page.
                    if(getActivity()==null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            redeemItems.addAll(pageItems);
                        }
                    });
                }


            }

        });

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fc_redeem_history_fragment, null);
        // Any exception during setup is swallowed and the view is returned as far as it was set
        // up.
        try {
            sessionManager = new LoginPreferences(getActivity());

            // A new list per view creation, with page and lastPage reset below, makes a recreated
            // view page again from 1.
            redeemItems = new ArrayList<>();
            redeemItems.clear();

            page=1;
            lastPage=false;
            scrollView = rootView.findViewById(R.id.parent_home);
            progressBar=rootView.findViewById(R.id.progress_loader);

            recyclerView = rootView.findViewById(R.id.recycler_view);
            emptyLayout = rootView.findViewById(R.id.linearEmptyItem);

            // customerId is set only for a logged-in user.
            if(sessionManager.isFcLoggedIn())
            {
                HashMap<String,String> details= sessionManager.getFcDetails();
                customerId = details.get("FCUserId");
            }



            if (scrollView != null) {
                // The bottom is the scroll offset equal to content height minus viewport height,
                // for example 2500 px content in a 1000 px view gives 1500; only exact equality
                // triggers a load.
                scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // only load the next page once the bottom is reached
                        if (scrollY != v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())
                            return;
                        // loading blocks a second request while one is pending; lastPage stops
                        // paging for good.
                        if (loading || lastPage)
                            return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        });
                        // Page advances before the request is sent; a failed request steps it back
                        // so the same page is asked for again.
                        loading = true;
                        page++;
                        try {



                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            });

                            loadPage(page);

                        } catch (IOException e) {

                        }
                    }
                });
            }
            try {

                // Set before the first request so a scroll during it starts no second one; the
                // progress bar is shown here because loadPage only hides it.
                loading = true;
                progressBar.setVisibility(View.VISIBLE);

                redeemItems.clear();
                loadPage(page);
            } catch (IOException e) {

            }
        }catch (Exception e)
        {

        }

        return rootView;


    }


    @Override
    public void onStart() {
        // Paging restarts at 1 when the fragment starts with no rows loaded. redeemItems is not
        // cleared here, so rows already loaded stay in the list and paging continues after them.
        if(redeemItems==null || redeemItems.isEmpty())
            page=1;
        super.onStart();
    }


}
