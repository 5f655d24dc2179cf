/*
 * Fragment that only inflates the layout resource id stored in its arguments Bundle; callers store
 * the id with setLayoutResId before the view is created.
 */
package org.calbevel.decisioncrafting.fragment.layout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dynamically decide what layout you want this to inflate and return.
 * Does not do anything else.
 */
public final class LayoutFragment extends Fragment {

    private final String layoutResIdKey;

    public LayoutFragment() {
        layoutResIdKey = "layoutResId";
        // An empty Bundle is attached up front, so the getter and setter never find getArguments
        // null. Keeping the id in the arguments lets it survive fragment recreation.
        setArguments(new Bundle());
    }

    public final int getLayoutResId() {
        // Returns 0 when no id has been stored.
        return getArguments().getInt(layoutResIdKey);
    }

    public final void setLayoutResId(int layoutResId) {
        getArguments().putInt(layoutResIdKey, layoutResId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }
}
