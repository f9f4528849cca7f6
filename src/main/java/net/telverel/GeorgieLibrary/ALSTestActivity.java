/*
 * Declares an activity that adds nothing to ALSPageActivity.
 */
package net.telverel.GeorgieLibrary;

public class ALSTestActivity extends ALSPageActivity {
}
