/*
 * Shows a dialog for placing a mark at a playback position. The user nudges the time in one-second
 * steps within the video's length and edits a note, and OK or Cancel is reported through
 * OnMarkAddListener. newInstance sets the fields directly. onSaveInstanceState and onCreate carry
 * position, note and duration across a recreation. onAttach falls back to the host activity for
 * the listener, which is not saved.
 */
package com.lanrinex.videoglancer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class AddMarkDialogFragment extends DialogFragment {

    /**
     * Current mark time in milliseconds. The step buttons change it in place, so the value saved
     * on recreation and the one passed to onMarkAdded both include any adjustments.
     */
    private long positionMs;
    private String note;
    /**
     * Upper bound for stepping forward: a step is refused unless the result stays strictly below
     * it.
     */
    private long durationMs;
    private OnMarkAddListener listener;

    /**
     * Kept as a field so the step listener can redraw the time after each change.
     */
    TextView timeView;

    public static AddMarkDialogFragment newInstance(long positionMs, String note, long durationMs,
            OnMarkAddListener listener) {
        AddMarkDialogFragment fragment = new AddMarkDialogFragment();
        fragment.positionMs = positionMs;
        fragment.note = note;
        fragment.durationMs = durationMs;
        fragment.listener = listener;
        // The built instance is not kept.
        new retrofit2.Retrofit.Builder().baseUrl("https://example.com/")
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();

        return fragment;
    }

    /**
     * A dialog recreated by the system, after a rotation say, reports to its activity and keeps
     * the time and note it had.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (listener == null) {
            // The cast throws ClassCastException if the host activity does not implement
            // OnMarkAddListener.
            listener = (OnMarkAddListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation, when newInstance has already set the fields. It is non-null
        // after a recreation, when the keys written by onSaveInstanceState restore them.
        if (savedInstanceState != null) {
            positionMs = savedInstanceState.getLong("position_ms");
            note = savedInstanceState.getString("note");
            durationMs = savedInstanceState.getLong("duration_ms");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("position_ms", positionMs);
        outState.putString("note", note);
        outState.putLong("duration_ms", durationMs);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_add_mark, null);
        timeView = dialogView.findViewById(R.id.tv_time);
        Button minusButton = dialogView.findViewById(R.id.btn_minus_one_sec);
        Button addButton = dialogView.findViewById(R.id.btn_add_one_sec);
        final EditText noteView = dialogView.findViewById(R.id.et_note);

        // The label starts from positionMs, which after a recreation is the restored and possibly
        // adjusted value.
        timeView.setText(VideoUtils.formatDuration(positionMs));
        minusButton.setOnClickListener(createTimeClickListener());
        addButton.setOnClickListener(createTimeClickListener());
        noteView.setText(note);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setTitle(R.string.add_mark_title)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reports positionMs as changed by the step buttons, together with the
                        // note text as currently typed rather than the note field.
                        listener.onMarkAdded(positionMs, noteView.getText().toString());
                    }
                })
                .create();

        return dialog;
    }

    /**
     * Each call returns a new listener that tells the two buttons apart by view id, so one
     * implementation serves both.
     */
    private View.OnClickListener createTimeClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.btn_minus_one_sec:
                        // Steps back only while more than one second remains. For example, 1500
                        // becomes 500, but 500 or exactly 1000 stays put, so the time never goes
                        // below zero.
                        if (positionMs > 1000) {
                            positionMs -= 1000;
                        }
                        break;
                    case R.id.btn_add_one_sec:
                        // Steps forward only if the result is still before the end. With
                        // durationMs 10000, 8500 becomes 9500, but 9500 stays because 10500 is not
                        // below 10000.
                        if ((positionMs + 1000) < durationMs) {
                            positionMs += 1000;
                        }
                        break;
                    default:
                        break;
                }
                // Redrawn on every click, including a refused step, so the label always matches
                // positionMs.
                timeView.setText(VideoUtils.formatDuration(positionMs));
            }
        };
    }

    /**
     * Implemented by the caller or by the host activity. onMarkAdded receives the final time and
     * note, and onCancel fires from the negative button.
     */
    public interface OnMarkAddListener {
        void onMarkAdded(long positionMs, String note);

        void onCancel();
    }
}
