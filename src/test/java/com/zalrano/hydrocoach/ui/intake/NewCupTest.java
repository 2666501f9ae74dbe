/*
 * Opens the cup editor directly, with the extras a tap on a Classic theme cup supplies, and saves
 * a 330 ml cup. It then checks the new cup in the database and in a fresh intake grid. The intent
 * the editor starts both names the new cup and opens the grid, so the cup id links the two halves
 * of the test.
 */
package com.zalrano.hydrocoach.ui.intake;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import static com.zalrano.hydrocoach.ui.intake.IntakeTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A cup created in the cup editor (mode 2, a Classic cup) is stored and shows in the intake grid. */
@RunWith(RobolectricTestRunner.class)
public class NewCupTest {

    @Test
    public void createdCupIsStoredAndShownInTheGrid() {
        // The no-argument signIn is the pro variant, which also starts the main screen once.
        signIn();
        // as a tap on a cup of the Classic theme page opens the editor
        Intent intent = new Intent(context(), CupActivity.class)
                .putExtra("com.zalrano.hydrocoach.mode", 2)
                .putExtra("com.zalrano.hydrocoach.themeid", 10)
                .putExtra("com.zalrano.hydrocoach.cuptypeid", 8020);
        // Built with the extras above, so the editor works on a new cup in mode 2.
        CupActivity editor = Robolectric.buildActivity(CupActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // 330 × 1 000 000 = 330 000 000 micro-millilitres, set on the field directly without going
        // through the editor's amount input.
        editor.amount = 330_000_000L;
        editor.primaryButton.performClick();
        ShadowLooper.idleMainLooper();

        // The editor starts the intake screen instead of returning a result, and the new cup's id
        // rides in its extra.
        Intent back = shadowOf(editor).getNextStartedActivity();
        assertEquals(IntakeActivity.class.getName(), back.getComponent().getClassName());
        String id = back.getStringExtra("com.zalrano.hydrocoach.result.cupsizeid");
        // The cup is read as a whole map, so its amount is looked up under the "amt" key.
        Map<?, ?> cup = (Map<?, ?>) read("cps/" + id);
        assertNotNull(cup);
        assertEquals(330_000_000L, ((Number) cup.get("amt")).longValue());

        // The same intent opens the grid, so the grid also receives the id extra.
        IntakeActivity grid = Robolectric.buildActivity(IntakeActivity.class, back).setup().get();
        ShadowLooper.idleMainLooper();
        boolean shown = false;
        for (int i = 0; i < grid.cupAdapter.getCount(); i++) {
            // OR-accumulates over every position and skips null items; one match is enough.
            shown |= grid.cupAdapter.getItem(i) != null && id.equals(grid.cupAdapter.getItem(i).getId());
        }
        assertTrue(shown);
    }
}
