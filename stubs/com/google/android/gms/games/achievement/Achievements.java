// Stand-in for Google Play Games services' Achievements API (see games.Games): with no signed-in player nothing is
// revealed, stepped or unlocked, and a load answers SIGN_IN_REQUIRED with no achievements.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.internal.SignedOutApi;

public interface Achievements {

    interface LoadAchievementsResult extends Releasable, Result {
        AchievementBuffer getAchievements();
    }

    void reveal(GoogleApiClient client, String id);

    void setSteps(GoogleApiClient client, String id, int numSteps);

    void unlock(GoogleApiClient client, String id);

    PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload);

    final class SignedOut implements Achievements {
        /**
         * These three ignore the client and id here; Play Games sends each change through the
         * given client to its service.
         */
        @Override
        public void reveal(GoogleApiClient client, String id) {
        }

        @Override
        public void setSteps(GoogleApiClient client, String id, int numSteps) {
        }

        @Override
        public void unlock(GoogleApiClient client, String id) {
        }

        @Override
        public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
            final AchievementBuffer buffer = new AchievementBuffer();
            return new SignedOutApi.DoneResult<LoadAchievementsResult>(new LoadAchievementsResult() {
                @Override
                public AchievementBuffer getAchievements() {
                    return buffer;
                }

                @Override
                public Status getStatus() {
                    return SignedOutApi.SIGN_IN_REQUIRED;
                }

                @Override
                public void release() {
                    buffer.release();
                }
            });
        }
    }
}
