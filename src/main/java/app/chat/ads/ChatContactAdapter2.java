/*
 * Displays a list of notes in a RecyclerView, with an optional extra divider row and a
 * multi-select mode kept in a stored boolean preference. Binding fills each row from its note and
 * reattaches click handlers. A long press turns the mode on: it marks the note, adds it to the
 * shared selection list, vibrates and stores true. While the mode is on, taps toggle notes in and
 * out of that list, and emptying the list stores false. Any bind that runs while the mode is off
 * clears the note's selected flag.
 */
package app.chat.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.NewMessengerNote;
import app.ads.StorageHelper;

import com.jalverix.unseen.nolastseen.hiddenchat.R;

import java.util.ArrayList;
import java.util.List;

public class ChatContactAdapter2 extends RecyclerView.Adapter<ChatContactAdapter2.ChatContactViewHolder> {
    public final Context context;
    /**
     * Kept by reference from the constructor, so selection flags set here land on the caller's
     * note objects.
     */
    public final List<NewMessengerNote> theNote;
    public Boolean hasDivider;
    /**
     * Static, so every adapter instance adds to and removes from this one list.
     */
    public static List<NewMessengerNote> selectedContacts = new ArrayList<>();
    /**
     * Set by a long press so the tap that arrives with the same press is skipped once.
     */
    public Boolean ignoreNextClick = false;
    /**
     * Adapter position of the divider row; 0 or below means no divider is shown.
     */
    public final int dividerPosition;

    /**
     * hasDividerSet must not be null, because getItemCount and getItemViewType unbox it.
     */
    public ChatContactAdapter2(Context context, List<NewMessengerNote> contacts, int dividerPos, Boolean showTimer, Boolean hasDividerSet) {
        this.context = context;
        this.theNote = contacts;
        this.dividerPosition = dividerPos;
        this.hasDivider = hasDividerSet;
    }

    /**
     * Holds the position of the last bound row.
     */
    public int boundPosition = 0;

    @Override
    public ChatContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View messageView = inflater.inflate(R.layout.chat_contact_row_messenger, parent, false);

        ChatContactViewHolder viewHolder = new ChatContactViewHolder(messageView);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        if(hasDivider) {
            // A divider slot is added when the divider falls inside the list, at a position above
            // zero.
            boolean addDividerSlot = dividerPosition > 0 && dividerPosition < theNote.size();
            // With 10 notes and the divider at 5 this returns 11; with the divider at 0 or at 10
            // it returns 10.
            return theNote.size() + (addDividerSlot ? 1 : 0);
        }else{
            return theNote.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the divider position itself gets type 1, and onBindViewHolder leaves that row
        // unfilled.
        if (hasDivider && position > 0 && position == dividerPosition) {
            return 1;
        }
        return 0;
    }

    // Maps an adapter position to an index in the note list, accounting for the divider slot
    public final int toDataPosition(int boundPosition) {
        // Positions after the divider slot map to the note before them, so position 6 with the
        // divider at 5 maps to note 5. Every other position maps to itself.
        if (hasDivider && dividerPosition > 0 && boundPosition > dividerPosition) {
            return boundPosition - 1;
        }
        return boundPosition;
    }

