/*
 * Maps social network sources, each a single-bit flag, to display names, and decides which sources
 * the current device allows. The static initializer reads two system properties by reflection and
 * then chooses SKU_DISABLE_SOURCES. It uses SKU_CN_DISABLE when the SKU is CN, CUCC or KF in any
 * case, or when the product name starts with CN, and an empty array otherwise. getSourceString and
 * isSourceSupport both reject any value that is not exactly one set bit before they search the
 * arrays.
 */
package com.teltario.socialnetwork.constants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SocialNetworkSource
{
  /**
   * Parallel to SOURCE_STRING_ARRAY by index, so 16 at index 3 pairs with "Twitter"; 8 is not a
   * listed source.
   */
  public static final int[] SOURCE_ARRAY = { 1, 2, 4, 16, 32, 64, 128, 256 };
  public static final String[] SOURCE_STRING_ARRAY = { "Facebook", "Flickr", "Plurk", "Twitter", "SinaWeibo", "TencentWeibo", "Picasa", "Linkedin" };
  /**
   * These flags are Facebook, Plurk, Twitter and Picasa in SOURCE_ARRAY.
   */
  private static final int[] SKU_CN_DISABLE = { 1, 4, 16, 128 };
  public static final int COUNT;
  public static String DEVICE_PRODUCT = null;
  public static String DEVICE_SKU = null;
  public static int[] SKU_DISABLE_SOURCES;
  
  static {
    try
    {
      // SystemProperties is not in the public SDK, so it is reached by reflection. If any step
      // throws, the trace is printed and DEVICE_SKU stays null.
      Class<?> propertiesClass = Class.forName("android.os.SystemProperties");
      if (propertiesClass != null) {
          Method getProp = propertiesClass.getDeclaredMethod("get", new Class<?>[] { String.class });
          if (getProp != null) {
              DEVICE_SKU = (String)getProp.invoke(propertiesClass.newInstance(), new Object[] { new String("ro.build.asus.sku") });
          } else {
              DEVICE_SKU = "";
          }
      }
    }
    catch (ClassNotFoundException e) {
     e.printStackTrace();
    }
    catch (NoSuchMethodException e) {
        e.printStackTrace();
    }
    catch (IllegalArgumentException e) {
        e.printStackTrace();
    }
     catch (IllegalAccessException e) {
        e.printStackTrace();
     }
    catch (InvocationTargetException e) {
        e.printStackTrace();
    }
    catch (InstantiationException e) {
        e.printStackTrace();
    }
    // A separate try block, so a failure reading the SKU does not stop the product name from being
    // read.
    try {
        Class<?> propertiesClass = Class.forName("android.os.SystemProperties");
        if (propertiesClass != null) {
            Method getProp = propertiesClass.getDeclaredMethod("get", new Class<?>[] { String.class });
            if (getProp != null) {
                DEVICE_PRODUCT = (String)getProp.invoke(propertiesClass.newInstance(), new Object[] { new String("ro.product.name") });
            } else {
                DEVICE_PRODUCT = "";
            }
        }
      }
      catch (ClassNotFoundException e) {
       e.printStackTrace();
      }
      catch (NoSuchMethodException e) {
          e.printStackTrace();
      }
      catch (IllegalArgumentException e) {
          e.printStackTrace();
      }
       catch (IllegalAccessException e) {
          e.printStackTrace();
       }
       catch (InvocationTargetException e) {
          e.printStackTrace();
       }catch (InstantiationException e) {
           e.printStackTrace();
       }
       
       // The null checks cover a failed property read, which leads to the empty disable list.
       if (DEVICE_SKU != null && DEVICE_SKU.toUpperCase().equals("CN")) {
           SKU_DISABLE_SOURCES = SKU_CN_DISABLE;
       } else if (DEVICE_SKU != null && DEVICE_SKU.toUpperCase().equals("CUCC")) {
           SKU_DISABLE_SOURCES = SKU_CN_DISABLE;
       } else if (DEVICE_SKU != null && DEVICE_SKU.toUpperCase().equals("KF")) {
           SKU_DISABLE_SOURCES = SKU_CN_DISABLE;
       } else if (DEVICE_PRODUCT != null && DEVICE_PRODUCT.toUpperCase().startsWith("CN")) {
           SKU_DISABLE_SOURCES = SKU_CN_DISABLE;
       } else {
           SKU_DISABLE_SOURCES = new int[0];
       }
    
       // Eight, the number of entries in SOURCE_ARRAY.
       COUNT = SOURCE_ARRAY.length;
  }

  /** use attribute source to get index, then catch its' source name
   *  
   *  @param source --> only single mask
   *  @return source name
   * */
  public static String getSourceString(int source) {
      if (checkInputMaskIsSingle(source)) {
          for (int i=0; i<SOURCE_ARRAY.length; i++) {
              // With a single-bit source, this mask test means equality; for example, 4 returns
              // "Plurk", while 8 matches nothing and returns "Unknown".
              if ((SOURCE_ARRAY[i] & source) == SOURCE_ARRAY[i])
                  return SOURCE_STRING_ARRAY[i];
          }
          return "Unknown";
      } else {
          return "Unknown";
      }
  }
  /** check whether the input mask has exactly one bit set
   * 
   * @param source source mask
   * @return true if exactly one bit is set
   */
  public static boolean checkInputMaskIsSingle(int source) {
      int bit_count = 0;
      // Counts set bits from the lowest one up and stops at the second. For 6 (binary 110) it
      // stops with a count of 2, so the result is false. Zero and negative values skip the loop
      // and also give false.
      while(source > 0) {
          if((source & 0x01) == 1) {
              bit_count++;
              if(bit_count > 1) {
                  break;
              }
          }
          source = source >> 1;
      }
      if (bit_count == 1)
          return true;
      else
          return false;
  }
  /*
   *  check source if support at current sku
   */
  public static boolean isSourceSupport(int source) {
      if (checkInputMaskIsSingle(source)) {
          // The disable list is checked first, so on a CN device 1 gives false even though it is
          // in SOURCE_ARRAY, while 2 still gives true.
          for (int s : SKU_DISABLE_SOURCES) {
              if (source == s) {
                  return false;
              }
          }
          for (int s : SOURCE_ARRAY) {
              if (source == s)
                  return true;
          }
          return false;
      } else {
          return false;
      }
  }
};
