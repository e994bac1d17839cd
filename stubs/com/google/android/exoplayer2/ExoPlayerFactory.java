// Stand-in for ExoPlayer's ExoPlayerFactory (gone in 2.14.2): builds the player with
// SimpleExoPlayer.Builder.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.lang.reflect.Field;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /** The renderers factory must be a DefaultRenderersFactory: the player takes its context. */
    public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory, TrackSelector trackSelector,
                                                    LoadControl loadControl) {
        return new SimpleExoPlayer.Builder(contextOf(renderersFactory), renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();
    }

    private static Context contextOf(RenderersFactory renderersFactory) {
        try {
            Field field = DefaultRenderersFactory.class.getDeclaredField("context");
            field.setAccessible(true);
            return (Context) field.get(renderersFactory);
        } catch (Exception e) {
            // A RenderersFactory of any other class throws here, unlike ExoPlayer's own factory
            // method, which accepts any RenderersFactory.
            throw new IllegalArgumentException("Needs a DefaultRenderersFactory", e);
        }
    }
}
