/*
 * Handles the confirm button of the audio delete dialog: it deletes the file behind the tapped
 * row, then removes that row and shows the empty state when no rows remain. It reaches the adapter
 * and holder through the DeleteClickListener that built the dialog, and finds the row by the
 * holder's position at confirm time.
 */
package app.chat.fragments;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.view.View;

import com.jalverix.unseen.nolastseen.hiddenchat.R;

import java.io.File;
import java.io.FileNotFoundException;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final DeleteClickListener listener;

    public ConfirmDeleteListener(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The row is removed only when the delete worked, so a file that failed to go stays listed.
        boolean deleted = false;
        // On API 30+ the row text is a document URI deleted through the content resolver; a
        // missing document or denied access is logged and leaves deleted false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {

                Uri audioUri = Uri.parse(listener.adapter.items.get(listener.adapter.checkPosition(listener.holder.getAdapterPosition())).getText());
                ContentResolver resolver = listener.adapter.getFragment().appContext.getContentResolver();

                try {
                    deleted = DocumentsContract.deleteDocument(resolver, audioUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        } else {
            // Before API 30 the row text is a filesystem path, and File.delete reports the result.
            String path = listener.adapter.items.get(listener.adapter.checkPosition(listener.holder.getAdapterPosition())).getText();
            File file = new File(path);
            deleted = file.delete();
        }
        if (!deleted) {
            dialog.dismiss();
            return;
        }
        listener.adapter.items.remove(listener.adapter.checkPosition(listener.holder.getAdapterPosition()));
        listener.adapter.notifyDataSetChanged();
        // Ad rows count toward size, so the empty view appears only when no row of either kind
        // remains.
        if (listener.adapter.items.size() < 1) {
            listener.adapter.getFragment().emptyLayout.setVisibility(View.VISIBLE);
            listener.adapter.getFragment().noFileText.setText(listener.adapter.getFragment().getResources().getString(R.string.no_audio_file_found));
        }
        dialog.dismiss();
    }
}
