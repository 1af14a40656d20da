/*
 * Fetches a package-selection questionnaire over HTTP with Volley, parses it into per-goal yes/no
 * question chains plus two flat package lists, and drives a tap-through screen that ends on one
 * chosen package. Tapping a goal tile resets the screen. It then either starts a chain of question
 * cards or lists the packages as checkable option cards. Each answer either appends the next
 * question or settles on the first package of that answer's branch and reveals the continue
 * button. The fields counter, flag_diet_purpose and Selected_Package carry the shared state.
 * Continue hands the chosen package's fields to ResultPackageFragment. Tiles only produce cards
 * once the API response has been parsed.
 */
package net.brivaria.babydobox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields because the click lambdas and anonymous listeners created in
 * initViews and the card builders read and change it long after those methods return.
 */
public class HelpMeSelectPackageFragment extends Fragment{
     View v;
     TextView tv_question,tv_yes,tv_no,tv_fast_weight_loss,tv_special_cases,tv_single_meals,tv_gradual_weight_loss,tv_weight_gain;
     ImageView iv_no,iv_yes,iv_fast_weight_loss,iv_special_cases,iv_single_meals,iv_gradual_weight_loss
             ,iv_weight_gain;
     CardView cv_question;
     Context ctx;
    String title,content,context;
    TextView toolbarTextView;
    Button btn_continue;
    LinearLayout ll_no,ll_yes,ll_fast_weight_loss,ll_special_cases,ll_single_meals,ll_questions_container,ll_gradual_weight_loss
         ,ll_weight_gain;
    ProgressDialog pd;
    /**
     * Each stays null until the API response is parsed, and add_question_card returns early while
     * the one for the current goal is still null.
     */
    DietPurpose DietPurpose_Fast_Weight_Loss,DietPurpose_Gradual_Weight_Loss,DietPurpose_Weight_Gain;
     /**
      * api_token comes from SharedPreferences and may be null if nothing was stored; json_url is
      * the request URL with that token appended as a query parameter.
      */
     String json_url, api_token = "",language;
    private static final String API_TOKEN = "API_TOKEN";
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    /**
     * Selected goal tile: 0 gradual weight loss, 1 fast weight loss, 2 weight gain (question
     * chains), 3 special cases and 4 single meals (option lists). It picks which parsed data the
     * card builders read.
     */
    int flag_diet_purpose = 0;
     /**
      * Collects every inflated question and option card view.
      */
     ArrayList<View> question_cards = new ArrayList<>();
     /**
      * Set by an option tap or by an answer that ends a chain; the continue button reads its
      * fields when clicked.
      */
     Package Selected_Package = null;
     /**
      * Filled by process_multi_options_JSONArray with types 3 and 4 and shown by add_options_card;
      * they stay empty until the response arrives.
      */
     ArrayList<Package> arrayList_special_cases = new ArrayList<>(), arrayList_single_meals = new ArrayList<>();
     /**
      * For question chains, counter equals the number of question cards in the container and is
      * also the index of the next question to show; for option lists it indexes the current
      * option. resetUI sets it back to 0.
      */
     int counter=0;
     int card_counter=0;
     private String screen;
     private  String screen_context;
     /**
      * Number of questions in the current goal's chain, refreshed each time add_question_card
      * builds a card; answer handlers compare it with counter to decide whether another question
      * exists.
      */
     int questions_count=0;


    @Override
    public void onResume() {
        super.onResume();
    }

    FragmentManager fragmentManager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v=inflater.inflate(R.layout.help_me_select_package_screen,container,false);
        ctx=getActivity();
        // The token is read under the API_TOKEN key with a null default, so api_token is null when
        // nothing has been saved yet.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString(API_TOKEN, null);
        editor = sharedPrefs.edit();

        // Kept so the continue button can push the result fragment onto the same manager this
        // fragment lives in.
        fragmentManager=getFragmentManager();

        // These three arguments are not used here; they are forwarded unchanged to
        // ResultPackageFragment by the continue button.
        if (getArguments() != null) {
            this.context = getArguments().getString("context");
            this.screen = getArguments().getString("screen");
            this.screen_context = getArguments().getString("screen_context");
        }

