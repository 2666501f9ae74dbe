/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.zalrano.hydrocoach.util.statistic;

public class ExportData
{
}
