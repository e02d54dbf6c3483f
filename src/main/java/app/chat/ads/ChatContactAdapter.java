/*
 * Shows NewNote items as chat rows in a RecyclerView and inserts one native ad row at adPosition
 * when the list is long enough. getItemCount, getItemViewType and checkPosition agree on where
 * that row sits, so every item lookup in binding and click handling goes through checkPosition. A
 * long press enters a selection mode, kept as a boolean preference in StorageHelper. Clicks then
 * toggle rows in the static selectedItems list, and emptying that list ends the mode. The ad is
 * requested on the first bind of the ad row and stored in the static nativeAd. Later binds,
 * including those of other adapter instances, reuse it instead of requesting again.
 */
package app.chat.ads;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.NewNote;
import app.ads.StorageHelper;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jalverix.unseen.nolastseen.hiddenchat.R;

import java.util.ArrayList;
import java.util.List;

public class ChatContactAdapter extends RecyclerView.Adapter<ChatContactAdapter.ChatViewHolder> {
    /**
     * These are returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder. The ad type is used only for the row at adPosition.
     */
    private static final int AD_ITEM_VIEW_TYPE = 1;
    private static final int CONTENT_ITEM_VIEW_TYPE = 0;
    public final Context context;
    /**
     * This is the row index of the ad. getItemCount adds no ad row unless the value is above 2 and
     * below items.size(), so 2 or less disables the ad.
     */
    public final int adPosition;
    /**
     * The list is static, so the selection is shared by every adapter instance. Click and
     * long-press handlers add and remove the same NewNote objects that items holds.
     */
    public static List<NewNote> selectedItems = new ArrayList<>();
    // Contact_Chat_Act's name for the same list object.
    public static final List<NewNote> selectedMessages = selectedItems;
    public final List<NewNote> items;
    /**
     * A long press sets this and the next click clears it, so the click that follows a long press
     * does nothing.
     */
    public Boolean suppressClick = false;
    /**
     * This is static and shared by all instances, so once one load succeeds, every ad row binds
     * this ad without a new request.
     */
    public static NativeAd nativeAd = null;
    public Boolean whiteText;
    /**
     * adRequested is true while a load is in flight and blocks a second request. It is reset only
     * on failure, which also sets adFailed, and adFailed stops this instance from ever requesting
     * again.
     */
    public Boolean adRequested=false;
    public boolean adFailed=false;
    /**
     * This holds the shimmer from the most recently created ad-row holder. Binding and the ad
     * callbacks hide this single view, not one per holder.
     */
    public ShimmerFrameLayout shimmerLayout;

    /**
     * The items reference is stored, not copied, so changes the caller makes to that list show up
     * here and need the usual adapter notifications.
     */
    public ChatContactAdapter(Context context, List<NewNote> items, int adPosition, Boolean whiteText, Boolean forNative) {
        this.context = context;
        this.items = items;
        this.adPosition = adPosition;
        this.whiteText = whiteText;
    }

    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        public TextView messageText,senderText, timeText;
        public RelativeLayout mainLayout;
        public ImageView selectedIcon;
        public FrameLayout adContainer;


