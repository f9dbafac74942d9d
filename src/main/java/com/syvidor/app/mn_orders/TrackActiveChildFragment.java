/*
 * Shows the tracking screen for one order. The order id from the fragment arguments is posted to a
 * track-order endpoint, and the JSON reply fills a receipt header and a four-stage progress list:
 * placed, processing, delivering and delivered. A stage marked active turns its connector view and
 * icon green, along with every stage before it, and hides the cancel button. An embedded map is
 * centred on driverLocation, which a delivering entry with coordinates overwrites, so either the
 * map callback or the response can position the camera, whichever arrives second. The cancel
 * button asks for confirmation, then posts a cancel request and on success replaces the host
 * activity with the order history.
 */
package com.syvidor.app.mn_orders;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.account.LoginPreferences;
import app.network.ClientFactory;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import com.syvidor.app.R;
import com.syvidor.app.mainHelper.LoadingDialog;
import com.syvidor.app.mn_activity.ContactUsActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Registered with the MapView through getMapAsync in onCreateView, so onMapReady runs once the map
 * object exists, independent of when the status response arrives.
 */
public class TrackActiveChildFragment extends Fragment implements OnMapReadyCallback {
	
	private MapView mapView;
    private GoogleMap googleMap;

	/**
	 * Read from the "order_id" argument; used both in the track request body and in the cancel
	 * URL.
	 */
	String orderId;
	/**
	 * Holds the raw text of the most recent track reply, which is then parsed as JSON.
	 */
	String responseBody = "";
	JSONArray statusList = null;

	TextView receiptNoText, amountText, etaText, firstStepTitle, firstStepTimeDate, secondStepTitle, secondStepTime,
	thirdStepTitle, thirdStepText, fourthStepTitle, fourthStepTimeDate, deliveryTimeText, deliverySlotText;
	LinearLayout contactUsLayout;
	ImageView deliveredImage, deliveringImage, processingImage;
	Button cancelButton;
	View viewProcessing, viewDelivering, viewDelivered;
	
	/**
	 * Built in onCreateView as {"order_id": orderId} and sent as the POST body of every track
	 * request.
	 */
	JSONObject requestBody;
    String trackUrl;
	/**
	 * Created on the UI thread in cancelOrder and dismissed by whichever network callback runs
	 * first.
	 */
	LoadingDialog loadingDialog;
	public LoginPreferences sessionHelper;
	
	/**
	 * Shared between the map and the status response: it starts at a fixed default point, is
	 * replaced by driver coordinates from a delivering entry, and is also overwritten with the
	 * camera centre each time the map comes to rest.
	 */
	LatLng driverLocation = new LatLng(25.2854, 51.5310);
	
	/**
	 * Read from the "fromconfirmationpage" argument; after a successful cancel it decides which
	 * extras the order-history intent carries.
	 */
	Boolean fromConfirmationPage = false;


