/*
 * Builds data-layer path strings by plain concatenation. Items that are not tied to an account sit
 * at fixed root paths, account items sit under "/<account>/", and drink logs go one level deeper
 * per day and then per id. The account string is inserted as is, so a null account produces
 * "/null/...".
 */
package com.zalrano.hydrocoach.share.endpoints;

import org.joda.time.DateTime;

/**
 * The data layer paths the phone and the watch share. Items of an account live under "/<account>/...".
 */
public class Endpoints {

    public static class CurrentAccountEndpoint {
        public static String path() {
            return "/current_account";
        }
    }

    public static class InitialSyncEndpoint {
        public static String path() {
            return "/initial_sync";
        }
    }

    public static class PhoneSetupEndpoint {
        public static String path(String account) {
            return "/" + account + "/phone_setup_done";
        }
    }

    public static class SettingsEndpoint {
        public static String path(String account) {
            return "/" + account + "/settings";
        }
    }

    /** One item per day of week below this path. */
    public static class RemindingTimesEndpoint {
        public static String path(String account) {
            return "/" + account + "/reminding_times";
        }
    }

    /** One item per cup size id below this path. */
    public static class CupSizesEndpoint {
        public static String path(String account) {
            return "/" + account + "/cup_sizes";
        }
    }

    public static class DrinkNotificationEndpoint {
        public static String path(String account) {
            return "/" + account + "/drink_notification";
        }
    }

    /**
     * Drink logs are grouped by local day: "/<account>/drink_logs/<yyyyMMdd>/<id>", so a day's logs are the items
     * below pathForDate.
     */
    public static class DrinkLogsEndpoint {
        public static String path(String account) {
            return "/" + account + "/drink_logs";
        }

        public static String pathForDate(String account, DateTime day) {
            // Formats the day as yyyyMMdd in the DateTime's own zone; a null day throws.
            return path(account) + "/" + day.toString("yyyyMMdd");
        }

        public static String pathForRange(String account, long intakeDateTime, long id) {
            // The intake time in milliseconds picks the day folder in the default zone, and the id
            // becomes the last segment. For example, id 17 goes to
            // "/<account>/drink_logs/<yyyyMMdd>/17".
            return pathForDate(account, new DateTime(intakeDateTime)) + "/" + id;
        }
    }
}
