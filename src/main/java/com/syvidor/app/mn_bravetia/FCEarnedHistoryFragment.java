/*
 * Shows the logged-in customer's earned vouchers as a list that grows by pages of 20 as the user
 * scrolls to the bottom. onCreateView reads the customer id, sets up the list and a scroll
 * listener, and requests page 1; each later bottom-of-scroll requests the next page through
 * loadPage. loadPage posts the customer id, page and limit as JSON, shows a loading dialog and
 * blocks touches until a callback clears them. Responses are parsed on OkHttp's background thread
 * and appended to earnedItems on the UI thread. The loading and lastPage flags, shared by the
 * listener and the callbacks, keep a second request from starting while one is pending and stop
 * paging after an empty page or a non-true status.
 */
package com.syvidor.app.mn_bravetia;

import callbacks.AppSettings;

import callbacks.AppState;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.app.R;
import com.syvidor.app.mainHelper.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.network.ClientFactory;

import app.account.LoginPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bravetia.ui.VoucherHistoryAdapter;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class FCEarnedHistoryFragment extends Fragment {

    private LoginPreferences sessionManager;
    String customerId;
    VoucherHistoryAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Rows from every page loaded so far, in arrival order, each a map of eight voucher fields
     * keyed by the server's field names. The adapter is built around this same list, so appending
     * to it and notifying shows new rows.
     */
    ArrayList<HashMap<String,String>> earnedItems;
    private NestedScrollView scrollView;
    LinearLayout emptyLayout;
    AppState appState;
    AppSettings appSettings;
    LoadingDialog loadingDialog;
    /**
     * True from when a request is started until its callback runs; the scroll listener checks it
     * so only one page request is in flight.
     */
    boolean loading=false;
    /**
     * Set when the server returns an empty data array or a status other than "true"; only
     * onCreateView resets it, so paging stays stopped for the life of the view.
     */
    boolean lastPage=false;
    /**
     * Last page number requested: starts at 1, goes up by one before each scroll-triggered request
     * and back down by one when that request fails.
     */
    int page=1;
    private  Double amount=0.00;
    /**
     * With this constructor appState and appSettings stay null and are handed to the adapter that
     * way.
     */
    public FCEarnedHistoryFragment() {
    }

    /**
     * The app state and settings are kept only to pass on to each VoucherHistoryAdapter this
     * fragment builds.
     */
    public FCEarnedHistoryFragment(AppState appState, AppSettings appSettings) {
        this.appState=appState;
        this.appSettings=appSettings;
    }
    /**
     * Starts an asynchronous request for one page and returns once it is enqueued; the list is
     * updated later from the callbacks. Needs onCreateView to have set sessionManager,
     * loadingDialog and earnedItems first, and does nothing while the fragment is detached.
     */
    public void loadPage(final int pageNumber) throws IOException {
        if(getActivity()==null)
        {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                if (getActivity() == null) return;
                // A dialog still showing from the scroll listener is dismissed before being shown
                // again, so only one is on screen.
                if(loadingDialog!=null) {
                    if (loadingDialog.isShowing()) {
                        try {
                            loadingDialog.dismiss();
                        }catch (Exception e){

                        }
                    }
                }

                // block touches on the activity while the page loads
                getActivity().getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                loadingDialog.show();

            }

        });
        sessionManager.getCustomerId();
        String url = getActivity().getResources().getString(R.string.fc_redeem_baseUrl)+"voucher/List ";
        OkHttpClient client = ClientFactory.createClientForActivity(getActivity());
        // customerId is null when the user isn't logged in, and 0 is sent as the customer id.
        int cust_id=0;
        if(customerId!=null)
        {
            cust_id=Integer.parseInt(customerId);

        }
        // For customer 42 on page 3 the body is {"customer_id":42,"page":3,"limit":20}.
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("customer_id",cust_id);
            postObject.put("page",pageNumber);
            postObject.put("limit",20);
        } catch (JSONException e) {
        }


        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), String.valueOf(postObject));

        // The access key header value comes from a string resource.
        Request request = new Request.Builder()
                .addHeader("x-access-key", getActivity().getResources().getString(R.string.xaccesskey))
                .url(url).post(body).build()  ;
        // enqueue runs these callbacks on an OkHttp background thread, so every view change below
        // is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                // Clearing loading lets the next bottom scroll start a new request; for example,
                // page 4 failing sets page to 3, and the next scroll increments back to 4.
                loading = false;
                // The next scroll to the bottom asks for the failed page again.
                page = pageNumber - 1;
                if(getActivity()==null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (loadingDialog != null) {
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }catch (IllegalArgumentException ignored)
                        {

                        }
                        if (getActivity() != null) {
                            // Removes the not-touchable flag set in loadPage; without this the
                            // activity would stay unresponsive after a failure.
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            Toast.makeText(getActivity(), "Communication Error!!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on a background thread, so rows are gathered in pageItems here while
                // earnedItems and the RecyclerView are only touched inside runOnUiThread.
                loading = false;
                final ArrayList<HashMap<String,String>> pageItems = new ArrayList<>();
                // Reads the whole body as text; an IOException here leaves onResponse before the
                // dialog or touch flag is cleared.
                String body = response.body().string();
                try {

                    JSONObject t =new JSONObject(body);
                    Log.i("traaaa1234", "t: "+t);
                    // Only the status string "true" counts as success; a missing status or data
                    // field throws JSONException and goes to the catch branch.
                    if(t.getString("status").equals("true"))
                    {
                        JSONArray data=t.getJSONArray("data");
                        // An empty data array means there are no more pages; the adapter refresh
                        // below still runs with no new rows.
                        if(data.length()==0) lastPage=true;
                        // Each row needs all eight fields; a missing one throws JSONException, so
                        // the rows read before it are appended in the catch branch but the adapter
                        // is not refreshed for that page.
                        for(int i=0;i<data.length();i++)
                        {
                            JSONObject p=data.getJSONObject(i);
                            String row_num=p.getString("row_num");
                            String voucherCode=p.getString("voucher_code");
                            String voucherpoint=p.getString("voucher_point");
                            String voucheramt=p.getString("voucher_amt");
                            String voucherdt=p.getString("voucher_dt");
                            String usedstatus=p.getString("used_status");
                            String voucherdesc=p.getString("voucher_desc");
                            String expdt=p.getString("exp_dt");
                            HashMap<String,String> pp=new HashMap<String,String>();
                            pp.put("row_num",row_num);
                            pp.put("voucher_code",voucherCode);
                            pp.put("voucher_point",voucherpoint);
                            pp.put("voucher_amt",voucheramt);
                            pp.put("voucher_dt",voucherdt);
                            pp.put("used_status",usedstatus);
                            pp.put("voucher_desc",voucherdesc);
                            pp.put("exp_dt",expdt);


                            Log.i("traaaa1234", "pp: "+pp);
                            pageItems.add(pp);
                            Log.i("traaaa1234", "PP: "+pageItems);
                        }
                        // The new adapter wraps earnedItems itself, so it covers every loaded page
                        // once the rows are appended below.
                        adapter = new VoucherHistoryAdapter((AppCompatActivity) getActivity(),earnedItems,appState,appSettings);
                        if(getActivity()==null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Appending before setAdapter and notifyDataSetChanged means the
                                // refreshed list already holds this page.
                                earnedItems.addAll(pageItems);
                                try {

                                    recyclerView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }catch (Exception e)
                                {

                                }

                            }

                        });

                    }
                    else
                    {
                        // A non-true status ends paging; the empty view appears only when no
                        // earlier page added rows, so already shown rows stay.
                        lastPage = true;
                        if(getActivity()==null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(earnedItems.size()==0)
                                {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            }

                        });

                    }
                    // Both the success and non-success paths post this cleanup after their list
                    // update, restoring touches and hiding the dialog.
                    if(getActivity()==null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (loadingDialog != null) {
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                                if (getActivity() != null) {
                                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                }
                            }catch (IllegalArgumentException e)
                            {

                            }
                        }
                    });

                } catch (JSONException e) {

                    if(getActivity()==null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity()==null) return;
                            // This runnable already runs on the UI thread, so runOnUiThread
                            // executes the cleanup at once, before the rows are appended below.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (loadingDialog != null) {
                                            if (loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                        }
                                        if (getActivity() != null) {
                                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                        }
                                    }catch (IllegalArgumentException ignored)
                                    {

                                    }
                                }
                            });
                            // Rows parsed before the failing one are kept; the empty view shows
                            // only if the list is still empty.
                            earnedItems.addAll(pageItems);
                            if(earnedItems.size()==0)
                            {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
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
        View rootView = inflater.inflate(R.layout.fc_earned_history_fragment, null);
        // Any exception during setup is swallowed and the view is returned as far as it was set
        // up.
        try {
            sessionManager = new LoginPreferences(getActivity());

            // A new list on each view creation, together with page and lastPage reset below, makes
            // a recreated view page again from 1.
            earnedItems = new ArrayList<>();
            earnedItems.clear();
            loadingDialog = new LoadingDialog(getActivity());
            page=1;
            lastPage=false;
            scrollView = rootView.findViewById(R.id.parent_home);

            // customerId is set only for a logged-in user; otherwise requests send customer id 0.
            if(sessionManager.isFcLoggedIn())
            {
                HashMap<String,String> details= sessionManager.getFcDetails();
                customerId = details.get("FCUserId");
            }
            recyclerView = rootView.findViewById(R.id.recycler_view);
            emptyLayout = rootView.findViewById(R.id.linearEmptyItem);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);


            if (scrollView != null) {
                // The bottom is the scroll offset equal to content height minus viewport height,
                // for example 3000 px content in a 1200 px view gives 1800; only exact equality
                // triggers a load.
                scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // only load the next page once the bottom is reached
                        if (scrollY != v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())
                            return;
                        // loading blocks a second request while one is pending, and lastPage stops
                        // paging after an empty page or a non-true status.
                        if (loading || lastPage)
                            return;
                        // The listener already runs on the UI thread, so the dialog shows at once;
                        // loadPage then dismisses and shows it again.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    loadingDialog.show();
                                }
                            }
                        });
                        // page moves forward before the request is sent; a failed request moves
                        // it back, so the next bottom scroll asks for that page again.
                        loading = true;
                        page++;
                        try {

                            loadPage(page);

                        } catch (IOException e) {

                        }
                    }
                });
            }
            try {

                // Set before the first request so a scroll to the bottom while page 1 loads starts
                // no second request.
                loading = true;

                earnedItems.clear();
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
        // Paging restarts at 1 when the fragment starts with no rows loaded. earnedItems is not
        // cleared here, so rows already loaded stay in the list and paging continues after them.
        if(earnedItems==null || earnedItems.isEmpty())
            page=1;
        super.onStart();
    }


}
