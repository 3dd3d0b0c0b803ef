package com.calvolia.samrajya.dialoguestatus

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * ExoMedia clears the video surface through EGL when playback stops or fails; EGL has no native
 * library under Robolectric, so clearing does nothing here (listed in robolectric.properties).
 */
@Implements(className = "com.devbrackets.android.exomedia.core.video.surface.BaseSurfaceEnvelope")
class ShadowBaseSurfaceEnvelope {
    @Implementation
    fun clearSurface() {
    }
}
