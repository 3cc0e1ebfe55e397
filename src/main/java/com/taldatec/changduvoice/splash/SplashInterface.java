/*
 * Callback SplashBusiness uses to open the main screen, once per launch.
 */
package com.taldatec.changduvoice.splash;

public interface SplashInterface {

    void directLoadMain();
}