    @Override
    public void onBindViewHolder(final ChatContactViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        try {
            // Records the last position bound, which need not be a row the user is looking at.
            boundPosition = position;
            // The divider slot shows no note.
            if (getItemViewType(position) == 1) {
                return;
            }

            try{
                // All note reads below go through this index, so the divider row never shifts
                // notes out of line.
                int dataPosition = toDataPosition(position);

                // A blank number hides the name view; a recycled row shows it again.
                if (theNote.get(dataPosition).getNumber().equalsIgnoreCase("")) {
                    holder.nameView.setVisibility(View.GONE);
                } else {
                    holder.nameView.setVisibility(View.VISIBLE);
                }
                // Set even when hidden, so a row that is shown again later has current text.
                holder.nameView.setText(theNote.get(dataPosition).getNumber());
                // With the mode off, any leftover selected flag is cleared here, so rows bound
                // after leaving the mode show no tick.
                if (!StorageHelper.getInstance().getBooleanPref(context.getResources().getString(R.string.long_pressd_specific_chat_pref), false, context)) {
                    theNote.get(dataPosition).setSelected(false);
                }
                if (theNote.get(dataPosition).getSelected()) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedIcon.setVisibility(View.GONE);
                }

                // The note body goes into the second text view.
                holder.callTimeView.setText(theNote.get(dataPosition).getNote());

                // Listeners are replaced on each bind and read the holder's position when the
                // event fires, so a row that moved after binding still acts on the right note.
                holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        try {
                            // NO_POSITION means the row is removed or waiting for layout, so there
                            // is no note to act on.
                            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                                return false;
                            } else {
                                // Set before the mode check, so even a long press made during
                                // selection mode swallows its tap.
                                ignoreNextClick = true;
                                if (StorageHelper.getInstance().getBooleanPref(context.getResources().getString(R.string.long_pressd_specific_chat_pref), false, context)) {
                                    return false;
                                }
                                int dataPosition = toDataPosition(holder.getAdapterPosition());
                                // Flag and list are updated together, and notifyItemChanged
                                // rebinds the row so the tick appears.
                                theNote.get(dataPosition).setSelected(true);
                                selectedContacts.add(theNote.get(dataPosition));
                                ChatContactAdapter2.this.notifyItemChanged(holder.getAdapterPosition());
                                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // From API 26 the vibration goes through VibrationEffect;
                                    // older devices use the plain 500 ms call.
                                    v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    v.vibrate(500);
                                }
                                // Storing true turns on selection mode, which the tap handler and
                                // later binds check.
                                StorageHelper.getInstance().putBooleanPref(context.getResources().getString(R.string.long_pressd_specific_chat_pref), true, context);
                            }
                        } catch (Exception e) {

                        }
                        // Returning false leaves the press unconsumed, so a click follows;
                        // ignoreNextClick absorbs that click.
                        return false;
                    }
                });

                holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                                return;
                            } else {
                                if (ignoreNextClick) {
                                    ignoreNextClick = false;
                                    return;
                                }
                                // Outside selection mode a tap does nothing.
                                if (StorageHelper.getInstance().getBooleanPref(context.getResources().getString(R.string.long_pressd_specific_chat_pref), false, context)) {
                                    int dataPosition = toDataPosition(holder.getAdapterPosition());
                                    if (theNote.get(dataPosition).getSelected()) {
                                        selectedContacts.remove(theNote.get(dataPosition));
                                    } else {
                                        selectedContacts.add(theNote.get(dataPosition));
                                    }
                                    theNote.get(dataPosition).setSelected(!theNote.get(dataPosition).getSelected());
                                    ChatContactAdapter2.this.notifyItemChanged(holder.getAdapterPosition());
                                    // Deselecting the last note leaves the mode, so the next binds
                                    // reset every flag.
                                    if (selectedContacts.size() < 1) {
                                        StorageHelper.getInstance().putBooleanPref(context.getResources().getString(R.string.long_pressd_specific_chat_pref), false, context);
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            } catch (NullPointerException e){
            }
        } catch (Exception e) {

        }
    }

    /**
     * Looks up the row's views once, so binding only sets their values.
     */
    public static class ChatContactViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView callTimeView;
        public RelativeLayout mainLayout;
        public ImageView selectedIcon;
        public FrameLayout adapterFrame;

        public ChatContactViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.contact_chat_textview);
            callTimeView = itemView.findViewById(R.id.call_time_txtview);
            TextView dn = itemView.findViewById(R.id.date_n_time);
            TextView dot = itemView.findViewById(R.id.dot);
            TextView timestamp = itemView.findViewById(R.id.timestamp);
            mainLayout = itemView.findViewById(R.id.main_layout);
            selectedIcon = itemView.findViewById(R.id.selected);
            try {
                // Lookups in this block are wrapped, so an exception here leaves the holder built
                // with the fields found so far.
                this.adapterFrame = itemView.findViewById(R.id.frame_layout_adapter);

                ProgressBar progressBar = itemView.findViewById(R.id.progressbar_4_ad);
            } catch(Exception e){

            }
        }
    }
}
