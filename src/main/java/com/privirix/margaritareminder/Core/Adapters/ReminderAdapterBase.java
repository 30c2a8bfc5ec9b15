/*
 * Supplies reminder rows to a ListView from the list it was given rather than a copy, together
 * with a parallel list of selection flags kept at the same length and index as the reminders.
 * getView inflates or reuses a row, fills it from the reminder at that position, and colours it by
 * selection and by whether the reminder was launched. Tapping a row's clock icon leaves the
 * reminder unchanged; it finds the reminder by id and tells every registered listener the toggled
 * Active value. Apart from construction and updateSource, flags change only through the add,
 * remove and set methods, so callers must keep them aligned.
 */
package com.privirix.margaritareminder.Core.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privirix.margaritareminder.Entities.Reminder;
import com.privirix.margaritareminder.Interfaces.IItemReminderListChange;
import com.privirix.margaritareminder.R;
import com.privirix.margaritareminder.Utils.CommonDateTime;

import java.util.ArrayList;

public abstract class ReminderAdapterBase extends ArrayAdapter<Reminder> implements IReminderAdapter {
    private Context thisContext;
    private int layoutResourceId;
    private ArrayList<Reminder> reminders = null;
    /**
     * Holder of the most recently bound row; it is overwritten on every getView call and used only
     * within that call.
     */
    private ReminderBaseView holder;
    /**
     * Every registered listener receives each status change; a listener added twice is called
     * twice.
     */
    private ArrayList<IItemReminderListChange> itemListChange ;
    /**
     * One flag per reminder at the same index; getView reads it by position, so a size mismatch
     * throws IndexOutOfBoundsException.
     */
    private ArrayList<Boolean> itemsSelectedState;

    /**
     * Takes a custom row layout; otherwise both constructors set up the same state, with every
     * reminder starting unselected.
     */
    public ReminderAdapterBase(Context context, int layoutResourceId, ArrayList<Reminder> reminders) {
        super(context, layoutResourceId, reminders);

        this.thisContext = context;
        this.layoutResourceId = layoutResourceId;
        this.reminders = reminders;

        itemListChange = new ArrayList<IItemReminderListChange>();
        itemsSelectedState = new ArrayList<Boolean>();
        for (int i=0;i<this.reminders.size();i++){
            itemsSelectedState.add(false);
        }
    }

    public ReminderAdapterBase(Context context, ArrayList<Reminder> reminders) {
        super(context, R.layout.list_item_reminder, reminders);

        this.thisContext = context;
        this.layoutResourceId = R.layout.list_item_reminder;
        this.reminders = reminders;

        itemListChange = new ArrayList<IItemReminderListChange>();
        itemsSelectedState = new ArrayList<Boolean>();
        for (int i=0;i<this.reminders.size();i++){
            itemsSelectedState.add(false);
        }
    }

    @Override
    public void updateSource(ArrayList<Reminder> reminders){
        // Refills the existing list object in place instead of replacing the field, so every
        // holder of that object, including the superclass it was passed to, sees the new contents.
        this.reminders.clear();
        this.reminders.addAll(reminders);

        // Every reminder starts unselected again, which keeps the flags the same length as the
        // list; no data-set notification is sent here.
        itemsSelectedState.clear();
        for (int i=0;i<this.reminders.size();i++){
            itemsSelectedState.add(false);
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View itemView;
        // A null view means there is no row to recycle, so one is inflated and its child views are
        // looked up once and stored as its tag.
        if (view == null){
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity)thisContext).getLayoutInflater();
            itemView = inflater.inflate(layoutResourceId,null);
            holder = new ReminderBaseView();
            holder.txtDescriptionItemReminder = itemView.findViewById(R.id.txtDescriptionItemReminder);
            holder.txtHourItemReminder = itemView.findViewById(R.id.txtHourItemReminder);
            holder.txtDayItemReminder = itemView.findViewById(R.id.txtDayItemReminder);
            holder.imgItemReminder = itemView.findViewById(R.id.imgItemReminder);
            itemView.setTag(holder);
        }
        else {
            // Recycled rows reuse the stored holder and skip findViewById for the text and icon
            // views.
            holder = (ReminderBaseView)view.getTag();
            itemView = view;
        }
        Reminder reminder = reminders.get(i);
        holder.id = reminder.Id;

        holder.imgItemReminder.setImageResource(reminder.Active ? R.drawable.clock_on : R.drawable.clock_off);
        holder.txtDayItemReminder.setText(CommonDateTime.DateToString(reminder.DateTime.getTime(),CommonDateTime.DATE_FORMAT));
        holder.txtHourItemReminder.setText(CommonDateTime.DateToString(reminder.DateTime.getTime(),CommonDateTime.TIME_FORMAT));
        // Descriptions longer than 17 characters are cut. Example: "Buy flowers for the party" (25
        // characters) shows as "Buy flowers for t...", while a description of exactly 17
        // characters is shown whole.
        holder.txtDescriptionItemReminder.setText(reminder.Description.length() > 17 ? reminder.Description.substring(0, 17) + "..." : reminder.Description);

