/*
 * Handles the popup menu of one cup entry on the intake screen. Four items are handled: pin a
 * launcher shortcut that opens the main screen for this cup, open the cup editor in preview mode,
 * toggle the cup as a favourite, and delete it. Deleting first drops the cup from the activity's
 * current selection. It then either removes the stored cup or, for the default cup size, only
 * shows an explanation dialog.
 */
package app.intake.listeners;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.intake.CupActivity;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

import app.dialog.AlertDialogBuilder;
import app.util4.CommonUtils;
import app.work.CupIconRenderer;
import compat.platform.PlatformCompat;
import app.alert.AlertParams;
import app.shortcuts.ShortcutHelper;
import g6.EnumMappers;
import units.AmountFormatter;
import units.UnitType;
import util.ValueUtils;

public final class CupMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final IntakeActivity activity;
    public final DrinkEntry item;

    public CupMenuItemListener(IntakeActivity activity, DrinkEntry item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // Stays false for ids not handled here, and when a pin request cannot be made (below API
        // 26, no ShortcutManager, or a launcher without pin support).
        boolean handled = false;
        final IntakeActivity activity = (IntakeActivity) this.activity;
        final DrinkEntry item = this.item;
        final int menuItemId = menuItem.getItemId();
        if (menuItemId == R.id.layout_sticky) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final ShortcutManager shortcutManager =
                        (ShortcutManager) activity.getSystemService(ShortcutManager.class);
                // If the launcher cannot pin shortcuts, nothing happens and the item is reported
                // as not handled.
                if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                    final UnitType unitType = activity.unitType;
                    // The cup's amount, formatted in the user's unit, serves as both the short and
                    // the long label.
                    final String cupString =
                            new AmountFormatter(unitType).format(item.getAmount());

                    // The shortcut opens MainActivity with an intent built from the cup id and the
                    // time of pinning.
                    ShortcutInfo.Builder shortcutBuilder = ShortcutHelper.createShortcutBuilder(activity, item.getId())
                            .setShortLabel(cupString)
                            .setLongLabel(cupString)
                            .setActivity(new ComponentName(activity, MainActivity.class))
                            .setIntent(MainActivity.buildLaunchIntent(activity,
                                    31,
                                    System.currentTimeMillis(),  false, EnumMappers.DEFAULT_OPERATION, item.getId()));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Adaptive icon path: a white square fills the whole bitmap and the cup is
                        // drawn centred at its intrinsic size. For example, size 108 and an icon
                        // 60 wide give left = (108 - 60) / 2 = 24.
                        final int size = activity.getResources().getDimensionPixelSize(
                                R.dimen.compat_shortcut_adaptive_icon_size);

                        final Drawable icon = CupIconRenderer.render(
                                activity, item, unitType, true, false);
                        final Bitmap bitmap = Bitmap.createBitmap(size, size,
                                Bitmap.Config.ARGB_8888);

                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(android.graphics.Color.WHITE);
                        // The launcher masks adaptive icons to its own shape, so the background
                        // has to cover the full square.
                        canvas.drawRect(0, 0, size, size, paint);

                        final int height = icon.getIntrinsicHeight();
                        final int width = icon.getIntrinsicWidth();

                        // The division is done in float and then truncated. An icon larger than
                        // the bitmap gets a negative offset and is clipped by the canvas.
                        int left = (int) ( (size - width) / 2f);
                        int top = (int) ((size - height) / 2f);

                        icon.setBounds(left, top, left + width, top + height);
                        icon.draw(canvas);

                        ShortcutHelper.setIcon(shortcutBuilder, Icon.createWithAdaptiveBitmap(bitmap));
                    } else {
                        // Plain icon path: a white circle is drawn on a transparent full-size
                        // bitmap, and the cup is scaled to 70% and centred on it.
                        final int halfSize = activity.getResources().getDimensionPixelSize(
                                R.dimen.shortcut_icon_size_half);

                        final int fullSize = activity.getResources().getDimensionPixelSize(
                                R.dimen.shortcut_icon_size);

                        final Drawable icon = CupIconRenderer.render(
                                activity, item, unitType, true, false);
                        final Bitmap bitmap = Bitmap.createBitmap(fullSize, fullSize, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(android.graphics.Color.WHITE);
                        // The radius is halfSize / 2, so the circle's diameter equals the
                        // half-size dimension, centred in the full bitmap.
                        canvas.drawCircle(fullSize / 2f, fullSize / 2f, halfSize / 2f, paint);

                        // For example, an icon 40 tall becomes (int)(40 * 0.7) = 28; with fullSize
                        // 48, top = (48 - 28) / 2 = 10.
                        final int height = (int)(icon.getIntrinsicHeight() * 0.7f);
                        final int width = (int)(icon.getIntrinsicWidth() * 0.7f);

                        int left = (int) ((fullSize - width) / 2f);
                        int top = (int) ((fullSize - height) / 2f);

                        icon.setBounds(left, top, left + width, top + height);

                        icon.draw(canvas);
                        ShortcutHelper.setIcon(shortcutBuilder, Icon.createWithBitmap(bitmap));
                    }

                    ShortcutInfo shortcutInfo = shortcutBuilder.build();
                    // Handled is reported once the request is sent, not when the launcher actually
                    // places the shortcut.
                    PlatformCompat.requestPinShortcutCompat(shortcutManager, shortcutInfo);
                    handled = true;
                }
            }
        } else if (menuItemId == R.id.layout_preview) {
            final UnitType unitType = activity.unitType;
            // Opens the cup editor in mode 3 with all of the cup's fields, and with 0 as the
            // fallback amount. The reply comes back to the activity's onActivityResult under
            // request code 1009.
            Intent intent = new Intent(activity, CupActivity.class);
            intent.putExtra("com.zalrano.hydrocoach.cupsizeid", item.getId());
            intent.putExtra("com.zalrano.hydrocoach.cuptypeid", DrinkEntry.getCupTypeIdSafely(item, unitType));
            intent.putExtra("com.zalrano.hydrocoach.themeid", DrinkEntry.getCupThemeIdSafely(item));
            intent.putExtra("com.zalrano.hydrocoach.amount", DrinkEntry.getAmountOrFallback(item, 0));
            intent.putExtra("com.zalrano.hydrocoach.maxamount", DrinkEntry.getMaxAmountSafely(item, unitType));
            intent.putExtra("com.zalrano.hydrocoach.hydrationfactor", DrinkEntry.getHydrationFactorSafely(item));
            intent.putExtra("com.zalrano.hydrocoach.color", DrinkEntry.getColorSafely(item));
            intent.putExtra("com.zalrano.hydrocoach.title", item.getTitle());
            intent.putExtra("com.zalrano.hydrocoach.mode", 3);
            activity.startActivityForResult(intent, 1009);
            handled = true;
        } else if (menuItemId == R.id.layout_favorite) {
            // toggleFavorite is static and receives only the cup entry.
            IntakeActivity.toggleFavorite(item);
            handled = true;
        } else if (menuItemId == R.id.layout_menu_delete_cup) {
            final String cupId = item.getId();

            // Mode 3 keeps a list of selected ids and mode 4 keeps a single id. The deleted cup is
            // taken out of whichever applies, and the single selection is reset to "-1".
            if (activity.mode == 3) {
                if (activity.selectedCupIds.contains(item.getId())) {
                    // This removes by position, so only the first matching entry is dropped.
                    activity.selectedCupIds.remove(activity.selectedCupIds.indexOf(item.getId()));
                }
            } else if (activity.mode == 4 &&
                    TextUtils.equals(activity.selectedCupId, item.getId())) {
                activity.selectedCupId = "-1";
            }

            // The default cup size is never deleted here: the user gets an explanation dialog and
            // the stored cup stays.
            if (activity.defaultCupSizeId != null &&
                    ValueUtils.areEqual(activity.defaultCupSizeId, cupId)) {
                AlertDialogBuilder b = new AlertDialogBuilder(activity);
                AlertParams params = (AlertParams) b.params;
                params.title = activity.getString(R.string.dialog_default_cup_size_deletion_title);
                params.message = activity.getString(R.string.dialog_default_cup_size_deletion_text);
                params.cancelable = true;
                b.setPositiveButton(activity.getString(android.R.string.ok), new DismissDialogListener(3));
                b.create().show();
            } else {
                // Writing null to the cup's reference removes its stored entry.
                CommonUtils.getCpsReferenceById(cupId).setValue(null);
            }
            // Counts as handled even when the dialog stopped the deletion.
            handled = true;
        }
        return handled;
    }
}
