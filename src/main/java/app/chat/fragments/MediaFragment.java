/*
 * Builds a three-page media screen (images, videos, audio) under a tab strip, choosing a dark or
 * light layout from a stored preference. The view is inflated once and kept in rootView, so later
 * onCreateView calls return the same view with its pager, adapter and listener already wired. On
 * every page change the listener updates static header views on MainActivity, then clears any
 * long-press selection flags stored in preferences and refreshes the matching list adapters
 * through their static fields. setupPager fills the nested pager adapter's parallel fragment and
 * title lists before attaching it.
 */
package app.chat.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ads.StorageHelper;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.jalverix.unseen.nolastseen.hiddenchat.Activities.MainActivity;
import com.jalverix.unseen.nolastseen.hiddenchat.R;

import java.util.ArrayList;
import java.util.List;

public class MediaFragment extends Fragment {
    private View rootView;
    /**
     * Static, so it is shared by every instance and replaced each time setupPager runs.
     */
    private static MediaPagerAdapter pagerAdapter;
    ViewPager viewPager;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The application context is used for both preference reads and inflation here.
        context = getActivity().getApplicationContext();
        if (rootView == null) {
            // The preference defaults to false, so a missing value gives the light layout.
            final Boolean darkMode = StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.dark_mode_pref), false, context);
            if (darkMode) {
                rootView = LayoutInflater.from(context).inflate(R.layout.fragment_media_frag_dark, container, false);
            } else {
                rootView = LayoutInflater.from(context).inflate(R.layout.fragment_media_frag, container, false);
            }


            viewPager = rootView.findViewById(R.id.view_pager);
            // The adapter is set before setViewPager on the tab strip below, because the strip
            // builds its tabs from the pager's adapter.
            setupPager(viewPager);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {

                    // Page indices follow the addFragment order in setupPager: 0 Images, 1 Videos,
                    // 2 Audio. All three cases set the same title and button visibility; only
                    // tabPosition differs, 0 for page 0 and 1 for pages 1 and 2.
                    switch (i) {
                        case 0: {
                            MainActivity.titleText.setText(getResources().getString(R.string.whatsapp_media));
                            MainActivity.refreshButton.setVisibility(View.VISIBLE);
                            MainActivity.refreshLayout.setVisibility(View.VISIBLE);
                            MainActivity.deleteButton.setVisibility(View.GONE);
                            MainActivity.tabPosition = 0;
                            break;
                        }
                        case 1: {
                            MainActivity.titleText.setText(getResources().getString(R.string.whatsapp_media));
                            MainActivity.refreshButton.setVisibility(View.VISIBLE);
                            MainActivity.refreshLayout.setVisibility(View.VISIBLE);
                            MainActivity.deleteButton.setVisibility(View.GONE);
                            MainActivity.tabPosition = 1;
                            break;
                        }
                        case 2: {
                            MainActivity.titleText.setText(getResources().getString(R.string.whatsapp_media));
                            MainActivity.refreshButton.setVisibility(View.VISIBLE);
                            MainActivity.refreshLayout.setVisibility(View.VISIBLE);
                            MainActivity.deleteButton.setVisibility(View.GONE);
                            MainActivity.tabPosition = 1;
                            break;
                        }

                    }

                    // leaving a page ends any long-press selection in the lists
                    if (StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.long_pressd_pref), false, context)) {
                        StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.long_pressd_pref), Boolean.FALSE, context);
                        WhatsAppChatFragment.chatAdapter.refresh();
                    }
                    // Each of the five flags is checked and cleared on its own, so one page change
                    // can reset several lists, and an adapter is only touched when its flag was
                    // set.
                    if (StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.long_pressd_status_pref), false, context)) {
                        StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.long_pressd_status_pref), Boolean.FALSE, context);
                        StatusImagesFragment.adapter.notifyDataSetChanged();
                    }
                    if (StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.long_pressd_images_pref), false, context)) {
                        StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.long_pressd_images_pref), Boolean.FALSE, context);
                        StatusImagesFragment2.adapter.notifyDataSetChanged();
                    }
                    if (StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.long_pressd_audio_pref), false, context)) {
                        StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.long_pressd_audio_pref), Boolean.FALSE, context);
                        AudioListFragment.adapter.notifyDataSetChanged();
                    }
                    if (StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.long_pressd_video_pref), false, context)) {
                        StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.long_pressd_video_pref), Boolean.FALSE, context);
                        VideosFragment.adapter.notifyDataSetChanged();
                    }
                    // Runs on every page change, whether or not any selection flag was set.
                    MainActivity.selectedCount = 0;
                }

                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
            SmartTabLayout viewPagerTab = rootView.findViewById(R.id.viewpagertab);
            // Tab labels come from MediaPagerAdapter.getPageTitle, so they read Images, Videos and
            // Audio.
            viewPagerTab.setViewPager(viewPager);
        }
        return rootView;
    }


    /**
     * Builds a new adapter on the child fragment manager, so the pages are nested under this
     * fragment. The order of the addFragment calls fixes the page positions that the page listener
     * switches on.
     */
    private void setupPager(ViewPager viewPager) {
        pagerAdapter = new MediaPagerAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(new StatusImagesFragment2(), "Images");
        pagerAdapter.addFragment(new VideosFragment(), "Videos");
        pagerAdapter.addFragment(new AudioListFragment(), "Audio");

        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Keeps fragments and titles as parallel lists: addFragment is the only way to add and appends
     * to both, so index i of each always refers to the same page. getItem returns the stored
     * instance rather than creating a new one.
     */
    private static class MediaPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        MediaPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Equals the number of addFragment calls, three as set up in setupPager.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
