package cn.evledex.pns.helper;

public class CappedSet {

	private String[] queue;

	private int capacity;

	private int index;

	public CappedSet(int capacity) {
		this.capacity = capacity;
		this.index = 0;
		this.queue = new String[capacity];
	}

	/**
	 * @return true 存在对应的值， false 不存在对应的值
	 */
	public boolean contains(String key) {
		if (key != null) {
			for (String cacheKey : queue) {
				if (key.equals(cacheKey)) {
					return true;
				}
			}
		}

		return false;
	}

	public void put(String key) {
		if (index >= capacity) {
			index = 0;
		}

		queue[index++] = key;
	}
}
