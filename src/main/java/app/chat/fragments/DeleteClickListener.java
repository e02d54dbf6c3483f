package app.chat.fragments;

import android.content.DialogInterface;
import android.view.View;

import com.jalverix.unseen.nolastseen.hiddenchat.R;

/**
 * Asks for confirmation before deleting the row under the holder. The row is looked up at click
 * time, so it follows list shifts.
 */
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
            // A holder no longer bound to a position opens no dialog.
            if (holder.j() == -1) return;
            b.b.k.b_2.a_2 alertDialogBuilder = new b.b.k.b_2.a_2(adapter.getFragment().q());
            alertDialogBuilder.k(adapter.getFragment().S().getString(R.string.delete_audio));
            alertDialogBuilder.f(adapter.getFragment().S().getString(R.string.delete_audio_msg_new));
            alertDialogBuilder.i(adapter.getFragment().S().getString(R.string.yes), new ConfirmDeleteListener(this));
            alertDialogBuilder.g(adapter.getFragment().S().getString(R.string.no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.a().show();


        } catch (Exception ignored) {
        }
    }

}