        /**
         * Views are looked up by ID in whichever row layout was inflated. A view absent from that
         * layout stays null, and every later use of these fields sits inside a try block.
         */
        public ChatViewHolder(View view) {
            super(view);
            messageText = view.findViewById(R.id.contact_chat_textview);
            senderText = view.findViewById(R.id.contact_chat_textview_sender);
            timeText =  view.findViewById(R.id.call_time_txtview);
            TextView date_n_time =  view.findViewById(R.id.date_n_time);
            TextView dot =  view.findViewById(R.id.dot);
            TextView timeStamp =  view.findViewById(R.id.timestamp);
            mainLayout =  view.findViewById(R.id.main_layout);
            selectedIcon =  view.findViewById(R.id.selected);
            RelativeLayout adLayout = view.findViewById(R.id.ad_layout);
            try {
                adContainer = view.findViewById(R.id.frame_layout_adapter);
                ProgressBar progressBar_4_ad = view.findViewById(R.id.progressbar_4_ad);

            }catch(Exception e){}
        }
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_contact_row, parent, false);
        // Ad rows get their own layout, and its shimmer placeholder starts at once. The shimmer is
        // kept in the adapter field so binding and the ad callbacks can hide it later.
        switch (viewType) {
            case AD_ITEM_VIEW_TYPE:
                View adItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_item_for_native_ad_whats_app_images, parent, false);
                 shimmerLayout = adItem.findViewById(R.id.ad_loader);
                shimmerLayout.startShimmer();
                 return new ChatViewHolder(adItem);
            default:
                return new ChatViewHolder(item);

        }



    }

    /**
     * Reads the active network from ConnectivityManager. No active network counts as offline, so
     * the ad row is collapsed instead of sending a request.
     */
    public Boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnected() ? true : false;
        } else {
            return false;
        }
    }
    /**
     * Binding uses two independent try blocks: the first fills text and selection state, and the
     * second manages the ad. An exception in the first is swallowed, and the ad part still runs.
     * For the ad row, checkPosition returns adPosition itself, so the first block also reads that
     * item.
     */
    @Override
    public void onBindViewHolder(ChatViewHolder holder, @SuppressLint("RecyclerView") int position) {

        try {

            // Rows whose image path equals the from_sender string show the item's number in
            // senderText, and all others show it in messageText. The view not used is set GONE so
            // a recycled holder never shows both.
            if (items.get(checkPosition(position)).getImgPath().equals(context.getResources().getString(R.string.from_sender))) {
                holder.messageText.setVisibility(View.GONE);
                holder.senderText.setVisibility(View.VISIBLE);
                holder.senderText.setText(items.get(checkPosition(position)).getNumber());
            } else {
                holder.messageText.setVisibility(View.VISIBLE);
                holder.senderText.setVisibility(View.GONE);
                holder.messageText.setText(items.get(checkPosition(position)).getNumber());
            }

            // Outside selection mode every bound item is unselected, so ending the mode clears
            // highlights as rows rebind.
            if (!StorageHelper.getInstance().getBooleanPref(context.getResources().getString(R.string.long_pressd_specific_chat_pref), false, context)) {

                items.get(checkPosition(position)).setSelected(false);

            }
            if (items.get(checkPosition(position)).getSelected()) {
                holder.selectedIcon.setVisibility(View.VISIBLE);

            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
            holder.timeText.setText(items.get(checkPosition(position)).getNote());
            // The handlers read holder.getAdapterPosition at event time, not the bound position,
            // because rows may have shifted since binding. NO_POSITION means the holder no longer
            // maps to a row.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        if (suppressClick) {
                            suppressClick = false;
                        } else {
                            if (StorageHelper.getInstance().getBooleanPref(context.getResources().getString(R.string.long_pressd_specific_chat_pref), false, context)) {
                                try {
                                    // List membership is changed from the current flag before the
                                    // flag is flipped, so selectedItems and the selected flags
                                    // stay in step; a selected row is removed and an unselected
                                    // one added.
                                    if (items.get(checkPosition(holder.getAdapterPosition())).getSelected()) {
                                        selectedItems.remove(items.get(checkPosition(holder.getAdapterPosition())));
                                    } else {
                                        selectedItems.add(items.get(checkPosition(holder.getAdapterPosition())));
                                    }
                                } catch (ArrayIndexOutOfBoundsException e) {
                                }
                                try {
                                    items.get(checkPosition(holder.getAdapterPosition())).setSelected(!items.get(checkPosition(holder.getAdapterPosition())).getSelected());
                                } catch (ArrayIndexOutOfBoundsException e) {

                                }
                                // Refresh the changed row
                                notifyItemChanged(holder.getAdapterPosition());
                                // Deselecting the last row turns selection mode off, and the next
                                // binds then clear every row's selected flag.
                                if (selectedItems.size() < 1) {
                                    StorageHelper.getInstance().putBooleanPref(context.getResources().getString(R.string.long_pressd_specific_chat_pref), false, context);
                                }
                            }
                        }
                    } catch (Exception e){}
                }
            });
            // Every path returns false, which leaves the long press unconsumed, so a click follows
            // it. The suppressClick set here turns that click into a no-op.
            holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return false;
                        } else {
                            suppressClick = true;
                            // If the app is already in selection mode, the long press only arms
                            // suppressClick, so it changes no selection.
                            if (StorageHelper.getInstance().getBooleanPref(context.getResources().getString(R.string.long_pressd_specific_chat_pref), false, context)) {
                                return false;
                            } else {
                                // Entering selection mode selects this row, adds it to
                                // selectedItems, vibrates for 500 ms and only then stores the mode
                                // flag as true.
                                items.get(checkPosition(holder.getAdapterPosition())).setSelected(true);
                                selectedItems.add(items.get(checkPosition(holder.getAdapterPosition())));
                                // Refresh the changed row
                                notifyItemChanged(holder.getAdapterPosition());
                                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                //Vibrate for 500 milliseconds
                                if (Build.VERSION.SDK_INT >= 26) {
                                    vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    vibrator.vibrate(500);
                                }

                                StorageHelper.getInstance().putBooleanPref(context.getResources().getString(R.string.long_pressd_specific_chat_pref), true, context);

                            }
                        }
                    }
                    catch(Exception e){}
                    return false;
                }
            });

        }
        catch (Exception e){}

        // Once an ad is loaded, the shared shimmer and this holder's container are hidden first.
        // For the ad row, the loaded branch below makes the container visible again.
        try {
            if (nativeAd != null) {
                shimmerLayout.setVisibility(View.GONE);
                holder.adContainer.setVisibility(View.GONE);
            }

        switch (getItemViewType(position)) {
                case AD_ITEM_VIEW_TYPE:
                    // Offline and failed states both collapse the ad row without a request.
                    // adFailed is never reset, so this instance shows no ad after one failure.
                    if (!isNetworkConnected()) {
                        holder.adContainer.setVisibility(View.GONE);
                        shimmerLayout.setVisibility(View.GONE);
                        break;
                    }
                    if(adFailed){
                        holder.adContainer.setVisibility(View.GONE);
                        shimmerLayout.setVisibility(View.GONE);
                        break;
                    }
                    // Check if ad already loaded
                    if (nativeAd == null) {
                        // A request is already in flight, and its loaded callback fills the holder
                        // captured when the request was made, so this bind leaves the row as it
                        // is.
                        if(adRequested){
                            break;
                        }else {
                            // Load ad
                            AdLoader.Builder builder =
                                    new AdLoader.Builder(context, context.getResources().getString(R.string.nativeID_receyler_view));

                            // On success the ad goes into the static field before the view is
                            // built, so later binds take the loaded branch. The populated view
                            // then replaces the container contents of the holder that made the
                            // request.
                            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                                @Override
                                public void onNativeAdLoaded(NativeAd ad) {
                                    nativeAd = ad;
                                    NativeAdView adView = (NativeAdView) LayoutInflater.from(context)
                                            .inflate(R.layout.ad_unified_row_item_whatsapp_images_new, null);
                                    populateAdView(nativeAd, adView);
                                    try {
                                        shimmerLayout.setVisibility(View.GONE);
                                        holder.adContainer.removeAllViews();
                                        holder.adContainer.addView(adView);
                                        holder.adContainer.setVisibility(View.VISIBLE);
                                    } catch (NullPointerException e) {

                                    }
                                }
                            });

                            // Video ads start muted.
                            VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
                            videoOptionsBuilder.setStartMuted(true);
                            VideoOptions videoOptions = videoOptionsBuilder.build();
                            NativeAdOptions.Builder adOptionsBuilderNative = new NativeAdOptions.Builder();
                            adOptionsBuilderNative.setVideoOptions(videoOptions);
                            adOptionsBuilderNative.setAdChoicesPlacement(3);
                            builder.withNativeAdOptions(adOptionsBuilderNative.build());

                            // On failure the container is hidden and its height animated to 0.
                            // adRequested is cleared and adFailed is set, so no later bind of this
                            // instance retries.
                            builder.withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    super.onAdFailedToLoad(loadAdError);
                                    // Hide the ad view and collapse its container
                                            holder.adContainer.setVisibility(View.GONE);
                                            adRequested=false;
                                            adFailed=true;
                                            shimmerLayout.setVisibility(View.GONE);
                                            FrameLayout frameLayout = holder.adContainer;
                                            AnimateHeight(frameLayout, frameLayout.getHeight(), 0);
                                        }
                                });

                                AdRequest adRequest = new AdRequest.Builder().build();
                            builder.build().loadAd(adRequest);
                        // This is set after loadAd is called, so a rebind while waiting hits the
                        // adRequested check and starts no second load.
                        adRequested=true;
                        }
                    }
                    else {
                        // Ad already loaded, display it
                        NativeAdView adView = (NativeAdView) LayoutInflater.from(context)
                                .inflate(R.layout.ad_unified_row_item_whatsapp_images_new, null);
                        // Each bind inflates a fresh NativeAdView for the shared ad and replaces
                        // whatever the container held, since a recycled holder may still hold an
                        // older view.
                        populateAdView(nativeAd,adView);
                        try {
                            holder.adContainer.removeAllViews();
                            holder.adContainer.addView(adView);
                            holder.adContainer.setVisibility(View.VISIBLE);
                        } catch (NullPointerException e) {
                        }
                    }

                    break;
                case CONTENT_ITEM_VIEW_TYPE:
                default:
                    break;
            }
        }catch (IndexOutOfBoundsException e){}
        catch (NullPointerException e){

        }catch (Exception e){

        }
    }
    // Animates the view's height from one value to another over one second
    public static void AnimateHeight(final View v, int fromHeight, int toHeight) {
        // The view must already have LayoutParams. Each frame writes the animated value as the
        // height and then requests layout. With the accelerate-decelerate curve, an animation from
        // 300 to 0 reaches 150 after 500 ms.
        ValueAnimator heightAnimator = ValueAnimator.ofInt(fromHeight, toHeight).setDuration(1000);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                v.getLayoutParams().height = intValue;
                v.requestLayout();
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(heightAnimator);
        animatorSet.start();
    }


    /**
     * With 4 items and adPosition 5 there is no ad row, so the count stays 4. With 10 items and
     * the same adPosition, the count is 11.
     */
    @Override
    public int getItemCount() {
        // The ad row is one extra row at adPosition, added when the list reaches past that position.
        return items.size() + ((adPosition > 2 && adPosition < items.size()) ? 1 : 0);
    }
    /**
     * Each asset view is registered with the NativeAdView before it is filled, and setNativeAd is
     * called only after all assets are bound. whiteText is unboxed in the checks, so it must not
     * be null; when true, it turns the headline, body, price and store text white.
     */
    public final void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
         if(whiteText) {
                 ((TextView)adView.getHeadlineView()).setTextColor(context.getResources().getColor(R.color.white));
        }

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            if(whiteText) {
                ((TextView)adView.getBodyView()).setTextColor(context.getResources().getColor(R.color.white));
            }
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView())
                    .setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // A missing price uses INVISIBLE rather than GONE, so its space in the layout stays. The
        // other missing assets collapse.
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            if(whiteText) {
                ((TextView)adView.getPriceView()).setTextColor(context.getResources().getColor(R.color.white));
            }
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            if(whiteText) {
                ((TextView)adView.getStoreView()).setTextColor(context.getResources().getColor(R.color.white));
            }
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating( nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.GONE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.GONE);
        }
        // Register the populated view with the ad
         adView.setNativeAd(nativeAd);
    }

    // Maps a row to its item, skipping the ad row
    public final int checkPosition(int position) {

        // All list lookups go through here; rows after the ad row map to the item before them, so
        // adPosition 5 shows items[5] in row 6 and every item keeps a row.
        return (adPosition > 2 && position > adPosition) ? position - 1 : position;
    }

    /**
     * A position of 2 or less is never the ad row, which matches the adPosition > 2 test in
     * getItemCount and checkPosition. For example, adPosition 2 gives only content rows.
     */
    @Override
    public int getItemViewType(int position) {
        return (position > 2 && position == adPosition) ? AD_ITEM_VIEW_TYPE : CONTENT_ITEM_VIEW_TYPE;

    }
}