        // initViews also starts the API request, so each time the view is created the
        // questionnaire is fetched again.
        initViews();
        // The toolbar title view belongs to the hosting activity's layout, not to this fragment's
        // view, which is why it is looked up through getActivity().
        toolbarTextView = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.help_me_select_package));

        return v;
    }

    /**
     * Binds the five goal tiles and their handlers, fires the questionnaire request, and wires the
     * continue button; it must run after v is inflated because every lookup goes through v.
     */
    private void initViews() {
        ll_questions_container = v.findViewById(R.id.ll_questions_container);

        tv_fast_weight_loss = v.findViewById(R.id.tv_fast_weight_loss);
        tv_gradual_weight_loss = v.findViewById(R.id.tv_gradual_weight_loss);
        tv_weight_gain = v.findViewById(R.id.tv_weight_gain);
        tv_special_cases = v.findViewById(R.id.tv_special_cases);
        tv_single_meals = v.findViewById(R.id.tv_single_meals);
        btn_continue = v.findViewById(R.id.btn_continue);

        iv_fast_weight_loss = v.findViewById(R.id.iv_fast_weight_loss);
        iv_gradual_weight_loss = v.findViewById(R.id.iv_gradual_weight_loss);
        iv_single_meals = v.findViewById(R.id.iv_single_meals);
        iv_special_cases = v.findViewById(R.id.iv_special_cases);
        iv_weight_gain = v.findViewById(R.id.iv_weight_gain);

        ll_fast_weight_loss = v.findViewById(R.id.ll_fast_weight_loss);
        ll_gradual_weight_loss = v.findViewById(R.id.ll_gradual_weight_loss);
        ll_single_meals = v.findViewById(R.id.ll_single_meals);
        ll_special_cases = v.findViewById(R.id.ll_special_cases);
        ll_weight_gain = v.findViewById(R.id.ll_weight_gain);

        ctx.getResources().getColor(R.color.white);

        // Each tile handler follows the same order: set the goal flag, clear all previous cards
        // and highlights through resetUI, highlight this tile, then build the first card. resetUI
        // must come first because it zeroes counter, which the first card uses as its question
        // index.
        ll_fast_weight_loss.setOnClickListener(v -> {
            flag_diet_purpose = 1;
            resetUI();
            ll_fast_weight_loss.setBackgroundResource(R.drawable.border_blue_fill);
            iv_fast_weight_loss.setImageDrawable(ctx.getResources().getDrawable(R.drawable.fast_op));
            // add_question_card takes its question index from counter, which resetUI has just set
            // to 0, so this builds the first question of the fast weight loss chain.
            add_question_card(0);
        });
        ll_gradual_weight_loss.setOnClickListener(view -> {
            flag_diet_purpose = 0;
           resetUI();
            ll_gradual_weight_loss.setBackgroundResource(R.drawable.border_blue_fill);
            iv_gradual_weight_loss.setImageDrawable(ctx.getResources().getDrawable(R.drawable.gradual_op));
            add_question_card(0);
        });
        ll_weight_gain.setOnClickListener(view -> {
            flag_diet_purpose = 2;
            resetUI();
            ll_weight_gain.setBackgroundResource(R.drawable.border_blue_fill);
            iv_weight_gain.setImageDrawable(ctx.getResources().getDrawable(R.drawable.weight_gain_op));
            add_question_card(0);
        });



        // Special cases and single meals have no questions; they list every parsed package at once
        // as checkable options.
        ll_special_cases.setOnClickListener(view -> {
            flag_diet_purpose = 3;
            resetUI();
            ll_special_cases.setBackgroundResource(R.drawable.border_blue_fill);
            iv_special_cases.setImageDrawable(ctx.getResources().getDrawable(R.drawable.special_op));
            // If the response has not arrived yet, the list is empty and no option cards appear.
            add_options_card(arrayList_special_cases);
        });

        ll_single_meals.setOnClickListener(view -> {
            flag_diet_purpose = 4;
            resetUI();
            ll_single_meals.setBackgroundResource(R.drawable.border_blue_fill);
            iv_single_meals.setImageDrawable(ctx.getResources().getDrawable(R.drawable.single_op));
            add_options_card(arrayList_single_meals);
        });

    //    Question Card Components
        cv_question = v.findViewById(R.id.cv_question);
        tv_question = v.findViewById(R.id.tv_question);

//        call to api load the DietPurpose TYPES
        try {
            // The request is asynchronous: this call only queues it, and the DietPurpose fields
            // and option lists are filled later in the response callback.
            call_api_help_me_select_package();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only once the continue button is visible, which happens after an option tap or a
        // final answer has set Selected_Package.
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("DEBUGAPI", "Selected_Package >>> " + Selected_Package.titleEn);
                Log.d("DEBUGAPI", "Selected_Package >>> " + Selected_Package.id);
                Log.d("DEBUGAPI", "Selected_Package >>> " + Selected_Package.price_after_discount);
                ResultPackageFragment myFrag = new ResultPackageFragment();

                // Every package field is passed as a string so ResultPackageFragment can rebuild
                // the package from its arguments without a shared object.
                Bundle bundle = new Bundle();
                bundle.putString("id",Selected_Package.getId());
                bundle.putString("titleAr",Selected_Package.getTitleAr());
                bundle.putString("titleEn",Selected_Package.getTitleEn());
                bundle.putString("detailsAr",Selected_Package.getDetailsAr());
                bundle.putString("detailsEn",Selected_Package.getDetailsEn());
                bundle.putString("price",Selected_Package.getPrice());
                bundle.putString("price_after_discount",Selected_Package.getPrice_after_discount());
                bundle.putString("active",Selected_Package.getActive());
                bundle.putString("show_mobile",Selected_Package.getShow_mobile());
                bundle.putString("photo",Selected_Package.getPhoto());
                bundle.putString("background_color",Selected_Package.getBackground_color());

                bundle.putString("screen_context", screen_context);
                bundle.putString("screen", screen);
                bundle.putString("context", context);
                myFrag.setArguments(bundle);
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right,
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                // add rather than replace keeps this fragment and its answered cards beneath the
                // result screen, and addToBackStack lets Back pop the result and return here; the
                // four animations cover enter, exit, pop enter and pop exit.
                ft.add(R.id.content_container, myFrag).addToBackStack(null).commit();
            }
        });
    }

    /**
     * Returns the screen to its untouched state before a new goal is shown: continue hidden,
     * counter back to 0, every card removed, and all five tiles back to white with black text and
     * unselected icons.
     */
    private void resetUI() {
        btn_continue.setVisibility(View.GONE);
        counter=0;
        // Removing the views is what keeps counter in step with the container's child count, which
        // question cards rely on when they use their index as view id.
        ll_questions_container.removeAllViews();
        int black = ctx.getResources().getColor(R.color.black);

        ll_fast_weight_loss.setBackgroundResource(R.drawable.border_white_fill);
        tv_fast_weight_loss.setTextColor(black);

        ll_special_cases.setBackgroundResource(R.drawable.border_white_fill);
        tv_special_cases.setTextColor(black);

        ll_single_meals.setBackgroundResource(R.drawable.border_white_fill);
        tv_single_meals.setTextColor(black);

        ll_gradual_weight_loss.setBackgroundResource(R.drawable.border_white_fill);
        tv_gradual_weight_loss.setTextColor(black);

        ll_weight_gain.setBackgroundResource(R.drawable.border_white_fill);
        tv_weight_gain.setTextColor(black);

        iv_fast_weight_loss.setImageDrawable(ctx.getResources().getDrawable(R.drawable.fast));
        iv_gradual_weight_loss.setImageDrawable(ctx.getResources().getDrawable(R.drawable.gradual));
        iv_weight_gain.setImageDrawable(ctx.getResources().getDrawable(R.drawable.weight_gain));
        iv_special_cases.setImageDrawable(ctx.getResources().getDrawable(R.drawable.special));
        iv_single_meals.setImageDrawable(ctx.getResources().getDrawable(R.drawable.single));
    }


    /**
     * Appends one checkable card per package; checking one unchecks the rest, sets
     * Selected_Package and shows continue.
     */
    private void add_options_card(final ArrayList<Package> arrayList_Package) {
        final ArrayList <LinearLayout> arrayList_ll_options = new ArrayList<>();
        final ArrayList <TextView> arrayList_tv_options = new ArrayList<>();
        final ArrayList <ImageView> arrayList_iv_options = new ArrayList<>();

        for (final Package dietPackage : arrayList_Package){

            final View view = View.inflate(getActivity(),R.layout.diet_option_card,null);
            // The card is added to the container before its layout params are read, because a view
            // inflated with a null parent has no params until a parent assigns LinearLayout
            // params, which extend MarginLayoutParams.
            ll_questions_container.addView(view);
            question_cards.add(view);
            AppHelper.expand(view);
            // Converts 10dp to pixels for the current screen, for example 20px at a density of
            // 2.0, used as the bottom gap between cards.
            int dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(0, 0, 0, dimension);
            view.requestLayout();

            LinearLayout ll_option = view.findViewById(R.id.ll_option);
            ImageView iv_option = view.findViewById(R.id.iv_option);
            TextView tv_option = view.findViewById(R.id.tv_option);

            //        init arrays to un-check them all when user Check one option!
            arrayList_ll_options.add(ll_option);
            arrayList_iv_options.add(iv_option);
            arrayList_tv_options.add(tv_option);

            // The title follows the app language reported by AppHelper.isAr.
            if (AppHelper.isAr(ctx)){
                tv_option.setText(dietPackage.titleAr);
            }else
                tv_option.setText(dietPackage.titleEn);

            //        EXCEPTION - Real Translation for SINGLE_MEALS array
            if (flag_diet_purpose == 4 && AppHelper.isAr(ctx)){
                // For single meals in Arabic the server title is replaced by the local string
                // array entry at counter, and the package's titleAr is overwritten so the result
                // screen receives the same text; the array must have at least as many entries as
                // there are single-meal packages.
                tv_option.setText(ctx.getResources().getStringArray(R.array.single_meals)[counter]);
                dietPackage.titleAr = ctx.getResources().getStringArray(R.array.single_meals)[counter];
            }


            ll_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own dietPackage and card views, so the tapped
                    // card decides which package is selected.
                    Selected_Package = dietPackage;

                    int size = arrayList_ll_options.size();
                    // Unchecks every card first, including the tapped one, then checks only the
                    // tapped one, so exactly one option looks selected.
                    for (int i = 0; i < size; i++) {
                        toggle_option_selection(arrayList_iv_options.get(i),arrayList_tv_options.get(i),0);
                    }

                    toggle_option_selection(iv_option,tv_option,1);

                    btn_continue.setVisibility(View.VISIBLE);
                }
            });

            // counter advances once per option so the single-meals translation picks the next
            // array entry for the next card.
            counter++;
        }
    }

    /**
     * Builds the question card at index counter for the current goal and wires its yes and no
     * controls. The position argument is not read; the question comes from counter.
     */
    private void add_question_card(final int position) {
        // Flags 0 and 1 pick gradual and fast weight loss; any other value falls through to weight
        // gain. Only the three question tiles and this card's own handlers call this method, so
        // flags 3 and 4 do not reach it.
        DietPurpose purpose = flag_diet_purpose == 0 ? DietPurpose_Gradual_Weight_Loss
                : flag_diet_purpose == 1 ? DietPurpose_Fast_Weight_Loss : DietPurpose_Weight_Gain;
        // A null purpose means the response has not been parsed yet or failed, so no card is
        // built.
        if (purpose == null) return;
        card_counter++;
        final View view = View.inflate(getActivity(), R.layout.question_card, null);
        ll_questions_container.addView(view);
        question_cards.add(view);
        AppHelper.expand(view);
        // The card's view id is its position in the container; since resetUI empties the container
        // and sets counter to 0, card k is child k. remove_all_next_questions depends on that
        // match.
        view.setId(this.counter);
        int dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(0, 0, 0, dimension);
        view.requestLayout();

        QuestionPackages questionPackages = null;

        ImageView iv_no = view.findViewById(R.id.iv_no);
        ImageView iv_yes = view.findViewById(R.id.iv_yes);
        LinearLayout ll_no = view.findViewById(R.id.ll_no);
        LinearLayout ll_yes = view.findViewById(R.id.ll_yes);
        final TextView tv_no = view.findViewById(R.id.tv_no);
        final TextView tv_question = view.findViewById(R.id.tv_question);
        TextView tv_yes = view.findViewById(R.id.tv_yes);

        // The question comes from the goal's list at index counter, so cards appear in the order
        // the parser stored them, one after another, whatever was answered before.
        if (flag_diet_purpose == 0){
            ArrayList<String> keys = DietPurpose_Gradual_Weight_Loss.questions_keys;
            String key = keys.get(this.counter);
            questions_count = DietPurpose_Gradual_Weight_Loss.guestion_packages.size();
            questionPackages = DietPurpose_Gradual_Weight_Loss.guestion_packages.get(this.counter);

        }else if (flag_diet_purpose == 1){
            ArrayList<String> keys = DietPurpose_Fast_Weight_Loss.questions_keys;
            String key = keys.get(this.counter);
            questions_count = DietPurpose_Fast_Weight_Loss.guestion_packages.size();
            questionPackages = DietPurpose_Fast_Weight_Loss.guestion_packages.get(this.counter);
        }else if (flag_diet_purpose == 2){
            questions_count = DietPurpose_Weight_Gain.guestion_packages.size();
            questionPackages = DietPurpose_Weight_Gain.guestion_packages.get(this.counter);
        }

        // Each answer branch is the list of packages still possible after that answer; the
        // handlers below only look at its size and its first entry.
        final ArrayList<Package> yes_packages = questionPackages.yes_packages;
        final ArrayList<Package> no_packages = questionPackages.no_packages;
        Question question
                = questionPackages.question;

//        EXCEPTION - CHANGE YES & NO TEXT FOR ONLY SECOND CARD OF FAST WEIGHT LOSS
        if (flag_diet_purpose == 1 && this.counter==1){
            // Only the second fast weight loss question gets these answer labels; the branches
            // behind them are still the yes and no lists.
            tv_yes.setText(R.string.calorie_controlled);
            tv_no.setText(R.string.low_carb);
        }
        // Counts are captured now so the listeners use this card's branch sizes even after later
        // cards are built.
        final int yes_packages_count = questionPackages.yes_packages.size();
        final int no_packages_count = questionPackages.no_packages.size();

        if (AppHelper.isAr(ctx))
            tv_question.setText(question.getTitleAr());
        else
            tv_question.setText(question.getTitleEn());

        // Incremented after the card is built so counter again equals the number of question cards
        // and points at the next question.
        this.counter++;
        // Icon, row and label of each answer run the same handler. The handler marks the answer
        // and removes every later card, which brings counter back to this card's id plus one.
        // Then, if the branch still holds more than one package and a question remains, it appends
        // the next card and hides continue. Otherwise it selects the branch's first package and
        // shows continue. Example: with 3 questions, answering yes on card 0 with 2 yes packages
        // gives counter 1, which is below 3, so card 1 is added.
        iv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle_radio_button_selection(iv_no,iv_yes,tv_no,tv_yes,ll_no,ll_yes);
                // Re-answering an earlier card must drop the cards built for its old answer,
                // otherwise counter and the container would include questions from a path no
                // longer taken.
                remove_all_next_questions(view.getId());

//                IF NO HAS MORE THAN ONE PACKAGE AND CARDS ARE LEFT #call the next Question
                if (no_packages_count >1 &&  questions_count > counter ){
                    add_question_card(counter);
                    btn_continue.setVisibility(View.GONE);
                }else
                {
                    btn_continue.setVisibility(View.VISIBLE);
//                    NO IS THE LAST CARD REMOVE All the CARDS UnDER Current Question
                    remove_all_next_questions(view.getId());
                    // The branch must hold at least one package here, because get(0) on an empty
                    // list throws.
                    Selected_Package = no_packages.get(0);
                }
            }
        });
        // Same flow as the no handler, using the yes branch.
        iv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle_radio_button_selection(iv_yes,iv_no,tv_yes,tv_no,ll_yes,ll_no);
                remove_all_next_questions(view.getId());

