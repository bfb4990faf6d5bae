/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), the social-sharing SDK that no registry
 * serves: it hands out the platforms by name and keeps a record of every share made, sending nothing
 * to any network.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShareSDK {
    private static final List<Platform.Share> shares = Collections.synchronizedList(new ArrayList<Platform.Share>());
    private static boolean initialized;

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
        initialized = true;
    }

    /** The platform of that name (a NAME constant of the platform classes), or null for an unknown one. */
    public static Platform getPlatform(Context context, String name) {
        if (!initialized) {
            throw new IllegalStateException("ShareSDK.initSDK was not called");
        }
        for (Platform p : new Platform[] {new cn.sharesdk.wechat.friends.Wechat(), new cn.sharesdk.wechat.moments.WechatMoments(),
                new cn.sharesdk.tencent.qq.QQ(), new cn.sharesdk.tencent.qzone.QZone(), new cn.sharesdk.sina.weibo.SinaWeibo()}) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    /** Every share made so far, oldest first. */
    public static List<Platform.Share> getShares() {
        synchronized (shares) {
            return new ArrayList<Platform.Share>(shares);
        }
    }

    static void record(Platform.Share share) {
        shares.add(share);
    }
}
