package net.brivaria.babydobox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A Spinner whose tap opens a dialog listing the adapter's items with a search field that filters
 * them. Picking an item selects it and tells the item-selected listener, even when it is the item
 * already selected.
 *
 * After setNoItemSelected() the spinner shows no item and does not report the selection the
 * Spinner makes by itself when an adapter is set, until an item is picked or set by setSelectionM.
 */
public class SearchableSpinner extends Spinner {

    private String title;
    private String positiveButton;
    private boolean noItemSelected;
    private OnItemSelectedListener listener;

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String text) {
        this.positiveButton = text;
    }

    public void setNoItemSelected() {
        noItemSelected = true;
        showSelectedView();
    }

    /**
     * Selects the position and reports it to the listener. Runs after the current main-thread
     * work, so a caller may add the item to the adapter's list right after this call.
     */
    public void setSelectionM(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                select(position);
            }
        });
    }

    /**
     * The listener is wrapped so the selection is not reported while no item is chosen.
     */
    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        listener = l;
        super.setOnItemSelectedListener(l == null ? null : new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!noItemSelected)
                    listener.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    @Override
    public boolean performClick() {
        final SpinnerAdapter adapter = getAdapter();
        if (adapter == null)
            return true;
        final ArrayList<String> items = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
            items.add(String.valueOf(adapter.getItem(i)));
        // positions.get(row) is the adapter position of the row shown in the filtered list
        final ArrayList<Integer> positions = new ArrayList<Integer>();
        final ArrayList<String> shown = new ArrayList<String>();
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, shown);
        filter(items, "", shown, positions);

        final EditText et_search = new EditText(getContext());
        et_search.setHint(getContext().getString(R.string.spinner_search_hint));
        et_search.setSingleLine(true);
        ListView lv_items = new ListView(getContext());
        lv_items.setAdapter(listAdapter);
        LinearLayout ll_root = new LinearLayout(getContext());
        ll_root.setOrientation(LinearLayout.VERTICAL);
        ll_root.addView(et_search);
        ll_root.addView(lv_items);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setView(ll_root);
        builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(items, s.toString(), shown, positions);
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
                select(positions.get(row));
                dialog.dismiss();
            }
        });
        dialog.show();
        return true;
    }

    private static void filter(ArrayList<String> items, String query, ArrayList<String> shown, ArrayList<Integer> positions) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        shown.clear();
        positions.clear();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).toLowerCase(Locale.ROOT).contains(q)) {
                shown.add(items.get(i));
                positions.add(i);
            }
        }
    }

    /**
     * Setting the adapter again refreshes the item count (callers add to the list behind it
     * without notifying) and forgets the old selection, so the listener hears about this one.
     */
    private void select(int position) {
        SpinnerAdapter adapter = getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getCount())
            return;
        noItemSelected = false;
        setAdapter(adapter);
        setSelection(position, false);
        showSelectedView();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        showSelectedView();
    }

    private void showSelectedView() {
        if (getChildCount() > 0)
            getChildAt(0).setVisibility(noItemSelected ? INVISIBLE : VISIBLE);
    }
}
