/* Stand-in for the Facebook SDK (a sign-in and sharing service, not reachable here): called members only. */
package com.facebook.share.model;

import android.content.Intent;
import android.net.Uri;

public final class ShareLinkContent implements ShareContent {
    /**
     * The content reads the builder's fields only when toIntent runs, so setter calls made after
     * build still change it; the SDK's ShareLinkContent copies the fields when it is built.
     */
    private final Builder builder;

    private ShareLinkContent(Builder builder) {
        this.builder = builder;
    }

    @Override
    public Intent toIntent() {
        return new Intent().putExtra("title", builder.title).putExtra("description", builder.description)
                .putExtra("image_url", String.valueOf(builder.imageUrl)).putExtra("content_url", String.valueOf(builder.contentUrl));
    }

    public static final class Builder {
        private String title;
        private String description;
        private Uri imageUrl;
        private Uri contentUrl;

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
