/*
 * Carries the session's goal state in one final field, from the configuration to the statistics
 * export that reads it.
 */
package com.zalrano.hydrocoach.util.settings;

import goal.GoalCalculator;

/**
 * How the statistics export reckons its days: today's goal state of the session (its unit, today's
 * progress and colour), as data.config.AppConfig.getExportSettings hands it over.
 */
public class ExportSettings {
    public final GoalCalculator goal;

    public ExportSettings(GoalCalculator goal) {
        this.goal = goal;
    }
}