	@Override
    public void onMapReady(GoogleMap googleMap)
    {
         this.googleMap = googleMap;

         // If neither location permission is granted, the method returns before the camera is
         // moved or the idle listener is added, so the map keeps its initial camera. With only
         // coarse permission the camera still moves, but the my-location layer stays off.
         if ((ContextCompat.checkSelfPermission(TrackActiveChildFragment.this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(TrackActiveChildFragment.this.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            if (ContextCompat.checkSelfPermission(TrackActiveChildFragment.this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                if (this.googleMap != null) {

                    this.googleMap.setMyLocationEnabled(true);

                }
            }
         }

         else {
             return;
         }

				 // The camera starts at driverLocation, which holds the default point unless a
				 // status response has already moved it.

	     if (googleMap != null) {

             CameraPosition cameraPosition = new CameraPosition.Builder()
                     .target(driverLocation) // Sets the center of the map
                     .zoom(11)                   // Sets the zoom
                     .bearing(90)               // Sets the orientation of the camera to east
                     .tilt(30)                // Sets the tilt of the camera to 30 degrees
                     .build();            // Creates a CameraPosition from the builder
             googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
         }

	   // After any pan, zoom or animation ends, the camera centre is copied back into
	   // driverLocation. For example, after the user drags the map, driverLocation holds the new
	   // centre until the next delivering entry replaces it.
	   googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
			@Override
			public void onCameraIdle() {
				driverLocation = TrackActiveChildFragment.this.googleMap.getCameraPosition().target;
			}
		});

  }

  /**
   * Shows a loading dialog, then POSTs to baseUrl + "rest/V1/orders/" + order_id + "/cancel" with
   * the stored bearer token and the app header. For order "1234" the path ends in
   * "orders/1234/cancel". The result arrives asynchronously on OkHttp's worker thread, so every UI
   * change is posted back with runOnUiThread.
   */
  public void cancelOrder(String order_id) {

				if(getActivity() == null){
					return;
				}
				this.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if(getActivity() != null){
							loadingDialog = new LoadingDialog(getActivity());
							loadingDialog.show();
						}
					}
				});

				String cancelUrl = sessionHelper.getBaseUrl()+"rest/V1/orders/"+order_id+"/cancel";

		Log.i("cancelresult","urlShippingMethod: " + cancelUrl);

        OkHttpClient client = ClientFactory.createClientForActivity(getActivity());

		MultipartBody.Builder formBuilder = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("", "");

        Request request = new Request.Builder()
          .addHeader("Authorization", "Bearer " + sessionHelper.getAccessKey())
          .addHeader("Mobiconnectheader", getActivity().getString(R.string.header))
          .url(cancelUrl)
          .post(formBuilder.build())
          .build();

        client.newCall(request).enqueue(new Callback() {
          @Override
          public void onFailure(Call call, IOException e) {
              call.cancel();
              final android.app.Activity activity = getActivity();
              if(activity == null){
                  return;
              }
              activity.runOnUiThread(new Runnable() {
                  public void run() {
                      try {
                          // The dialog may not be shown yet or may already be gone, so it is
                          // checked first, and an IllegalArgumentException from dismiss is
                          // swallowed.
                          if(loadingDialog != null && loadingDialog.isShowing()){
                              loadingDialog.dismiss();
                          }
                      } catch (IllegalArgumentException Ex) {
                          // ignore
                      }
                      Toast.makeText(activity, "Order cancellation not available", Toast.LENGTH_LONG).show();
                  }
              });
          }

          @Override
          public void onResponse(Call call, Response response) throws IOException {

		  	// Unlike onFailure, this callback dismisses the dialog directly from the worker thread
		  	// before reading the body.
		  	try {
			  	if(loadingDialog != null && loadingDialog.isShowing()){
			  		loadingDialog.dismiss();
			  	}
		  	} catch (IllegalArgumentException Ex) {
		  		// ignore
			}


			// The body can be read only once, so it is kept in a local and reused for logging and
			// the check below.
			String body = response.body().string();
			Log.i("cancelresult","c : " + body);


			// Only the exact text "true" counts as success. Any other body, such as "false", a
			// JSON error object or "true" with surrounding whitespace, shows the "not available"
			// toast.
			if(body.equals("true")) {

							if(getActivity() == null){
								return;
							}


			getActivity().runOnUiThread(new Runnable() {
				public void run() {

								Toast.makeText(getActivity(), "Order cancelled", Toast.LENGTH_LONG).show();

								Intent intent;
								// When the order was opened from the confirmation page, the
								// history intent carries fromnotification=false,
								// fromconfirmationpage=false and gohome=true. Otherwise it carries
								// no extras.
								if(fromConfirmationPage){

									intent = new Intent(getActivity(), OrderHistoryActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									intent.putExtra("fromnotification", false);
									intent.putExtra("fromconfirmationpage", false);
									intent.putExtra("gohome", true);

								}
								else{
									intent = new Intent(getActivity(), OrderHistoryActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								}


								// The host activity is finished before history starts.
								// FLAG_ACTIVITY_SINGLE_TOP reuses an existing history instance
								// only if it is already on top of the task.
								getActivity().finish();
								startActivity(intent);
								getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);

            }
        });
		}
		else {

			if(getActivity() == null){
								return;
					}

					getActivity().runOnUiThread(new Runnable() {
						public void run() {

			        Toast.makeText(getActivity(), "Order cancellation not available", Toast.LENGTH_LONG).show();


				}
			});
		}
	  }



        });

}

