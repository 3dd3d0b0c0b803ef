// Stand-in for the StartApp SDK's Ad: there are no ads here; a plain base class.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
