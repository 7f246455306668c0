/*
 * Main menu screen. All its behaviour comes from MainMenuParentActivity.
 */
package com.quatetia.adtd.adtlab.activity.main_menu;

public class MainMenuActivity extends MainMenuParentActivity {
}
