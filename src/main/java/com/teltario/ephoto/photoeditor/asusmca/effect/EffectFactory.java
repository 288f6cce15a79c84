package com.teltario.ephoto.photoeditor.asusmca.effect;

import java.lang.reflect.Constructor;

/** EffectFactory is used to create new Effect instances. These Effect instances can then be used
 * to apply the given effects to image frames.
 *
 * You can create individual Effect instances by calling {@link #createEffect(String)}, where the
 * name defines the desired effect. This returns an {@link Effect} instance, which performs the
 * actual effect operation.
 *
 * It is important that you call {@link Effect#release()} on all Effect instances you have created
 * once you are done with them.
 *
 * @see Effect
 */
public class EffectFactory {

    private EffectContext mEffectContext;

    /**
     * Package-private constructor of the effect factory class
     *
     * @param effectContext
     *            The effect context
     */
    EffectFactory(EffectContext effectContext) {
        mEffectContext = effectContext;
    }

    /**
     * Instantiates an effect.
     *
     * Use this to instantiate an effect by name. For example, to instantiate an effect to adjust
     * the brightness of an image frame, use the name {@value #EFFECT_BRIGHTNESS}.
     *
     * When you are done with the effect call {@link Effect#release()}, which will release any
     * resources allocated by the effect.
     *
     * @param effectName The name of the effect to create. See the string constants in this class
     * for the list of currently supported effects.
     * @return An instance of an Effect.
     *
     * @throws IllegalArgumentException In case the effect is not recognized.
     * @see Effect
     */
    public Effect createEffect(String effectName) {
        // An unknown name, including null, is reported as IllegalArgumentException before any
        // instantiation is attempted.
        Class effectClass = getEffectClassByName(effectName);
        if (effectClass == null) {
            throw new IllegalArgumentException("Cannot instantiate unknown effect '" + effectName +
                                               "'!");
        }
        // The name is passed on exactly as the caller gave it, whether short or fully qualified.
        return instantiateEffect(effectClass, effectName);
    }

    /**
     * Checks if an effect is supported, i.e. whether its implementing class can be loaded.
     *
     * @param effectName The name of the effect to check. See the string constants in this class
     * for the list of currently defined effects.
     * @return true, if the effect class was found. false, otherwise.
     */
    public static boolean isEffectSupported(String effectName) {
        // Only checks that the class can be loaded, so true does not guarantee that createEffect
        // succeeds. That call also needs the class to pass the subclass check and to declare the
        // required constructor.
        return getEffectClassByName(effectName) != null;
    }

    // List of currently supported effects.

    /**
     * Identity effect.
     */
    public final static String EFFECT_IDENTITY = "IdentityEffect"; // Special case

    /**
     * Adjusts the brightness of an image.
     */
    public final static String EFFECT_BRIGHTNESS = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.BrightnessEffect";

    /**
     * Adjusts the contrast of an image.
     */
    public final static String EFFECT_CONTRAST = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.ContrastEffect";

    /**
     * Adjusts the saturation of an image.
     */
    public final static String EFFECT_SATURATE = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.SaturateEffect";

    /**
     * Adjusts the black and white level of an image.
     */
    public final static String EFFECT_BLACKWHITE = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.BlackWhiteEffect";

    /**
     * Rotates an image.
     */
    public final static String EFFECT_ROTATE = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.RotateEffect";

    /**
     * Mirrors or flips an image.
     */
    public final static String EFFECT_FLIP = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.FlipEffect";

    /**
     * Crops a rectangular region out of the image.
     */
    public final static String EFFECT_CROP = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.CropEffect";

    /**
     * Applies a Sepia tone to the image.
     */
    public final static String EFFECT_SEPIA = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.SepiaEffect";

    /**
     * Applies a tint to the image.
     */
    public final static String EFFECT_TINT = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.TintEffect";

    /**
     * Converts the image to grayscale.
     */
    public final static String EFFECT_GRAYSCALE = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.GrayscaleEffect";

    /**
     * Rotates the hue of the image.
     */
    public final static String EFFECT_ROTATECOLOR = "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.RotateColorEffect";

    /**
     * Freeze effect.
     */
    public final static String EFFECT_FREEZE = "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.FreezeEffect";

    /**
     * This effect applies a lomo-camera-style look to the image.
     */
    public final static String EFFECT_LOMOISH = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.LomoishEffect";

    /**
     * Adjusts the shadows and highlights of an image.
     */
    public final static String EFFECT_FILLLIGHT = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.FillLightEffect";

    /**
     * Applies a duotone effect to the image.
     */
    public final static String EFFECT_DUOTONE = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.DuotoneEffect";

    /**
     * Sharpens an image.
     */
    public final static String EFFECT_SHARPEN = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.SharpenEffect";

    /**
     * Adds film grains to the image.
     */
    public final static String EFFECT_GRAIN = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.GrainEffect";

    /**
     * Documentary look.
     */
    public final static String EFFECT_DOCUMENTARY = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.DocumentaryEffect";

    /**
     * Backdrops image based on a foreground mask.
     */
    public final static String EFFECT_BACKDROPPER = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.BackDropperEffect";

    /**
     * Auto-fix the image.
     */
    public final static String EFFECT_AUTOFIX = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.AutoFixEffect";

    /**
     * Posterizes the image.
     */
    public final static String EFFECT_POSTERIZE = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.PosterizeEffect";

    /**
     * Corrects red eyes.
     */
    public final static String EFFECT_REDEYE = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.RedEyeEffect";

    /**
     * Straightens the image.
     */
    public final static String EFFECT_STRAIGHTEN = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.StraightenEffect";

