package com.daltedex.module_pixelpaint.dialog;

import android.content.Context;

import com.daltedex.module_pixelpaint.R;

/**
 * Offers a daily calendar reminder for the lottery. "Add" dismisses and hands over to
 * OnAddReminder, which asks for the calendar permission; close only dismisses.
 */
public class CalendarReminderDialog extends BaseDialog {
    private OnAddReminder mOnAddReminder;

    public interface OnAddReminder {
        void onAddReminder();
    }

    public CalendarReminderDialog(Context context) {
        super(context, R.style.dialog_scale);
        setContentView(R.layout.dialog_calendar_reminder);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.close).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_add).setOnClickListener(v -> {
            dismiss();
            if (mOnAddReminder != null) {
                mOnAddReminder.onAddReminder();
            }
        });
    }

    public void setOnAddReminder(OnAddReminder onAddReminder) {
        mOnAddReminder = onAddReminder;
    }
}
