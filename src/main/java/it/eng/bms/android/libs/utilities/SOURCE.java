package it.eng.bms.android.libs.utilities;

public enum SOURCE {
 /**
  * The DataProxy should return a cached result
  */
  LOCAL,
  /**
   * The DataProxy should return a remote result
   */
  REMOTE;
}
