package net.brivaria.babydobox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import nl.psdcompany.duonavigationdrawer.views.DuoOptionView;

/**
 * Drawer option list. Each row is a DuoOptionView bound to its label only, with no icons.
 */
class MenuAdapter extends BaseAdapter {

    private ArrayList<String> mOptions = new ArrayList<>();
    private ArrayList<DuoOptionView> mOptionViews = new ArrayList<>();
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
     * opposite flag. Positions index mOptionViews, which holds views in the order getView was
     * called.
     */
    void setViewSelected(int position, boolean selected){
        for(int i=0;i<mOptionViews.size();i++){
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
        // A view is appended on every getView call, including recycled ones, so the same view can
        // appear more than once here.
        mOptionViews.add(optionView);

        return optionView;
    }
}