    /**
     * Posts requestBody to trackUrl through JsonResponseTask and parses the reply in the callback.
     * The callback declares JSONException, so a missing required key such as data.status or
     * orderdata.increment_id stops the remaining updates at that point. An exception thrown while
     * creating or starting the task is swallowed by the outer catch.
     */
    public void loadOrderStatus() {

        try {

            new JsonResponseTask(new ResponseCallback() {
              @Override
              public void onResponse(Object responseStr) throws JSONException {
				responseBody = responseStr.toString();
	                    JSONObject order_details = new JSONObject(responseBody);

			String status = order_details.getJSONObject("data").getString("status");
			// Any data.status other than "success" leaves every view as it was.
			if(status.equals("success")){


				JSONObject orderdata = order_details.getJSONObject("data").getJSONObject("orderdata");

				String receipt_no = orderdata.getString("increment_id");
				String total_amount = orderdata.getString("total_amount");
				String order_date = orderdata.getString("order_date");
				String order_time = orderdata.getString("order_time");
				String eta = orderdata.getString("expected_time");

				// Each defaults to a single space, so the delivery views show blank text when the
				// key is absent or unreadable.
				String delivery_date = " ";
				String delivery_time = " ";

				try {

					if(orderdata.has("delivery_date")){

						delivery_date = orderdata.getString("delivery_date");

					}

					if(orderdata.has("delivery_time")){

						delivery_time = orderdata.getString("delivery_time");
					}


				} catch(Exception ex){
					// ignore
				}



				etaText.setText("ETA: " + eta);
				receiptNoText.setText(receipt_no);
				amountText.setText(total_amount + "");
				// The time and date are joined by a bare comma, e.g. "10:15" and "Monday" give
				// "10:15,Monday". An order_placed entry later overwrites this text with its
				// content field.
				firstStepTimeDate.setText(order_time + "," + order_date);
				deliveryTimeText.setText(delivery_date + "");
				deliverySlotText.setText(delivery_time + "");




				// Entries are matched by their status string, so array order does not decide which
				// view they fill. The UI runnables, however, run in array order, so a later
				// inactive entry can repaint grey a stage that an earlier active entry turned
				// green.
				JSONArray statusArray = orderdata.getJSONArray("order_status");
				for(int i = 0; i < statusArray.length(); i++) {

					JSONObject current_status = statusArray.getJSONObject(i);
					String status_string = current_status.getString("status"); // eg. order_placed, processing, delivering order_delivered

					String status_info = current_status.getString("content");
					String status_content = current_status.getString("time");

					// Only 1 marks a stage active; every other value takes the grey branch.
					int active = current_status.getInt("active");

					String status_label = current_status.getString("label");

					// Both drawables are loaded for each entry and captured by that entry's
					// runnable.
					Drawable green_drawable = getResources().getDrawable(R.drawable.ic_green_circle);
					Drawable grey_drawable = getResources().getDrawable(R.drawable.ic_grey_circle);


					if (status_string.equals("order_placed")) {


								// If the fragment has been detached, the loop stops and all
								// remaining entries are skipped.
								if(getActivity() == null){
									break;
								}


						getActivity().runOnUiThread(new Runnable() {
							public void run() {

							firstStepTitle.setText(status_label);
							firstStepTimeDate.setText(status_info);

						}
					});

					}

					if (status_string.equals("processing")) {

								if(getActivity() == null){
									break;
								}


						getActivity().runOnUiThread(new Runnable() {
							public void run() {

							secondStepTitle.setText(status_label);
							secondStepTime.setText(status_info);

							// Each active stage hides the cancel button. If no stage is active,
							// its visibility is left as the layout set it.
							if (active == 1) {
								cancelButton.setVisibility(View.INVISIBLE);
								viewProcessing.setBackgroundColor(getResources().getColor(R.color.AppthemeGreen));
								processingImage.setBackground(green_drawable);
							} else {
								viewProcessing.setBackgroundColor(Color.parseColor("#BDBDBD"));
								processingImage.setBackground(grey_drawable);
							}
						}
					});

					}

					if (status_string.equals("delivering")) {

								if(getActivity() == null){
									break;
								}


						getActivity().runOnUiThread(new Runnable() {
							public void run() {

							thirdStepTitle.setText(status_label);
							thirdStepText.setText(status_info);

							 // An active delivering stage also paints the processing stage green,
							 // so the timeline stays filled up to the current step.
							 if (active == 1) {
								cancelButton.setVisibility(View.INVISIBLE);
								viewDelivering.setBackgroundColor(getResources().getColor(R.color.AppthemeGreen));
								deliveringImage.setBackground(green_drawable);
								viewProcessing.setBackgroundColor(getResources().getColor(R.color.AppthemeGreen));
								processingImage.setBackground(green_drawable);
							} else {
								viewDelivering.setBackgroundColor(Color.parseColor("#BDBDBD"));
								deliveringImage.setBackground(grey_drawable);
							}
						}
					});

						// A missing or unparsable coordinate skips the driver position and camera
						// update for this entry. Otherwise the map centres on the driver, whether
						// or not the delivering stage is active.
						Double lat, lng;
									 lat = 0.0;
										lng = 0.0;
										try {
										lat = Double.valueOf(current_status.getString("driver_lat"));
										lng = Double.valueOf(current_status.getString("driver_long"));
										} catch (Exception ignoreEx) {
											continue;
										}

				// This runs on the callback thread, and the same field is later read by onMapReady
				// and by the idle listener.
				driverLocation = new LatLng(lat, lng);

			// The camera only moves if the map is already ready. If this response arrives first,
			// onMapReady later starts the camera at this position.
			if (googleMap != null) {

		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(driverLocation) // Sets the center of the map
				.zoom(11)                   // Sets the zoom
				.bearing(90)               // Sets the orientation of the camera to east
				.tilt(30)                // Sets the tilt of the camera to 30 degrees
				.build();            // Creates a CameraPosition from the builder

				googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				}

					}

					if (status_string.equals("order_delivered")) {

								if(getActivity() == null){
									break;
								}


						getActivity().runOnUiThread(new Runnable() {
							public void run() {

							fourthStepTitle.setText(status_label);
							fourthStepTimeDate.setText(status_info);

							// An active delivered stage paints all three later stages green.
							if (active == 1) {
								cancelButton.setVisibility(View.INVISIBLE);
								viewDelivered.setBackgroundColor(getResources().getColor(R.color.AppthemeGreen));
								deliveredImage.setBackground(green_drawable);
								viewDelivering.setBackgroundColor(getResources().getColor(R.color.AppthemeGreen));
								deliveringImage.setBackground(green_drawable);
								viewProcessing.setBackgroundColor(getResources().getColor(R.color.AppthemeGreen));
								processingImage.setBackground(green_drawable);
							} else {
								viewDelivered.setBackgroundColor(Color.parseColor("#BDBDBD"));
								deliveredImage.setBackground(grey_drawable);
							}
						}
					});

					}



				}

			}



              }
            }, getActivity(),"POST", requestBody.toString()).execute(trackUrl);



        } catch (Exception exception) {
				}

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * The MapView is destroyed together with the view because onCreateView creates a new MapView
     * each time the view is rebuilt.
     */
    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.track_child_active_fragment,
                null);



