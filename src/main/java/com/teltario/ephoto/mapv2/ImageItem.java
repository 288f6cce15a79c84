/*
 * Map cluster item holding an image id and its LatLng; the renderer loads the marker thumbnail by
 * the id, and clustering places the item by the position.
 */
package com.teltario.ephoto.mapv2;

import com.teltario.ephoto.mapv2.clustering.ClusterItem;
import com.google.android.gms.maps.model.LatLng;

public class ImageItem implements ClusterItem{
   private final LatLng mPosition;
   private final long mImageId;
  
   public ImageItem(long image_id,LatLng position){
    mImageId = image_id;
    mPosition = position;
   }

   public long getImageId()
   {
     return mImageId;
   }
   
   @Override
   public LatLng getPosition() {
    return mPosition;
   }
}
