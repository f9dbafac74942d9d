/*
 * Searches the catalogue from one text field, with server autocomplete, keyboard search and voice
 * search, and each route opens Ced_Searchview with the term as "keyword" and "0" as "category_id".
 * A TextWatcher posts the typed text to the autocomplete endpoint once it reaches three
 * characters. The response callback fills suggestionList and passes it to showSuggestions, which
 * binds it as the field's dropdown. Two flags are shared by the watcher and the callback:
 * requestIdle blocks a new request while one is pending or suggestions are loaded, and
 * searchEnabled stops requests once the server reports autocomplete as disabled.
 */
package com.syvidor.app.mn_activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.account.LoginPreferences;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import com.syvidor.app.R;
import com.syvidor.app.mn_cart_listing.Ced_CartListing;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.LocalStore;

/**
 * Search screen with server autocomplete, keyboard search and voice search. Every route opens
 * Ced_Searchview with the search term in the "keyword" extra.
 */
public class Ced_Search extends AppCompatActivity {
    /**
     * Holds the product name being read in the response loop; only the latest one is kept.
     */
    String productName;
    LocalStore sessionHelper;
    AutoCompleteTextView searchField;
    /**
     * Deduplicated product names from autocomplete responses. It is emptied only when the field is
     * cleared, and no new request is sent while it holds items.
     */
    ArrayList<String> suggestionList;
    FrameLayout backButton, notificationButton, cartButton;
    /**
     * Request body reused across requests; each put overwrites the previous "keyword" and
     * "store_id".
     */
    JSONObject requestParams;
    String searchResponse;
    ImageView voiceButton;
    /**
     * Passed to startActivityForResult so onActivityResult can pick out the voice result from any
     * other result.
     */
    private final int voiceRequestCode = 100;
    LoginPreferences appConfig;
    String autocompleteUrl = "";
    JSONArray suggestions=null;
    JSONObject responseJson=null;
    /**
     * Set false when a response reports autocomplete disabled. It is set true again only inside a
     * response, and no request goes out while it is false, so it stays false for this activity
     * instance.
     */
    boolean searchEnabled=true;
    /**
     * False from the moment the watcher passes its length check until a response arrives or the
     * field is emptied.
     */
    boolean requestIdle=true;


    /**
     * Send an intent to launch your phone's speech recognition service.
     */
    private void startVoiceSearch() {
        // Create an intent that can start the Speech Recognizer activity
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        // Configure the speech model used for voice searches
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        // Use the current locale as the recognition language
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                Locale.getDefault());