		sessionHelper = new LoginPreferences(getActivity());
        trackUrl = sessionHelper.getBaseUrl()+"rest/V1/mobiconnect/customer/trackorder/";



				// Requires arguments containing "order_id". A missing "fromconfirmationpage" reads
				// as false.
				orderId = getArguments().getString("order_id");
				fromConfirmationPage = getArguments().getBoolean("fromconfirmationpage");

	  requestBody = new JSONObject();

				receiptNoText = (TextView) view.findViewById(R.id.txtReceiptNo);
				amountText = (TextView) view.findViewById(R.id.txtOrder_amount);
				etaText = (TextView) view.findViewById(R.id.txtEta);

				firstStepTitle = (TextView) view.findViewById(R.id.txtFirstStepTitle);
				firstStepTimeDate = (TextView) view.findViewById(R.id.txtFirstStepTimeDate);

				secondStepTitle = (TextView) view.findViewById(R.id.txtSecondStepTitle);
				secondStepTime = (TextView) view.findViewById(R.id.txtSecondStepTime);

				thirdStepTitle = (TextView) view.findViewById(R.id.txtThirdStepTitle);
				thirdStepText = (TextView) view.findViewById(R.id.txtThirdStep);

				fourthStepTitle = (TextView) view.findViewById(R.id.txtFourthStepTitle);
				fourthStepTimeDate = (TextView) view.findViewById(R.id.txtFourthStepTimeDate);