    /**
     * Applies a cross processed look to the image.
     */
    public final static String EFFECT_CROSSPROCESS = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.CrossProcessEffect";

    /**
     * Applies a color temperature correction to the image.
     */
    public final static String EFFECT_TEMPERATURE = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.ColorTemperatureEffect";

    /**
     * Adds a vignetting effect to the image.
     */
    public final static String EFFECT_VIGNETTE = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.VignetteEffect";

    /**
     * Inverts the image colors.
     */
    public final static String EFFECT_NEGATIVE = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.NegativeEffect";

    /**
     * Applies a fisheye effect to the image.
     */
    public final static String EFFECT_FISHEYE = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.FisheyeEffect";

    /**
     * Overlays a given bitmap over the image.
     */
    public final static String EFFECT_BITMAPOVERLAY = "com.teltario.ephoto.photoeditor.asusmca.effect.effects.BitmapOverlayEffect";

    //-----------------------------------------------------------------------------------

    /**
     * Smooths the skin of a face.
     */
    public final static String EFFECT_BEAUTIFUL_SKIN = "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.BeautifulSkinEffect";

    /**
     * Ink painting look.
     */
    public final static String EFFECT_INK_PAINTING = "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.InkPaintingEffect";

    /**
     * Blushes a face.
     */
    public final static String EFFECT_BLUSH_FACE = "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.BlushFaceEffect";

    /**
     * Enlarges eyes.
     */
    public final static String EFFECT_BIG_EYES = "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.BigEyesEffect";

    /**
     * Slenders a face.
     */
    public final static String EFFECT_SLENDER_FACE = "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.SlenderFaceEffect";

    /**
     * Relief look.
     *
     */
    public final static String EFFECT_RELIEF = "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.ReliefEffect";

    /**
     * Charcoal look.
     *
     */
    public final static String EFFECT_CHARCOAL = "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.CharcoalEffect";


    /**
     * Oil painting look.
     *
     */
    public final static String EFFECT_OIL_PAINTING = "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.OilPaintingEffect";


    /**
     * Sketch look.
     *
     */
    public final static String EFFECT_SKETCH = "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.SketchEffect";


   /**
     * Cast look.
     *
     */
    public final static String EFFECT_CAST = "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.CastEffect";


    /**
     * Edge look.
     *
     */
    public final static String EFFECT_EDGE = "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.EdgeEffect";


    /**
     * Comics look.
     *
     */
    public final static String EFFECT_COMICS = "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.ComicsEffect";


    /**
     * Feather look.
     *
     */
    public final static String EFFECT_FEATHER = "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.FeatherEffect";


    /**
     * Pointillism look.
     *
     */
    public final static String EFFECT_POINTILLISM = "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.PonitillismEffect";


    /**
     * Apply snow effect
     *
     */
    public final static String EFFECT_SNOW = "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.SnowEffect";

    /**
     * Apply Mosaic effect
     *
     */
    public final static String EFFECT_MOSAIC = "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.Mosaic";

    /**
     * Blur image.
     *
     */
    public final static String EFFECT_BLUR = "com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.BlurEffect";

    //------------------------------------------------------------------------------------

    // Packages that are prefixed to an effect name when looking up its class.
    private final static String EFFECT_PACKAGES[] = {
        "com.teltario.ephoto.photoeditor.asusmca.effect.effects.",
        ""
    };

    /**
     * Looks up an effect class with the calling thread's context class loader, trying each prefix
     * in EFFECT_PACKAGES in order and returning the first class that loads, or null if none does.
     * For example, "IdentityEffect" becomes
     * "com.teltario.ephoto.photoeditor.asusmca.effect.effects.IdentityEffect" on the first try. A
     * fully qualified constant such as EFFECT_BRIGHTNESS fails with the prefix and is found on the
     * second try, under the empty prefix.
     */
    private static Class getEffectClassByName(String className) {
        Class result = null;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();

        // Order matters: a short name is tried in the effects package before being tried as a
        // top-level class name.
        for (String effectPackage : EFFECT_PACKAGES) {
            try {
                // A null name is concatenated as the text "null", so it fails to load and the
                // method returns null.
                result = loader.loadClass(effectPackage + className);
                if (result != null) {
                    break; // Found the class. We are done.
                }
            } catch (ClassNotFoundException e2) {
                // This is ok. We will go over the other packages.
                // If class is not found in any of them, we will return null.
            }
        }
        return result;
    }

    /**
     * Turns a loaded class into an Effect in three steps: a type check, then a constructor lookup,
     * then construction. Each step reports its failure with its own exception.
     */
    private Effect instantiateEffect(Class effectSubclass, String name) {
        try {
            // A class that fails this check is rejected with IllegalArgumentException before any
            // constructor is looked up.
            effectSubclass.asSubclass(Effect.class);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Attempting to allocate effect '" + effectSubclass +
                "' which is not a subclass of Effect!", e);
        }
        Constructor effectConstructor;
        try {
            // getConstructor finds only a public constructor taking exactly (EffectContext,
            // String). Effects declared without it fail here with RuntimeException.
            effectConstructor = effectSubclass.getConstructor(EffectContext.class,
                                                              String.class);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("The effect class '" + effectSubclass + "' does not have " +
                "the required constructor.", e);
        }
        try {
            // Each effect gets the mEffectContext held by this factory.
            return (Effect) effectConstructor.newInstance(mEffectContext, name);
        } catch (Throwable t) {
            throw new RuntimeException("There was an error constructing the effect '" +
                                       effectSubclass + "'!", t);
        }
    }
}
