package it.eng.bms.android.libs.utilities;

public enum POINTER {
/**
 * le stampe nei LogCat si attiveranno
 */
DEBUG,
/**
 * le stampe nei LogCat non verranno scritte
 */
PRODUCTION;

}