//                IF YES HAS MORE THAN ONE PACKAGE AND CARDS ARE LEFT #call the next Question
                if (yes_packages_count >1 &&  questions_count > counter ){
                    add_question_card(counter);
                    btn_continue.setVisibility(View.GONE);
                }else
                {
                    Selected_Package = yes_packages.get(0);
//                    YES IS THE LAST CARD REMOVE All the CARDS UnDER Current Question
                    remove_all_next_questions(view.getId());
                    btn_continue.setVisibility(View.VISIBLE);
                }
            }
        });

        // The row behind the no answer repeats the icon handler so the whole row is tappable.
        ll_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle_radio_button_selection(iv_no,iv_yes,tv_no,tv_yes,ll_no,ll_yes);
                remove_all_next_questions(view.getId());

//                IF NO HAS MORE THAN ONE PACKAGE AND CARDS ARE LEFT #call the next Question
                if (no_packages_count >1 &&  questions_count > counter ){
                    add_question_card(counter);
                    btn_continue.setVisibility(View.GONE);
                }else
                {
                    Selected_Package = no_packages.get(0);
                    remove_all_next_questions(view.getId());
//                    NO IS THE LAST CARD REMOVE All the CARDS UnDER Current Question
                    btn_continue.setVisibility(View.VISIBLE);
                    Log.d("DEBUGAPI", "No packages >>" + no_packages.get(0).titleEn);
                }
            }
        });

        // The row behind the yes answer repeats the yes icon handler.
        ll_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle_radio_button_selection(iv_yes,iv_no,tv_yes,tv_no,ll_yes,ll_no);
                remove_all_next_questions(view.getId());
