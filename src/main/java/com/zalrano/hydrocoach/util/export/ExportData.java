/*
 * Carries one export's day history, a WeekStats built elsewhere, from building the export to
 * writing its file.
 */
package com.zalrano.hydrocoach.util.export;

import app.stats.WeekStats;

/**
 * The days of an export as ExportBuilder.buildExport reckons them (app.stats.HistoryReports'
 * history of the range), ready to be written by ExportBuilder.writeFile.
 */
public class ExportData {
    public final WeekStats history;

    public ExportData(WeekStats history) {
        this.history = history;
    }
}
