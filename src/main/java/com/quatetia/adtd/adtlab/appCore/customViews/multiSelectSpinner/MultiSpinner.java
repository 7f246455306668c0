/*
 * Keeps three per-item arrays indexed by item position: items, selected and count. setItems
 * creates and sizes them, and setValues seeds them. The dialog opened by performClick edits them
 * through onClick and askCount. onCancel turns them into summary text and hands them to the
 * listener. The spinner's adapter is replaced each time by a one-entry ArrayAdapter holding only
 * the summary text. setValues reads selected.length, so it needs setItems to have run first.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.multiSelectSpinner;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.log.Log;

import java.util.List;

/**
 * A spinner that opens a multi-choice dialog instead of its drop-down and shows a summary of the
 * chosen items. With a count title it also asks how many of each newly checked item are wanted.
 * Until setItems is called it behaves as a plain Spinner over the adapter it is given.
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener,
        DialogInterface.OnCancelListener {

    private List<String> items;
    /**
     * The same array is given to the dialog as its initial checks, so reopening shows the last
     * choice.
     */
    private boolean[] selected;
    /**
     * Count per item: 0 when unchecked, 1 or more when checked through the dialog;
     * setValues(values, counts) can store any value.
     */
    private int[] count;
    private String allText;
    private String noneText;
    /**
     * When non-null, checking an item asks for its count, and the summary uses "; " and appends
     * each count.
     */
    private String countTitle;
    private String countText;
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItems(List<String> items, String text, String allText, String noneText,
                         MultiSpinnerListener listener) {
        // No count title, so the dialog only checks items and the summary lists names separated by
        // ", ".
        setItems(items, text, allText, noneText, null, null, listener);
    }

    /**
     * text is shown until the dialog is first closed. Nothing is checked until setValues.
     */
    public void setItems(List<String> items, String text, String allText, String noneText,
                         String countTitle, String countText, MultiSpinnerListener listener) {
        this.items = items;
        this.allText = allText;
        this.noneText = noneText;
        this.countTitle = countTitle;
        this.countText = countText;
        this.listener = listener;
        // Fresh arrays, so any earlier selection and counts are dropped.
        selected = new boolean[items.size()];
        count = new int[items.size()];
        showText(text);
    }

    public void setValues(boolean[] values) {
        // Stops at the shorter array: with 3 items and 5 values only the first 3 are used, and
        // with 2 values the third item keeps its state.
        for (int i = 0; i < selected.length && i < values.length; i++) {
            selected[i] = values[i];
            count[i] = values[i] ? 1 : 0;
        }
    }

    public void setValues(boolean[] values, int[] counts) {
        for (int i = 0; i < selected.length && i < values.length; i++) {
            selected[i] = values[i];
            // counts is read at the same indices, so it needs at least as many entries as the loop
            // covers.
            count[i] = counts[i];
        }
    }

    @Override
    public boolean performClick() {
        if (items == null) {
            // Before setItems the normal drop-down of the current adapter opens.
            return super.performClick();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected, this);
        // OK cancels the dialog, so OK and back both end in onCancel.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.cancel());
        builder.setOnCancelListener(this);
        builder.show();
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        selected[which] = isChecked;
        if (!isChecked) {
            count[which] = 0;
            return;
        }
        // A new check always starts at 1, even if the item had a larger count before it was
        // unchecked.
        count[which] = 1;
        if (countTitle != null) {
            askCount(which);
        }
    }

    /**
     * Asks for the count of one item. Cancelling or entering no positive number keeps 1.
     */
    private void askCount(final int which) {
        final EditText countField = new EditText(getContext());
        countField.setInputType(InputType.TYPE_CLASS_NUMBER);
        // At this point the count is 1, so the field opens showing 1, all selected.
        countField.setText(String.valueOf(count[which]));
        countField.setSelectAllOnFocus(true);

        new AlertDialog.Builder(getContext())
                .setTitle(countTitle)
                .setMessage(items.get(which) + "\n" + countText)
                .setView(countField)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                    try {
                        // Empty or non-numeric text throws NumberFormatException and is only
                        // logged, and 0 is ignored; in both cases the count stays 1.
                        int value = Integer.parseInt(countField.getText().toString().trim());
                        if (value > 0) {
                            count[which] = value;
                        }
                    } catch (NumberFormatException e) {
                        Log.d("my_logs", "MultiSpinner wrong count: " + countField.getText());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The multi-choice dialog closes by OK or back; either way the choice is shown and reported.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        String separator = countTitle != null ? "; " : ", ";
        StringBuilder text = new StringBuilder();
        boolean allSelected = true;
        // allSelected stays true only if no item is unchecked.
        for (int i = 0; i < items.size(); i++) {
            if (!selected[i]) {
                allSelected = false;
                continue;
            }
            if (text.length() > 0) {
                text.append(separator);
            }
            text.append(items.get(i));
            if (countTitle != null) {
                // Each checked item is shown as its name, " - ", then its count formatted through
                // the countFormat string.
                text.append(" - ").append(String.format(getContext().getString(R.string.countFormat), count[i]));
            }
        }

        // The order of tests matters: with nothing checked noneText wins. With 3 items all
        // checked, allText hides the counts.
        if (text.length() == 0) {
            showText(noneText);
        } else if (allSelected) {
            showText(allText);
        } else {
            showText(text.toString());
        }

        if (listener != null) {
            // The listener gets the spinner's own arrays rather than copies, so later dialog edits
            // are visible through them.
            listener.onItemsSelected(selected, count);
        }
    }

    private void showText(String text) {
        // Every summary change installs a new one-item adapter.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, new String[]{text});
        setAdapter(adapter);
    }

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected, int[] count);
    }
}
