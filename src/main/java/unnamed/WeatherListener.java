/*
 * Base callback with empty methods, so a user overrides only the events it needs.
 */
package unnamed;

public class WeatherListener {
	public void onWeatherLoaded(WeatherInfo result) {}
	public void onDynamicInfoLoaded(DynamicInfo result) {}
	public void onIconLoaded() {}
}
