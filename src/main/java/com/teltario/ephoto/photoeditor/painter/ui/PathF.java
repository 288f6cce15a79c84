/*
 * Holds an ordered, growable list of points and finds its bounding corners.
 */
package com.teltario.ephoto.photoeditor.painter.ui;

import android.graphics.PointF;

import java.util.ArrayList;

public class PathF {

	public ArrayList<PointF> path;

	public PathF() {

		path = new ArrayList<PointF>();

	}

	public void addPoint(PointF point) {
		path.add(point);
	}

	public void clearPoint() {
		path.clear();
	}

	/**
	 * Minimum and maximum are taken per axis, so for (1,5) and (4,2) the results are (1,2) and
	 * (4,5), neither a listed point; an empty list makes get(0) throw.
	 */
	public PointF getMin() {

		float min_x = path.get(0).x;
		float min_y = path.get(0).y;

		for (int i = 0; i < path.size(); i++) {
			if (path.get(i).x < min_x)
				min_x = path.get(i).x;
			if (path.get(i).y < min_y)
				min_y = path.get(i).y;
		}

		return new PointF(min_x, min_y);
	}

	public PointF getMax() {

		float max_x = path.get(0).x;
		float max_y = path.get(0).y;
		for (int i = 0; i < path.size(); i++) {
			if (path.get(i).x > max_x)
				max_x = path.get(i).x;
			if (path.get(i).y > max_y)
				max_y = path.get(i).y;
		}

		return new PointF(max_x, max_y);
	}

}
