/*
 * Keeps the promotion config fetched from the server in a static field and answers ad-display
 * questions from it. Both request methods call RequestConstant.fetchPushConfig(). On success they
 * store the bound "data" entry, and on failure they clear it. While config is null, each getter
 * falls back to a default: ads off, interval 300, show time 3, recommendations on, pages null.
 */
package com.nornetia.gameplus.crosspromotion;

import android.os.Handler;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.model.Pushconfig;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.JsonUtils;

import java.util.Map;

public class CrossPromotionConfig {

    /**
     * The `what` code of the message posted to the caller's Handler once a fetch succeeds.
     */
    public static final int CROSS_PROMOTION_CONFIG_INIT_FINISHED = 10001;

    public static Pushconfig config = null;

    /**
     * After this call the getters return their defaults until a later request succeeds.
     */
    public static void resetCrossPromotionConfig() {
        config = null;
    }

    public static Pushconfig getConfig() {
        return config;
    }

    public static void requestCrossPromotionConfig() {
        final GLRequest request = new GLRequest(RequestConstant.fetchPushConfig()) {

            @Override
            protected final void onFailure(Map resultMap) {
                config = null;
            }

            @Override
            protected final void onSuccess(Map resultMap) {
                // bindData may yield null, which leaves every getter on its default.
                config = (Pushconfig) JsonUtils.bindData(
                        resultMap.get("data"), Pushconfig.class);
            }
        };
        GLRequestExecutor.doAsync(request);
    }

    /**
     * Same as the method above, but also notifies the handler.
     */
    public static void requestCrossPromotionConfig(final Handler handler) {
        final GLRequest request = new GLRequest(RequestConstant.fetchPushConfig()) {

            @Override
            protected final void onFailure(Map resultMap) {
                config = null;
            }

            @Override
            protected final void onSuccess(Map resultMap) {
                config = (Pushconfig) JsonUtils.bindData(
                        resultMap.get("data"), Pushconfig.class);
                // The message is sent only on success. On failure, or with a null handler, nothing
                // is posted, so code waiting for it receives nothing.
                if (handler != null) {
                    handler.sendMessage(handler
                            .obtainMessage(CROSS_PROMOTION_CONFIG_INIT_FINISHED));
                }
            }
        };
        GLRequestExecutor.doAsync(request);
    }

    public static boolean isShowAdAfterLogin() {
        if (config == null) {
            return false;
        }
        // Only the exact string "1" enables the ad; null, "true" or "0" give false.
        return "1".equals(config.getAd_login_show());
    }

    public static boolean isShowAdBeforeExitGame() {
        if (config == null) {
            return false;
        }
        return "1".equals(config.getAd_logout_show());
    }

    /**
     * Falls back to 300 when there is no config or the value does not parse. For example, "60"
     * gives 60 and "abc" gives 300.
     */
    public static int getAdShowingInterval() {
        if (config == null) {
            return 300;
        }
        try {
            return Integer.parseInt(config.getAd_interval());
        } catch (Exception e) {
        }
        return 300;
    }

    /**
     * Same fallback pattern as the interval, with a default of 3.
     */
    public static int getAdShowingTime() {
        if (config == null) {
            return 3;
        }
        try {
            return Integer.parseInt(config.getAd_showtime());
        } catch (Exception e) {
        }
        return 3;
    }

    /**
     * Unlike the ad flags, this defaults to showing. Only the exact string "0" hides it, and a
     * missing config shows it.
     */
    public static boolean isShowSndaRecommand() {
        if (config == null) {
            return true;
        } else if ("0".equals(config.getShow_essence())) {
            return false;
        }
        return true;
    }

    /**
     * Returns null both when no config is loaded and when the config has no page set.
     */
    public static String getAdWebAddressAfterLogin() {
        if (config == null) {
            return null;
        }
        return config.getAd_login_page();
    }

    public static String getAdWebAddressBeforeExitGame() {
        if (config == null) {
            return null;
        }
        return config.getAd_logout_page();
    }

}
