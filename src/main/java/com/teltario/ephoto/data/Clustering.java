/*
 * Defines a clustering step: run groups a base set, and each cluster is then read by index for its
 * paths, its name and an optional cover.
 */
package com.teltario.ephoto.data;

import java.util.ArrayList;

public abstract class Clustering {
	public abstract void run(MediaSet baseSet);
	public abstract int getNumberOfClusters();
	public abstract ArrayList<Path> getCluster(int index);
	public abstract String getClusterName(int index);
	public MediaItem getClusterCover(int index) {
		return null;
	}
}
