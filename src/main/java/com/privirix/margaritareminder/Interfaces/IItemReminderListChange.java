package com.privirix.margaritareminder.Interfaces;

import com.privirix.margaritareminder.Entities.Reminder;

/* Notificación de cambio de estado de un reminder en la lista */
public interface IItemReminderListChange {
    /**
     * Receives the reminder together with the status it is changing to.
     */
    void onItemListStatusChange(Reminder reminder, boolean newStatus);
}
