/*
 * Serializable record of one day's forecast: dates, plus day and night weather, temperature and
 * wind, all as strings.
 */
package com.syvovan.alarm.weather;

import java.io.Serializable;

public class Weather implements Serializable{
	String chinaDate = "";
	String date = "";
	String dayWeather = "";
	String dayTemperature = "";
	String dayWindOrient = "";
	String dayWindStrong = "";
	String nightWeather = "";
	String nightTemperature = "";
	String nightWindOrient = "";
	String nightWindStrong = "";

}
