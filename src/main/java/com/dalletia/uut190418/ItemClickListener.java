/*
 * A single-method callback, so a lambda can serve as the tap handler.
 */
package com.dalletia.uut190418;

/*
 * Told of a tap on an item of a list or grid, by its adapter position.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
