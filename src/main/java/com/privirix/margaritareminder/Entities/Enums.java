/*
 * Option sets for which reminders a list shows and the order they are sorted by.
 */
package com.privirix.margaritareminder.Entities;

public class Enums {
    public enum ReminderListViewType {
        All,
        Usefull,
        Monthly,
        Annual
    }

    public enum ReminderOrderOptions{
        Anything,
        CreationDate,
        Description,
        ExecutionDate,
        Attachments
    }
}
