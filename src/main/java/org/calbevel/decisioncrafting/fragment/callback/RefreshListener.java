/*
 * Single-method callback; implementers run their own refresh when refresh is called.
 */
package org.calbevel.decisioncrafting.fragment.callback;

public interface RefreshListener {
    void refresh();
}
