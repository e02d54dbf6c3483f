/*
 * Shows the chat notes stored in NotesDbHelper in a RecyclerView, with a progress bar during the
 * first load and an empty view when the database returns no rows. onCreateView builds the view
 * once, registers three local broadcast receivers and starts LoadChatsTask on the thread pool,
 * whose onPostExecute creates the static ChatCache adapter over the shared chats list. Later
 * broadcasts reload from the database: two receivers go through refreshUi, which builds a fresh
 * adapter, while mainChatReceiver refills the list in place and refreshes the existing adapter.
 * The isRefreshing flag makes the receivers skip work while the load task is running.
 */
package app.chat.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.StorageHelper;
import app.chat.ads.ChatCache;
import app.database.NotesDbHelper;
import app.model.Note;

import com.google.android.gms.ads.nativead.NativeAd;

import com.jalverix.unseen.nolastseen.hiddenchat.R;
import com.jalverix.unseen.nolastseen.hiddenchat.Utilz.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WhatsAppChatFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Static so other fragments can reach it; replaced by onPostExecute and refreshUi, and null
     * until the first load finishes.
     */
    public static ChatCache chatAdapter;
    /**
     * A single final list: every adapter built here wraps this same instance, so clearing or
     * refilling it changes what the current adapter shows.
     */
    private final List<Note> chats = new ArrayList<>();
    private Context context;
    public static NativeAd nativeAd;
    private LinearLayout noChatView;
    private NotesDbHelper db;
    private ProgressBar progressBar;
    private Boolean darkMode;
    /**
     * Set true in onPreExecute; cleared by the load's posted step or by a receiver that finds the
     * task no longer running.
     */
    private Boolean isRefreshing;
    public static boolean isReloading = false;
    /**
     * Kept in a field so the receivers and refreshUi can read its status.
     */
    private LoadChatsTask loadChatsTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        if (rootView == null) {
            final Boolean mdarkMode = StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.dark_mode_pref), false, context);
            if (mdarkMode) {
                rootView = LayoutInflater.from(context).inflate(R.layout.fragment_whatsapp_chat_dark, container, false);
                darkMode = true;
            } else {
                rootView = LayoutInflater.from(context).inflate(R.layout.fragment_whatsapp_chat, container, false);
                darkMode = false;
            }
            // Created once with the view and reused by the background load and all refresh paths.
            db = new NotesDbHelper(context);

            // Receivers are registered against the context and unregistered in onDestroy, so they
            // stay live while the view is kept for a later onCreateView.
            LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, new IntentFilter("Msg"));
            LocalBroadcastManager.getInstance(context).registerReceiver(mRefreshReceiver, new IntentFilter(getResources().getString(R.string.intent_name_refresh)));
            LocalBroadcastManager.getInstance(context).registerReceiver(mainChatReceiver, new IntentFilter(getResources().getString(R.string.broad_cast_intent_for_main_chat)));

            // Must run before the task starts, because onPreExecute uses progressBar and
            // recyclerView.
            initViews();

            loadChatsTask=new LoadChatsTask();
            loadChatsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mainChatReceiver);
        super.onDestroy();
    }

    private class LoadChatsTask extends AsyncTask<Void,Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the flag is already set when the
            // background load begins.
            isRefreshing=true;
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Mutates the shared chats list off the main thread; the receivers, which touch the
            // same list on the main thread, return early while this runs.
            loadChats();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter is built only here, after the background fill, so it sees the full list
            // from its first draw.
            chatAdapter = new ChatCache(context, chats, darkMode);
            recyclerView.setAdapter(chatAdapter);
            // Zero rows shows the empty view; one or more hides it.
            if (chats.size() < 1) {
                noChatView.setVisibility(View.VISIBLE);
            } else {
                noChatView.setVisibility(View.GONE);
            }

            try {
                // clear any long-press selection, then show the list
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ChatCache.selectedItems.clear();
                            StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.long_pressd_pref), Boolean.FALSE, context);

                            recyclerView.setVisibility(View.VISIBLE);
                            chatAdapter.refresh();
                            progressBar.setVisibility(View.GONE);
                            isRefreshing=false;

                        } catch (Exception ignored) {
                        }
                    }
                },100);
            } catch (Exception ignored) {

            }

            try {
                // o2 is compared against o1, giving newest first: with times 5 and 9, the note at
                // 9 comes first. A failure while sorting is caught, and a NullPointerException is
                // also logged.
                Collections.sort(chats, new Comparator<Note>() {
                    @Override
                    public int compare(Note o1, Note o2) {
                        return (o2.getIterationTime().compareTo(o1.getIterationTime()));
                    }
                });
            } catch (NullPointerException ignored) {
                Log.d("Unseen", "Eception " + ignored);

            }
            catch (Exception ignored){

            }

        }
    }


    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressbar);
        noChatView = rootView.findViewById(R.id.noChat);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context));
    }

    /**
     * Called from doInBackground, so it runs on a pool thread; the list is emptied first so a
     * reload never appends duplicates.
     */
    private void loadChats() {
        chats.clear();
        chats.addAll(db.getAllNotes());
    }


    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                refreshUi();
            } catch (Exception ignored) {
            }
        }
    };

    private final BroadcastReceiver mainChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // The load started in onCreateView: while it runs, isRefreshing stays set and the
                // early return below skips this broadcast.
                AsyncTask myAsyncTask=loadChatsTask;
                // Only a RUNNING status keeps the flag; FINISHED or PENDING both clear it, so a
                // stale flag cannot block refreshes forever.
                if (myAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
                    isRefreshing=false;
                } else if (myAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                    isRefreshing=false;
                }
            }
            catch (Exception ignored){}

            if (isRefreshing) {
                return;
            }


            // Reuses the existing adapter, which sees the new contents because it holds this same
            // list.
            try {
                // Refills in place instead of building a new adapter, then calls refresh() on the
                // adapter already attached.
                chats.clear();
                chats.addAll(db.getAllNotes());
                chatAdapter.refresh();

                // Same empty-view rule as the first load: shown only for zero rows.
                if (chats.size() < 1) {
                    noChatView.setVisibility(View.VISIBLE);
                } else {
                    noChatView.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {

            }

            try {
                // Sorts after refresh() with the same newest-first comparator, so the new order
                // shows once the adapter next redraws.
                Collections.sort(chats, new Comparator<Note>() {
                    @Override
                    public int compare(Note o1, Note o2) {
                        return (o2.getIterationTime().compareTo(o1.getIterationTime()));
                    }
                });
            } catch (NullPointerException ignored) {
                Log.d("Unseen", "Eception " + ignored);

            }
            catch (Exception ignored){

            }
        }
    };

    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                refreshUi();
            } catch (Exception ignored) {
            }

        }
    };

    /**
     * Rebuilds the list from the database and replaces the adapter, unless a load task is running.
     * Unlike mainChatReceiver it attaches a new ChatCache, hides the progress bar and posts a
     * delayed step that clears the long-press selection.
     */
    private void refreshUi() {

        if (isRefreshing) {
            try {
                // Same check as in mainChatReceiver: only a running load keeps isRefreshing set.
                AsyncTask myAsyncTask=loadChatsTask;
                if (myAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
                    isRefreshing=false;
                } else if (myAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                    isRefreshing=false;
                }
            }
            catch (Exception ignored){}
        }

        if (isRefreshing) {
            return;
        }
        // The old adapter is refreshed while the list is empty, before the refill and before it is
        // replaced by the new adapter.
        chats.clear();
        chatAdapter.refresh();
        chats.addAll(db.getAllNotes());
        // Replacing the static field means code that reaches chatAdapter later gets this new
        // adapter, not the one built by the first load.
        chatAdapter = new ChatCache(context, chats, darkMode);
        try {
            recyclerView.setAdapter(chatAdapter);
        } catch (Exception e) {
        }
        progressBar.setVisibility(View.GONE);
        if (chats.size() < 1) {
            noChatView.setVisibility(View.VISIBLE);
        } else {
            noChatView.setVisibility(View.GONE);
        }
        try {
            // clear any long-press selection, then show the list
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ChatCache.selectedItems.clear();
                        StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.long_pressd_pref), Boolean.FALSE, context);

                        chatAdapter.refresh();
                        recyclerView.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                    }
                }
            }, 100);

        } catch (Exception ignored) {

        }

        try {
            // Same newest-first order as the other two paths, so every reload ends sorted the same
            // way.
            Collections.sort(chats, new Comparator<Note>() {
                @Override
                public int compare(Note o1, Note o2) {
                    return (o2.getIterationTime().compareTo(o1.getIterationTime()));
                }
            });
        } catch (NullPointerException ignored) {
            Log.d("Unseen", "Eception " + ignored);

        }
        catch (Exception ignored){

        }
    }




}
