package com.jalverix.unseen.nolastseen.hiddenchat.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.jalverix.unseen.nolastseen.hiddenchat.R;
import com.jalverix.unseen.nolastseen.hiddenchat.Utilz.WrapContentLinearLayoutManager;

import app.ads.StorageHelper;
import app.chat.ads.ChatContactAdapter2;
import app.database.MessengerNotesDbHelper;
import app.model.NewMessengerNote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The Messenger chat screen of one contact: the messages stored for that name in
 * MessengerNotesDbHelper.
 */
public class Contact_Chat_Act_Messenger_for_notification extends AppCompatActivity {
    public TextView userNameView;
    public TextView noChatView;
    public RecyclerView chatRecycler;
    public ChatContactAdapter2 chatAdapter;
    public final List<NewMessengerNote> chatMessages = new ArrayList<NewMessengerNote>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be chosen before setContentView, or the views are inflated with the
        // theme from the manifest.
        if (StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.dark_mode_pref), false, getApplicationContext())) {
            setTheme(R.style.Darktheme);
        } else {
            setTheme(R.style.Light_theme);
        }
        setContentView(R.layout.activity_chat_messenger);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // ChatContactAdapter2 clears the messages' selected flags only outside selection mode.
        StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.long_pressd_specific_chat_pref), false, this);

        userNameView = findViewById(R.id.userName);
        noChatView = findViewById(R.id.no_chat_found);
        chatRecycler = findViewById(R.id.recyclerView);
        chatRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Lock_Screen passes the name as an extra and also keeps it in the pref.
        String contactName = getIntent().getStringExtra(getResources().getString(R.string.contact_name_pref));
        // If neither the extra nor the pref is set, the name is empty and only messages with an
        // empty note match it.
        if (contactName == null) {
            contactName = StorageHelper.getInstance().getStringPref(getResources().getString(R.string.contact_name_pref), "", this);
        }
        userNameView.setText(contactName);
        loadMessages(contactName);
    }

    public void loadMessages(String contactName) {
        // The list is cleared first, so calling this again rebuilds it instead of appending
        // duplicates.
        chatMessages.clear();
        // Every stored message is loaded and then filtered here. The match ignores case, so notes
        // that differ only in letter case land in the same chat.
        for (NewMessengerNote message : new MessengerNotesDbHelper(this).getAllNotes()) {
            if (contactName.equalsIgnoreCase(message.getNote())) {
                chatMessages.add(message);
            }
        }
        // The helper orders by a timestamp in whole seconds; the row id keeps the arrival order.
        Collections.sort(chatMessages, new Comparator<NewMessengerNote>() {
            @Override
            public int compare(NewMessengerNote m1, NewMessengerNote m2) {
                // Ascending ids put the oldest message first and the newest last.
                return Integer.compare(m1.getId(), m2.getId());
            }
        });
        chatAdapter = new ChatContactAdapter2(this, chatMessages, 0, false, false);
        chatRecycler.setAdapter(chatAdapter);
        if (chatMessages.size() < 1) {
            noChatView.setVisibility(View.VISIBLE);
        } else {
            noChatView.setVisibility(View.GONE);
            // Scrolls to the newest message, which is the last item after the ascending sort.
            chatRecycler.scrollToPosition(chatMessages.size() - 1);
        }
    }
}
