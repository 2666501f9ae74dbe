/*
 * Static wrappers that keep direct calls to newer platform APIs in one class: PrecomputedText
 * parameters, the accessibility heading flag, and ImageDecoder allocator and memory policy. Each
 * call still needs a device that has these APIs.
 */
package compat.platform;

import android.graphics.ImageDecoder;
import android.text.PrecomputedText;
import android.text.TextPaint;
import android.view.View;

public abstract class ApiCompat {

    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void markAsHeading(View view) {
        view.setAccessibilityHeading(true);
    }

    /**
     * The software allocator keeps pixels in CPU-readable memory, unlike the hardware allocator
     * below.
     */
    public static void useSoftwareAllocator(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }

    public static void useHardwareAllocator(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
    }

    /**
     * Lets the decoder trade image quality for lower memory use.
     */
    public static void useLowRamMemoryPolicy(ImageDecoder decoder) {
        decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
    }

    public static void castToImageSource(Object source) {
        ImageDecoder.Source imageSource = (ImageDecoder.Source) source;
    }
}