        // Selection background, on new and recycled views alike
        LinearLayout bkgLayout = itemView.findViewById(R.id.llBackground);
        if (itemsSelectedState.get(i)){
            bkgLayout.setBackgroundColor(thisContext.getResources().getColor(R.color.itemSelected));
        }
        else {
            bkgLayout.setBackgroundColor(thisContext.getResources().getColor(R.color.itemUnselected));
        }

        // Both branches set every colour, because a recycled row still carries the colours of the
        // reminder it showed before.
        if (reminder.WasLaunched) {
            itemView.setBackgroundColor(thisContext.getResources().getColor(R.color.reminder_expired_bkg));
            holder.txtDayItemReminder.setTextColor(thisContext.getResources().getColor(R.color.reminder_expired_text));
            holder.txtHourItemReminder.setTextColor(thisContext.getResources().getColor(R.color.reminder_expired_text));
            holder.txtDescriptionItemReminder.setTextColor(thisContext.getResources().getColor(R.color.reminder_expired_text));
        }
        else {
            itemView.setBackgroundColor(thisContext.getResources().getColor(R.color.reminder_noexpired_bkg));
            holder.txtDayItemReminder.setTextColor(thisContext.getResources().getColor(R.color.reminder_noexpired_text));
            holder.txtHourItemReminder.setTextColor(thisContext.getResources().getColor(R.color.reminder_noexpired_text));
            holder.txtDescriptionItemReminder.setTextColor(thisContext.getResources().getColor(R.color.reminder_noexpired_text_desc));
        }

        // The toggle icon carries the reminder id for its click handler
        View imgCheckActive = itemView.findViewById(R.id.imgItemReminder);
        imgCheckActive.setTag(reminder.Id);
        // Runs on each bind so the click handler and attachment icons reflect this reminder, not
        // the one a recycled row showed earlier.
        configureUI(reminder, itemView);

        return itemView;
    }

    private void configureUI(final Reminder reminder, final View view) {
        ImageView imgChangeActive = view.findViewById(R.id.imgItemReminder);
        // setOnClickListener replaces any earlier handler on the icon, so a row has only one.
        imgChangeActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reminders == null)
                    return;

                // Finds the reminder by the id tag rather than by the bound position, so the match
                // follows the list as it stands at click time, for example after a sort.
                int id = (Integer)view.getTag();
                for (int i=0;i<reminders.size();i++){
                    if (reminders.get(i).Id == id) {
                        // Sends the opposite of the current Active value without changing the
                        // reminder; if no reminder has the id, nothing is sent.
                        notifyItemListChangeStatus(reminders.get(i),!reminders.get(i).Active);
                        break;
                    }
                }
            }
        });

        ImageView ivImageAtt = view.findViewById(R.id.imgImgageAttItemReminder);
        // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned whether or not a
        // reminder has attachments; a null or empty path hides the icon.
        ivImageAtt.setVisibility(reminder.ImagePath != null && !reminder.ImagePath.equals("") ? View.VISIBLE : View.INVISIBLE);

        ImageView ivAudioAtt = view.findViewById(R.id.imgAudioAttItemReminder);
        ivAudioAtt.setVisibility(reminder.AudioPath != null && !reminder.AudioPath.equals("") ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public ArrayList<Reminder> getReminderList(){
        return reminders;
    }

    @Override
    public void notifyItemListChangeStatus(Reminder reminder, boolean newStatus){
        // Listeners are called in the order they were added.
        for (IItemReminderListChange change : itemListChange){
            change.onItemListStatusChange(reminder,newStatus);
        }
    }

    @Override
    public void setItemListChangeListener(IItemReminderListChange listener){
        itemListChange.add(listener);
    }

    @Override
    public void removeItemListChangeListener(IItemReminderListChange listener){
        itemListChange.remove(listener);
    }

    @Override
    public void addStateSelected(boolean state){
        itemsSelectedState.add(state);
    }

    @Override
    public void removeStateSelected(int i){
        // The int argument selects ArrayList.remove(int), which removes by index, so later flags
        // shift down by one to match removal of the reminder at that index.
        itemsSelectedState.remove(i);
    }

    @Override
    public void setStateSelected(int i, boolean state){
        // The index must already exist, because set does not grow the list; new reminders need
        // addStateSelected first.
        itemsSelectedState.set(i,state);
    }

    @Override
    public ArrayList<Boolean> getItemsStates(){
        // Returns the live list, not a copy, so changes made through it affect what getView draws.
        return itemsSelectedState;
    }

    @Override
    public boolean getItemState(int i){
        return itemsSelectedState.get(i);
    }

    @Override
    public int getCountItemStateTrue(){
        // Counts true flags in one full pass; for example, [true, false, true] gives 2.
        int count = 0;
        for (boolean state : itemsSelectedState)
            if (state)
                count++;
        return count;
    }
}
