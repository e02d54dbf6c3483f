/*
 * Pages a list of media path strings in a ViewPager, one inflated slide per path. instantiateItem
 * inflates the slide, shows a play button for paths with a video extension, loads the path into
 * the image view with Glide, and attaches a tap handler that opens Video_View_Act for video paths.
 * The inflated layout itself is the page key that isViewFromObject and destroyItem rely on. No
 * paging state is saved or restored.
 */
package app.chat.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import com.jalverix.unseen.nolastseen.hiddenchat.Activities.Video_View_Act;
import com.jalverix.unseen.nolastseen.hiddenchat.R;

import java.util.ArrayList;

public class MediaSlidePagerAdapter extends PagerAdapter {
    public Context context;
    /**
     * The list this adapter pages; each adapter, and the click handlers it attaches, keep their
     * own.
     */
    public ArrayList<String> paths;
    public LayoutInflater inflater;

    /**
     * Keeps the given list as paths; getCount and every page index into it by position.
     */
    public MediaSlidePagerAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        paths = imagePaths;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated layout, so a page view matches only its own key
        // object.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup view, final int position) {
        // attachToRoot is false because the layout is added to the container explicitly further
        // down.
        View imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false);

        final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
        LinearLayout play_btn = (LinearLayout)imageLayout.findViewById(R.id.play_btn);
        // The extension check ignores case, so "clip.MP4" is a video too.
        if (paths.get(position).toLowerCase().endsWith(".mp4") || paths.get(position).toLowerCase().endsWith(".3gp") || paths.get(position).toLowerCase().endsWith(".avi") || paths.get(position).toLowerCase().endsWith(".wma") || paths.get(position).toLowerCase().endsWith(".wmv") || paths.get(position).toLowerCase().endsWith(".flv") || paths.get(position).toLowerCase().endsWith(".webm")) {
            // For video paths only the play button changes; the image view keeps its layout
            // visibility.
            play_btn.setVisibility(View.VISIBLE);
        } else {
            play_btn.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                 Glide.with(this.context).load(Uri.parse(paths.get(position))).into(imageView);

            } else {
                Glide.with(this.context).load("file://" + paths.get(position)).into(imageView);
            }


        }
        // This load runs for every path, video ones included; for image paths it repeats the load
        // already made in the branch above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Glide.with(this.context).load(Uri.parse(paths.get(position))).into(imageView);

        } else {
            Glide.with(this.context).load("file://" + paths.get(position)).into(imageView);
        }
        // Index 0 places the new page first among the container's children.
        view.addView(imageLayout, 0);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The path is read from the adapter's list at tap time, not when the page was built.
                if (paths.get(position).toLowerCase().endsWith(".mp4") || paths.get(position).toLowerCase().endsWith(".3gp") || paths.get(position).toLowerCase().endsWith(".avi") || paths.get(position).toLowerCase().endsWith(".wma") || paths.get(position).toLowerCase().endsWith(".wmv") || paths.get(position).toLowerCase().endsWith(".flv") || paths.get(position).toLowerCase().endsWith(".webm")) {

                    // The extra's key comes from a string resource, and the raw list path is
                    // passed unchanged.
                    context.startActivity(new Intent(context, Video_View_Act.class).putExtra(context.getResources().getString(R.string.video_path), paths.get(position)));
                }
            }
        });
        return imageLayout;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    /**
     * Returning null means the pager keeps no adapter state across recreation.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
