/*
 * Stand-in for the Baidu Frontia SDK's FrontiaApplication, the base class the SDK asks the app's
 * Application to extend. The stand-in needs no set-up, so it is a plain android.app.Application.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
