/*
 * Supplies one DuoOptionView per menu string to a list and remembers which view is bound to which
 * position, so setViewSelected can flip the selected flag on views already on screen. getView
 * keeps that position-to-view record current as views are recycled, and it reapplies the last
 * selection to each view it binds.
 */
package net.brivaria.babydobox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import nl.psdcompany.duonavigationdrawer.views.DuoOptionView;

class MenuAdapter extends BaseAdapter {

    private ArrayList<String> mOptions = new ArrayList<>();
    /**
     * Indexed by position. An entry is null where no view is currently bound.
     */
    private ArrayList<DuoOptionView> mOptionViews = new ArrayList<>();
    /**
     * Stays -1 until setViewSelected runs. While it is -1, getView leaves each view's selected
     * state as it is.
     */
    private int mSelectedPosition = -1;
    private boolean mSelected;
    /**
     * Keeps the caller's list itself, and getCount and getView read it on every call.
     */
    MenuAdapter(ArrayList<String> mOptions) {
        this.mOptions = mOptions;
    }

    @Override
    public int getCount() {
        return mOptions.size();
    }

    @Override
    public Object getItem(int position) {
        return mOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Gives the view at position the flag `selected` and gives every other recorded view the
     * opposite flag. Positions index mOptionViews, which holds the view last bound to each
     * position.
     */
    void setViewSelected(int position, boolean selected){
        mSelectedPosition = position;
        mSelected = selected;
        for(int i=0;i<mOptionViews.size();i++){
            if(mOptionViews.get(i)==null){
                continue;
            }
            if(i==position){
                mOptionViews.get(i).setSelected(selected);
            }else{
                mOptionViews.get(i).setSelected(!selected);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String option = mOptions.get(position);
        DuoOptionView optionView;
        if (convertView == null) {
            optionView = new DuoOptionView(parent.getContext());
        } else {
            optionView = (DuoOptionView) convertView;
        }



        optionView.bind(option, null, null);
        // Each view is recorded only at the position it is currently bound to.
        int oldIndex = mOptionViews.indexOf(optionView);
        // Example: a view recorded at 0 is recycled for position 5. Slot 0 becomes null, slots up
        // to 4 are padded with null, and slot 5 takes the view.
        if (oldIndex >= 0) {
            mOptionViews.set(oldIndex, null);
        }
        while (mOptionViews.size() <= position) {
            mOptionViews.add(null);
        }
        mOptionViews.set(position, optionView);
        // Example: after setViewSelected(2, true), binding position 5 gives false and binding
        // position 2 gives true.
        if (mSelectedPosition >= 0) {
            optionView.setSelected(position == mSelectedPosition ? mSelected : !mSelected);
        }

        return optionView;
    }
}
