/*
 * Static helpers that wrap newer platform calls: bitmap decode options, color spaces, java.time
 * formatting and conversion, and pinned launcher shortcuts. Each helper performs a single call or
 * assignment, so any checks must be done by the caller.
 */
package compat.platform;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;


import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public abstract class PlatformCompat {

    public static void clearPreferredColorSpace(BitmapFactory.Options options) {
        // The three clear helpers null one decode-option field each and leave the others as they
        // are.
        options.inPreferredColorSpace = null;
    }

    public static void clearOutColorSpace(BitmapFactory.Options options) {
        options.outColorSpace = null;
    }

    public static void clearOutConfig(BitmapFactory.Options options) {
        options.outConfig = null;
    }

    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        // A later clearPreferredColorSpace undoes this on the same options object.
        options.inPreferredColorSpace = colorSpace;
    }

    public static String formatIsoDate(LocalDateTime date) {
        // ISO_LOCAL_DATE prints only year, month and day, so the time of day is dropped.
        return date.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    public static ColorSpace srgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static OffsetDateTime toUtcOffsetDateTime(Instant instant) {
        // Gives the same instant with a zero offset, so the local fields read as UTC.
        return instant.atOffset(ZoneOffset.UTC);
    }

    public static void requestPinShortcutCompat(ShortcutManager mgr, ShortcutInfo info) {
        // Passing a null IntentSender means no callback arrives when the user confirms the pin.
        mgr.requestPinShortcut(info, null);
    }
}
