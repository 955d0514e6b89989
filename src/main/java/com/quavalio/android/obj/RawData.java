package com.quavalio.android.obj;

/**
 * 크기, 좌표 등 단순 값 묶음
 */
public class RawData {

	public static class RawSize {
		public int width;
		public int height;
	}

	public static class RawPoint {
		public int x;
		public int y;

		public RawPoint(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}
}
