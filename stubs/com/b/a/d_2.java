/*
 * Stand-in for the obfuscated image-loading entry name com.b.a.d_2 that the app's code uses for
 * Glide (on Maven Central): c(context).b(url).a(options).a(imageView) loads the url into the view
 * through Glide with the given options.
 */
package com.b.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public class d_2 {

    public static Requests c(Context context) {
        return new Requests(Glide.with(context));
    }

    public static class Requests {
        private final RequestManager manager;

        Requests(RequestManager manager) {
            this.manager = manager;
        }

        public Builder b(String url) {
            return new Builder(manager.load(url));
        }
    }

    public static class Builder {
        private RequestBuilder<Drawable> builder;

        Builder(RequestBuilder<Drawable> builder) {
            this.builder = builder;
        }

        public Builder a(com.b.a.h.g_2 options) {
            builder = builder.apply(options.toRequestOptions());
            return this;
        }

        public void a(ImageView view) {
            builder.into(view);
        }
    }
}
