/*
 * Fragment base that makes every subclass answer isReady with a boolean.
 */
package org.calbevel.decisioncrafting.fragment.base;

import android.support.v4.app.Fragment;

public abstract class ValidatingFragment extends Fragment {

    public abstract boolean isReady();
}
