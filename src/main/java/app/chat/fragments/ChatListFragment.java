/*
 * Shows the stored Messenger chat list in a RecyclerView, with a progress bar while loading and an
 * empty view when there are no chats. On first view creation it registers two local broadcast
 * receivers and starts LoadChatsTask, which reads chats from ChatDao on a worker thread and then
 * attaches a new ChatListAdapter on the main thread. Either broadcast calls updateList, which
 * reloads synchronously unless the initial task is still running. Both paths then sort the shared
 * chats list newest first and, after 100 ms, clear the adapter's static selection.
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
import app.chat.ads.ChatListAdapter;

import app.database.ChatDao;

import app.model.MessengerNote;

import com.google.android.gms.ads.nativead.NativeAd;

import com.jalverix.unseen.nolastseen.hiddenchat.R;
import com.jalverix.unseen.nolastseen.hiddenchat.Utilz.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatListFragment extends Fragment {

    /**
     * Shared by every load path: loadChats fills it on the worker thread, updateList refills it on
     * the main thread, and each new ChatListAdapter is built from it.
     */
    public final List<MessengerNote> chats = new ArrayList<>();
    public Context context;
    /**
     * Set true in LoadChatsTask.onPreExecute; updateList clears it only once that task is no
     * longer RUNNING.
     */
    public Boolean loading;
    public RecyclerView recyclerView;
    /**
     * Static so other fragments, such as the tab host, can call notifyDataSetChanged on it;
     * replaced by a new instance on every load and refresh.
     */
    public static ChatListAdapter chatAdapter;
    public static NativeAd nativeAd;
    public ProgressBar progressBar;
    public LinearLayout emptyView;
    public ChatDao chatRepository;
    public View rootView;
    public Boolean darkMode;
    public static boolean loaded;
    public LoadChatsTask loadTask;
    /**
     * Reloads the list when the messenger intent arrives; any error during the reload is
     * swallowed.
     */
    public final BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                updateList();
            } catch (Exception e) {
            }
        }
    };
    /**
     * Same reload as messageReceiver, triggered by the separate refresh intent.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                updateList();
            } catch (Exception e) {
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The view is built once per fragment instance and returned again on later calls, so
        // receiver registration and the initial load happen only once.
        if (rootView == null) {
            // Both branches inflate the same layout; the preference only decides darkMode, which
            // is passed to each adapter.
            if (StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.dark_mode_pref), false, context)) {
                rootView = LayoutInflater.from(context).inflate(R.layout.fragment_whatsapp_chat, container, false);
                darkMode = true;
            } else {
                rootView = LayoutInflater.from(context).inflate(R.layout.fragment_whatsapp_chat, container, false);
                darkMode = false;
            }
            chatRepository = new ChatDao(context);
            // Registered here and unregistered in onDestroy, so the receivers follow the
            // fragment's lifetime rather than its view's.
            LocalBroadcastManager.getInstance(context).registerReceiver((messageReceiver), new IntentFilter(getResources().getString(R.string.intent_name_messenger)));
            LocalBroadcastManager.getInstance(context).registerReceiver((refreshReceiver), new IntentFilter(getResources().getString(R.string.intent_name_refresh_messenger)));
            bindViews();
            loadTask = new LoadChatsTask();
            // The thread pool executor lets this task run alongside other AsyncTasks instead of
            // waiting on the default serial executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    public final void bindViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        emptyView = (LinearLayout) rootView.findViewById(R.id.noChat);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context));
    }

    /**
     * Called from doInBackground, so the repository read happens off the main thread; clearing
     * first avoids duplicating earlier rows.
     */
    public final void loadChats() {
        chats.clear();
        chats.addAll(chatRepository.getChats());
    }

    public final void updateList() {
        // If the task has FINISHED, or is still PENDING, loading is reset and the refresh goes
        // ahead; while it is RUNNING the refresh is skipped, and the task's onPostExecute shows
        // the data.
        if (loading) {
            try {
                AsyncTask task = loadTask;
                if (task.getStatus() == AsyncTask.Status.FINISHED) {
                    loading = false;
                } else if (task.getStatus() == AsyncTask.Status.RUNNING) {
                } else {
                    loading = false;
                }
            } catch (Exception e) {
            }
        }
        if (loading) {
            return;
        }
        // Reloads synchronously on the main thread, then attaches a fresh adapter rather than
        // reusing the old one.
        chats.clear();
        chatAdapter.notifyDataSetChanged();
        chats.addAll(chatRepository.getChats());
        chatAdapter = new ChatListAdapter(context, chats, darkMode);
        recyclerView.setAdapter(chatAdapter);
        progressBar.setVisibility(View.GONE);
        // For example, zero chats shows the empty view; one or more hides it.
        if (chats.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        try {
            // After 100 ms, clears the adapter's selection and the long-press flag and redraws.
            // Because it is posted before the sort below, it runs after the sort.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ChatListAdapter.selectedItems.clear();
                        StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.long_pressd_messenger_pref), false, context);
                        chatAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
            }, 100);
        } catch (Exception e) {
        }
        try {
            // Newest first: comparing m2 to m1 reverses natural order, so iteration times 5 and 9
            // give 9 then 5. A null time raises a NullPointerException, which is logged and ends
            // the sort.
            Collections.sort(chats, new Comparator<MessengerNote>() {
                @Override
                public int compare(final MessengerNote m1, final MessengerNote m2) {
                    return m2.getIterationTime().compareTo(m1.getIterationTime());
                }
            });
        } catch (NullPointerException e) {
            Log.d("Unseen", "Eception " + e);
        } catch (Exception e) {

        }
    }

    /**
     * Initial load: shows the progress bar, reads chats on a worker thread, then builds the
     * adapter on the main thread.
     */
    public class LoadChatsTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Marks the load as in progress so broadcasts arriving meanwhile do not start a second
            // reload in updateList.
            loading = true;
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        public Void doInBackground(Void... params) {
            loadChats();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            super.onPostExecute(result);
            // Same adapter, progress and empty-view steps as updateList.
            chatAdapter = new ChatListAdapter(context, chats, darkMode);
            recyclerView.setAdapter(chatAdapter);
            progressBar.setVisibility(View.GONE);
            if (chats.size() < 1) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            try {
                // The list becomes visible only in this delayed step, which runs after the sort
                // below, so the sorted data is drawn.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            chatAdapter.notifyDataSetChanged();
                            ChatListAdapter.selectedItems.clear();
                            recyclerView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }
                    }
                }, 100);
            } catch (Exception e) {
            }
            try {
                Collections.sort(chats, new Comparator<MessengerNote>() {
                    @Override
                    public int compare(final MessengerNote m1, final MessengerNote m2) {
                        return m2.getIterationTime().compareTo(m1.getIterationTime());
                    }
                });
            } catch (NullPointerException e) {
                Log.d("Unseen", "Eception " + e);
            } catch (Exception e) {

            }
        }
    }
}
