// The map's grouping rule: items in one grid cell of the zoom level form one cluster, so two cities
// are two groups at a low zoom, nearby photos stay together, and zooming in splits them.
package com.teltario.ephoto.mapv2.clustering;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class GridClustererTest {
    private static class Item implements ClusterItem {
        private final LatLng mPosition;

        Item(double latitude, double longitude) {
            mPosition = new LatLng(latitude, longitude);
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }
    }

    private static List<Integer> sizes(Set<? extends Cluster<Item>> clusters) {
        List<Integer> sizes = new ArrayList<Integer>();
        for (Cluster<Item> cluster : clusters) {
            sizes.add(cluster.getSize());
        }
        return sizes;
    }

    @Test
    public void groupsByGridCellPerZoomLevel() {
        GridClusterer<Item> clusterer = new GridClusterer<Item>(100);
        // Two photos a street apart in Taipei, one in Tokyo.
        Item taipei1 = new Item(25.0330, 121.5654);
        Item taipei2 = new Item(25.0340, 121.5660);
        Item tokyo = new Item(35.6762, 139.6503);
        clusterer.addItem(taipei1);
        clusterer.addItem(tokyo);
        clusterer.addItem(taipei2);

        // Zoom 4: the cities fall in different cells; the Taipei photos share one, in added order.
        Set<? extends Cluster<Item>> clusters = clusterer.getClusters(4.7);
        assertEquals(List.of(2, 1), sizes(clusters));
        Cluster<Item> taipei = clusters.iterator().next();
        assertEquals(List.of(taipei1, taipei2), new ArrayList<Item>(taipei.getItems()));
        assertEquals(25.0335, taipei.getPosition().latitude, 1e-9);

        // Zoom 1: one cell of 100 px spans a quarter of the world, so everything is one group.
        assertEquals(List.of(3), sizes(clusterer.getClusters(1)));
        // Zoom 20: a cell is a few metres, so the Taipei photos part.
        assertEquals(List.of(1, 1, 1), sizes(clusterer.getClusters(20)));

        // New items are seen at a zoom already worked out.
        clusterer.addItem(new Item(35.6770, 139.6510));
        assertEquals(List.of(2, 2), sizes(clusterer.getClusters(4)));
        clusterer.clearItems();
        assertEquals(0, clusterer.getClusters(4).size());
    }
}
