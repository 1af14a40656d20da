/*
 * Shows a fixed confirmation screen inflated from the success_screen layout, whose one button pops
 * the fragment manager's back stack.
 */
package net.brivaria.babydobox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

/**
 * Plain confirmation shown after a request succeeded; the button returns to the previous screen.
 */
public class Success extends Fragment {

    View v;
    Button btn_back;

    /**
     * The empty public constructor lets the system re-create the fragment after a configuration
     * change or process restart.
     */
    public Success() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.success_screen, container, false);

        btn_back = (Button) v.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(view -> getFragmentManager().popBackStack());

        return v;
    }
}
