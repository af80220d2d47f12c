/* Stand-in for the Facebook SDK (a sign-in and sharing service, not reachable here): called members only. */
package com.facebook.share.model;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent implements ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    /** The photos' sizes, "WxH": the images themselves are too large for an Intent. */
    @Override
    public Intent toIntent() {
        ArrayList<String> sizes = new ArrayList<>();
        for (SharePhoto photo : photos) {
            sizes.add(photo.getBitmap().getWidth() + "x" + photo.getBitmap().getHeight());
        }
        return new Intent().putStringArrayListExtra("photo_sizes", sizes);
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<>(photos));
        }
    }
}