				contactUsLayout = (LinearLayout) view.findViewById(R.id.linearContactUs);

				cancelButton = (Button) view.findViewById(R.id.butCancel);

				deliveredImage = (ImageView) view.findViewById(R.id.imgDelivered);
				deliveringImage = (ImageView) view.findViewById(R.id.imgDelivering);
				processingImage = (ImageView) view.findViewById(R.id.imgProcessing);

				viewDelivered =  (View) view.findViewById(R.id.viewDelivered);
				viewProcessing = (View) view.findViewById(R.id.viewProcessing);
				viewDelivering = (View) view.findViewById(R.id.viewDelivering);

				deliveryTimeText = (TextView) view.findViewById(R.id.txtDelTime);
				deliverySlotText = (TextView) view.findViewById(R.id.txtDelSlot);



				// The status request is only sent for a logged-in session. Otherwise the screen
				// keeps its layout defaults, while the map and buttons are still set up below.
				if (sessionHelper.isLoggedIn()) {
					try {

					requestBody.put("order_id", orderId);


					loadOrderStatus();
									} catch (JSONException Ex){
										//ignore
									}
				}

				// Looking the map up after loadOrderStatus has started is fine because the
				// response is delivered asynchronously, and its camera move is guarded by
				// googleMap being non-null.
				mapView = (MapView) view.findViewById(R.id.map);


        // MapView needs its host's lifecycle calls forwarded; onResume, onPause and onDestroyView
        // above pass on the rest. getMapAsync later calls onMapReady on the main thread.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);


        cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if(getActivity() == null){
								return;
							}

							// Cancellation only proceeds through the positive button. The negative
							// button has no listener and simply closes the dialog.
							new AlertDialog.Builder(getActivity())
									.setTitle("Cancel Order")
									.setMessage("Are you sure you want to cancel this order?")
									.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface arg0, int arg1) {
														cancelOrder(orderId);
											}
									})
									.setNegativeButton(android.R.string.no,null)
									.show();
					}
        });


        contactUsLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Opens the contact screen with no extras and leaves this screen on
							// the back stack.
							Intent intent = new Intent(getActivity(), ContactUsActivity.class);
							startActivity(intent);
					}
        });



        return view;
    }



}
