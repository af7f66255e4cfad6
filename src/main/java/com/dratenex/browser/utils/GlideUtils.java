/*
 * Static helpers that load a video thumbnail or a favicon into an ImageView with Glide, each using
 * a RequestOptions created on first use and then shared. A third helper uses no image loading: it
 * gives a TextView a solid coloured oval background and an optional label.
 */
package com.dratenex.browser.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratenex.browser.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtils {

    private static RequestOptions MyVideoOption = null;

    public static void LoadVideoThumb(Context context, String url, ImageView imageView) {
        // Built on the first call and reused afterwards: it caches all data on disk and
        // centre-crops the image.
        if (MyVideoOption == null) {
            MyVideoOption = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop();
        }
        // A 200 ms cross-fade is added per request, on top of the shared options.
        Glide.with(context)
                .load(url)
                .transition(new DrawableTransitionOptions().crossFade(200))
                .apply(MyVideoOption)
                .into(imageView);
    }

    private static RequestOptions QuickStart = null;

    public static void LoadQuickIcon(Context c, String url, ImageView view) {
        // The same default favicon serves as placeholder and error image, so a slow or failed URL
        // shows the same icon.
        if (QuickStart == null) {
            QuickStart = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.icon_favicon_default)
                    .error(R.mipmap.icon_favicon_default);
        }

        Glide.with(c)
                .load(url)
                .apply(QuickStart)
                .into(view);
    }

    public static void LoadQuickIconFormColor(int color, String name, TextView view) {
        // Draws an oval filled with the given colour behind the text; a null name leaves the
        // view's current text unchanged.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        view.setBackground(shape);

        if (name != null) {
            view.setText(name);
        }
    }

}
