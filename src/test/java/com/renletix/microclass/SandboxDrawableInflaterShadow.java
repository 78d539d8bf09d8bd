package com.renletix.microclass;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * AppCompat 23's TintResources is made with the Resources constructor that takes the system class
 * loader. On Android that loader holds the framework; under Robolectric it holds the plain
 * android-all jar, so framework drawables named by class (the progress spinner's
 * AnimationScaleListDrawable) come from the wrong loader. This inflater loads them from the
 * sandbox, as Android does from the boot class path.
 */
@Implements(value = DrawableInflater.class, isInAndroidSdk = false)
public class SandboxDrawableInflaterShadow {
    @RealObject
    private DrawableInflater realInflater;

    @Implementation
    protected void __constructor__(Resources res, ClassLoader classLoader) {
        Shadow.invokeConstructor(DrawableInflater.class, realInflater,
                ClassParameter.from(Resources.class, res),
                ClassParameter.from(ClassLoader.class, SandboxDrawableInflaterShadow.class.getClassLoader()));
    }
}
