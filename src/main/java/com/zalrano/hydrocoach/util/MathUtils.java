/*
 * Two static numeric helpers: a point-in-circle test that compares squared distances, and a
 * bounded random long picker.
 */
package com.zalrano.hydrocoach.util;

public class MathUtils {

	public static boolean isPointInCircle(float centerX, float centerY, float poiX, float poiY, float radius){
		return ((poiX-centerX)*(poiX-centerX) + (poiY-centerY)*(poiY-centerY)) <= radius*radius;
	}

	public static long generateRandomLong(long rangeMin, long rangeMax) {
		if (rangeMin == rangeMax || rangeMin > rangeMax || rangeMax-rangeMin <= 1)
			return rangeMin;

		// For 5..10, Math.random()*6 truncates to 0..5, so both bounds can come out.
		return rangeMax-rangeMin == 2 ? rangeMin+1 : rangeMin + (long)(int)(Math.random() * (rangeMax - (rangeMin) + 1));
	}

}
