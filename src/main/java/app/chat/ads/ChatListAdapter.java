package app.chat.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.StorageHelper;
import app.model.MessengerNote;

import com.jalverix.unseen.nolastseen.hiddenchat.Activities.Contact_Chat_Act_Messenger_for_notification;
import com.jalverix.unseen.nolastseen.hiddenchat.Activities.MainActivity;
import com.jalverix.unseen.nolastseen.hiddenchat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per Messenger chat. A tap opens that contact's chat screen; a long press starts
 * selection mode (long_pressd_messenger_pref), in which taps toggle the selection.
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatViewHolder> {
    public final Context context;
    public final List<MessengerNote> chats;
    /**
     * Unboxed in onBindViewHolder, so it must not be null. Colors are set only when it is true.
     */
    public final Boolean darkMode;
    /**
     * Static, so the tabs and the fragments can clear the selection without the adapter instance.
     */
    public static List<MessengerNote> selectedItems = new ArrayList<>();

    /**
     * The list is stored as given, not copied. Later changes by the caller show only after a
     * notify call.
     */
    public ChatListAdapter(Context context, List<MessengerNote> chats, Boolean darkMode) {
        this.context = context;
        this.chats = chats;
        this.darkMode = darkMode;
    }

    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, messageText, timeText;
        public RelativeLayout mainLayout;
        public ImageView selectedIcon;

        public ChatViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.chat_name);
            messageText = view.findViewById(R.id.chat_last_message);
            timeText = view.findViewById(R.id.chat_time);
            mainLayout = view.findViewById(R.id.main_layout);
            selectedIcon = view.findViewById(R.id.selected);
        }
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.messenger_chat_list_row, parent, false);
        return new ChatViewHolder(item);
    }

    @Override
    public void onBindViewHolder(final ChatViewHolder holder, @SuppressLint("RecyclerView") int position) {
        MessengerNote chat = chats.get(position);
        // The row shows getNote(), and a tap passes that same value as the contact name.
        holder.nameText.setText(chat.getNote());
        holder.messageText.setText(chat.getNumber());
        holder.timeText.setText(chat.getTime());
        if (darkMode) {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
            holder.messageText.setTextColor(context.getResources().getColor(R.color.dark_text_secondary));
        }
        // Outside selection mode no row shows as selected, so flags left from an ended mode clear.
        if (!isSelecting()) {
            chat.setSelected(false);
        }
        // A null selected flag counts as not selected.
        holder.selectedIcon.setVisibility(Boolean.TRUE.equals(chat.getSelected()) ? View.VISIBLE : View.GONE);

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Read at tap time, not at bind, since the row may have moved.
                MessengerNote clicked = chats.get(holder.getAdapterPosition());
                if (isSelecting()) {
                    // MainActivity.selectedCount is the same static counter the WhatsApp adapter
                    // changes. Both lists feed one count, while each keeps its own mode pref.
                    if (Boolean.TRUE.equals(clicked.getSelected())) {
                        selectedItems.remove(clicked);
                        MainActivity.selectedCount--;
                    } else {
                        selectedItems.add(clicked);
                        MainActivity.selectedCount++;
                    }
                    clicked.setSelected(!Boolean.TRUE.equals(clicked.getSelected()));
                    notifyItemChanged(holder.getAdapterPosition());
                    // Deselecting the last chat leaves selection mode.
                    if (selectedItems.size() < 1) {
                        StorageHelper.getInstance().putBooleanPref(context.getResources().getString(R.string.long_pressd_messenger_pref), false, context);
                    }
                    MainActivity.updateSelectionCount();
                } else {
                    // Only the extra carries the name here. contact_name_pref is not written on
                    // this path.
                    context.startActivity(new Intent(context, Contact_Chat_Act_Messenger_for_notification.class)
                            .putExtra(context.getResources().getString(R.string.contact_name_pref), clicked.getNote()));
                }
            }
        });
        holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return false;
                }
                // Once in selection mode, taps do the toggling.
                if (isSelecting()) {
                    // Returning false lets the release be handled as a tap, which toggles this
                    // row.
                    return false;
                }
                MessengerNote pressed = chats.get(holder.getAdapterPosition());
                // Set before the rebind. With the mode pref now true, onBindViewHolder keeps the
                // flag.
                pressed.setSelected(true);
                selectedItems.add(pressed);
                StorageHelper.getInstance().putBooleanPref(context.getResources().getString(R.string.long_pressd_messenger_pref), true, context);
                MainActivity.selectedCount++;
                MainActivity.updateSelectionCount();
                notifyItemChanged(holder.getAdapterPosition());
                // Consumed, so no click follows the long press.
                return true;
            }
        });
    }

    public final boolean isSelecting() {
        // A separate key from the WhatsApp list, so the two selection modes switch on and off
        // independently.
        return StorageHelper.getInstance().getBooleanPref(context.getResources().getString(R.string.long_pressd_messenger_pref), false, context);
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }
}
