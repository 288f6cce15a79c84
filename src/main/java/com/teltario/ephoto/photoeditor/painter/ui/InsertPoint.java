/*
 * Builds point lists along straight lines and quadratic Bezier curves, each returned as a new
 * PathF, and measures the angle between two points; no state is kept between calls.
 */
package com.teltario.ephoto.photoeditor.painter.ui;

import android.graphics.PointF;

public class InsertPoint {

	private static final String TAG = "ImageEditor.InsertPoint";
	private static final boolean DBG_TAG = false;

	public PathF BezierCurveTwoPoint(PointF P0, PointF P1) {
		/* Two points */

		float dx = P0.x - P1.x;
		float dy = P0.y - P1.y;
		// A step of one over the distance gives about one point per unit of length: from (0,0) to
		// (3,4) the step is 0.2. Coincident points make the step infinite, so only P0 is added.
		float dt = 1 / (float) Math.sqrt((dx * dx) + (dy * dy));

		PathF path = new PathF();

		for (float t = 0; t <= 1; t += dt) {

			float Xb = (1 - t) * P0.x + t * P1.x;
			float Yb = (1 - t) * P0.y + t * P1.y;

			PointF addPoint = new PointF(Xb, Yb);

			path.addPoint(addPoint);

		}
		return path;
	}

	/* Bezier curve formula */
	public PathF BezierCurveThreePoint(PointF P0, PointF P1, PointF P2,
			float segment) {
		/* Three points */
		float Xb = 0;
		float Yb = 0;

		float tmpXb;
		float tmpYb;

		float n;
		float X0 = P0.x;
		float X1 = P1.x;
		float X2 = P2.x;

		float Y0 = P0.y;
		float Y1 = P1.y;
		float Y2 = P2.y;

		float dx = Math.abs(P0.x - P2.x);
		float dy = Math.abs(P0.y - P2.y);
		// Here dt is a step count, chord length over segment, and n is the parameter step; from
		// (0,0) to (10,0) with segment 2 the parameter takes 0, 0.2, 0.4, 0.6 and 0.8.
		float dt = (float) (Math.sqrt((dx * dx) + (dy * dy)) / segment);

		n = 1 / dt;

		int i;

		PathF path = new PathF();
		for (i = 0; i < dt; i++) {
			float compressRate;

			tmpXb = Xb;
			tmpYb = Yb;
			compressRate = i * n;
			Xb = (1 - compressRate) * (1 - compressRate) * (X0)
					+ (2 * (1 - compressRate) * compressRate) * X1 + (X2)
					* compressRate * compressRate;
			Yb = (1 - compressRate) * (1 - compressRate) * (Y0)
					+ (2 * (1 - compressRate) * compressRate) * Y1 + Y2
					* compressRate * compressRate;

			// A point is added only when its rounded pixel differs from the previous one; the
			// previous point starts at 0,0, so a P0 rounding to the origin is not added.
			if ((Math.round(tmpXb) != Math.round(Xb))
					|| (Math.round(tmpYb) != Math.round(Yb))) {

				PointF addPoint = new PointF(Xb, Yb);
				path.addPoint(addPoint);
			}

		}
		return path;
	}

	public float RotateDegrees(PointF P0, PointF P1) {
		float dx = P0.x - P1.x;
		float dy = P0.y - P1.y;
		// The quadrant fixes below give equal results for mirrored pairs: (3,4) to (0,0) and (3,0)
		// to (0,4) both yield about 53.13.
		float degrees = (float) ((float) Math.atan2(dy, dx) * 180 / Math.PI);
		if (P0.x > P1.x) {
			if (!(P0.y > P1.y)) {
				degrees = -degrees;
			}
		} else {
			if (P0.y > P1.y) {
				degrees = -degrees - 180;
			} else {
				degrees = degrees + 180;
			}
		}

		return degrees;
	}
}
