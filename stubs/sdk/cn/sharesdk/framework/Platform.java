/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework.Platform): a share is checked against what the
 * platform needs, recorded in ShareSDK.getShares() and reported through the listener on a worker thread,
 * as the SDK does. How the client app ends the share comes from the setting "sharesdk.result"
 * ("complete", the default, "cancel" or "error"); a share missing what the platform needs fails.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Platform {
    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    /** The keys this platform needs in a share. */
    protected abstract String[] required();

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Forgets the platform's login; the stand-in logs into nothing, so there is none to forget. */
    public void removeAccount() {
    }

    public void share(ShareParams params) {
        final Share share = new Share(getName(), new LinkedHashMap<String, Object>(params.values));
        String missing = null;
        for (String key : required()) {
            Object v = params.values.get(key);
            if (v == null || String.valueOf(v).trim().isEmpty()) {
                missing = key;
            }
        }
        final String choice = System.getProperty("sharesdk.result", "complete");
        final String error = missing != null ? getName() + " needs " + missing
                : "error".equals(choice) ? getName() + " client reported an error" : null;
        if (error == null) {
            ShareSDK.record(share);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onError(Platform.this, ACTION_SHARE, new Throwable(error));
                } else if ("cancel".equals(choice)) {
                    listener.onCancel(Platform.this, ACTION_SHARE);
                } else {
                    HashMap<String, Object> result = new HashMap<String, Object>();
                    result.put("platform", share.platform);
                    listener.onComplete(Platform.this, ACTION_SHARE, result);
                }
            }
        }, "sharesdk-" + getName()).start();
    }

    /** What a share carries: title, text, url, titleUrl, imageUrl, shareType. */
    public static class ShareParams {
        final Map<String, Object> values = new LinkedHashMap<String, Object>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }
    }

    /** One share made: the platform's name and the params it was given. */
    public static final class Share {
        public final String platform;
        public final Map<String, Object> params;

        Share(String platform, Map<String, Object> params) {
            this.platform = platform;
            this.params = params;
        }

        @Override
        public String toString() {
            return platform + params;
        }
    }
}
