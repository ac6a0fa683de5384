/*
 * Receives item drag moves and swipes from a touch helper, by adapter position.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

public interface ItemTouchListener {
    boolean onMove(int source, int target);
    void onSwiped(int position);
}
