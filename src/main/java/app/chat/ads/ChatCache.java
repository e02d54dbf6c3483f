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
import app.model.Note;

import com.jalverix.unseen.nolastseen.hiddenchat.Activities.Contact_Chat_Act;
import com.jalverix.unseen.nolastseen.hiddenchat.Activities.MainActivity;
import com.jalverix.unseen.nolastseen.hiddenchat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per WhatsApp chat. A tap opens that contact's chat screen; a long press starts selection
 * mode (long_pressd_pref), in which taps toggle the selection.
 */
public class ChatCache extends RecyclerView.Adapter<ChatCache.ChatViewHolder> {
    /**
     * Held as given. Resources, preferences and the chat screen launch all go through this
     * context.
     */
    public final Context context;
    public final List<Note> chats;
    /**
     * Unboxed in onBindViewHolder, so it must not be null. Colors are set only when it is true;
     * otherwise rows keep the layout's own colors.
     */
    public final Boolean darkMode;
    /**
     * Static, so the tabs and the fragments can clear the selection without the adapter instance.
     */
    public static List<Note> selectedItems = new ArrayList<>();
    /**
     * ChatListFragment clears it together with long_pressd_pref: the same selection list.
     */
    public static final List<Note> checkedItems = selectedItems;

    /**
     * The list is stored, not copied. Changes the caller makes to it show only after a notify call
     * such as refresh().
     */
    public ChatCache(Context context, List<Note> chats, Boolean darkMode) {
        this.context = context;
        this.chats = chats;
        this.darkMode = darkMode;
    }

    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, messageText, timeText, unreadText;
        public RelativeLayout mainLayout;
        public ImageView selectedIcon;

        public ChatViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.chat_name);
            messageText = view.findViewById(R.id.chat_message);
            timeText = view.findViewById(R.id.chat_time);
            unreadText = view.findViewById(R.id.unread_count);
            mainLayout = view.findViewById(R.id.main_layout);
            selectedIcon = view.findViewById(R.id.selected);
        }
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_list_row, parent, false);
        return new ChatViewHolder(item);
    }

    @Override
    public void onBindViewHolder(final ChatViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Note chat = chats.get(position);
        holder.nameText.setText(chat.getName());
        holder.messageText.setText(chat.getNumber());
        holder.timeText.setText(chat.getTime());
        // The same key the notification service counts under and Contact_Chat_Act resets.
        int unread = StorageHelper.getInstance().getIntPref(chat.getName().replace(" ", "").trim()
                + context.getResources().getString(R.string.num_of_unread_msgs_pref), 0, context);
        holder.unreadText.setText(String.valueOf(unread));
        // The badge is hidden at zero, which is also the default when no count has been stored
        // under this name.
        holder.unreadText.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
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
                // NO_POSITION means the row is being removed or the data changed and is not yet
                // laid out, so the tap is dropped.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // The position is read at tap time rather than captured at bind, since rows may
                // have moved since then.
                Note clicked = chats.get(holder.getAdapterPosition());
                if (isSelecting()) {
                    // The list, the shared counter and the row flag change together, or the count
                    // MainActivity shows drifts from the selection. remove drops only the first
                    // entry equal to this chat.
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
                        StorageHelper.getInstance().putBooleanPref(context.getResources().getString(R.string.long_pressd_pref), false, context);
                    }
                    MainActivity.updateSelectionCount();
                } else {
                    // Contact_Chat_Act takes the name from this pref before the extra, so both are
                    // set to this contact.
                    StorageHelper.getInstance().putStringPref(context.getResources().getString(R.string.contact_name_pref), clicked.getName(), context);
                    context.startActivity(new Intent(context, Contact_Chat_Act.class)
                            .putExtra(context.getResources().getString(R.string.contact_name_pref), clicked.getName()));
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
                    // Returning false leaves the press unconsumed, so its release is handled as a
                    // tap and toggles this row.
                    return false;
                }
                Note pressed = chats.get(holder.getAdapterPosition());
                // The flag is set before the rebind below. With the mode pref now true,
                // onBindViewHolder keeps it and shows the icon.
                pressed.setSelected(true);
                selectedItems.add(pressed);
                StorageHelper.getInstance().putBooleanPref(context.getResources().getString(R.string.long_pressd_pref), true, context);
                MainActivity.selectedCount++;
                MainActivity.updateSelectionCount();
                notifyItemChanged(holder.getAdapterPosition());
                // Consumed, so no click follows the long press.
                return true;
            }
        });
    }

    /**
     * Selection mode lives in a stored preference, not in the adapter, so it outlasts a new
     * adapter instance. It is read on every bind and every tap.
     */
    public final boolean isSelecting() {
        return StorageHelper.getInstance().getBooleanPref(context.getResources().getString(R.string.long_pressd_pref), false, context);
    }

    /**
     * Rebinding every row also clears the selected flags once selection mode has been turned off
     * elsewhere.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }
}
