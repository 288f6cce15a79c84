/*
 * Holds one block of a collage template: a position array, and a closed outline Path built from a
 * comma-separated list of coordinates. For 4:3 and 3:4 templates the outline is squeezed on one
 * axis. getBlockShape returns null until setBlockShape has run.
 */
package com.teltario.ephoto.collage;

import android.graphics.Path;

public class CollageBlockInfo{
	float[] mBlockPosition = new float[10];
	Path mPath=null;
    /**
     * The caller's array is stored by reference, so later changes to it show up here.
     */
    public void setBlockPosition(float[] blockPosition){
        mBlockPosition = blockPosition;
    }
    /**
     * Values are read as x,y pairs. An odd count makes shapePoint[i+1] throw, and text that is not
     * a number makes Float.valueOf throw. Example: "0,0,100,0,100,100" with "collage_4_3" gives a
     * triangle whose last point is (100,75).
     */
    public void setBlockShape(String shapeInfo, String templateType){
        String[] shapePoint = shapeInfo.split(",");
        mPath = new Path();
        
        for(int i = 0; i < shapePoint.length; i++){
            if(i%2 == 0){
                float xPoint = Float.valueOf(shapePoint[i]);;
                float yPoint = Float.valueOf(shapePoint[i+1]);
                
                if(templateType.matches("collage_4_3")){
                    yPoint = yPoint * (float)(3.0/4.0);

                } else if(templateType.matches("collage_3_4")){
                    xPoint = xPoint * (float)(3.0/4.0);
                }
                
                if(i == 0){
                    mPath.moveTo(xPoint,yPoint);
                }else{
                    mPath.lineTo(xPoint,yPoint);
                }
                
            }
        }
        mPath.close();
    }
    
    public Path getBlockShape(){
        return mPath;
    }
    
    public float[] getBlockPosition(){
        return mBlockPosition;
    }
    
}
