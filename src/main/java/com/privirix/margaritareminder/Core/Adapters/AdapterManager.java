/*
 * Puts four reminder list adapters behind one IReminderAdapter so callers can switch the list view
 * between them. A selected view type picks the active adapter, and every interface call is sent on
 * to that adapter, so results depend on the last setViewType call. Switching moves the one stored
 * item-change listener from the old adapter to the new one and rebinds the ListView. Sorting
 * reorders the active adapter's reminder list in place with a comparator chosen by option, and
 * carries each reminder's selection flag to its new position.
 */
package com.privirix.margaritareminder.Core.Adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.privirix.margaritareminder.Entities.Enums;
import com.privirix.margaritareminder.Entities.Reminder;
import com.privirix.margaritareminder.Interfaces.IItemReminderListChange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AdapterManager implements IReminderAdapter {
    private ReminderAdapterAll adapterRemindersAll;
    private ReminderAdapterDaily adapterRemindersDaily;
    private ReminderAdapterMonthly adapterRemindersMonthly;
    private ReminderAdapterAnnual adapterRemindersAnnual;
    private ListView listView;
    private IItemReminderListChange listenerItemReminderListChange;
    /**
     * Starts on All, so until setViewType is called every forwarded call goes to the all-reminders
     * adapter; the constructor does not bind the ListView to any adapter.
     */
    private Enums.ReminderListViewType selectedViewType = Enums.ReminderListViewType.All;

    public AdapterManager(ListView listView, ReminderAdapterAll adapterRemindersAll, ReminderAdapterDaily adapterRemindersDaily, ReminderAdapterMonthly adapterRemindersMonthly,  ReminderAdapterAnnual adapterRemindersAnnual) {
        this.adapterRemindersAll = adapterRemindersAll;
        this.adapterRemindersDaily = adapterRemindersDaily;
        this.adapterRemindersMonthly = adapterRemindersMonthly;
        this.adapterRemindersAnnual = adapterRemindersAnnual;
        this.listView = listView;
    }

    /**
     * Maps the view type to its adapter; Usefull selects the daily adapter, and any type without
     * its own case falls back to the all-reminders adapter.
     */
    private IReminderAdapter getActiveAdapter(){
        switch (selectedViewType){
            case All:
                return adapterRemindersAll;
            case Usefull:
                return adapterRemindersDaily;
            case Monthly:
                return adapterRemindersMonthly;
            case Annual:
                return adapterRemindersAnnual;
            default:
                return adapterRemindersAll;
        }
    }

    public void setViewType(Enums.ReminderListViewType reminderListViewType){
        // The listener must be detached before the type changes, because getActiveAdapter reads
        // selectedViewType and would otherwise return the new adapter, leaving the old one still
        // notifying.
        if (listenerItemReminderListChange != null)
            getActiveAdapter().removeItemListChangeListener(listenerItemReminderListChange);
        this.selectedViewType = reminderListViewType;
        // Each adapter extends ReminderAdapterBase, which is an ArrayAdapter, so the cast holds;
        // the ListView then draws rows from the new adapter's list and selection flags.
        listView.setAdapter((ArrayAdapter) getActiveAdapter());
        notifyDataSetChanged();
        if (listenerItemReminderListChange != null)
            getActiveAdapter().setItemListChangeListener(listenerItemReminderListChange);
    }

    public void orderList(Enums.ReminderOrderOptions orderOption){
        //La seleccion acompaña a cada reminder en el nuevo orden
        ArrayList<Reminder> selected = new ArrayList<>();
        // Records the selected reminders before sorting, because selection flags are kept by index
        // in a separate list and would stay put while the reminders move.
        for (int i = 0; i < getItemsStates().size(); i++)
            if (getItemState(i)) selected.add(getReminderList().get(i));
        // Sorts the active adapter's own list in place; getReminderList returns that same object,
        // so no copy is made here.
        Collections.sort(getActiveAdapter().getReminderList(),order(orderOption));
        // Rewrites each index's flag by whether the reminder now at that index was selected,
        // matching through contains and so through Reminder's equals. Example: [A, B] with B
        // selected sorts to [B, A], giving flags [true, false].
        for (int i = 0; i < getItemsStates().size(); i++)
            setStateSelected(i, selected.contains(getReminderList().get(i)));
        notifyDataSetChanged();
    }

    /**
     * Builds the comparator for an option; Anything orders the same as CreationDate, and each case
     * delegates to one of the compare helpers below.
     */
    private Comparator<Reminder> order(Enums.ReminderOrderOptions orderOption){
        switch (orderOption){
            case CreationDate:
            case Anything:
                return new Comparator<Reminder>() {
                    @Override
                    public int compare(Reminder reminder, Reminder t1) {
                        return orderByCreationDate(reminder, t1);
                    }
                };
            case Description:
                return new Comparator<Reminder>() {
                    @Override
                    public int compare(Reminder reminder, Reminder t1) {
                        return orderByDescription(reminder, t1);
                    }
                };
            case ExecutionDate:
                return new Comparator<Reminder>() {
                    @Override
                    public int compare(Reminder reminder, Reminder t1) {
                        return orderByExecutionDate(reminder, t1);
                    }
                };
            case Attachments:
                return new Comparator<Reminder>() {
                    @Override
                    public int compare(Reminder reminder, Reminder t1) {
                        return orderByAttachment(reminder, t1);
                    }
                };
        }
        return null;
    }

    private int orderByCreationDate(Reminder reminder, Reminder t1) {
        return reminder.CreationDateTime.compareTo(t1.CreationDateTime);
    }

    private int orderByDescription(Reminder reminder, Reminder t1) {
        // String compareTo is case-sensitive and compares UTF-16 code units, so "Zoo" sorts before
        // "apple".
        return reminder.Description.compareTo(t1.Description);
    }

    private int orderByExecutionDate(Reminder reminder, Reminder t1) {
        return reminder.DateTime.compareTo(t1.DateTime);
    }

    private int orderByAttachment(Reminder reminder, Reminder t1) {
        //Primero los que tienen mas adjuntos
        int attachments = (reminder.AudioPath.equals("") ? 0 : 1) + (reminder.ImagePath.equals("") ? 0 : 1);
        int attachmentsT1 = (t1.AudioPath.equals("") ? 0 : 1) + (t1.ImagePath.equals("") ? 0 : 1);
        // Subtracts in reverse to get descending order. Example: audio plus image gives 2 and
        // image only gives 1, so comparing them returns 1 - 2 = -1 and the two-attachment reminder
        // sorts first.
        return attachmentsT1 - attachments;
    }

    @Override
    public ArrayList<Reminder> getReminderList() {
        return getActiveAdapter().getReminderList();
    }

    @Override
    public void updateSource(ArrayList<Reminder> reminders) {
        getActiveAdapter().updateSource(reminders);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return getActiveAdapter().getView(i,view,viewGroup);
    }

    @Override
    public void notifyItemListChangeStatus(Reminder reminder, boolean status) {
        getActiveAdapter().notifyItemListChangeStatus(reminder,status);
    }

    @Override
    public void setItemListChangeListener(IItemReminderListChange listener) {
        // Only one listener is remembered, so a later call replaces it here, although the adapter
        // itself keeps every listener it was given.
        listenerItemReminderListChange = listener;
        getActiveAdapter().setItemListChangeListener(listener);
    }

    @Override
    public void removeItemListChangeListener(IItemReminderListChange listener) {
        getActiveAdapter().removeItemListChangeListener(listener);
        // Clearing the field stops setViewType from reattaching this listener to the next adapter.
        listenerItemReminderListChange = null;
    }

    @Override
    public void addStateSelected(boolean state) {
        getActiveAdapter().addStateSelected(state);
    }

    @Override
    public void removeStateSelected(int i) {
        getActiveAdapter().removeStateSelected(i);
    }

    @Override
    public void setStateSelected(int i, boolean state) {
        getActiveAdapter().setStateSelected(i,state);
    }

    @Override
    public ArrayList<Boolean> getItemsStates() {
        return getActiveAdapter().getItemsStates();
    }

    @Override
    public boolean getItemState(int i) {
        return getActiveAdapter().getItemState(i);
    }

    @Override
    public int getCountItemStateTrue() {
        return getActiveAdapter().getCountItemStateTrue();
    }

    /**
     * Redraws rows from the active adapter only; the inactive adapters are not notified.
     */
    public void notifyDataSetChanged(){
        ((ArrayAdapter<Reminder>)getActiveAdapter()).notifyDataSetChanged();
    }

    /**
     * Reads by position from the active adapter's data, so positions follow the current view type
     * and sort order.
     */
    public Reminder getItem(int position){
        return ((ArrayAdapter<Reminder>)getActiveAdapter()).getItem(position);
    }
}
