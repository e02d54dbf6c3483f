/*
 * Shows the stored chat history for one contact and lets the user reply, either through a reply
 * action kept by NotificationService or by opening an external messaging app. onCreate picks the
 * theme and layout from a dark-mode pref, binds the views and fills the header. After a 500 ms
 * delay it starts LoadChatTask, which rebuilds chatMessages off the main thread and installs a
 * fresh ChatContactAdapter. Live messages arrive through a local broadcast receiver that appends
 * to the same list, and sent replies are written to both databases. The isBackgrounded flag is
 * shared by the task, the receiver and onStop to hold back live messages while a reload runs.
 * Selection state is kept in the static ChatContactAdapter.selectedMessages together with the
 * long-press pref.
 */
package com.jalverix.unseen.nolastseen.hiddenchat.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.jalverix.unseen.nolastseen.hiddenchat.R;
import com.jalverix.unseen.nolastseen.hiddenchat.Service.NotificationService;
import com.jalverix.unseen.nolastseen.hiddenchat.Utilz.WrapContentLinearLayoutManager;

import app.chat.ads.ChatContactAdapter;
import app.database.NewNotesDbHelper;
import app.database.NotesDbHelper;
import app.model.NewNote;
import app.model.Note;
import app.model.ReplyAction;
import app.ads.AdCallback;
import app.ads.BannerAd;
import app.ads.InterstitialAdManager;
import app.ads.KeyboardVisibilityListener;
import app.ads.StorageHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Contact_Chat_Act extends AppCompatActivity {
    public EditText messageInput;
    public ProgressBar progressBar;
    public ImageView userImage;

    public ImageView deleteIcon, backButton,sendButton;
    public TextView userNameView;
    public TextView noChatView;
    public ChatContactAdapter chatAdapter;
    public RecyclerView chatRecycler;
    /**
     * Scratch list used only by refreshMessages; it is final, so it is cleared and refilled rather
     * than replaced.
     */
    public final List<NewNote> allMessages = new ArrayList<NewNote>();
    /**
     * The list handed to the adapter. refreshMessages swaps in a new instance on every reload,
     * while the receiver and the send button append to whatever instance is current.
     */
    public List<NewNote> chatMessages = new ArrayList<NewNote>();
    /**
     * The most recent load started by initDataAndLoad; messageReceiver reads its status to decide
     * whether to accept a live message.
     */
    public LoadChatTask loadTask;
    public NotesDbHelper recentDb;
    public NewNotesDbHelper chatDb;
    public Button replyOnWhatsappButton;

    public BannerAd adBanner;

    public LinearLayout directSendLayout;


    /**
     * Only fromNotification gets the false initializer; dataLoaded and darkMode start as null.
     * darkMode is set in both branches of onCreate, and dataLoaded is set only once the first load
     * finishes.
     */
    public Boolean dataLoaded,darkMode,fromNotification = false;
    /**
     * Set by refreshMessages to the message count minus two and passed to the adapter, e.g. 5
     * messages give 3. With 0 or 1 messages it is -2 or -1.
     */
    public int adPosition = 0;
    /**
     * Captured once in onCreate and passed to each new adapter; it is not updated when
     * connectivity changes later.
     */
    public Boolean isOnline = false;
    /**
     * True from onPreExecute of a load, or from onStop, until the delayed reveal in onPostExecute
     * clears it or the receiver finds the load no longer running.
     */
    public Boolean isBackgrounded = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be applied before setContentView so the inflated layout resolves its
        // attributes against it. Each mode also uses its own layout file.
        if (StorageHelper.getInstance()
                .getBoolean(getResources().getString(R.string.dark_mode_pref), false, getApplicationContext())) {
            setTheme(R.style.Darktheme);
            setContentView(R.layout.activity_chat_dark);
            darkMode =  true;
        } else {
            setTheme(R.style.Light_theme);
            setContentView(R.layout.activity_chat);
            darkMode = false;
        }

        isOnline = isNetworkConnected();
        // A missing extra gives the default false, so only launches that set from_notification
        // change the back behaviour.
        try {
            fromNotification = getIntent().getBooleanExtra(getResources().getString(R.string.from_notification),false);
        }catch (Exception e){

        }
        // The banner starts hidden when offline. The keyboard listener in bindViews toggles it
        // afterwards using the same connectivity check.
        if (!isNetworkConnected())
            findViewById(R.id.banner_container).setVisibility(View.GONE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Resets the long-press pref so the chat always opens outside selection mode.
        StorageHelper.getInstance().putBoolean(getResources()
                .getString(R.string.long_pressd_specific_chat_pref), false, this);
        loadBannerAd();
        // Must run before loadContactHeader, which writes into userNameView and userImage.
        bindViews();


        loadContactHeader();

        // The delay defers the first load. initDataAndLoad also creates chatDb and recentDb, so
        // both helpers exist only once this runnable has run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initDataAndLoad();
            }
        }, 500);

        // Paired with the unregisterReceiver call in onDestroy. Only broadcasts with the
        // intent_name action reach messageReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter(getResources().getString(R.string.intent_name)));
        // Depends on the contact name that loadContactHeader has just placed in userNameView.
        updateReplyVisibility();
    }
    public void loadBannerAd(){
        adBanner = new BannerAd();
        adBanner.loadBanner(this, findViewById(R.id.banner_container), getString(R.string.bannerAd));
    }

    public void loadContactHeader() {
        String nameFromPrefs = StorageHelper.getInstance()
                .getString(getResources().getString(R.string.contact_name_pref), "", this);
        // The pref value wins. The intent extra with the same key is used only when the pref holds
        // an empty string.
        String contactName = nameFromPrefs.equalsIgnoreCase("") ? getIntent().getStringExtra(getResources().getString(R.string.contact_name_pref)) : nameFromPrefs;
        userNameView.setText(StorageHelper.getInstance()
                .getString(getResources().getString(R.string.contact_name_pref), "", this));
        userNameView.setText(contactName);
        String userNameString = userNameView.getText().toString();
        // Marks this contact's chat as open under the key "<name>open", name with spaces; onStop
        // sets the same key back to false.
        StorageHelper.getInstance().putBoolean(userNameString + "open", true, this);
        // Spaces are stripped for the thumbnail file name, e.g. "Ann Lee" becomes "AnnLee" and the
        // image loaded is "Image-AnnLee.png".
        userNameString = userNameString.replace(" ", "").trim();
        String imagePath;
        // On API 30 and above thumbnails are read from the app's internal files directory. Older
        // versions read a dot-prefixed folder at the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            imagePath = getFilesDir() + "/" + "Profile Thumbnail/";
        else
            imagePath = Environment.getExternalStorageDirectory() + "/" + ".Profile Thumbnail/";
        // skipMemoryCache(false) keeps Glide's memory cache in use for the thumbnail. centerCrop
        // fits it into the round header image view.
        RequestBuilder<?> builder = Glide.with(this).load(imagePath + "Image-" + userNameString + ".png").skipMemoryCache(false);
        builder.centerCrop().into(userImage);
    }

    /**
     * Shows a custom confirmation dialog. Its reply button hands off to sendToWhatsapp and its
     * cancel row only dismisses.
     */
    public void showReplyDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint({"ResourceType", "InflateParams"}) View view = inflater.inflate(R.layout.whats_open_dialog, (ViewGroup) findViewById(R.id.your_dialog_root_element));
        view.setMinimumWidth(100);
        alertDialog.setView(view);
        alertDialog.show();
        try {
            // The window exists once the dialog is shown, so the transparent background lets the
            // inflated layout supply the visible shape. Any failure is ignored and the default
            // background stays.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
        }
        Button replyButton = view.findViewById(R.id.reply);
        LinearLayout cancelButton = view.findViewById(R.id.cancel_btn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
            }
        });

        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToWhatsapp();

                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Receives app-local broadcasts whose extras "title" and "text" carry the sender name and
     * message body. It is registered in onCreate with the intent_name action and unregistered in
     * onDestroy.
     */
    public final BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        // Runs on the main thread, so it does not race with onPreExecute or onPostExecute, which
        // also run there.
        @Override
        public void onReceive(Context context, Intent intent) {
            // ignore incoming messages while the chat is still being reloaded
            if (isBackgrounded) {
                try {
                    // While the flag is set, a task that is FINISHED or still PENDING clears it
                    // and the message is accepted. A RUNNING task keeps it set and the message is
                    // dropped. If the status check throws, for example because no load has started
                    // yet, the flag stays set and the message is dropped.
                    LoadChatTask chatTask = loadTask;
                    if (chatTask.getStatus() == AsyncTask.Status.FINISHED) {
                        isBackgrounded = false;
                    } else if (chatTask.getStatus() != AsyncTask.Status.RUNNING) {
                        isBackgrounded = false;
                    }
                } catch (Exception e) {

                }
                if (isBackgrounded)
                    return;
            }
            Date currentTime = new Date();
            // 12-hour format with AM/PM marker, e.g. 14:05 becomes "02:05 PM". The same string
            // fills both time and timeStamp.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
            String completeTime = simpleDateFormat.format(currentTime);

            String name = intent.getStringExtra("title");
            String messageBody = intent.getStringExtra("text");

            // Only a broadcast whose title equals the stored contact name is shown. The note is
            // added to the in-memory list only, not written to chatDb here.
            if (name.equals(StorageHelper.getInstance()
                    .getString(getResources().getString(R.string.contact_name_pref), "", getApplicationContext()))) {
                NewNote receivedNote = new NewNote();
                receivedNote.setName(userNameView.getText().toString());
                receivedNote.setMessage(messageBody);
                receivedNote.setChecked(false);
                receivedNote.setSender(getResources().getString(R.string.from_receiver));
                receivedNote.setTime(completeTime);
                receivedNote.setTimeStamp(completeTime);

                chatMessages.add(receivedNote);

                try {
                    chatAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
                // Posting the scroll lets the RecyclerView process the data change first, so the
                // last position exists when it scrolls.
                chatRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            chatRecycler.scrollToPosition(chatAdapter.getItemCount() - 1);
                        } catch (Exception e) {
                        }
                    }
                });

            }
            // Runs for every broadcast, including ones for other contacts, because a new
            // notification can add or replace the reply action for this contact.
            refreshReplyVisibility(Contact_Chat_Act.this);
        }
    };

    public void updateReplyVisibility() {
        // The lookup key is the displayed contact name. With an action, the inline send row is
        // shown; without one, only the button that opens the external app is shown.
        if (NotificationService.replyActions.get(userNameView.getText().toString()) == null) {
            directSendLayout.setVisibility(View.GONE);
            replyOnWhatsappButton.setVisibility(View.VISIBLE);
        } else {
            directSendLayout.setVisibility(View.VISIBLE);
            replyOnWhatsappButton.setVisibility(View.GONE);
        }
    }

    public void bindViews() {
        progressBar = findViewById(R.id.progressbar);
        userImage = findViewById(R.id.userImage);
        deleteIcon = findViewById(R.id.delete);
        backButton = findViewById(R.id.back);
        userNameView = findViewById(R.id.userName);
        noChatView = findViewById(R.id.no_chat_found);
        chatRecycler = findViewById(R.id.recyclerView);
        replyOnWhatsappButton = findViewById(R.id.reply_on_whatsapp);
        messageInput = findViewById(R.id.chat_edit_txt);

        // Hides the banner while the soft keyboard is up. When the keyboard closes, the banner
        // comes back only if the device is online at that moment.
        KeyboardVisibilityListener.register(this, new KeyboardVisibilityListener.KeyboardListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
                try {
                    if (keyboardVisible) {
                        findViewById(R.id.banner_container).setVisibility(View.GONE);
                    } else {
                        if (isNetworkConnected())
                            findViewById(R.id.banner_container).setVisibility(View.VISIBLE);
                        else
                            findViewById(R.id.banner_container).setVisibility(View.GONE);
                    }
                } catch (NullPointerException e) {
                }

            }
        });
        sendButton = findViewById(R.id.send);
        directSendLayout =  findViewById(R.id.direct_send_layout);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: empty text, then an empty reply-action map, then no action
                // for this contact. Each case shows its own toast and stores nothing.
                String replyText = messageInput.getText().toString();
                if(replyText.isEmpty()){
                    Toast.makeText(Contact_Chat_Act.this,"Please enter a message",Toast.LENGTH_LONG).show();
                }else if(NotificationService.replyActions.size()<1){
                    Toast.makeText(Contact_Chat_Act.this,"list is empty",Toast.LENGTH_LONG).show();
                }else {
                    ReplyAction notificationReply =NotificationService.replyActions.get(userNameView.getText().toString());
                    if(notificationReply==null){

                        Toast.makeText(Contact_Chat_Act.this,"Cannot reply",Toast.LENGTH_LONG).show();
                    }else {
                        try {

                            // Nothing is saved until sendReply returns. If it throws
                            // CanceledException, neither database is written and the typed text
                            // stays in the box.
                            notificationReply.sendReply(getApplicationContext(), replyText);

                            Date currentTime = new Date();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
                            String completeTime = simpleDateFormat.format(currentTime);
                            // Stored with the contact name in both name fields and the from_sender
                            // marker, which refreshMessages later copies back so the adapter can
                            // tell sides apart. The text is read again from messageInput, which
                            // still holds replyText until it is cleared below.
                            chatDb.insertNote(userNameView.getText().toString()
                                    ,userNameView.getText().toString(),messageInput.getText().toString()
                                    ,completeTime,getResources().getString(R.string.from_sender));

                            NewNote sentNote = new NewNote();
                            sentNote.setName(userNameView.getText().toString());
                            sentNote.setMessage(messageInput.getText().toString());
                            sentNote.setChecked(false);
                            sentNote.setSender(getResources().getString(R.string.from_sender));
                            sentNote.setTime(completeTime);
                            sentNote.setTimeStamp(completeTime);

                            // Appended directly instead of reloading, so the sent line appears at
                            // once at the end of the current list.
                            chatMessages.add(sentNote);
                            chatAdapter.notifyDataSetChanged();
                            try {
                                chatRecycler.scrollToPosition(chatAdapter.getItemCount() - 1);
                            }catch (Exception e){

                            }

                            try {
                                // Reuses this contact's image id from the recent-chats table. The
                                // loop keeps the image of the last note visited, so a name that is
                                // absent takes the image of the final note, e.g. [A:1, B:2] for C
                                // gives 2. An empty table gives 0.
                                List<Note> previousNotes = new ArrayList<Note>(recentDb.getAllNotes());
                                int senderImage=0;
                                for (int i =0;i<previousNotes.size();i++) {
                                    senderImage = previousNotes.get(i).getImage();
                                    if (previousNotes.get(i).getName().equals(userNameView.getText().toString())) {
                                        break;
                                    }
                                }

                                // Two formats of the current time: a display date with abbreviated
                                // month, and a sortable yyyyMMdd_HHmmss stamp kept as imageDate.
                                String dateData = new SimpleDateFormat("dd-MMM-yyyy").format(Calendar.getInstance().getTime());
                                String dateForImage = new SimpleDateFormat("yyyyMMdd_HHmmss").format(currentTime);
                                Note note = new Note();
                                note.setName(userNameView.getText().toString());
                                note.setMessage(messageInput.getText().toString());
                                note.setImage(senderImage);
                                note.setTime(completeTime);
                                note.setDate(dateData);
                                note.setImageDate(dateForImage);
                                recentDb.saveNote(note);
                                // Tells the main chat list, via a local broadcast, that the
                                // recent-chats table has changed.
                                Intent mainIntent= new Intent(getResources().getString(R.string.broad_cast_intent_for_main_chat));
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mainIntent);

                                // Clearing happens only after both writes succeed. On a
                                // NullPointerException the text stays so the user can retry.
                                messageInput.setText("");
                            } catch (NullPointerException e) {
                                Toast.makeText(getApplicationContext(), "Opps something went wrong please try again", Toast.LENGTH_LONG).show();
                            }
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            Toast.makeText(getApplicationContext(), "Opps something went wrong please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                }

            }
        });

        replyOnWhatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReplyDialog();
            }


        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        chatRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this)); // use a linear layout manager

        // Deletion works on message text, not row identity. Every stored row of this contact whose
        // message equals a selected message, ignoring case, is removed.
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, a toast is shown and no dialog is opened.
                if(ChatContactAdapter.selectedMessages.size()<1){
                    Toast.makeText(Contact_Chat_Act.this,getResources().getString(R.string.
                            please_select_atleast_one_image_delete),Toast.LENGTH_LONG).show();
                }else {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Contact_Chat_Act.this);
                    builder.setTitle(getResources().getString(R.string.delete_msgs));//set alertdialog title
                    builder.setMessage(getResources().getString(R.string.delete_msgs_msg));//set alertdialog message
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            String selectedMessage ="";
                            for (int i = 0; i <= ChatContactAdapter.selectedMessages.size(); i++) {
                                try {
                                    selectedMessage = (ChatContactAdapter.selectedMessages.get(i).getMessage());

                                }catch (Exception e){

                                }
                                // delete the matching messages from the database
                                List<NewNote> storedNotes = new ArrayList<>();
                                storedNotes.clear();
                                // All rows are fetched again for each selected message. A match
                                // needs both the message text and the contact name to be equal,
                                // ignoring case.
                                storedNotes.addAll(chatDb.getAllNotes());
                                for (int j = 0; j <storedNotes.size(); j++) {
                                    if(selectedMessage.equalsIgnoreCase(storedNotes.get(j).getMessage())
                                            && storedNotes.get(j).getName().equalsIgnoreCase(userNameView.getText().toString())){
                                        chatDb.deleteNote(storedNotes.get(j));
                                    }
                                }
                            }
                            // Reloads from the database. If nothing is left, onPostExecute sets
                            // chat_clear_pref and finishes the activity.
                            initDataAndLoad();
                            // Ends selection mode by clearing the static selection and the
                            // long-press pref, the same pair that onBackPressed checks.
                            ChatContactAdapter.selectedMessages.clear();
                            StorageHelper.getInstance().putBoolean(getResources()
                                    .getString(R.string.long_pressd_specific_chat_pref), false, Contact_Chat_Act.this);

                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    androidx.appcompat.app.AlertDialog alert = builder.create();
                    alert.show();
                }

            }
        });
    }
    public void initDataAndLoad() {
        // New database helpers are created on every call, so delete-triggered reloads also replace
        // chatDb and recentDb.
        chatDb = new NewNotesDbHelper(this);
        recentDb = new NotesDbHelper(this);

        // Each call replaces loadTask, which the receiver consults. THREAD_POOL_EXECUTOR lets this
        // load run alongside other AsyncTasks instead of queuing on the default serial executor.
        loadTask = new LoadChatTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public Boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        // Returns false when there is no active network. Otherwise it returns that network's
        // connected state.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // connected to the internet
            return activeNetwork.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Clears the long-press selection pref so a reopened chat starts outside selection mode, and
     * stops taking message broadcasts.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        // The banner is destroyed only if loadBannerAd created it.
        if (adBanner != null)
            adBanner.destroy();
        StorageHelper.getInstance().putBoolean(getResources()
                .getString(R.string.long_pressd_specific_chat_pref), false, getApplicationContext());
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adBanner != null)
            adBanner.pause();
        // Closes any dialogs held by InterstitialAdManager before the activity leaves the
        // foreground.
        InterstitialAdManager.getInstance().dismissDialogs();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adBanner != null)
            adBanner.resume();
    }


    /**
     * Rebuilds chatMessages for the contact shown in the header. It runs on the LoadChatTask
     * background thread and fills a new chatMessages list, so the adapter on screen keeps its list
     * until onPostExecute sets a new adapter.
     */
    public void refreshMessages() {

        // The new list replaces the field, while allMessages is cleared and reused in place.
        allMessages.clear();
        chatMessages = new ArrayList<NewNote>();

        allMessages.addAll(chatDb.getAllNotes());

        // The first pass walks the rows from last to first and keeps those for the displayed name.
        // Rows [A1, B1, A2] for contact A give [A2, A1].
        for (int i = allMessages.size() - 1; i >= 0; i--) {
            if (allMessages.get(i).getName().equalsIgnoreCase(userNameView.getText().toString())){
                // Copies carry only name, message, sender and an unchecked flag; time fields are
                // not set.
                NewNote receivedNote = new NewNote();
                receivedNote.setName(allMessages.get(i).getName());
                receivedNote.setMessage(allMessages.get(i).getMessage());
                receivedNote.setChecked(false);
                receivedNote.setSender(allMessages.get(i).getSender());
                chatMessages.add(receivedNote);

            }
        }
        allMessages.clear();
        // Computed from the filtered count before the second pass, which keeps the same count.
        adPosition = chatMessages.size()-2;
        allMessages.addAll(chatMessages);
        chatMessages.clear();

        // The second pass copies the reversed list forward in the same order, so the result stays
        // in reverse of getAllNotes order, e.g. [A2, A1].
        for (int i = 0; i <= allMessages.size()-1; i++) {
            if(allMessages.get(i).getName().equalsIgnoreCase(userNameView.getText().toString())) {
                NewNote receivedNote = new NewNote();
                receivedNote.setName(allMessages.get(i).getName());
                receivedNote.setMessage(allMessages.get(i).getMessage());
                receivedNote.setChecked(false);
                receivedNote.setSender(allMessages.get(i).getSender());
                chatMessages.add(receivedNote);
            }
        }


    }

    /**
     * onPreExecute and onPostExecute run on the main thread; doInBackground runs refreshMessages
     * on a pool thread.
     */
    public class LoadChatTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            refreshMessages();
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Setting the flag here makes the receiver drop live messages while the list is being
            // rebuilt.
            isBackgrounded = true;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(Void v) {
            super.onPostExecute(v);
            // The delete icon is shown only when there is at least one message to select.
            if (chatMessages.size()<1){
                deleteIcon.setVisibility(View.GONE);
            }else
                deleteIcon.setVisibility(View.VISIBLE);
            // The list stays hidden behind the progress bar until the delayed runnable below
            // reveals it.
            chatRecycler.setVisibility(View.GONE);
            // A new adapter is built on each load with the freshly built chatMessages, adPosition,
            // darkMode and isOnline.
            chatAdapter = new ChatContactAdapter(Contact_Chat_Act.this, chatMessages,adPosition,darkMode,isOnline);

            chatRecycler.setAdapter(chatAdapter);

            chatRecycler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        chatRecycler.scrollToPosition(chatAdapter.getItemCount() - 1);
                    }catch (Exception e){

                    }
                }
            });

            // An empty chat marks chat_clear_pref and closes the screen instead of showing an
            // empty list.
            if (chatMessages.size() < 1) {
                noChatView.setVisibility(View.VISIBLE);
                StorageHelper.getInstance().putBoolean(getResources()
                        .getString(R.string.chat_clear_pref), true, Contact_Chat_Act.this);
                finish();


            } else {
                noChatView.setVisibility(View.GONE);
            }
            dataLoaded = true;
            // AsyncTask marks the task FINISHED after onPostExecute returns, so during the
            // one-second delay the receiver may already accept messages. The runnable then clears
            // the flag, shows the list, hides the progress bar and redraws.
            if (isBackgrounded) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isBackgrounded = false;
                        chatRecycler.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        chatAdapter.notifyDataSetChanged();
                    }
                }, 1000);
            }
        }
    }


    public void sendToWhatsapp() {


        // Plain-text share intent limited by setPackage to one app package, prefilled with the
        // enter_ur_msg string.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");


        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.enter_ur_msg));
        try {
            // If that package has no activity for this intent, startActivity throws
            // ActivityNotFoundException and a not-installed toast is shown.
            startActivity(sendIntent);

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(Contact_Chat_Act.this, getResources().getString(R.string.whatsapp_not_installed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the open flag set in loadContactHeader; that key keeps the spaces in the name.
        StorageHelper.getInstance().putBoolean(userNameView.getText().toString() + "open", false, this);
        String name = userNameView.getText().toString();
        name = name.replace(" ", "").trim();
        // The unread counter key uses the name with spaces removed plus a suffix, e.g. "Ann Lee"
        // gives "AnnLee" followed by the num_of_unread_msgs_pref string.
        StorageHelper.getInstance().putInt(name + getResources()
                .getString(R.string.num_of_unread_msgs_pref), 0, this);
        // Set on stop so the receiver re-checks the task status. A finished load clears it at
        // once, so messages are held back only while a load is running.
        isBackgrounded = true;
    }
    /**
     * Forwards to updateReplyVisibility for callers that hold a Contact_Chat_Act reference.
     */
    public static void refreshReplyVisibility(Contact_Chat_Act activity) {
        activity.updateReplyVisibility();
    }

    public static void initFromHandler(Contact_Chat_Act activity) {
        activity.initDataAndLoad();
    }

    /**
     * Returns the live chatMessages field itself, as a raw List. A later reload swaps in a new
     * list, so a held reference may go stale.
     */
    public static List getChatMessages(Contact_Chat_Act activity) {
        return activity.chatMessages;
    }

    /**
     * Calls refreshMessages directly on the caller's thread, without the LoadChatTask progress and
     * adapter steps.
     */
    public static void refreshMessagesFrom(Contact_Chat_Act activity) {
        activity.refreshMessages();
    }

    public static void showReplyDialogFrom(Contact_Chat_Act activity) {
        activity.showReplyDialog();
    }

    @Override
    public void onBackPressed() {
        // Back works in two stages. While the long-press pref is set, it only leaves selection
        // mode and redraws the rows.
        if(ChatContactAdapter.selectedMessages.size()>0){
            ChatContactAdapter.selectedMessages.clear();
        }
        if(StorageHelper.getInstance()
                .getBoolean(getResources().getString(R.string.long_pressd_specific_chat_pref), false, getApplicationContext())){
            StorageHelper.getInstance().putBoolean(getResources()
                    .getString(R.string.long_pressd_specific_chat_pref), false, getApplicationContext());
            chatAdapter.notifyDataSetChanged();
        }else {
            ChatContactAdapter.selectedMessages.clear();
            String name = userNameView.getText().toString();
            name = name.replace(" ", "").trim();
            StorageHelper.getInstance().putInt(name + getResources()
                    .getString(R.string.num_of_unread_msgs_pref), 0, getApplicationContext());
            // This key is the spaceless name on its own, unlike the "<name>open" key.
            StorageHelper.getInstance().putBoolean(name, false, this);
            StorageHelper.getInstance().putBoolean(getResources()
                    .getString(R.string.long_pressd_specific_chat_pref), false, this);
            StorageHelper.getInstance().putBoolean(getResources()
                    .getString(R.string.chat_clear_pref), false, getApplicationContext());
            // Leaving waits on the interstitial flow; onFinished decides whether to open
            // MainActivity and then finishes this screen.
            InterstitialAdManager.getInstance().showAd(this, new AdCallback() {
                @Override
                public void onFinished() {
                    if(fromNotification){
                        try {
                            // MainActivity is started only when its static resumed flag is false.
                            // If the check throws, it is started anyway. Both branches of
                            // fromNotification run the same steps.
                            if (!MainActivity.resumed) {
                                startActivity(new Intent(Contact_Chat_Act.this, MainActivity.class));
                            }
                        }catch (NullPointerException e){
                            startActivity(new Intent(Contact_Chat_Act.this, MainActivity.class));
                        }catch (Exception e){
                            startActivity(new Intent(Contact_Chat_Act.this, MainActivity.class));

                        }
                    }else {
                        try {
                            if (!MainActivity.resumed) {
                                startActivity(new Intent(Contact_Chat_Act.this, MainActivity.class));
                            }
                        }catch (NullPointerException e){
                            startActivity(new Intent(Contact_Chat_Act.this, MainActivity.class));
                        }catch (Exception e){

                            startActivity(new Intent(Contact_Chat_Act.this, MainActivity.class));
                        }
                    }
                    // The activity closes only after the ad callback fires, so it stays on the
                    // back stack until then.
                    finish();
                }
            });
        }
    }
}
