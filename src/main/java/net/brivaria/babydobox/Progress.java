/*
 * Shows one week's progress record and lets the user edit three measures (water, commitment and
 * exercise), each stepped through five levels with previous and next arrows that animate a
 * progress bar and change a label in a TextSwitcher. The record arrives as fragment arguments in
 * onCreateView, which then calls initViews, loadAnimations, setFactory and setListener in that
 * order; setListener also applies the received levels. Each measure keeps its position in a
 * CurrentIndex field and mirrors it into the water, commitment or exercise string as "20" to
 * "100". Saving posts those three strings with the stored API token through Volley. A 200 status
 * sends the updated record and a recalculated overall average back to the target fragment through
 * onActivityResult with request code 100, then pops this fragment off the back stack.
 */
package net.brivaria.babydobox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the edit state in instance fields shared by the view setup, the click listeners and the
 * network callbacks, so they all read and write the same values.
 */
public class Progress extends Fragment{

    FragmentManager fragmentManager;

    //Declare widgets
    TextView toolbarTextView;

    /**
     * Filled from the arguments. water, commitment and exercise hold level strings from "20" to
     * "100"; the arrow listeners rewrite them and the save request posts them. average stays the
     * record's value from before editing, so the new overall average can be worked out from the
     * change.
     */
    String id,user_id,titleEn,titleAr,water,commitment,exercise,average,created_at;
    /**
     * updated_record is passed back to the caller unchanged. records_count is the divisor when the
     * change in this record is spread over the overall average.
     */
    int updated_record,records_count;
    /**
     * Overall average across records as received, used as the base for the recalculated average
     * sent back after saving.
     */
    float total_average;

    ImageView iv_prev_water,iv_next_water,iv_prev_commit,iv_next_commit,iv_prev_exercise,iv_next_exercise; //main
    ImageView iv_water,iv_commitment,iv_exercise; //For animation
    ProgressBar pb_water_progress,pb_exercise_progress,pb_commitment_progress;//Progress for water,commitment
    ProgressBar waterProgressBar;
    /**
     * These five animations run in fixed 20-point bands on the water bar. setProgress builds its
     * own animation for each step.
     */
    ProgressBarAnimation anim,anim2,anim3,anim4,anim5;

    /**
     * Index i of every label array pairs with arr_progress_value[i], so index 0 stores "20" and
     * index 4 stores "100". All these arrays need the same five entries for the lookups in
     * setListener to stay in range.
     */
    String[] arr_water_options = {"Less than 2 cups / day","4 cups / day","6 cups / day","8 cups / day","More than 10 cups / day"};
    String[] arr_water_options_ar = {"أقل من كوبين / باليوم","4 أكواب / باليوم","6 أكواب / باليوم","8 أكواب باليوم","أكثر من 10 أكواب / باليوم"};

    /**
     * Taken from the English array when the field is initialised. The Arabic array has the same
     * count, so the length stays correct after initViews swaps the arrays.
     */
    int arr_water_options_length = arr_water_options.length;
    /**
     * A value of -1 means no level is selected. The first click on next moves the index to 0,
     * which is the first label and "20".
     */
    int waterCurrentIndex = -1;

    String[] arr_commit_options = {"20%","40%","60%","80%","100%"};
    int arr_commit_options_length = arr_commit_options.length;
    int commitCurrentIndex = -1;

    String[] arr_exercise_options = {"Sedentary","30 mins 3 days/ week","30 mins 5 days / week","60 mins 5 days / week","More than 60 mins 5 days / week"};
    String[] arr_exercise_options_ar = {"قليل الحركة","30 دقيقة  3 أيام / بالأسبوع","30 دقيقة 5 أيام / بالأسبوع","60 دقيقة 5 أيام / بالأسبوع","أكثر من 60 دقيقة 5 أيام / بالأسبوع"};

    int arr_exercise_options_length = arr_exercise_options.length;
    int exerciseCurrentIndex = -1;

    TextSwitcher ts_commit,ts_exercise,ts_water;
    /**
     * These are the strings stored into water, commitment and exercise and posted on save. The
     * load code in setListener matches the same strings to restore an index.
     */
    String[] arr_progress_value = {"20","40","60","80","100"};

