// Stand-in for the barrage library (master.flame.danmaku): the danmakus a parser reads.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class Danmakus {
	private final List<BaseDanmaku> items = new ArrayList<BaseDanmaku>();

	public void addItem(BaseDanmaku item) {
		items.add(item);
	}

	public List<BaseDanmaku> getItems() {
		return items;
	}
}
