/*
 * Adds no members to SettingsParentActivity, so all of this activity's behaviour comes from that
 * parent.
 */
package com.quatetia.adtd.adtlab.activity.settings;

public class SettingsActivity extends SettingsParentActivity {
}
