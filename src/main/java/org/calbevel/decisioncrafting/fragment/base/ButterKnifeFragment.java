/*
 * Binds a subclass's annotated view fields to the fragment's view once it is created, and releases
 * them when the view is destroyed.
 */
package org.calbevel.decisioncrafting.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class ButterKnifeFragment extends Fragment {

    /**
     * This is set in onViewCreated, so it is null if that callback never ran.
     */
    private Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
    }
}
