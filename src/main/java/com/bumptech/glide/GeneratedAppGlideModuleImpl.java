/*
 * Hands Glide's whole setup to one OkhttpAppGlideModule: options, registered components and the
 * manifest-parsing choice are passed straight through to it. No module classes are excluded, and
 * every request manager Glide creates comes from the factory below.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.norravik.vollago.net.GlideRequestManager;
import com.norravik.vollago.net.OkhttpAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The class Glide looks up by name at its start, in place of the one its annotation processor
 * would write: it runs the app's OkhttpAppGlideModule and has Glide create GlideRequestManager.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * One module instance serves all three delegated calls, so any state it keeps between
     * applyOptions and registerComponents stays with it.
     */
    private final OkhttpAppGlideModule appGlideModule = new OkhttpAppGlideModule();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference works as the factory, so Glide.with hands out
        // GlideRequestManager objects.
        return GlideRequestManager::new;
    }
}
