// Stand-in for Firebase Dynamic Links (link service, shut down; not to be had here): a short link is made locally
// from the app's own long link and resolved back to it on this device.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

/** Stand-in for DynamicLink: the long link, with the deep link and platform parameters as query parameters. */
public final class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private final FirebaseDynamicLinks owner;
        private Uri link;
        private String domainUriPrefix;
        private final Uri.Builder params = new Uri.Builder();

        Builder(FirebaseDynamicLinks owner) {
            this.owner = owner;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters p) {
            params.appendQueryParameter("apn", p.packageName);
            if (p.minimumVersion > 0) params.appendQueryParameter("amv", Integer.toString(p.minimumVersion));
            return this;
        }

        public Builder setIosParameters(IosParameters p) {
            params.appendQueryParameter("ibi", p.bundleId);
            if (p.fallbackUrl != null) params.appendQueryParameter("ifl", p.fallbackUrl.toString());
            if (p.ipadFallbackUrl != null) params.appendQueryParameter("ipfl", p.ipadFallbackUrl.toString());
            return this;
        }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters p) {
            params.appendQueryParameter("utm_source", p.source).appendQueryParameter("utm_medium", p.medium)
                    .appendQueryParameter("utm_campaign", p.campaign);
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters p) {
            if (p.title != null) params.appendQueryParameter("st", p.title);
            if (p.description != null) params.appendQueryParameter("sd", p.description);
            if (p.imageUrl != null) params.appendQueryParameter("si", p.imageUrl.toString());
            return this;
        }

        public Builder setNavigationInfoParameters(NavigationInfoParameters p) {
            if (p.forcedRedirectEnabled) params.appendQueryParameter("efr", "1");
            return this;
        }

        public DynamicLink buildDynamicLink() {
            if (domainUriPrefix == null || domainUriPrefix.isEmpty()) {
                throw new IllegalArgumentException("FDL domain is missing. Set with setDomainUriPrefix() or setDynamicLinkDomain().");
            }
            Uri.Builder b = Uri.parse(domainUriPrefix.startsWith("https://") ? domainUriPrefix : "https://" + domainUriPrefix)
                    .buildUpon();
            if (link != null) b.appendQueryParameter("link", link.toString());
            Uri extra = params.build();
            // Setting the same parameters twice keeps the first value of each name here, since
            // params only appends and getQueryParameter returns the first one; the real builder
            // keeps the last value set.
            for (String name : extra.getQueryParameterNames()) {
                b.appendQueryParameter(name, extra.getQueryParameter(name));
            }
            return new DynamicLink(b.build());
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            return buildShortDynamicLink(ShortDynamicLink.Suffix.UNGUESSABLE);
        }

        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            final DynamicLink longLink;
            try {
                longLink = buildDynamicLink();
            } catch (IllegalArgumentException e) {
                return Tasks.forException(e);
            }
            // The returned task is already complete and no request is made; the real task finishes
            // only when the link service answers.
            final Uri shortLink = owner.shorten(longLink.getUri(), suffix);
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }

                @Override
                public Uri getPreviewLink() {
                    return shortLink.buildUpon().appendQueryParameter("d", "1").build();
                }

                @Override
                public List<? extends Warning> getWarnings() {
                    // Always empty here; the real list holds the warnings the link service sent
                    // back.
                    return Collections.emptyList();
                }
            });
        }
    }

    public static final class AndroidParameters {
        final String packageName;
        final int minimumVersion;

        AndroidParameters(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        public static final class Builder {
            private final String packageName;
            private int minimumVersion;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName, minimumVersion);
            }
        }
    }

    public static final class IosParameters {
        final String bundleId;
        final Uri fallbackUrl;
        final Uri ipadFallbackUrl;

        IosParameters(String bundleId, Uri fallbackUrl, Uri ipadFallbackUrl) {
            this.bundleId = bundleId;
            this.fallbackUrl = fallbackUrl;
            this.ipadFallbackUrl = ipadFallbackUrl;
        }

        public static final class Builder {
            private final String bundleId;
            private Uri fallbackUrl;
            private Uri ipadFallbackUrl;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public Builder setFallbackUrl(Uri url) {
                this.fallbackUrl = url;
                return this;
            }

            public Builder setIpadFallbackUrl(Uri url) {
                this.ipadFallbackUrl = url;
                return this;
            }

            public IosParameters build() {
                return new IosParameters(bundleId, fallbackUrl, ipadFallbackUrl);
            }
        }
    }

    public static final class GoogleAnalyticsParameters {
        final String source;
        final String medium;
        final String campaign;

        GoogleAnalyticsParameters(String source, String medium, String campaign) {
            this.source = source;
            this.medium = medium;
            this.campaign = campaign;
        }

        public static final class Builder {
            private final String source;
            private final String medium;
            private final String campaign;

            public Builder(String source, String medium, String campaign) {
                this.source = source;
                this.medium = medium;
                this.campaign = campaign;
            }

            public GoogleAnalyticsParameters build() {
                return new GoogleAnalyticsParameters(source, medium, campaign);
            }
        }
    }

    public static final class SocialMetaTagParameters {
        final String title;
        final String description;
        final Uri imageUrl;

        SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }

        public static final class Builder {
            private String title;
            private String description;
            private Uri imageUrl;

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(title, description, imageUrl);
            }
        }
    }

    public static final class NavigationInfoParameters {
        final boolean forcedRedirectEnabled;

        NavigationInfoParameters(boolean forcedRedirectEnabled) {
            this.forcedRedirectEnabled = forcedRedirectEnabled;
        }

        public static final class Builder {
            private boolean forcedRedirectEnabled;

            public Builder setForcedRedirectEnabled(boolean enabled) {
                this.forcedRedirectEnabled = enabled;
                return this;
            }

            public NavigationInfoParameters build() {
                return new NavigationInfoParameters(forcedRedirectEnabled);
            }
        }
    }
}
