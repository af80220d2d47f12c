/* Stand-in for the Facebook SDK (a sign-in and sharing service, not reachable here): called members only. */
package com.facebook.share.model;

import android.content.Intent;

public final class GameRequestContent implements ShareContent {

    public enum Filters {
        APP_USERS, APP_NON_USERS
    }

    /**
     * The content reads the builder's fields only when toIntent runs, so setter calls made after
     * build still change it; the SDK's GameRequestContent copies the fields when it is built.
     */
    private final Builder builder;

    private GameRequestContent(Builder builder) {
        this.builder = builder;
    }

    @Override
    public Intent toIntent() {
        return new Intent().putExtra("title", builder.title).putExtra("message", builder.message)
                .putExtra("data", builder.data).putExtra("filters", String.valueOf(builder.filters));
    }

    public static final class Builder {
        private String title;
        private String message;
        private String data;
        private Filters filters;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
