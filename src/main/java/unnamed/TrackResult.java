/*
 * Result of TrackBook.parse; tracks holds the parsed TrackBook entries.
 */
package unnamed;

import java.util.ArrayList;

/**
 * 排行结果列表
 * 
 */
public final class TrackResult {
	public ArrayList tracks = null;
}
