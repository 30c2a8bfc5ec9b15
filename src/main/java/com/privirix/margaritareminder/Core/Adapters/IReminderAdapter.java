/*
 * Contract shared by AdapterManager and ReminderAdapterBase: access to the reminder list and row
 * views, item status notifications to listeners, and selection flags kept per position.
 */
package com.privirix.margaritareminder.Core.Adapters;

import android.view.View;
import android.view.ViewGroup;

import com.privirix.margaritareminder.Entities.Reminder;
import com.privirix.margaritareminder.Interfaces.IItemReminderListChange;

import java.util.ArrayList;

public interface IReminderAdapter {
    public ArrayList<Reminder> getReminderList();
    public void updateSource(ArrayList<Reminder> reminders);
    public View getView(int i, View view, ViewGroup viewGroup);

    public void notifyItemListChangeStatus(Reminder reminder, boolean status);
    public void setItemListChangeListener (IItemReminderListChange listener);
    public void removeItemListChangeListener (IItemReminderListChange listener);

    /**
     * Selection flags are indexed like the reminder list; add appends, while remove and set work
     * by position.
     */
    public void addStateSelected(boolean state);
    public void removeStateSelected(int i);
    public void setStateSelected(int i, boolean state);
    public ArrayList<Boolean> getItemsStates();
    public boolean getItemState(int i);
    public int getCountItemStateTrue();
}
