/*
 * Callback that receives the index of a selected item.
 */
package com.zalvitro.ehomecontroller;

public interface IndexSelectionListener
{

    public abstract void onItemSelected(int i);
}