    View v;
    ProgressDialog pd;
    Button btn_save;
    SharedPreferences sharedPrefs;
    /**
     * Preference key for the token. A missing token reads as null.
     */
    private static final String API_TOKEN = "API_TOKEN";
    String api_token = "";
    Context ctx;

    SharedPreferences.Editor editor;
    ScrollView sv_root;

    /**
     * When the fragment becomes visible while it is already resumed, this calls onResume again, so
     * visibility changes reach the same code path as a normal resume.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // v must be assigned before initViews, because every view lookup there goes through it.
        v = inflater.inflate(R.layout.progress_screen, container, false);

        // The hosting activity serves as the context for preferences, strings, views and the later
        // network callbacks.
        ctx = getActivity();

        // Shared Preferences Call
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox",Context.MODE_PRIVATE);
        // Null if no token was ever saved. In that case the org.json put in call_api_set_progress
        // leaves the api_token key out of the request body.
        api_token = sharedPrefs.getString(API_TOKEN,null);
        editor = sharedPrefs.edit();

        fragmentManager = getFragmentManager();

        // With no arguments every record field stays null. The labels then stay empty, no bar
        // animates on load, and a save posts a null record id.
        if(getArguments()!=null)
        {
            id = getArguments().getString("id");
            user_id = getArguments().getString("user_id");
            titleEn = getArguments().getString("titleEn");
            titleAr = getArguments().getString("titleAr");
            water = getArguments().getString("water");
            commitment = getArguments().getString("commitment");
            exercise = getArguments().getString("exercise");
            average = getArguments().getString("average");
            created_at = getArguments().getString("created_at");
            // getInt and getFloat return 0 when a key is missing, so records_count becomes 0 if
            // the caller did not supply it.
            updated_record = getArguments().getInt("updated_record");
            total_average = getArguments().getFloat("total_average");
            records_count = getArguments().getInt("records_count");
        }

        // The order matters. initViews finds the views and may swap in the Arabic label arrays.
        // setFactory must run before any setText on a TextSwitcher, because setText fills views
        // that the factory creates. setListener comes last, since it calls setText to show the
        // received levels.
        initViews();
        loadAnimations();
        setFactory();
        setListener();

        // Set Toolbar for this Fragment
        toolbarTextView = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.your_progress));

        return v;
    }

    private void initViews() {
        // widget init
        waterProgressBar = v.findViewById(R.id.pb_water_progress);
        pb_commitment_progress = v.findViewById(R.id.pb_commitment_progress);
        pb_exercise_progress = v.findViewById(R.id.pb_exercise_progress);
        btn_save = v.findViewById(R.id.btn_save);

        iv_next_commit = v.findViewById(R.id.iv_next_commit);
        iv_next_exercise = v.findViewById(R.id.iv_next_exercise);
        iv_next_water = v.findViewById(R.id.iv_next_water);
        iv_prev_commit = v.findViewById(R.id.iv_prev_commit);
        iv_prev_exercise = v.findViewById(R.id.iv_prev_exercise);
        iv_prev_water = v.findViewById(R.id.iv_prev_water);

        ts_commit = v.findViewById(R.id.ts_commit);
        ts_exercise = v.findViewById(R.id.ts_exercise);
        ts_water = v.findViewById(R.id.ts_water);

        //Flipping the icons for arabic
        AppHelper.flipIcon(ctx,iv_next_commit);
        AppHelper.flipIcon(ctx,iv_next_exercise);
        AppHelper.flipIcon(ctx,iv_next_water);
        AppHelper.flipIcon(ctx,iv_prev_commit);
        AppHelper.flipIcon(ctx,iv_prev_exercise);
        AppHelper.flipIcon(ctx,iv_prev_water);

        //Remove Indeterminate
        waterProgressBar.setIndeterminate(false);
        waterProgressBar.setVisibility(View.VISIBLE);
        pb_commitment_progress.setIndeterminate(false);
        pb_commitment_progress.setVisibility(View.VISIBLE);
        pb_exercise_progress.setIndeterminate(false);
        pb_exercise_progress.setVisibility(View.VISIBLE);

        // This gives Animation between 2 points. here 0 to 20 for now (20% out of 100)
        anim = new ProgressBarAnimation(waterProgressBar, 0, 20);
        anim.setDuration(1000);

        anim2 = new ProgressBarAnimation(waterProgressBar, 20, 40);
        anim2.setDuration(1000);

        anim3 = new ProgressBarAnimation(waterProgressBar, 40, 60);
        anim3.setDuration(1000);

        anim4 = new ProgressBarAnimation(waterProgressBar, 60, 80);
        anim4.setDuration(1000);

        anim5 = new ProgressBarAnimation(waterProgressBar, 80, 100);
        anim5.setDuration(1000);

        // Use the Arabic option labels when the app language is Arabic
        if (AppHelper.isAr(ctx)){
            // Only the array references change. The commitment labels are percentages and are
            // shared by both languages. This has to happen before setListener reads the arrays to
            // show the received levels.
            arr_water_options = arr_water_options_ar;
            arr_exercise_options = arr_exercise_options_ar;
        }

        // If building the JSON body throws, the error is printed and no request is queued.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    call_api_set_progress();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * All three switchers share one slide-in and one slide-out Animation instance.
     */
    void loadAnimations() {
        Animation in = AnimationUtils.loadAnimation(ctx,android.R.anim.slide_in_left);
        Animation out = AnimationUtils.loadAnimation(ctx,android.R.anim.slide_out_right);

        ts_water.setInAnimation(in);
        ts_water.setOutAnimation(out);

        ts_commit.setInAnimation(in);
        ts_commit.setOutAnimation(out);

        ts_exercise.setInAnimation(in);
        ts_exercise.setOutAnimation(out);
    }

