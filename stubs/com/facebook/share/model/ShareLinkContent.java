// Stand-in for the Facebook Android SDK's com.facebook.share.model.ShareLinkContent.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the Facebook SDK class, this stub has no getters, so the built values cannot be read
 * back.
 */
public final class ShareLinkContent extends ShareContent {

    private final String contentTitle;
    private final String contentDescription;
    private final Uri imageUrl;
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        contentTitle = builder.contentTitle;
        contentDescription = builder.contentDescription;
        imageUrl = builder.imageUrl;
        contentUrl = builder.contentUrl;
    }

    public static final class Builder {
        private String contentTitle;
        private String contentDescription;
        private Uri imageUrl;
        private Uri contentUrl;

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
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
