/*
 * Extends the base activity's SDK setup with platform initialisation, client credentials and a
 * platform factory, and extends its engine start by running the game runtime.
 */
package com.wx;

import com.game.app.EngineManager;
import com.game.app.SdkBootstrap;
import com.game.app.WxActivity;

import credentials.data.Credentials;

import platform.api.PlatformApi;

import runtime.GameRuntime;

import sdk.core.config.client.Settings;
import sdk.core.tracking.Tracker;

public class WxJYActivity extends WxActivity {
    @Override
    public final void initSdk() {
        super.initSdk();
        // Runs after the base setup and uses the context held by the engine manager singleton.
        PlatformApi.init(EngineManager.getInstance().getContext());
        // Hand the bundled client credentials over to the SDK settings
        Settings.clientId = Credentials.clientId;
        Settings.clientKey = Credentials.clientKey;
        Settings.clientSecret = Credentials.clientSecret;
        EngineManager.platformFactory = PlatformApi.defaultFactory;
    }
    @Override
    public final void startEngine() {
        super.startEngine();
        EngineManager.getInstance().attach(GameRuntime.instance);
        GameRuntime.instance.start();
        // Tracking is switched on only when the bootstrap reports enabled; otherwise its state is
        // left untouched here.
        if (SdkBootstrap.instance.isEnabled()) {
            Tracker.instance.setEnabled(true);
        }
    }
}