    /**
     * Each switcher calls its factory to build the TextViews it alternates between. All three use
     * identical styling, and the padding is in pixels.
     */
    void setFactory() {
        ts_water.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView tv = new TextView(ctx);
                tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                tv.setTextSize(16);
                tv.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
                tv.setBackgroundColor(ctx.getResources().getColor(R.color.lightest));
                tv.setPadding(0, 10, 0, 10);
                return tv;
            }
        });

        ts_commit.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView tv = new TextView(ctx);
                tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                tv.setTextSize(16);
                tv.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
                tv.setBackgroundColor(ctx.getResources().getColor(R.color.lightest));
                tv.setPadding(0, 10, 0, 10);
                return tv;
            }
        });

        ts_exercise.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView tv = new TextView(ctx);
                tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                tv.setTextSize(16);
                tv.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
                tv.setBackgroundColor(ctx.getResources().getColor(R.color.lightest));
                tv.setPadding(0, 10, 0, 10);
                return tv;
            }
        });
    }

    /**
     * Attaches the six arrow listeners, then shows the levels received in the arguments without
     * any click.
     */
    void setListener() {
        iv_next_water.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The guard lets the index climb one past the last option. For example, from 4 it
                // goes to 5, where setProgress has no band and the label and value stay as they
                // were.
                if(arr_water_options_length > waterCurrentIndex)
                    ++waterCurrentIndex;

                // With direction 0 the bar animates from the level below up to the new index's
                // level. For example, index 1 animates from 20 to 40.
                setProgress(waterProgressBar,waterCurrentIndex,0); //Animating the Progressbar

                if (arr_water_options_length > waterCurrentIndex) {

                    ts_water.setText(arr_water_options[waterCurrentIndex]);
                    // water is what gets posted, so the stored string follows the label.
                    water = arr_progress_value[waterCurrentIndex];
                }

            }
        });

        iv_prev_water.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back stops at index 0. There is no way back to the -1 "nothing selected"
                // state.
                if (waterCurrentIndex>0) {
                    --waterCurrentIndex;

                    // The index before the decrement is passed so the bar runs down through the
                    // band being left. For example, moving from 3 to 2 passes 3 and animates from
                    // 80 to 60.
                    setProgress(waterProgressBar,waterCurrentIndex+1,1);

                    ts_water.setText(arr_water_options[waterCurrentIndex]);
                    water = arr_progress_value[waterCurrentIndex];

                }
            }
        });

        iv_next_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same stepping rule as water, applied to commitment, with its own index and bar.
                if(arr_commit_options_length > commitCurrentIndex)
                    ++commitCurrentIndex;

                setProgress(pb_commitment_progress,commitCurrentIndex,0); //Animating the Progressbar
                if (arr_commit_options_length > commitCurrentIndex) {

                    ts_commit.setText(arr_commit_options[commitCurrentIndex]);
                    commitment = arr_progress_value[commitCurrentIndex];
                }
            }
        });

        iv_prev_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same backward rule as water. The index stays at 0 or above, and the band being
                // left is animated downward.
                if (commitCurrentIndex>0) {
                    --commitCurrentIndex;

                    setProgress(pb_commitment_progress,commitCurrentIndex+1,1); //Animating the Progressbar
                    ts_commit.setText(arr_commit_options[commitCurrentIndex]);
                    commitment = arr_progress_value[commitCurrentIndex];
                }
            }
        });

        iv_next_exercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same stepping rule as water, applied to exercise.
                if(arr_exercise_options_length > exerciseCurrentIndex)
                    ++exerciseCurrentIndex;

                setProgress(pb_exercise_progress,exerciseCurrentIndex,0); //Animating the Progressbar
                if (arr_exercise_options_length > exerciseCurrentIndex) {

                    ts_exercise.setText(arr_exercise_options[exerciseCurrentIndex]);
                    exercise = arr_progress_value[exerciseCurrentIndex];

                }
            }
        });

        iv_prev_exercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same backward rule as water, applied to exercise.
                if (exerciseCurrentIndex>0) {
                    --exerciseCurrentIndex;

                    setProgress(pb_exercise_progress,exerciseCurrentIndex+1,1); //Animating the Progressbar
                    ts_exercise.setText(arr_exercise_options[exerciseCurrentIndex]);
                    exercise = arr_progress_value[exerciseCurrentIndex];
                }
            }
        });

        // Loading Actual Values from received data
        if (!AppHelper.isEmptyString(water)){
            if(water.equalsIgnoreCase("20")){
                ts_water.setText(arr_water_options[0]);
                waterCurrentIndex = 0;

               // setProgress only animates the top band. A received "80" animates the bar from 60
               // to 80 instead of from 0, but it still ends at the right level.
               setProgress(waterProgressBar,0,0); //Animating the Progressbar
            }
            else if(water.equalsIgnoreCase("40")){
                ts_water.setText(arr_water_options[1]);
                waterCurrentIndex = 1;

                setProgress(waterProgressBar,1,0); //Animating the Progressbar
            }
            else if(water.equalsIgnoreCase("60")){
                ts_water.setText(arr_water_options[2]);
                waterCurrentIndex = 2;

                setProgress(waterProgressBar,2,0); //Animating the Progressbar
            }
            else if(water.equalsIgnoreCase("80")){
                ts_water.setText(arr_water_options[3]);
                waterCurrentIndex = 3;

                setProgress(waterProgressBar,3,0); //Animating the Progressbar
            }
            else if(water.equalsIgnoreCase("100")){
                ts_water.setText(arr_water_options[4]);
                waterCurrentIndex = 4;

                setProgress(waterProgressBar,4,0); //Animating the Progressbar
            }
        }
        if (!AppHelper.isEmptyString(commitment)){
            if(commitment.equalsIgnoreCase("20")){
                ts_commit.setText(arr_commit_options[0]);
                commitCurrentIndex = 0;

                setProgress(pb_commitment_progress,0,0); //Animating the Progressbar
            }
            else if(commitment.equalsIgnoreCase("40")){
                ts_commit.setText(arr_commit_options[1]);
                commitCurrentIndex = 1;

                setProgress(pb_commitment_progress,1,0); //Animating the Progressbar
            }
            else if(commitment.equalsIgnoreCase("60")){
                ts_commit.setText(arr_commit_options[2]);
                commitCurrentIndex = 2;

                setProgress(pb_commitment_progress,2,0); //Animating the Progressbar
            }
            else if(commitment.equalsIgnoreCase("80")){
                ts_commit.setText(arr_commit_options[3]);
                commitCurrentIndex = 3;

                setProgress(pb_commitment_progress,3,0); //Animating the Progressbar
            }
            else if(commitment.equalsIgnoreCase("100")){
                ts_commit.setText(arr_commit_options[4]);
                commitCurrentIndex = 4;

                setProgress(pb_commitment_progress,4,0); //Animating the Progressbar
            }
        }
        if (!AppHelper.isEmptyString(exercise)){
            if(exercise.equalsIgnoreCase("20")){
                ts_exercise.setText(arr_exercise_options[0]);
                exerciseCurrentIndex = 0;

                setProgress(pb_exercise_progress,0,0); //Animating the Progressbar
            }
            else if(exercise.equalsIgnoreCase("40")){
                ts_exercise.setText(arr_exercise_options[1]);
                exerciseCurrentIndex = 1;

                setProgress(pb_exercise_progress,1,0); //Animating the Progressbar
            }
            else if(exercise.equalsIgnoreCase("60")){
                ts_exercise.setText(arr_exercise_options[2]);
                exerciseCurrentIndex = 2;

                setProgress(pb_exercise_progress,2,0); //Animating the Progressbar
            }
            else if(exercise.equalsIgnoreCase("80")){
                ts_exercise.setText(arr_exercise_options[3]);
                exerciseCurrentIndex = 3;

                setProgress(pb_exercise_progress,3,0); //Animating the Progressbar
            }
            else if(exercise.equalsIgnoreCase("100")){
                ts_exercise.setText(arr_exercise_options[4]);
                exerciseCurrentIndex = 4;

                setProgress(pb_exercise_progress,4,0); //Animating the Progressbar
            }
        }
    }

    /**
     * Indices 0 to 4 each map to a 20-point band. Direction 0 ends at (index+1)*20, and any other
     * direction ends at index*20. An index outside 0 to 4 leaves anim_data null, so nothing
     * animates.
     */
    private void setProgress(ProgressBar pb,int index,int direction){
        // Direction 0 animates up to the index's value. Any other direction animates down from it
        // to the value below, so going back passes the index being left.
        ProgressBarAnimation anim_data = null;

        if (index==0){
            if(direction==0)
                anim_data = new ProgressBarAnimation(pb, 0, 20);
            else
                anim_data = new ProgressBarAnimation(pb, 20, 0);
        }
        else if (index==1){
            if(direction==0)
                anim_data = new ProgressBarAnimation(pb, 20, 40);
            else
                anim_data = new ProgressBarAnimation(pb, 40, 20);
        }
        else if (index==2) {
            if(direction==0)
                anim_data = new ProgressBarAnimation(pb, 40, 60);
            else
                anim_data = new ProgressBarAnimation(pb, 60, 40);
        }
        else if (index==3) {
            if (direction == 0)
                anim_data = new ProgressBarAnimation(pb, 60, 80);
            else
                anim_data = new ProgressBarAnimation(pb, 80, 60);
        }
        else if (index==4) {
            if (direction == 0)
                anim_data = new ProgressBarAnimation(pb, 80, 100);
            else
                anim_data = new ProgressBarAnimation(pb, 100, 80);
        }

        // The animation runs for 1000 ms on the bar passed in, not on a fixed bar, so one method
        // serves all three measures.
        if (anim_data != null) {
            anim_data.setDuration(1000);
            pb.startAnimation(anim_data);
        }
    }

    /**
     * Shows a spinner, posts the three levels for this week's record as a JSON body, and handles
     * the answer asynchronously in the listeners below.
     */
    private void call_api_set_progress() throws JSONException {

        // Ini Loading showing dialogue
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        // Ini Post Parameter Data
        final JSONObject postData = new JSONObject();
        postData.put("api_token",api_token);
        // id is the week record id taken from the arguments.
        postData.put("week_progress_id",id);
        postData.put("water",water);
        postData.put("commitment",commitment);
        postData.put("exercise",exercise);

        // The body is serialised once here and captured by getBody, so edits made after this call
        // do not reach the request.
        final String requestBody = postData.toString();

        // Ini Volley http Post Request
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.progress.example/api/v3/user/setProgress", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The dialog is dismissed before the detached check, so it closes even when the
                // fragment has left its activity.
                pd.dismiss();
                // After detachment getActivity is null, and the toasts and fragment calls below
                // would fail, so the response is dropped.
                if (getActivity() == null) {
                    return;
                }
                Log.d("DEBUGAPI", "Set Progress API >>> "+response);


                JSONObject jsonObject_response = null;
                String message = "";
                // If parsing succeeds but "message" is missing, the exception is printed and
                // jsonObject_response is already set, so handling continues with an empty message.
                try {
                    jsonObject_response = new JSONObject(response);
                    message = jsonObject_response.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A body that is not JSON ends here silently, with no toast.
                if (jsonObject_response == null) {
                    return;
                }
                try {
                    // A missing or non-numeric status throws and lands in the outer catch, so
                    // nothing is shown to the user.
                    if(jsonObject_response.getInt("status") == 200)
                    {
                        Toast.makeText(getActivity(), ctx.getResources().getString(R.string.week_progress_updated), Toast.LENGTH_LONG).show();

                        //Take JSON Array from response json object with "data" and catch in JSON Array
                        JSONArray responseArray = jsonObject_response.getJSONObject("data").getJSONArray("userProgress");

                        if(responseArray != null && responseArray.length() > 0){
                            for (int i=0;i<responseArray.length();i++){
                                try {
                                    if (jsonObject_response != null) {

                                        // Every field must be present in the element. A missing
                                        // one throws, and that element is skipped by the inner
                                        // catch.
                                        JSONObject jsonObject_rec = responseArray.getJSONObject(i);
                                        String new_id = jsonObject_rec.getString("id");
                                        String new_user_id = jsonObject_rec.getString("user_id");
                                        String new_titleEn = jsonObject_rec.getString("titleEn");
                                        String new_titleAr = jsonObject_rec.getString("titleAr");
                                        String new_water = jsonObject_rec.getString("water");
                                        String new_commitment = jsonObject_rec.getString("commitment");
                                        String new_exercise = jsonObject_rec.getString("exercise");
                                        String new_average = jsonObject_rec.getString("average");
                                        String new_created_at = jsonObject_rec.getString("created_at");

                                        // The Intent is never started. It only carries the results
                                        // to the target fragment's onActivityResult.
                                        Intent intent = new Intent(ctx, ChooseWeek.class);
                                        intent.putExtra("updated_record",updated_record);
                                        // Sends the server's new average for this record, as a
                                        // string.
                                        intent.putExtra("updated_average",new_average);
                                        intent.putExtra("water",new_water);
                                        intent.putExtra("commitment",new_commitment);
                                        intent.putExtra("exercise",new_exercise);
                                        // New overall average: the old one, plus this record's
                                        // change divided by records_count. For example, overall
                                        // 1.5, average "1.5", new average "3" and 3 records give
                                        // 1.5 + 1.5 / 3 = 2.0, which is then passed through
                                        // AppHelper.round with 1. average must parse as a float. A
                                        // records_count of 0 makes the float division give
                                        // Infinity rather than throwing.
                                        intent.putExtra("new_calc_total_average",String.valueOf(AppHelper.round(total_average+(Float.parseFloat(new_average)-Float.parseFloat(average))/records_count,1)));

                                        // The caller must have set a target fragment. The result
                                        // uses request code 100 and RESULT_OK.
                                        getTargetFragment().
                                                onActivityResult(100, Activity.RESULT_OK, intent);

                                        // Returns to the previous screen once the result has been
                                        // delivered.
                                        getFragmentManager().popBackStack();

                                    }
                                    else {
                                        Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                                        getActivity().finish();
                                    }

                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    else
                    {
                        // Any status other than 200 shows the server's message, or an empty toast
                        // if no message was parsed.
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers network failures and HTTP error statuses. The dialog closes and a generic
                // failure message is shown.
                Log.e("VOLLEY", error.toString());
                pd.dismiss();
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Tells the server the body is JSON in UTF-8, to match the bytes produced by
                // getBody.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The captured JSON string is sent as UTF-8 bytes.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Disables response caching, so every save reaches the server.
        stringRequest.setShouldCache(false);
        // The request goes to MySingleton's addToRequestque. The listeners above run once the
        // response or error arrives.
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

}
