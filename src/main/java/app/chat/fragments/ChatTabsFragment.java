/*
 * Hosts a two-page ViewPager with a WhatsApp chat tab and a Messenger chat tab, labelled by a
 * SmartTabLayout, using a dark or light layout chosen by a stored preference. The view is built
 * once per instance. On each page change it updates the title and toolbar buttons on
 * MainActivity's static views, clears every pending long-press flag and redraws the matching
 * fragment's static adapter, then empties the selection sets. A second listener also redraws the
 * WhatsApp adapter. An optional intent extra picks the opening page.
 */
package app.chat.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ads.StorageHelper;

import app.chat.ads.ChatCache;
import app.chat.ads.ChatListAdapter;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.jalverix.unseen.nolastseen.hiddenchat.Activities.MainActivity;
import com.jalverix.unseen.nolastseen.hiddenchat.R;

import java.util.ArrayList;
import java.util.List;

public class ChatTabsFragment extends Fragment {

    public Context context;
    public static ChatCache whatsAppAdapter;
    /**
     * Static so the pager adapter and its tab fragments can be reached from outside this fragment.
     */
    public static TabsPagerAdapter tabsAdapter;
    public ViewPager viewPager;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is used both for inflating the layout and for reading
        // preferences.
        context = getActivity().getApplicationContext();
        // Cached root view: the pager, its listeners and the starting page are set up only on the
        // first call.
        if (rootView == null) {
            if (StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.dark_mode_pref), false, context)) {
                rootView = LayoutInflater.from(context).inflate(R.layout.fragment_chat_dark, container, false);
            } else {
                rootView = LayoutInflater.from(context).inflate(R.layout.fragment_chat, container, false);
            }
            viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
            setupPager(viewPager);
            // Runs on every page selection; all of its steps share one try block, so an exception
            // from any step, such as an adapter that was never set, skips the remaining steps in
            // the block, including the selectedCount reset.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        // Each page sets the same title and button visibility; only the value
                        // written to MainActivity.tabPosition can differ.
                        switch (position) {
                            case 0:
                                MainActivity.titleText.setText(getResources().getString(R.string.chat));
                                MainActivity.refreshButton.setVisibility(View.VISIBLE);
                                MainActivity.refreshLayout.setVisibility(View.VISIBLE);
                                MainActivity.deleteButton.setVisibility(View.GONE);
                                MainActivity.tabPosition = 0;
                                break;
                            case 1:
                                MainActivity.titleText.setText(getResources().getString(R.string.chat));
                                MainActivity.refreshButton.setVisibility(View.VISIBLE);
                                MainActivity.refreshLayout.setVisibility(View.VISIBLE);
                                MainActivity.deleteButton.setVisibility(View.GONE);
                                MainActivity.tabPosition = 1;
                                break;
                            case 2:
                                MainActivity.titleText.setText(getResources().getString(R.string.chat));
                                MainActivity.refreshButton.setVisibility(View.VISIBLE);
                                MainActivity.refreshLayout.setVisibility(View.VISIBLE);
                                MainActivity.deleteButton.setVisibility(View.GONE);
                                MainActivity.tabPosition = 1;
                                break;
                        }
                        // Each long-press flag is turned off and the matching fragment's adapter
                        // is redrawn, so a selection started on one page does not stay visible
                        // after the page changes.
                        if (StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.long_pressd_pref), false, context)) {
                            StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.long_pressd_pref), false, context);
                            WhatsAppChatFragment.chatAdapter.notifyDataSetChanged();
                        }
                        if (StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.long_pressd_messenger_pref), false, context)) {
                            StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.long_pressd_messenger_pref), false, context);
                            ChatListFragment.chatAdapter.notifyDataSetChanged();
                        }
                        if (StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.long_pressd_status_pref), false, context)) {
                            StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.long_pressd_status_pref), false, context);
                            StatusImagesFragment.adapter.notifyDataSetChanged();
                        }
                        if (StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.long_pressd_images_pref), false, context)) {
                            StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.long_pressd_images_pref), false, context);
                            StatusImagesFragment2.adapter.notifyDataSetChanged();
                        }
                        if (StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.long_pressd_audio_pref), false, context)) {
                            StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.long_pressd_audio_pref), false, context);
                            AudioListFragment.adapter.notifyDataSetChanged();
                        }
                        if (StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.long_pressd_video_pref), false, context)) {
                            StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.long_pressd_video_pref), false, context);
                            VideosFragment.adapter.notifyDataSetChanged();
                        }
                        // No items count as selected after a page change.
                        MainActivity.selectedCount = 0;
                    } catch (Exception e) {
                    }
                    // Separate try blocks so each selection set is cleared even if the earlier
                    // block or the other clear throws.
                    try {
                        ChatCache.selectedItems.clear();
                    } catch (Exception e) {
                    }
                    try {
                        ChatListAdapter.selectedItems.clear();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
            //Set the viewpager for the tabs
            SmartTabLayout viewPagerTab = (SmartTabLayout) rootView.findViewById(R.id.viewpagertab);
            // Binding the tab strip to the pager after setupPager lets it read the page titles
            // from tabsAdapter.
            viewPagerTab.setViewPager(viewPager);
            // Additional listener that redraws the WhatsApp adapter and clears its selection on
            // every page change, checking first that the adapter and the selection set are not
            // null.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (WhatsAppChatFragment.chatAdapter != null) {
                        WhatsAppChatFragment.chatAdapter.notifyDataSetChanged();
                        if (ChatCache.selectedItems != null) {
                            ChatCache.selectedItems.clear();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
            // Opening page from the launching intent: a missing extra, or an error reading it,
            // leaves 0.
            int chatPosition = 0;
            try {
                Intent intent = getActivity().getIntent();
                chatPosition = intent.getIntExtra(getResources().getString(R.string.chat_position_from_chathead), 0);
            } catch (Exception e) {
            }
            // Only a positive index moves the pager. For example, an extra of 1 opens the
            // Messenger tab, while 0 stays on the default first page.
            if (chatPosition > 0) {
                viewPager.setCurrentItem(chatPosition);
            }
        }
        return rootView;
    }

    /**
     * Tabs must be added before setAdapter so the pager sees both pages; the add order fixes the
     * indexes, with WhatsApp at 0 and Messenger at 1.
     */
    public final void setupPager(ViewPager viewPager) {
        tabsAdapter = new TabsPagerAdapter(getChildFragmentManager());
        tabsAdapter.addTab(new WhatsAppChatFragment(), getResources().getString(R.string.whatsApp));
        tabsAdapter.addTab(new ChatListFragment(), getResources().getString(R.string.messenger));
        viewPager.setAdapter(tabsAdapter);
    }


    /**
     * Keeps fragments and titles in two parallel lists, with index i in both describing the same
     * page.
     */
    public static class TabsPagerAdapter extends FragmentPagerAdapter {

        public final List<Fragment> mFragmentList = new ArrayList<>();
        public final List <String> mFragmentTitleList = new ArrayList<>();

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored fragment for the index; an index outside the list raises
            // IndexOutOfBoundsException.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Appends to both lists together so their indexes stay aligned for getItem and
         * getPageTitle.
         */
        public void addTab(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
