/*
 * An empty class with no fields or methods.
 */
package cn.calnotra.activity.teleconference.api;

public class TmHttpClientTool {
}