        // Specify the text that a user sees when speaking into the phone
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));

        // Open a dialog to get search terms.
        try {
            // Throws ActivityNotFoundException when no app on the device handles speech
            // recognition, and the catch turns that into a short toast.
            startActivityForResult(intent, voiceRequestCode);
        } catch (ActivityNotFoundException ex) {

            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handle the results from the voice recognition activity.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes, cancelled recognition and a missing data intent are all
        // ignored.
        if (requestCode == voiceRequestCode && resultCode == RESULT_OK && data != null) {

            // Get the text results with the highest probability value
            ArrayList<String> textMatchList = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);

            // Launch the Search Results Activity and perform a search
            Toast.makeText(this,textMatchList.get(0),Toast.LENGTH_LONG).show();
            // The first entry of EXTRA_RESULTS is the recognizer's best match. It is shown in a
            // toast and used as the keyword, with "0" as category_id, the same as for typed
            // searches.
            Intent intent = new Intent(getApplicationContext(), Ced_Searchview.class);
            intent.putExtra("keyword", textMatchList.get(0)).putExtra("category_id", "0");
            // With CLEAR_TOP, a Ced_Searchview already in this task is removed together with
            // everything above it before the new one is shown, so repeated searches do not pile
            // up.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.magenative_searchpage);
        // Initialize the toolbar buttons
        backButton = (FrameLayout) findViewById(R.id.butBack);
        notificationButton = (FrameLayout) findViewById(R.id.butNotification);
        cartButton = findViewById(R.id.butCart);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
                startActivity(intent);
            }
        });
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Ced_CartListing.class);
                startActivity(intent);
            }
        });
        requestParams=new JSONObject();
        suggestionList=new ArrayList<>();
        searchField =  (AutoCompleteTextView) findViewById(R.id.MageNative_editText1);

        sessionHelper=new LocalStore(getApplicationContext());
        appConfig = new LoginPreferences(getApplicationContext());
        // Suggestion endpoint; the term goes in the posted JSON body, not in the URL.
        autocompleteUrl=appConfig.getBaseUrl()+ "rest/V1/mobiconnectadvcart/search/autocomplete";


        // Initialize the voice button
        voiceButton = (ImageView) findViewById(R.id.voicesearch);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVoiceSearch();
            }
        });
        // Set up the text search box
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView,
                                          int actionId,
                                          KeyEvent keyEvent) {

                // Only the keyboard's search action starts a search; returning false leaves every
                // other action to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    Intent intent = new Intent(getApplicationContext(), Ced_Searchview.class);
                    // The field text is sent as typed, so a short or empty term is searched as
                    // well.
                    intent.putExtra("keyword", searchField.getText().toString()).putExtra("category_id", "0");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    return true;
                }
                return false;
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Clearing the field resets both the list and requestIdle. This is the only way a
                // new request becomes possible once suggestions have loaded.
                if(charSequence.length() ==0){
                    suggestionList.clear();
                    requestIdle = true;
                }if (charSequence.length()>=3 && searchEnabled && requestIdle) {
                    // This is set before the size check, so when suggestions are already loaded
                    // requestIdle stays false and further typing sends nothing until the field is
                    // cleared.
                    requestIdle=false;
                    // Suggestions are only requested while none are loaded yet
                    if(suggestionList.size()==0) {
                        try {
                            // Any failure while building the body is swallowed, and the request
                            // still goes out with the body as it stands.
                            requestParams.put("keyword", charSequence.toString());

                            if (appConfig.getStoreId() != null)
                                requestParams.put("store_id", appConfig.getStoreId());
                        }catch (Exception e){}

                        // The body is posted as JSON, and requestParams.toString() is taken at
                        // this moment. The callback reads the charSequence from this keystroke,
                        // not the field's later text.
                        JsonResponseTask task = new JsonResponseTask(new ResponseCallback() {
                            @Override
                            public void onResponse(Object output) {
                                searchResponse = output.toString();
                                // Reset before parsing, so every outcome below, including the
                                // redirects, leaves the watcher free to send again.
                                requestIdle=true;
                                try {
                                    // When the LocalStore module check fails, the response is not
                                    // read and the app moves to Ced_NoModule in a fresh task.
                                    if (sessionHelper.isModuleEnabled()) {
                                   responseJson= new JSONObject(searchResponse);
                                   // The server sends its flags as strings, and only the exact
                                   // texts "true" and "success" count. Expected shape:
                                   // data.enabled, data.status and data.suggestion, an array of
                                   // objects that each carry product_name.
                                   if(responseJson.getJSONObject("data").getString("enabled").equals("true")) {
                                       searchEnabled=true;
                                       if (responseJson.getJSONObject("data").getString("status").equals("success")) {
                                           suggestions = responseJson.getJSONObject("data").getJSONArray("suggestion");
                                           for (int k = 0; k < suggestions.length(); k++) {
                                               JSONObject eachElement = suggestions.getJSONObject(k);
                                               productName= eachElement.getString("product_name");
                                       // Both branches add only names not yet present. For
                                       // example, the names "Shirt", "Shirt", "Skirt" leave
                                       // ["Shirt", "Skirt"].
                                       if(suggestionList.size()>0){
                                               if(!suggestionList.contains(productName))
                                                   suggestionList.add(productName);
                                       }else suggestionList.add(productName);
                                           }

                                           // Called even when the suggestion array was empty;
                                           // showSuggestions then does nothing.
                                           showSuggestions(charSequence);

                                       }else{
                                           // Only status "empty" shows the no-product toast; any
                                           // other status that is not a success is dropped without
                                           // a message.
                                           if(responseJson.getJSONObject("data").getString("status").equals("empty")){
                                               Toast.makeText(getApplicationContext(), getResources().getString(R.string.NoProductFound), Toast.LENGTH_LONG).show();

                                           }return;

                                       }


                                   }else{
                                       // This stops every later request from this screen, and the
                                       // user is told no product was found.
                                       searchEnabled=false;
                                       Toast.makeText(getApplicationContext(),getResources().getString(R.string.NoProductFound), Toast.LENGTH_LONG).show();
                                   }


                                    } else {
                                        Intent redirect = new Intent(getApplicationContext(), Ced_NoModule.class);
                                        redirect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        redirect.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(redirect);
                                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                    }
                                } catch (JSONException e) {
                                    // A response that is malformed or lacks the expected keys
                                    // restarts the app at SplashActivity with the task cleared.
                                    Intent redirect = new Intent(getApplicationContext(), SplashActivity.class);
                                    redirect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    redirect.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(redirect);
                                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                }

                            }
                        }, Ced_Search.this, "POST",requestParams.toString(),"Noloader");
                        // Runs asynchronously; onResponse is called later, once the output
                        // arrives.
                        task.execute(new String[]{autocompleteUrl});
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Binds the current suggestionList to the field's dropdown and makes a tap on an item start a
     * search. It does nothing when the list is empty, and it writes s back into the field.
     */
    public void showSuggestions(CharSequence s){

        if (suggestionList.size() > 0) {
            String[] array = suggestionList.toArray(new String[suggestionList.size()]);
            // A new adapter over a snapshot array, so later changes to the list do not reach the
            // shown dropdown until this method runs again.
            final ArrayAdapter adapter = new ArrayAdapter( getApplicationContext(), R.layout.textview, array);
            searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                    Intent intent = new Intent(getApplicationContext(), Ced_Searchview.class);
                    // getItem uses the position within the adapter's current, possibly filtered,
                    // items, so it returns the name that was tapped.
                    String searchKeyword=((String)adapter.getItem(position)).toString();
                    intent.putExtra("keyword", searchKeyword).putExtra("category_id", "0");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

                }
            });

            // A threshold of 1 lets the dropdown filter and show suggestions as soon as the field
            // holds one character.
            searchField.setThreshold(1);
            searchField.setAdapter(adapter);
            // setText fires the TextWatcher again. Because suggestionList is now non-empty, that
            // pass sends no request but leaves requestIdle false.
            searchField.setText(s);
            searchField.showDropDown();
            // Moves the cursor back to the end of the text after setText.
            searchField.setSelection(searchField.getText().length());
        }

    }


    }