//                IF YES HAS MORE THAN ONE PACKAGE AND CARDS ARE LEFT #call the next Question
                if (yes_packages_count >1 &&  questions_count > counter ){
                    add_question_card(counter);
                    btn_continue.setVisibility(View.GONE);
                }else
                {
                    Selected_Package = yes_packages.get(0);
                    btn_continue.setVisibility(View.VISIBLE);
//                     YES IS THE LAST CARD REMOVE All the CARDS UnDER Current Question

                    remove_all_next_questions(view.getId());
                    Log.d("DEBUGAPI", "Yes packages >>" + yes_packages.get(0).titleEn);
                }
            }
        });

        // The no label repeats the same handler so tapping the text also answers.
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle_radio_button_selection(iv_no,iv_yes,tv_no,tv_yes,ll_no,ll_yes);
                remove_all_next_questions(view.getId());

//                IF NO HAS MORE THAN ONE PACKAGE AND CARDS ARE LEFT #call the next Question
                if (no_packages_count >1 &&  questions_count > counter ){
                    add_question_card(counter);
                    btn_continue.setVisibility(View.GONE);
                }else
                {
                    Selected_Package = no_packages.get(0);
                    btn_continue.setVisibility(View.VISIBLE);
                    remove_all_next_questions(view.getId());
//                    NO IS THE LAST CARD REMOVE All the CARDS UnDER Current Question
                    Log.d("DEBUGAPI", "No packages >>" + no_packages.get(0).titleEn);
                }
            }
        });

        // The yes label repeats the same handler so tapping the text also answers.
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle_radio_button_selection(iv_yes,iv_no,tv_yes,tv_no,ll_yes,ll_no);
                remove_all_next_questions(view.getId());

