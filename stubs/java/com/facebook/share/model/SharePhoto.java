/*
 * Stand-in for the Facebook SDK's SharePhoto: one photo to share, with its caption.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Only a bitmap and caption are held; the SDK's photo can also take an image URL and a
 * user-generated flag, which readFrom here cannot copy.
 */
public final class SharePhoto {
    private final Bitmap bitmap;
    private final String caption;

    private SharePhoto(Builder builder) {
        this.bitmap = builder.bitmap;
        this.caption = builder.caption;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getCaption() {
        return caption;
    }

    public static final class Builder {
        private Bitmap bitmap;
        private String caption;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public Builder readFrom(SharePhoto photo) {
            if (photo != null) {
                this.bitmap = photo.bitmap;
                this.caption = photo.caption;
            }
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
