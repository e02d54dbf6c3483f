/*
 * Opens a yes/no confirmation for deleting one audio row, built on the fragment's activity. Yes
 * hands over to a ConfirmDeleteListener, which reads this listener's adapter and holder to find
 * the row; no just dismisses the dialog.
 */
package app.chat.fragments;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalverix.unseen.nolastseen.hiddenchat.R;

public class DeleteClickListener implements View.OnClickListener {
    public final AudioListFragment.AudioAdapter adapter;
    public final AudioListFragment.AudioAdapter.AudioViewHolder holder;

    public DeleteClickListener(AudioListFragment.AudioAdapter adapter, AudioListFragment.AudioAdapter.AudioViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        try {
            // A holder that has no adapter position, such as one being removed, ignores the tap.
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(adapter.getFragment().getActivity());
            alertDialogBuilder.setTitle(adapter.getFragment().getResources().getString(R.string.delete_audio));
            alertDialogBuilder.setMessage(adapter.getFragment().getResources().getString(R.string.delete_audio_msg_new));
            alertDialogBuilder.setPositiveButton(adapter.getFragment().getResources().getString(R.string.yes), new ConfirmDeleteListener(this));
            alertDialogBuilder.setNegativeButton(adapter.getFragment().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Any failure, such as the fragment being detached, is swallowed and no dialog is
            // shown.
            alertDialogBuilder.create().show();


        } catch (Exception ignored) {
        }
    }

}