//                IF YES HAS MORE THAN ONE PACKAGE AND CARDS ARE LEFT #call the next Question
                if (yes_packages_count >1 &&  questions_count > counter ){
                    add_question_card(counter);
                    btn_continue.setVisibility(View.GONE);
                }else
                {
                    Selected_Package = yes_packages.get(0);
                    btn_continue.setVisibility(View.VISIBLE);
                    remove_all_next_questions(view.getId());
//                    YES IS THE LAST CARD REMOVE All the CARDS UnDER Current Question
                    Log.d("DEBUGAPI", "Yes packages >>" + yes_packages.get(0).titleEn);
                }
            }
        });
    }

    /**
     * Removes every card whose container index is greater than curQ and decrements counter once
     * per removed card, so counter again equals the number of remaining cards. Example: with 4
     * cards and curQ 1, cards 3 and 2 go and counter drops from 4 to 2.
     */
    private void remove_all_next_questions(int curQ) {
        Log.d("DEBUGAPI", "ll_questions_container.getChildCount() >>" + ll_questions_container.getChildCount());
        Log.d("DEBUGAPI", "curQ >>" + curQ);
        Log.d("DEBUGAPI", "counter >>" + counter);

        //       IF WE SELECT THE ZERO QUESTION AND WE HAVE 2 QUESTION OR MORE HIDE ALL THE CARDS!
        for (int i = ll_questions_container.getChildCount() - 1; i >= 0; i--) {
            // The loop walks from the last child down, so removing a view never shifts the index
            // of a child that is still to be checked.
            if (i > curQ){
                AppHelper.collapse(ll_questions_container.getChildAt(i));
                ll_questions_container.removeView(ll_questions_container.getChildAt(i));
                counter--;
            }
            else if (curQ == 0 && ll_questions_container.getChildCount()>1){
                AppHelper.collapse(ll_questions_container.getChildAt(1));
                ll_questions_container.removeView(ll_questions_container.getChildAt(1));
                counter--;
            }
        }
    }

    /**
     * Marks one answer checked and the other unchecked. The chosen answer's icon, label and row
     * become unclickable, so tapping it again does not rerun its handler and rebuild the following
     * cards, while the other answer stays clickable for switching.
     */
    private void toggle_radio_button_selection(ImageView iv_selected, ImageView iv_unselected, TextView tv_selected,TextView tv_unselected,LinearLayout ll_selected,LinearLayout ll_unselected) {
        iv_selected.setImageResource(R.drawable.ic_check_red);
        iv_unselected.setImageResource(R.drawable.ic_uncheck);

        tv_selected.setTextColor(ctx.getResources().getColor(R.color.colorAccent));
        tv_unselected.setTextColor(ctx.getResources().getColor(R.color.gray3));

//        ENABLE THE NON SELECTED BUTTON
        ll_unselected.setClickable(true);
        tv_unselected.setClickable(true);
        iv_unselected.setClickable(true);

        // Disabling the selected controls is what makes a repeated tap on the same answer a no-op.
        ll_selected.setClickable(false);
        tv_selected.setClickable(false);
        iv_selected.setClickable(false);

    }

    /**
     * An i of 1 draws the option as checked in the accent colour; any other value draws it
     * unchecked in grey.
     */
    private void toggle_option_selection(ImageView iv_selected, TextView tv_selected, int i) {
            if (i == 1){
                iv_selected.setImageResource(R.drawable.ic_check_red);
                tv_selected.setTextColor(ctx.getResources().getColor(R.color.colorAccent));
            }else {
                iv_selected.setImageResource(R.drawable.ic_uncheck);
                tv_selected.setTextColor(ctx.getResources().getColor(R.color.gray3));
            }
    }

    /**
     * Shows a spinner, sends the GET request through the shared Volley queue, and on a successful
     * status parses all five sections of the questionnaire. The JSONException in the signature
     * comes from building the request body object.
     */
    private void call_api_help_me_select_package() throws JSONException {
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        // The spinner is cancelable, so the user can dismiss it while the request is still
        // running.
        pd.setCancelable(true);
        pd.show();

        String help_url = "https://api.mealbox.example/api/v3/user/helpMeChoosePackage?api_token=";
        // The token travels as a query parameter; when no token is stored, string concatenation
        // appends the text null.
        json_url = help_url + api_token;
        // the token is left out of the log
        Log.d("DEBUGAPI", "json_url  >>> " + help_url);

        // The token is also packed into a JSON body, which getBody below returns as UTF-8 bytes.
        JSONObject object = new JSONObject();
        object.put("api_token", api_token);
        final String mRequestBody = object.toString();

        StringRequest request = new StringRequest(Request.Method.GET, json_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Runs only on a successful HTTP response. The error listener below closes the
                // dialog on failure.
                pd.dismiss();
                Log.d("DEBUGAPI", "Help Me Select Package API >>> " + response);
                JSONObject jsonResponseObject = null;
                try {
                    // A body that is not valid JSON is logged and ignored, leaving the DietPurpose
                    // fields null so the tiles build nothing.
                    jsonResponseObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                String msg = "";
                try {
                    // message is optional; when it is absent msg stays empty and is only used for
                    // the error toast.
                    msg = jsonResponseObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Success is decided by the status field inside the body, not by the HTTP code
                    // alone; a missing status is caught below and nothing is parsed.
                    int code = jsonResponseObject.getInt("status");
                    if (code == 200) {
                        try {

                            // All five sections are fetched before any is processed, so if any one
                            // of them is missing the exception skips processing of the whole
                            // questionnaire.
                            JSONObject jsonData = jsonResponseObject.getJSONObject("data");
                            JSONObject jsonobjAll = jsonData.getJSONObject("questionsAndPackage");
                            JSONObject Gradual_Weight_Loss = jsonobjAll.getJSONObject("Gradual_Weight_Loss");
                            JSONObject Fast_Weight_Loss = jsonobjAll.getJSONObject("Fast_Weight_Loss");
                            JSONObject Weight_Gain = jsonobjAll.getJSONObject("Weight_Gain");

                            JSONArray Special_Cases = jsonobjAll.getJSONArray("Special_Cases");
                            JSONArray Single_Meals = jsonobjAll.getJSONArray("Single_Meals");

                            // The numeric argument picks the destination field: 0 to 2 fill the
                            // DietPurpose fields, 3 and 4 fill the two option lists.
                            process_diet_purpose_JSONObject(Gradual_Weight_Loss,0);
                            process_diet_purpose_JSONObject(Fast_Weight_Loss,1);
                            process_diet_purpose_JSONObject(Weight_Gain,2);
                            process_multi_options_JSONArray(Special_Cases,3);
                            process_multi_options_JSONArray(Single_Meals,4);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    } else {
                        // The toast is skipped when the fragment is no longer attached, since
                        // there would be no activity to show it in.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(),msg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures come here; the spinner is closed and a generic failure
                // message is shown.
                pd.dismiss();
                Log.e("VOLLEY", error.toString());
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }) {
            // Declares the body as UTF-8 JSON to match the bytes getBody returns.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Returns null instead of throwing if the UTF-8 charset cannot be found, so
                    // the request goes on without a body.
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };
        // Disables Volley's cache for this request so every call reads fresh data from the
        // network.
        request.setShouldCache(false);
        // MySingleton supplies the Volley request queue that runs the request and delivers the
        // callbacks on the main thread.
        MySingleton.getInstance(getActivity()).addToRequestque(request);
    }

    /**
     * Turns one goal object, whose values are questions each with yes and no package lists, into a
     * list of QuestionPackages and stores it with the object's key names in the DietPurpose field
     * picked by DIET_PURPOSE.
     */
    private void process_diet_purpose_JSONObject(JSONObject diet_purpose,int DIET_PURPOSE) {
        ArrayList<QuestionPackages> questions_packages = new ArrayList<>();
        // Questions are added in the order keys() returns them, and add_question_card shows them
        // in that same order.
        Iterator<String> iter = diet_purpose.keys();
        while (iter.hasNext()) {

            ArrayList<Package> yes_packages = new ArrayList<>();
            ArrayList<Package> no_packages = new ArrayList<>();

            String key = iter.next();
            JSONObject question_object = null;
            try {
                // An entry that is not a JSON object, or lacks yes, no or question, throws here
                // and is skipped silently by the empty catch below.
                question_object = (JSONObject) diet_purpose.get(key);
                JSONArray yes_packs = question_object.getJSONArray("yes");
                JSONArray no_packs = question_object.getJSONArray("no");
                JSONObject question_obj = question_object.getJSONObject("question");

                Log.d("DEBUGAPI", "yes_packs.length() >> " + yes_packs.length());
                Log.d("DEBUGAPI", "no_packs.length() >> " + no_packs.length());
                Log.d("DEBUGAPI", "------------ ");

                // Every package needs all eleven fields; a single missing field throws and drops
                // the whole question, not just that package.
                for (int i = 0; i < yes_packs.length(); i++) {
                    JSONObject dataObject = yes_packs.getJSONObject(i);
                    String id = dataObject.getString("id");
                    String titleAr = dataObject.getString("titleAr");
                    String titleEn = dataObject.getString("titleEn");
                    String detailsAr = dataObject.getString("detailsAr");
                    String detailsEn = dataObject.getString("detailsEn");
                    String price = dataObject.getString("price");
                    String price_after_discount = dataObject.getString("price_after_discount");
                    String active = dataObject.getString("active");
                    String show_mobile = dataObject.getString("show_mobile");
                    String photo = dataObject.getString("photo");
                    String background_color = dataObject.getString("background_color");

                    //  Parse a Package Object from the API Task.
                    Package apiPackage = new Package(id,titleAr,titleEn,detailsAr,detailsEn
                            ,price,price_after_discount,active,show_mobile,photo,background_color);

                    yes_packages.add(apiPackage);
                }

                for (int i = 0; i < no_packs.length(); i++) {
                    JSONObject dataObject = no_packs.getJSONObject(i);
                    String id = dataObject.getString("id");
                    String titleAr = dataObject.getString("titleAr");
                    String titleEn = dataObject.getString("titleEn");
                    String detailsAr = dataObject.getString("detailsAr");
                    String detailsEn = dataObject.getString("detailsEn");
                    String price = dataObject.getString("price");
                    String price_after_discount = dataObject.getString("price_after_discount");
                    String active = dataObject.getString("active");
                    String show_mobile = dataObject.getString("show_mobile");
                    String photo = dataObject.getString("photo");
                    String background_color = dataObject.getString("background_color");

                    //  Parse a Package Object from the API Task.
                    Package apiPackage = new Package(id,titleAr,titleEn,detailsAr,detailsEn
                            ,price,price_after_discount,active,show_mobile,photo,background_color);

                    no_packages.add(apiPackage);
                }

                // The question's own fields are read after both package lists, so a malformed
                // question object also discards the packages already parsed for it.
                String id = question_obj.getString("id");
                String titleEn = question_obj.getString("titleEn");
                String titleAr = question_obj.getString("titleAr");
                String yes_pack = question_obj.getString("yes_pack");
                String no_pack = question_obj.getString("no_pack");


                //  Parse a Question Object from the API Task.
                Question question = new Question(id,titleEn,titleAr,yes_pack,no_pack);

                // Each question keeps its yes list, no list and Question object together so a card
                // can read all three by one index.
                questions_packages.add(new QuestionPackages(yes_packages,no_packages,question));
            } catch (JSONException e2) {
            }
        }
        // DIET_PURPOSE values other than 0, 1 or 2 build the list but store it nowhere.
        if (DIET_PURPOSE == 0){
            DietPurpose_Gradual_Weight_Loss = new DietPurpose(AppHelper.convertJsonArrayToArrayList(diet_purpose.names()) , questions_packages);
        }
        else if (DIET_PURPOSE == 1){
            DietPurpose_Fast_Weight_Loss = new DietPurpose(AppHelper.convertJsonArrayToArrayList(diet_purpose.names()) , questions_packages);
        }
        else if (DIET_PURPOSE == 2){
            DietPurpose_Weight_Gain = new DietPurpose(AppHelper.convertJsonArrayToArrayList(diet_purpose.names()) , questions_packages);
        }

        Log.d("DEBUGAPI", "diet_purpose.names() >>" + diet_purpose.names());
    }

    /**
     * Converts each array element into a Package and appends it to the special-cases list for type
     * 3 or the single-meals list for type 4; other types parse but keep nothing.
     */
    private void process_multi_options_JSONArray(JSONArray jsonArray,int OPTION_TYPE) {

        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject dataObject = jsonArray.getJSONObject(i);
                String id = dataObject.getString("id");
                String titleAr = dataObject.getString("titleAr");
                String titleEn = dataObject.getString("titleEn");
                String detailsAr = dataObject.getString("detailsAr");
                String detailsEn = dataObject.getString("detailsEn");
                String price = dataObject.getString("price");
                String price_after_discount = dataObject.getString("price_after_discount");
                String active = dataObject.getString("active");
                String show_mobile = dataObject.getString("show_mobile");
                String photo = dataObject.getString("photo");
                String background_color = dataObject.getString("background_color");

                //  Parse a Package Object from the API Task.
                Package apiPackage = new Package(id,titleAr,titleEn,detailsAr,detailsEn
                        ,price,price_after_discount,active,show_mobile,photo,background_color);

                // Packages are appended, not replaced, so the lists keep whatever they already
                // held from an earlier parse.
                if (OPTION_TYPE == 3)
                    arrayList_special_cases.add(apiPackage);
                else if (OPTION_TYPE == 4)
                    arrayList_single_meals.add(apiPackage);


            } catch (JSONException e) {
                // A malformed element is logged and skipped, and the remaining elements are still
                // parsed.
                e.printStackTrace();
            }
        }
    }

}
